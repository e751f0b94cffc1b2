package com.brivoro.data.widget.layoutmanager;

import android.content.Context;
import android.view.View;

/** Pages in a row, the centred one full size and the others shrinking to {@code minScale} one page away. */
public class ScaleLayoutManager extends ViewPagerLayoutManager {

    private float minScale = 0.8f;

    public ScaleLayoutManager(Context context, int itemSpace) {
        super(context, itemSpace);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        requestLayout();
    }

    @Override
    protected void setItemViewProperty(View itemView, float distance) {
        float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(distance));
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }
}
