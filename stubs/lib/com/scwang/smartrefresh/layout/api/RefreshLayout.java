// Stand-in for SmartRefreshLayout 1.1's RefreshLayout interface: the library is not served by any registry.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setPrimaryColors(int... primaryColors);
}
