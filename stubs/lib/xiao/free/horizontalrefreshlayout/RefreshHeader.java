// Stand-in for HorizontalRefreshLayout's RefreshHeader: the library is not served by any registry.
package xiao.free.horizontalrefreshlayout;

import android.view.View;
import android.view.ViewGroup;

public interface RefreshHeader {
    /** The view shown at the pulled edge. */
    View getView(ViewGroup container);

    /** Told when refreshing starts (true) and when it is complete (false). */
    void onRefreshing(boolean refreshing);
}
