// Stand-in for androidx.recyclerview's RecyclerView: only the members this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list: it lays out one row per adapter item, one after the other, and recycles nothing.
 * Whenever the adapter is set or reports a change, it asks the adapter for one holder per item,
 * binds it and adds its itemView as a child, so child i is the row of item i. It does not scroll;
 * put it inside a ScrollView if the rows may not fit.
 */
public class RecyclerView extends LinearLayout {

  /** The position reported for an item that has none, e.g. one that was removed. */
  public static final int NO_POSITION = -1;

  @Nullable private Adapter<?> adapter;
  @Nullable private LayoutManager layoutManager;
  /** holders.get(i) is the bound holder of item i. */
  private final List<ViewHolder> holders = new ArrayList<>();

  public RecyclerView(@NonNull Context context) {
    super(context);
    setOrientation(VERTICAL);
  }

  public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  /** Replaces the adapter and rebuilds every row from it; null leaves the list empty. */
  public void setAdapter(@Nullable Adapter<?> adapter) {
    if (this.adapter != null) {
      this.adapter.attached.remove(this);
    }
    this.adapter = adapter;
    if (adapter != null) {
      adapter.attached.add(this);
    }
    // Rows are built right here, inside setAdapter; the library's RecyclerView creates and binds
    // them only in a later layout pass.
    rebuild();
  }

  @Nullable
  public Adapter<?> getAdapter() {
    return adapter;
  }

  /**
   * Takes the orientation and order of rows from a LinearLayoutManager; null keeps a vertical
   * list.
   */
  public void setLayoutManager(@Nullable LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
    // Rows are laid out even with no layout manager; the library's RecyclerView lays out nothing
    // until one is set.
    if (layoutManager instanceof LinearLayoutManager) {
      setOrientation(((LinearLayoutManager) layoutManager).orientation);
    } else {
      setOrientation(VERTICAL);
    }
    rebuild();
  }

  @Nullable
  public LayoutManager getLayoutManager() {
    return layoutManager;
  }

  /** Drops every row and creates and binds one new holder per item. */
  void rebuild() {
    removeAllViews();
    holders.clear();
    if (adapter == null) {
      return;
    }
    boolean reverse =
        layoutManager instanceof LinearLayoutManager
            && ((LinearLayoutManager) layoutManager).reverseLayout;
    int count = adapter.getItemCount();
    for (int position = 0; position < count; position++) {
      int viewType = adapter.getItemViewType(position);
      ViewHolder holder = adapter.createHolder(this, viewType);
      holder.viewType = viewType;
      adapter.bindHolder(holder, position);
      holders.add(holder);
      // An itemView that already has a parent is moved here without complaint; the library throws
      // IllegalStateException when a new holder's view is already attached.
      if (holder.itemView.getParent() instanceof ViewGroup) {
        ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
      }
      if (reverse) {
        addView(holder.itemView, 0);
      } else {
        addView(holder.itemView);
      }
    }
  }

  /**
   * Binds the existing row at position again, or rebuilds all rows when that row is missing or
   * of another view type.
   */
  void rebind(int position) {
    if (adapter == null) {
      return;
    }
    if (position < 0
        || position >= holders.size()
        || holders.size() != adapter.getItemCount()
        || holders.get(position).viewType != adapter.getItemViewType(position)) {
      rebuild();
      return;
    }
    adapter.bindHolder(holders.get(position), position);
  }

  /** Holds the view of one row. */
  public abstract static class ViewHolder {
    /** The row's view, added to the RecyclerView as a child. */
    @NonNull public final View itemView;

    int viewType;

    public ViewHolder(@NonNull View itemView) {
      if (itemView == null) {
        throw new IllegalArgumentException("itemView may not be null");
      }
      this.itemView = itemView;
    }
  }

  /** Decides how rows are placed; see LinearLayoutManager. */
  public abstract static class LayoutManager {}

  /** Supplies the rows: how many there are, their view types, and a bound holder for each. */
  public abstract static class Adapter<VH extends ViewHolder> {

    /** The RecyclerViews this adapter is set on; each is told about changes. */
    final List<RecyclerView> attached = new ArrayList<>();

    @NonNull
    public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(@NonNull VH holder, int position);

    public abstract int getItemCount();

    /** Every item has view type 0 unless overridden. */
    public int getItemViewType(int position) {
      return 0;
    }

    /** Rebuilds every row. */
    public final void notifyDataSetChanged() {
      for (RecyclerView recyclerView : new ArrayList<>(attached)) {
        recyclerView.rebuild();
      }
    }

    /** Binds the row at position again. */
    public final void notifyItemChanged(int position) {
      for (RecyclerView recyclerView : new ArrayList<>(attached)) {
        recyclerView.rebind(position);
      }
    }

    /** Rebuilds every row, since the rows after the removed ones change position. */
    public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
      for (RecyclerView recyclerView : new ArrayList<>(attached)) {
        recyclerView.rebuild();
      }
    }

    final ViewHolder createHolder(ViewGroup parent, int viewType) {
      return onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    final void bindHolder(ViewHolder holder, int position) {
      onBindViewHolder((VH) holder, position);
    }
  }
}
