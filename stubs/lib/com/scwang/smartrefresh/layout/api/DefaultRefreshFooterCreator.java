// Stand-in for SmartRefreshLayout 1.1's DefaultRefreshFooterCreator: the library is not served by any registry.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
