// Stand-in for SmartRefreshLayout 1.1's DefaultRefreshHeaderCreator: the library is not served by any registry.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
