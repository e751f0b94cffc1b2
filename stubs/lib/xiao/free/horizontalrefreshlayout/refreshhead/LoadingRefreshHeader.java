// Stand-in for HorizontalRefreshLayout's LoadingRefreshHeader: the library is not served by any registry.
// A progress circle that spins while refreshing.
package xiao.free.horizontalrefreshlayout.refreshhead;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import xiao.free.horizontalrefreshlayout.RefreshHeader;

public class LoadingRefreshHeader implements RefreshHeader {
    private final FrameLayout view;
    private final ProgressBar progress;

    public LoadingRefreshHeader(Context context) {
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        view = new FrameLayout(context);
        progress = new ProgressBar(context);
        progress.setVisibility(View.INVISIBLE);
        view.addView(progress, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        view.setMinimumWidth(size);
    }

    @Override
    public View getView(ViewGroup container) {
        return view;
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        progress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
    }
}
