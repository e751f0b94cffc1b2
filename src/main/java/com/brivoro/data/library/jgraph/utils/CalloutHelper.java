package com.brivoro.data.library.jgraph.utils;

import android.content.res.Resources;

/** Size helpers for the charts and their callouts. */
public final class CalloutHelper {

    private CalloutHelper() {
    }

    /** dp to px with the screen's density (no Context needed). */
    public static int dip2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
