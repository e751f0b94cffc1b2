// Stand-in for SmartRefreshLayout 1.1's OnRefreshListener: the library is not served by any registry.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
