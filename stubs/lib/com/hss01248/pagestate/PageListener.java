// Stand-in for PageStateManager's PageListener: the library is not served by any registry.
package com.hss01248.pagestate;

import android.view.View;

public abstract class PageListener {
    /** The error page was clicked. */
    public abstract void onRetry(View retryView);

    /** The empty page was clicked; retries by default. */
    public void onEmtptyViewClicked(View emptyView) {
        onRetry(emptyView);
    }
}
