// Stand-in for SmartRefreshLayout 1.1's RefreshHeader: the library is not served by any registry.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    /** The view the layout shows above its content. */
    View getView();

    /** Told each time the layout's state changes (noMoreData: the last page has been loaded). */
    void onStateChanged(RefreshState state, boolean noMoreData);
}
