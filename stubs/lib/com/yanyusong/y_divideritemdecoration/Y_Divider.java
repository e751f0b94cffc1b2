// Stand-in for Y_DividerItemDecoration 2.0's Y_Divider: the library is not served by any registry.
// The four side lines (left, top, right, bottom) of one item.
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {
    static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;
    final SideLine[] lines = new SideLine[4];

    static class SideLine {
        final boolean isHave;
        final int color;
        final float widthDp, startPaddingDp, endPaddingDp;

        SideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.isHave = isHave;
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
