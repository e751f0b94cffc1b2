package com.brivoro.data.widget.loading.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivoro.data.widget.loading.sprite.Sprite;

/** Twelve dots on a ring, each swelling and shrinking in turn, so a wave runs round the ring. */
public class Circle extends Sprite {

    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Circle() {
        super(1200);
    }

    @Override
    protected void draw(Canvas canvas, float phase) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float dotRadius = size / 14f;
        float ringRadius = size / 2f - dotRadius;
        int color = getColor();
        paint.setColor(Color.argb(Color.alpha(color) * getAlpha() / 255, Color.red(color), Color.green(color), Color.blue(color)));
        for (int i = 0; i < DOTS; i++) {
            // the dot whose turn it is is full size, the ones before it shrink away
            float since = (phase - i / (float) DOTS + 1f) % 1f;
            float scale = since < 0.4f ? 1f - since / 0.4f : 0f;
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (Math.cos(angle) * ringRadius), cy + (float) (Math.sin(angle) * ringRadius),
                    dotRadius * scale, paint);
        }
    }
}
