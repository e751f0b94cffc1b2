package com.brivoro.data.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of overlapping round avatars, each a third under the next, as tall as the layout. The layout
 * makes its {@link SDCircleImageView}s and hands them to the listener set with
 * {@link #setAvatarListListener} to be filled.
 */
public class SDAvatarListLayout extends ViewGroup {

    public interface ShowAvatarListener {
        void showImageView(List<SDCircleImageView> listImageView);
    }

    private static final int AVATAR_COUNT = 6;

    private final List<SDCircleImageView> imageViews = new ArrayList<>();

    public SDAvatarListLayout(Context context) {
        this(context, null);
    }

    public SDAvatarListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < AVATAR_COUNT; i++) {
            SDCircleImageView imageView = new SDCircleImageView(context);
            imageViews.add(imageView);
            addView(imageView);
        }
    }

    public void setAvatarListListener(ShowAvatarListener listener) {
        if (listener != null) {
            listener.showImageView(imageViews);
        }
    }

    private int avatarSize(int height) {
        return height > 0 ? height : (int) (32 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = avatarSize(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 0 : MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            size = Math.min(size, (int) (32 * getResources().getDisplayMetrics().density));
        }
        int shown = 0;
        for (SDCircleImageView imageView : imageViews) {
            imageView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            if (imageView.getVisibility() != View.GONE) {
                shown++;
            }
        }
        int width = shown == 0 ? 0 : size + (shown - 1) * size * 2 / 3;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (SDCircleImageView imageView : imageViews) {
            if (imageView.getVisibility() == View.GONE) {
                continue;
            }
            int size = imageView.getMeasuredWidth();
            imageView.layout(left, getPaddingTop(), left + size, getPaddingTop() + size);
            left += size * 2 / 3;
        }
    }
}
