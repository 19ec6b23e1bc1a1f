// Stand-in for androidx core-ktx's ViewGroup extensions: only the members this project calls.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** The child at [index]; throws IndexOutOfBoundsException if there is none. */
operator fun ViewGroup.get(index: Int): View {
    val child: View? = getChildAt(index)
    if (child == null) {
        throw IndexOutOfBoundsException("Index: " + index + ", Size: " + childCount)
    }
    return child
}
