// Stand-in for Y_DividerItemDecoration 2.0: the library is not served by any registry.
// Leaves room around each item for the lines its Y_Divider asks for and draws them in their colours.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        this.context = context;
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private int px(Y_Divider divider, int side) {
        Y_Divider.SideLine line = divider.lines[side];
        return line == null || !line.isHave ? 0 : Dp2Px.convert(context, line.widthDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider divider = getDivider(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
        outRect.set(px(divider, Y_Divider.LEFT), px(divider, Y_Divider.TOP),
                px(divider, Y_Divider.RIGHT), px(divider, Y_Divider.BOTTOM));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Y_Divider divider = getDivider(((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition());
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            for (int side = 0; side < 4; side++) {
                Y_Divider.SideLine line = divider.lines[side];
                int w = px(divider, side);
                if (w == 0) continue;
                int start = Dp2Px.convert(context, line.startPaddingDp), end = Dp2Px.convert(context, line.endPaddingDp);
                paint.setColor(line.color);
                switch (side) {
                    case Y_Divider.LEFT: c.drawRect(l - w, t + start, l, b - end, paint); break;
                    case Y_Divider.TOP: c.drawRect(l - px(divider, Y_Divider.LEFT) + start, t - w, r + px(divider, Y_Divider.RIGHT) - end, t, paint); break;
                    case Y_Divider.RIGHT: c.drawRect(r, t + start, r + w, b - end, paint); break;
                    default: c.drawRect(l - px(divider, Y_Divider.LEFT) + start, b, r + px(divider, Y_Divider.RIGHT) - end, b + w, paint); break;
                }
            }
        }
    }
}
