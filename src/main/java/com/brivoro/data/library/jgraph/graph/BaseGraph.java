package com.brivoro.data.library.jgraph.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brivoro.data.library.jgraph.models.Jchart;

import java.util.ArrayList;
import java.util.List;

/**
 * What both charts share: the points they are fed, laid out in equal slots across the view (one slot
 * per point that is not an inserted dot) and scaled so that the highest value reaches the top of the
 * plot; X labels below, markers ("I am here") with a line and a text bubble above.
 */
public abstract class BaseGraph extends View {

    protected final List<Jchart> data = new ArrayList<>();
    protected int normalColor = Color.parseColor("#676567");
    protected int[] shaderAreaColors = {Color.parseColor("#FDD9E9"), Color.parseColor("#FDD9E9")};
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF plot = new RectF();
    private final float density;

    public BaseGraph(Context context) {
        this(context, null);
    }

    public BaseGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(sp(11));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Colour of the line, the axis and the labels. */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    /** Colours of the filled area, top to bottom. */
    public void setShaderAreaColors(int... colors) {
        if (colors != null && colors.length > 0) {
            shaderAreaColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors.clone();
        }
        invalidate();
    }

    public void feedData(List<Jchart> jcharts) {
        data.clear();
        if (jcharts != null) {
            data.addAll(jcharts);
        }
        invalidate();
    }

    /** Room left of the plot (for Y labels). */
    protected float leftSpace() {
        return dp(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() > 0 ? getSuggestedMinimumWidth() : (int) dp(300), widthMeasureSpec);
        int height = resolveSize((int) dp(180), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        plot.set(getPaddingLeft() + leftSpace(), getPaddingTop() + dp(30),
                getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - dp(20));
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        drawBackground(canvas);
        drawData(canvas);
        drawXLabels(canvas);
        drawMarkers(canvas);
    }

    protected void drawBackground(Canvas canvas) {
        paint.setShader(null);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(normalColor);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    }

    protected abstract void drawData(Canvas canvas);

    /** Number of slots: the points that are not inserted dots. */
    protected int slotCount() {
        int n = 0;
        for (Jchart jchart : data) {
            if (!jchart.isDrawDot()) {
                n++;
            }
        }
        return n;
    }

    protected float step() {
        int n = slotCount();
        return n == 0 ? plot.width() : plot.width() / n;
    }

    /** Centre X of slot {@code slot}. */
    protected float slotX(float slot) {
        return plot.left + step() * (slot + 0.5f);
    }

    /** X of the point at {@code index} of the data: its slot, or for a dot, the gap after the previous slot. */
    public float pointX(int index) {
        int slot = -1;
        for (int i = 0; i < index; i++) {
            if (!data.get(i).isDrawDot()) {
                slot++;
            }
        }
        Jchart jchart = data.get(index);
        if (jchart.isDrawDot()) {
            return slot < 0 ? plot.left : slotX(slot) + jchart.getIntervalPercent() * step();
        }
        return slotX(slot + 1);
    }

    /** X of the marker of the point at {@code index}: intervalPercent 1 + f (or f) moves it f of a slot to the right. */
    public float markerX(int index) {
        Jchart jchart = data.get(index);
        if (jchart.isDrawDot()) {
            return pointX(index);
        }
        float percent = jchart.getIntervalPercent();
        float fraction = percent >= 1f ? percent - 1f : percent;
        return Math.min(plot.right, pointX(index) + fraction * step());
    }

    /** The highest value fed, which is drawn at the top of the plot. */
    protected float maxValue() {
        float max = 0;
        for (Jchart jchart : data) {
            max = Math.max(max, jchart.getHeight());
        }
        return max;
    }

    /** Y of a value: 0 on the X axis, the highest value at the top. */
    public float valueY(float value) {
        float max = maxValue();
        if (max <= 0) {
            return plot.bottom;
        }
        return plot.bottom - Math.max(0f, value) / max * plot.height();
    }

    protected Shader areaShader() {
        return new LinearGradient(0, plot.top, 0, plot.bottom, shaderAreaColors, null, Shader.TileMode.CLAMP);
    }

    protected void drawXLabels(Canvas canvas) {
        textPaint.setColor(normalColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            Jchart jchart = data.get(i);
            if (jchart.isShowXMsg() && !TextUtils.isEmpty(jchart.getXmsg()) && !jchart.isDrawDot()) {
                canvas.drawText(jchart.getXmsg(), pointX(i), plot.bottom + dp(15), textPaint);
            }
        }
    }

    protected void drawMarkers(Canvas canvas) {
        for (int i = 0; i < data.size(); i++) {
            Jchart jchart = data.get(i);
            boolean hasMsg = !TextUtils.isEmpty(jchart.getShowMsg());
            if (!hasMsg && !jchart.isShowLine() && !jchart.isDrawDot()) {
                continue;
            }
            float x = markerX(i);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(shaderAreaColors[0] == Color.WHITE ? normalColor : darker(shaderAreaColors[0]));
            paint.setPathEffect(new DashPathEffect(new float[]{dp(3), dp(3)}, 0));
            canvas.drawLine(x, plot.bottom, x, plot.top - dp(4), paint);
            paint.setPathEffect(null);
            if (jchart.isDrawDot() || jchart.isShowLine()) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, valueY(jchart.getHeight()), dp(4), paint);
            }
            if (hasMsg) {
                drawBubble(canvas, jchart.getShowMsg(), x, plot.top - dp(6));
            }
        }
    }

    private void drawBubble(Canvas canvas, String text, float x, float bottom) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textWidth = textPaint.measureText(text);
        float half = textWidth / 2 + dp(6);
        float cx = Math.max(half, Math.min(getWidth() - half, x));
        RectF box = new RectF(cx - half, bottom - dp(20), cx + half, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(darker(shaderAreaColors[0]));
        canvas.drawRoundRect(box, dp(4), dp(4), paint);
        textPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, box.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    /** A stronger shade of a colour, for markers drawn over the pale area colour. */
    protected static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(1f, hsv[1] + 0.5f);
        hsv[2] = hsv[2] * 0.9f;
        return Color.HSVToColor(hsv);
    }

    protected float dp(float value) {
        return value * density;
    }

    protected float sp(float value) {
        return value * getResources().getDisplayMetrics().scaledDensity;
    }
}
