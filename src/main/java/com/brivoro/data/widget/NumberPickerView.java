package com.brivoro.data.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings scrolled up and down: the entry in the middle is the chosen one, drawn large and
 * opaque, its neighbours smaller and fainter. The wheel wraps round (after the last entry comes the
 * first). The listener hears each change of the middle entry while scrolling and the entry the wheel
 * comes to rest on.
 */
public class NumberPickerView extends View {

    public interface OnScrollChangedListener {
        void onScrollChanged(int curIndex);

        void onScrollFinished(int curIndex);
    }

    private static final int MAX_SHOW_NUM = 3;
    private static final float TEXT_MAX_SCALE = 1.8f;
    private static final float TEXT_MIN_ALPHA = 0.35f;

    private final List<String> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final float textSize;
    private final int itemHeight;
    private OnScrollChangedListener listener;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private int curIndex;
    /** How far the wheel is moved from resting on curIndex, in px (down is positive). */
    private float moveY;
    private float lastTouchY;
    private int lastFlingY;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (textSize * TEXT_MAX_SCALE + 12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        scroller = new Scroller(context);
    }

    public void setDataList(List<String> dataList) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        curIndex = 0;
        moveY = 0;
        requestLayout();
        invalidate();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /** Puts entry {@code index} (taken round the wheel) in the middle and reports it as the resting entry. */
    public void moveTo(int index) {
        if (dataList.isEmpty()) {
            return;
        }
        scroller.forceFinished(true);
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        curIndex = wrap(index);
        moveY = 0;
        invalidate();
        if (listener != null) {
            listener.onScrollChanged(curIndex);
            listener.onScrollFinished(curIndex);
        }
    }

    private int wrap(int index) {
        int size = dataList.size();
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize * TEXT_MAX_SCALE);
        float widest = paint.measureText("0");
        for (String text : dataList) {
            widest = Math.max(widest, paint.measureText(text));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight / 2;
        int height = itemHeight * MAX_SHOW_NUM + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty()) {
            return;
        }
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        int half = MAX_SHOW_NUM / 2 + 1;
        float reach = half * itemHeight;
        for (int k = -half; k <= half; k++) {
            float y = centreY + k * itemHeight + moveY;
            float fraction = Math.min(1f, Math.abs(y - centreY) / reach);
            paint.setTextSize(textSize * (1 + (TEXT_MAX_SCALE - 1) * (1 - fraction)));
            paint.setAlpha((int) (255 * (TEXT_MIN_ALPHA + (1 - TEXT_MIN_ALPHA) * (1 - fraction))));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(dataList.get(wrap(curIndex + k)), centreX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    /** Moves the wheel by dy px, changing the middle entry each time it passes half an entry. */
    private void moveBy(float dy) {
        moveY += dy;
        int before = curIndex;
        while (moveY > itemHeight / 2f) {
            moveY -= itemHeight;
            curIndex = wrap(curIndex - 1);
        }
        while (moveY < -itemHeight / 2f) {
            moveY += itemHeight;
            curIndex = wrap(curIndex + 1);
        }
        if (before != curIndex && listener != null) {
            listener.onScrollChanged(curIndex);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > 400) {
                    lastFlingY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * 30, itemHeight * 30);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastFlingY);
            lastFlingY = y;
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /** Brings the middle entry to rest in the middle, then reports it. */
    private void settle() {
        settleAnimator = ValueAnimator.ofFloat(moveY, 0f);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(animation -> {
            moveY = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onScrollFinished(curIndex);
                }
            }
        });
        settleAnimator.start();
    }
}
