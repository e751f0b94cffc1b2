/*
 * Draws a circular progress ring: a full background circle with a gradient arc on top whose sweep
 * is currentProgress out of maxProgress. The constructor reads colours, starting and maximum
 * progress and stroke width from XML attributes and builds both paints once. onDraw recomputes
 * centre, radius, gradient and arc bounds from the current size and padding on every pass.
 * setCurrentProgress jumps straight to a value, while startAnim drives currentProgress up from 0
 * and asks for a redraw on each frame.
 */
package com.brivoro.data.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.brivoro.data.R;

public class CircleNumberProgress extends View {
    //画笔
    private Paint circlePaint;

    private Paint arcPaint;
    //外环背景颜色
    private int unProgressColor;

    //外环颜色
    private int progressColor;
    //外环弧宽度
    private float arcWidth;
    //进度条宽高
    private RectF oval = new RectF(0, 0, 0, 0);

    //当前进度
    private float currentProgress = 0;
    //最大进度
    private int maxProgress = 100;

    /**
     * Holds only the animator from the most recent startAnim call, so stopAnim can act on that one
     * alone.
     */
    private ValueAnimator animator;

    public CircleNumberProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any attribute left unset falls back to the default given beside it; the stroke width
        // default is 4dp converted to pixels.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleNumberProgress);
        unProgressColor = ta.getColor(R.styleable.CircleNumberProgress_circleUnProgressColor, Color.parseColor("#F5F4F9"));
        progressColor = ta.getColor(R.styleable.CircleNumberProgress_circleProgressColor, Color.parseColor("#72B9E7"));
        currentProgress = ta.getInt(R.styleable.CircleNumberProgress_circleCurrentProgress, 0);
        maxProgress = ta.getInt(R.styleable.CircleNumberProgress_circleMaxProgress, 100);
        arcWidth = ta.getDimension(R.styleable.CircleNumberProgress_circleProgressWidth, dip2px(context, 4));
        ta.recycle();

        // 环形外背景画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);// 设置画笔为抗锯齿
        circlePaint.setStyle(Paint.Style.STROKE); // 设置画笔风格为空心
        // Both paints use arcWidth, so the arc lies exactly over the background ring.
        circlePaint.setStrokeWidth(arcWidth); // 设置空心宽度
        circlePaint.setColor(unProgressColor); // 设置画笔颜色

        // 环形画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);// 设置画笔为抗锯齿
        arcPaint.setStyle(Paint.Style.STROKE); // 设置画笔风格为空心
        arcPaint.setStrokeWidth(arcWidth); // 设置空心宽度
        arcPaint.setColor(progressColor); // 设置画笔颜色
    }

    public CircleNumberProgress(Context context) {
        this(context, null);
    }

    public CircleNumberProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Reported to View's default measuring as a 100dp minimum, in pixels, for both sides.
        return (int) dip2px(getContext(), 100);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (int) dip2px(getContext(), 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre_x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;//中心点x
        float centre_y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;//中心点y
        float radius;//半径
        // The radius follows the shorter side so the ring fits, minus half the stroke, which is
        // centred on the path; e.g. 300x200 with no padding and a 12px stroke gives centre_y 100
        // and radius 94.
        if (getWidth() >= getHeight()) {
            radius = centre_y - getPaddingTop() - arcWidth / 2;
        } else {
            radius = centre_x - getPaddingLeft() - arcWidth / 2;
        }
        //----画外环背景-----
        canvas.drawCircle(centre_x, centre_y, radius, circlePaint); //环形外背景


        //----画内环-----
        int[] lineColors;

        lineColors = new int[]{
                Color.parseColor("#72B9E7"),
                Color.parseColor("#4DD0C8"),
                Color.parseColor("#4DD0C8"),
                Color.parseColor("#72B9E7"),
                Color.parseColor("#72B9E7")};//渐变颜色数组
        // With null positions the colours are spaced evenly around the circle, starting from the 3
        // o'clock direction.
        SweepGradient sweepGradient = new SweepGradient(centre_x, centre_y, lineColors, null);


        arcPaint.setShader(sweepGradient);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        oval.left = centre_x - radius;// 左边x
        oval.right = centre_x + radius; // 右边x
        oval.top = centre_y - radius; // 上边y
        oval.bottom = centre_y + radius; // 下边y

        // Starts at -90 degrees, which is 12 o'clock, and sweeps clockwise by the progress
        // fraction of 360; e.g. 25 of 100 gives 90 degrees.
        canvas.drawArc(oval, -90, 360 * currentProgress / maxProgress, false, arcPaint); //根据进度画圆弧
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int mProgress) {
        this.currentProgress = mProgress;
        invalidate();//重绘
    }

    //执行动画
    public void startAnim(int progress, long startDelay) {
        // Animates from 0 to progress over 300 ms at constant speed after startDelay; each frame
        // stores the value and posts a redraw.
        animator = ObjectAnimator.ofFloat(0, progress);
        animator.addUpdateListener(animation -> {
            currentProgress = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        animator.setStartDelay(startDelay);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    //停止动画
    public void stopAnim() {
        // Acts only once the latest animator has started; the progress is then set back to 0.
        if (animator != null && (animator.isRunning() || animator.isStarted())) {
            animator.cancel();
            animator.end();
            currentProgress = 0;
        }
    }

    private float dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 added here makes a later int cast round to the nearest pixel instead of down.
        return (dipValue * scale + 0.5f);
    }
}
