package com.brivoro.data.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * A progress bar with a thumb (0..100 %) and two labels above the track: the progress text over the
 * thumb and the target text at the right end.
 */
public class TextProgressBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private String progressText = "";
    private String targetText = "";

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.parseColor("#666666"));
        gap = 6 * getResources().getDisplayMetrics().density;
        setMax(100);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        setPadding(getPaddingLeft(), getPaddingTop() + (int) Math.ceil(fm.descent - fm.ascent + gap), getPaddingRight(), getPaddingBottom());
    }

    /** The labels: progress (drawn over the thumb) and target (at the end). */
    public void setText(String progressText, String targetText) {
        this.progressText = progressText == null ? "" : progressText;
        this.targetText = targetText == null ? "" : targetText;
        invalidate();
    }

    /** Progress in percent, 0..100. */
    public void setProgress(float percent) {
        setProgress(Math.round(Math.max(0f, Math.min(100f, percent))));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = -textPaint.getFontMetrics().ascent;
        float targetWidth = textPaint.measureText(targetText);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(targetText, getWidth() - targetWidth, baseline, textPaint);
        float track = getWidth() - getPaddingLeft() - getPaddingRight();
        float thumbX = getPaddingLeft() + track * getProgress() / Math.max(1, getMax());
        float progressWidth = textPaint.measureText(progressText);
        float left = Math.max(0, Math.min(thumbX - progressWidth / 2, getWidth() - targetWidth - gap - progressWidth));
        canvas.drawText(progressText, left, baseline, textPaint);
    }
}
