// Stand-in for HorizontalRefreshLayout: the library is not served by any registry.
// Holds one horizontally scrolling content view. Pulled sideways past its header's width at the content's
// start (or end), it stays open on the header and calls onLeftRefreshing (or onRightRefreshing) until
// onRefreshComplete().
package xiao.free.horizontalrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class HorizontalRefreshLayout extends FrameLayout {
    public static final int START = 0, END = 1;

    private final RefreshHeader[] mHeaders = new RefreshHeader[2];
    private final View[] mHeaderViews = new View[2];
    private RefreshCallBack mCallback;
    private View mContent;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mPullSide = -1;
    private float mOffset;
    private boolean mRefreshing;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** startOrEnd: START (0) puts the header at the left edge, END (1) at the right. */
    public void setRefreshHeader(RefreshHeader header, int startOrEnd) {
        int side = startOrEnd == END ? END : START;
        if (mHeaderViews[side] != null) removeView(mHeaderViews[side]);
        mHeaders[side] = header;
        mHeaderViews[side] = header.getView(this);
        addView(mHeaderViews[side], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                side == START ? Gravity.START : Gravity.END));
        setOffset(0);
    }

    public void setRefreshCallback(RefreshCallBack callback) {
        mCallback = callback;
    }

    public void onRefreshComplete() {
        if (!mRefreshing) return;
        mRefreshing = false;
        if (mPullSide >= 0 && mHeaders[mPullSide] != null) mHeaders[mPullSide].onRefreshing(false);
        setOffset(0);
        mPullSide = -1;
    }

    private View content() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderViews[START] && child != mHeaderViews[END]) return mContent = child;
            }
        }
        return mContent;
    }

    /** offset > 0: content moved right (start header showing); < 0: moved left. */
    private void setOffset(float offset) {
        mOffset = offset;
        if (content() != null) mContent.setTranslationX(offset);
        if (mHeaderViews[START] != null) mHeaderViews[START].setTranslationX(offset - headerWidth(START));
        if (mHeaderViews[END] != null) mHeaderViews[END].setTranslationX(offset + headerWidth(END));
    }

    private int headerWidth(int side) {
        View v = mHeaderViews[side];
        return v == null ? 0 : Math.max(v.getWidth(), v.getMinimumWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mRefreshing && mPullSide < 0) setOffset(0);
    }

    private int sideFor(float dx, float dy) {
        if (mRefreshing || content() == null || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(dy)) return -1;
        if (dx > 0 && mHeaders[START] != null && !mContent.canScrollHorizontally(-1)) return START;
        if (dx < 0 && mHeaders[END] != null && !mContent.canScrollHorizontally(1)) return END;
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            if (!mRefreshing) mPullSide = -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            mPullSide = sideFor(ev.getX() - mDownX, ev.getY() - mDownY);
            if (mPullSide >= 0) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return !mRefreshing && mPullSide >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mPullSide < 0) return super.onTouchEvent(ev);
        float dx = (ev.getX() - mDownX) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(mPullSide == START ? Math.max(0, dx) : Math.min(0, dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int width = headerWidth(mPullSide);
                if (Math.abs(mOffset) >= width && width > 0) {
                    mRefreshing = true;
                    setOffset(mPullSide == START ? width : -width);
                    mHeaders[mPullSide].onRefreshing(true);
                    if (mCallback != null) {
                        if (mPullSide == START) mCallback.onLeftRefreshing();
                        else mCallback.onRightRefreshing();
                    }
                } else {
                    setOffset(0);
                    mPullSide = -1;
                }
                return true;
        }
        return true;
    }
}
