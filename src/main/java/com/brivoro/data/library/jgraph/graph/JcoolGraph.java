/*
 * Draws the curve chart over BaseGraph's plot, joining every fed point (inserted dots included) in
 * list order with cubic segments. A copy of that path, closed down to the X axis, is filled with
 * the area gradient first, and the line is then stroked on top in the normal colour.
 */
package com.brivoro.data.library.jgraph.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Curve chart: a smooth line through the points fed (inserted dots included, in their places), the
 * area under it filled with the shader colours.
 */
public class JcoolGraph extends BaseGraph {

    public JcoolGraph(Context context) {
        super(context);
    }

    public JcoolGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Empty data draws nothing, since pointX(0) below needs a first point.
        if (data.isEmpty()) {
            return;
        }
        Path line = new Path();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < data.size(); i++) {
            float x = pointX(i);
            float y = valueY(data.get(i).getHeight());
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                // Both control points sit at the horizontal midpoint, so each segment leaves and
                // arrives level. For example, from (0, 100) to (40, 60) they are (20, 100) and
                // (20, 60).
                float midX = (lastX + x) / 2;
                line.cubicTo(midX, lastY, midX, y, x, y);
            }
            lastX = x;
            lastY = y;
        }
        Path area = new Path(line);
        area.lineTo(lastX, plot.bottom);
        area.lineTo(pointX(0), plot.bottom);
        area.close();
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(areaShader());
        canvas.drawPath(area, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
        paint.setColor(normalColor);
        canvas.drawPath(line, paint);
    }
}
