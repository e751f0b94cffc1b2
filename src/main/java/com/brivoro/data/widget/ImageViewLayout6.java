/*
 * Image view whose height is forced to 6/16 of its measured width, while the width stays as its
 * layout gives it.
 */
package com.brivoro.data.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView 宽高比矫正
 */
public class ImageViewLayout6 extends android.support.v7.widget.AppCompatImageView {
    public ImageViewLayout6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewLayout6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLayout6(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width is resolved first so it can be read back; integer division means a width of
        // 1080 gives a height of 67*6 = 402, not 405.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int nTarWidth = getMeasuredWidth();
        int nTarHeight = getMeasuredHeight();
        int newHeightSpec = MeasureSpec.makeMeasureSpec(nTarWidth/16*6, MeasureSpec.EXACTLY);//宽高比例
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
