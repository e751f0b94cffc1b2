/*
 * Draws the chart fresh in every onDraw from the current list: grid rings and spokes first, then
 * the score polygon filled and outlined, then labels beyond the outer ring. Each label's padded
 * box is kept in labelBounds by item index during drawing. onTouchEvent hit-tests those boxes to
 * report a tapped item, so taps match what was last drawn.
 */
package com.brivoro.data.widget.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar (spider) chart: one axis per item, starting at the top and going clockwise, with grid rings
 * at 2, 4, … 10; the items' scores (0..10) make the filled polygon. Each axis is labelled with the
 * item's title (and its score when the item says so); tapping a label reports that item.
 */
public class RadarView extends View {

    public interface OnSourceItemClickListener {
        void onSourceItemClick(IRadarSources item);
    }

    private static final float MAX_SCORE = 10f;
    private static final int RINGS = 5;

    private List<? extends IRadarSources> dataList = new ArrayList<>();
    private OnSourceItemClickListener itemClickListener;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt on every draw with one box per item in list order. It stays empty while fewer than
     * three items exist, which leaves touches to View.
     */
    private final List<RectF> labelBounds = new ArrayList<>();
    private final float density;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density turns dp into px for strokes and sizes; scaledDensity turns sp into px for text.
        density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.parseColor("#DDDDDD"));
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(Color.parseColor("#66F49AC1"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.parseColor("#E94E77"));
        titlePaint.setTextSize(13 * scaled);
        titlePaint.setColor(Color.parseColor("#333333"));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setTextSize(12 * scaled);
        scorePaint.setColor(Color.parseColor("#E94E77"));
        scorePaint.setTextAlign(Paint.Align.CENTER);
    }

    public List<? extends IRadarSources> getDataList() {
        return dataList;
    }

    public void setDataList(List<? extends IRadarSources> dataList) {
        // A null list becomes an empty one; only a redraw is needed because the measured size does
        // not depend on the data.
        this.dataList = dataList == null ? new ArrayList<IRadarSources>() : dataList;
        invalidate();
    }

    public void setItemClickListener(OnSourceItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 260 dp square; resolveSize takes an exact size as given and caps the
        // preference at an at-most size.
        int size = (int) (260 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** The point at {@code fraction} of the radius on axis {@code index} of {@code count}. */
    private PointF axisPoint(int index, int count, float fraction, float cx, float cy, float radius) {
        // Angle -π/2 points up, and angles grow clockwise on screen because y grows downward; for
        // example, with 4 items index 1 points right.
        double angle = -Math.PI / 2 + 2 * Math.PI * index / count;
        return new PointF((float) (cx + Math.cos(angle) * radius * fraction), (float) (cy + Math.sin(angle) * radius * fraction));
    }

    private static float clampScore(float score) {
        // For example, a score of 12 is drawn at the outer ring and -1 at the centre.
        return Math.max(0f, Math.min(MAX_SCORE, score));
    }

    private static String scoreText(float score) {
        // Whole scores print without a decimal and others are rounded to one place; for example,
        // 7.0 gives 7 and 7.25 gives 7.3.
        return score == (int) score ? String.valueOf((int) score) : String.valueOf(Math.round(score * 10) / 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        labelBounds.clear();
        int count = dataList.size();
        if (count < 3) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Leaves room outside the outer ring for a title line, a score line and a 10 dp gap.
        float labelSpace = titlePaint.getTextSize() + scorePaint.getTextSize() + 10 * density;
        // At xxhdpi with font scale 1, a 260 dp square gives 780 px, labelSpace 39 + 36 + 30 = 105
        // and radius 390 - 105 = 285.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - labelSpace;
        if (radius <= 0) {
            return;
        }
        for (int ring = 1; ring <= RINGS; ring++) {
            canvas.drawPath(polygon(count, cx, cy, radius, null, ring / (float) RINGS), gridPaint);
        }
        for (int i = 0; i < count; i++) {
            PointF end = axisPoint(i, count, 1f, cx, cy, radius);
            canvas.drawLine(cx, cy, end.x, end.y, gridPaint);
        }
        Path area = polygon(count, cx, cy, radius, dataList, 0f);
        canvas.drawPath(area, areaPaint);
        canvas.drawPath(area, linePaint);
        for (int i = 0; i < count; i++) {
            IRadarSources item = dataList.get(i);
            PointF at = axisPoint(i, count, 1f, cx, cy, radius + labelSpace / 2);
            String title = item.title() == null ? "" : item.title();
            // At least 40 dp wide, so short titles still have a tap target.
            float width = Math.max(titlePaint.measureText(title), 40 * density);
            float height = titlePaint.getTextSize() + (item.drawScore() ? scorePaint.getTextSize() : 0);
            RectF box = new RectF(at.x - width / 2, at.y - height / 2, at.x + width / 2, at.y + height / 2);
            // Baselines sit at fractions of the text size, so the title sits at the top of the box
            // and the score at its bottom.
            canvas.drawText(title, at.x, box.top + titlePaint.getTextSize() * 0.85f, titlePaint);
            if (item.drawScore()) {
                canvas.drawText(scoreText(item.score()), at.x, box.bottom - scorePaint.getTextSize() * 0.1f, scorePaint);
            }
            // Grows the box by 8 dp on every side for the hit test only, after the text is drawn.
            box.inset(-8 * density, -8 * density);
            labelBounds.add(box);
        }
    }

    /** A polygon over all axes: at {@code fraction} of the radius, or at each item's score when items are given. */
    private Path polygon(int count, float cx, float cy, float radius, List<? extends IRadarSources> items, float fraction) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            // With items, each vertex sits at its clamped score over MAX_SCORE; without items,
            // every vertex sits at the same fraction, as for a grid ring.
            float f = items == null ? fraction : clampScore(items.get(i).score()) / MAX_SCORE;
            PointF p = axisPoint(i, count, f, cx, cy, radius);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemClickListener == null || labelBounds.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int index = labelAt(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN only on a label keeps the gesture here so ACTION_UP arrives;
            // elsewhere View handles it.
            return index >= 0 || super.onTouchEvent(event);
        }
        // Boxes come from the last draw, so the index is checked against the current list, which
        // setDataList may have shortened since.
        if (event.getAction() == MotionEvent.ACTION_UP && index >= 0 && index < dataList.size()) {
            itemClickListener.onSourceItemClick(dataList.get(index));
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int labelAt(float x, float y) {
        for (int i = 0; i < labelBounds.size(); i++) {
            // Inflated boxes may overlap; the first in list order wins.
            if (labelBounds.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}
