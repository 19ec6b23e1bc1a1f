// Stand-in for the Teads SDK's AdOpportunityTrackerView: only the members this project calls.
package tv.teads.sdk;

import android.content.Context;
import android.view.View;

public class AdOpportunityTrackerView extends View {

    public AdOpportunityTrackerView(Context context) {
        super(context);
    }
}
