/*
 * Keeps one float scroll offset in layout pixels and lays every page out from it. Page i's centre
 * sits at the content centre plus i times the interval minus the offset, where the interval is
 * page 0's measured width plus itemSpace. Scrolling clamps the offset between the first and last
 * page and relays the visible pages, adding the nearest one last. PageSnapHelper reads the
 * position helpers, and onScrollStateChanged reports a new page at idle.
 */
package com.brivoro.data.widget.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of pages with the current page centred, like a ViewPager: pages sit one item
 * width plus the item space apart (a negative space makes them overlap, the nearer page on top);
 * scrolling moves them {@code moveSpeed} times the finger's distance. The listener hears the scroll
 * state and, when the row comes to rest on another page, that page's position. Subclasses shape the
 * pages by their distance from the centre.
 */
public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    protected int itemSpace;
    protected float moveSpeed = 1f;
    /** Scroll position in layout px: page i is centred when offset == i * interval. */
    private float offset;
    /**
     * Set in onLayoutChildren and 0 until the first layout, a case that getCurrentPosition and
     * getPositionTowards guard against.
     */
    private float interval;
    /**
     * Set by scrollToPosition and turned into an offset at the next layout, when the interval is
     * known.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * The page last reported or jumped to; onScrollStateChanged reports a page only when it
     * differs from this one.
     */
    private int lastSelected = 0;
    private OnPageChangeListener onPageChangeListener;

    public ViewPagerLayoutManager(Context context, int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /** Shapes a page that is {@code distance} pages from the centre (negative: left of it). */
    protected abstract void setItemViewProperty(View itemView, float distance);

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    public void setMoveSpeed(float moveSpeed) {
        // Zero or below falls back to 1, since getOffsetToPosition and scrollHorizontallyBy divide
        // scroll distances by moveSpeed.
        this.moveSpeed = moveSpeed <= 0 ? 1f : moveSpeed;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    private float maxOffset() {
        // The offset that centres the last page, and 0 for one page or none; for example, 5 pages
        // at interval 300 give 1200.
        return Math.max(0, (getItemCount() - 1) * interval);
    }

    /** The page nearest the centre. */
    public int getCurrentPosition() {
        if (getItemCount() == 0 || interval <= 0) {
            return 0;
        }
        // Rounds to the nearest page and clamps to the items; for example, offset 450 at interval
        // 300 gives 1.5, which rounds up to page 2.
        return Math.max(0, Math.min(getItemCount() - 1, Math.round(offset / interval)));
    }

    /** Scroll distance (px of finger movement) that centres {@code position}. */
    public int getOffsetToPosition(int position) {
        // Divides by moveSpeed because scrollHorizontallyBy multiplies finger px by it. At
        // interval 300 and offset 450, page 2 is 150 px away at speed 1 and 300 px at speed 0.5.
        return Math.round((position * interval - offset) / moveSpeed);
    }

    /** Page position reached by moving one page towards {@code direction} (>0 right) from where the row is now. */
    int getPositionTowards(int direction) {
        if (interval <= 0) {
            return getCurrentPosition();
        }
        float exact = offset / interval;
        // ceil or floor takes the nearest whole page on that side, so a fling moves at most one
        // page. At 1.3, right gives 2 and left gives 1, and zero velocity counts as left.
        int target = direction > 0 ? (int) Math.ceil(exact) : (int) Math.floor(exact);
        return Math.max(0, Math.min(getItemCount() - 1, target));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Only page 0 is measured for the interval, so every page is spaced by its width; the view
        // is then recycled.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        interval = Math.max(1, getDecoratedMeasuredWidth(first) + itemSpace);
        removeAndRecycleView(first, recycler);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = Math.min(pendingPosition, state.getItemCount() - 1) * interval;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        // Clamping here keeps the offset valid after items are removed; for example, offset 1200
        // becomes 600 when 5 pages at 300 shrink to 3.
        offset = Math.max(0, Math.min(maxOffset(), offset));
        layoutItems(recycler);
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centre = getPaddingLeft() + width / 2f;
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            float x = centre + i * interval - offset;
            // Keeps pages whose centre lies within one interval beyond either edge, so pages
            // sliding in are already attached.
            if (x + interval >= 0 && x - interval <= getWidth()) {
                visible.add(i);
            }
        }
        // farthest from the centre first, so nearer pages are drawn over them
        float current = interval > 0 ? offset / interval : 0;
        while (!visible.isEmpty()) {
            int farthest = 0;
            for (int k = 1; k < visible.size(); k++) {
                // Strict > keeps the earlier page on ties, so at 1.5 page 1 is added before page 2
                // and page 2 is drawn over it.
                if (Math.abs(visible.get(k) - current) > Math.abs(visible.get(farthest) - current)) {
                    farthest = k;
                }
            }
            int position = visible.remove(farthest);
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int left = Math.round(centre + position * interval - offset - w / 2f);
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            // The distance is in pages; for example, page 1 gets -0.5 when the offset is at 1.5
            // pages.
            setItemViewProperty(view, position - current);
        }
        // Views still in scrap were not re-added, so they are recycled; the list is copied because
        // recycleView removes from it.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        float target = Math.max(0, Math.min(maxOffset(), offset + dx * moveSpeed));
        float moved = target - offset;
        offset = target;
        layoutItems(recycler);
        // Returning less than dx tells RecyclerView that the edge was reached. At speed 0.5,
        // offset 990 and maximum 1000, dx 40 moves 10 px and returns 20.
        return moved == dx * moveSpeed ? dx : Math.round(moved / moveSpeed);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        // Recording the position here keeps the next idle state from reporting this jump as a page
        // change.
        lastSelected = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getItemCount() == 0) {
            return null;
        }
        return new PointF(Math.signum(targetPosition * interval - offset), 0);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
        // Page changes are reported only at rest, once for each new page.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            int position = getCurrentPosition();
            if (position != lastSelected) {
                lastSelected = position;
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        offset = 0;
        lastSelected = 0;
    }
}
