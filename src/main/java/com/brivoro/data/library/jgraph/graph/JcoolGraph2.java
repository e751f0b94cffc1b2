/*
 * Draws the bar chart over BaseGraph's plot. leftSpace makes room for the widest Y label,
 * drawBackground adds the dashed reference lines with their labels, and drawData fills one bar per
 * slot. Labels come from the GraphYaxisText when one is set and otherwise from the plain number.
 * Line positions depend only on how many Y values there are, while bar heights follow the highest
 * fed value.
 */
package com.brivoro.data.library.jgraph.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brivoro.data.library.jgraph.inter.GraphYaxisText;
import com.brivoro.data.library.jgraph.models.Jchart;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart with a Y axis: one bar per point fed, the highest reaching the top; the Y-axis values
 * given are drawn as evenly spaced reference lines from the X axis up, labelled by the
 * {@link GraphYaxisText} (or the plain number).
 */
public class JcoolGraph2 extends BaseGraph {

    private final List<Integer> yaxisMsg = new ArrayList<>();
    private GraphYaxisText graphYaxisText;
    private int barWidth;

    public JcoolGraph2(Context context) {
        super(context);
    }

    public JcoolGraph2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGraphYaxistText(GraphYaxisText graphYaxisText) {
        this.graphYaxisText = graphYaxisText;
        invalidate();
    }

    /** The Y-axis reference values, bottom to top (null counts as 0). */
    public void setYaxisMsg(List<Integer> values) {
        yaxisMsg.clear();
        if (values != null) {
            for (Integer value : values) {
                yaxisMsg.add(value == null ? 0 : value);
            }
        }
        invalidate();
    }

    public int getBarWidth() {
        return barWidth;
    }

    /** Widest a bar may be, in px; bars narrow to fit their slot. */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    private String yText(int value) {
        return graphYaxisText != null ? graphYaxisText.getYaxisText(value) : String.valueOf(value);
    }

    @Override
    protected float leftSpace() {
        float widest = 0;
        for (Integer value : yaxisMsg) {
            // Labels are measured with the same textPaint that draws them, so the margin is the
            // widest label plus 8dp. With no Y values it stays at 8dp, as in BaseGraph.
            widest = Math.max(widest, textPaint.measureText(yText(value)));
        }
        return widest + dp(8);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        int count = yaxisMsg.size();
        textPaint.setColor(normalColor);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        paint.setStrokeWidth(dp(0.5f));
        paint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));
        for (int i = 0; i < count; i++) {
            // Line i sits i/(count - 1) of the plot height up. For example, five values on a 200px
            // plot are 50px apart, the first on the X axis and the last at the top. A single value
            // stays on the axis.
            float y = count == 1 ? plot.bottom : plot.bottom - plot.height() * i / (count - 1);
            // The first line would lie on the axis that super already drew.
            if (i > 0) {
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            canvas.drawText(yText(yaxisMsg.get(i)), plot.left - dp(4), y + textPaint.getTextSize() / 3, textPaint);
        }
        // The paints are shared with the later drawing steps, so the dash and right alignment are
        // undone here.
        paint.setPathEffect(null);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float step = step();
        // With a 50px slot, barWidth 60 gives min(60, 40) = 40px, and barWidth 0 gives 30px.
        float width = barWidth > 0 ? Math.min(barWidth, step * 0.8f) : step * 0.6f;
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        // The gradient spans the whole plot, so a short bar shows only the lower colours.
        paint.setShader(areaShader());
        for (int i = 0; i < data.size(); i++) {
            Jchart jchart = data.get(i);
            if (jchart.isDrawDot()) {
                continue;
            }
            float x = pointX(i);
            float top = valueY(jchart.getHeight());
            float bottom = valueY(jchart.getLower());
            // A bar runs from valueY(lower) up to valueY(height). If lower is at or above height,
            // nothing is drawn.
            if (bottom - top > 0) {
                canvas.drawRect(x - width / 2, top, x + width / 2, bottom, paint);
            }
        }
        paint.setShader(null);
    }
}
