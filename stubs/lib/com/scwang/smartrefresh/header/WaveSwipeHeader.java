// Stand-in for SmartRefreshHeader 1.1's WaveSwipeHeader: the library is not served by any registry.
// A spinning progress circle on the primary colour while the layout refreshes.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * This stub shows only an indeterminate progress spinner, visible only while refreshing, unlike
 * the library's header, which draws a wave that follows the pull.
 */
public class WaveSwipeHeader extends FrameLayout implements RefreshHeader {
    private final ProgressBar progress;

    public WaveSwipeHeader(Context context) {
        this(context, null);
    }

    public WaveSwipeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(size / 2 + size / 4, size / 2 + size / 4, Gravity.CENTER));
        setMinimumHeight(size + size / 2);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshState state, boolean noMoreData) {
        progress.setVisibility(state == RefreshState.Refreshing ? VISIBLE : INVISIBLE);
    }
}
