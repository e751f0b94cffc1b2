/*
 * Snaps a ViewPagerLayoutManager to whole pages. At rest, the snap view is the page nearest the
 * centre. A fling targets the next page boundary in the direction of its horizontal velocity. The
 * distance to a target is the manager's own scroll distance for centring it. Any other layout
 * manager gets no snap view, no target and a zero distance.
 */
package com.brivoro.data.widget.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/** Lets a {@link ViewPagerLayoutManager} come to rest with a page centred, a fling moving one page at most. */
public class PageSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Only x is filled; y stays 0 because the manager scrolls only horizontally.
        int[] distance = new int[2];
        if (layoutManager instanceof ViewPagerLayoutManager) {
            distance[0] = ((ViewPagerLayoutManager) layoutManager).getOffsetToPosition(layoutManager.getPosition(targetView));
        }
        return distance;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof ViewPagerLayoutManager) || layoutManager.getItemCount() == 0) {
            return null;
        }
        return layoutManager.findViewByPosition(((ViewPagerLayoutManager) layoutManager).getCurrentPosition());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof ViewPagerLayoutManager) || layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        return ((ViewPagerLayoutManager) layoutManager).getPositionTowards(velocityX);
    }
}
