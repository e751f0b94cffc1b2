// Stand-in for SmartRefreshLayout 1.1's RefreshState: the library is not served by any registry.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, Refreshing, Loading
}
