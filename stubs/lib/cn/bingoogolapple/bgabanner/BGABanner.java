// Stand-in for BGABanner 2.2's BGABanner: the served 2.1.7 lacks BGALocalImageSize and setData(BGALocalImageSize, ...).
// Pages its images in a support ViewPager with a row of dots; in guide use, shows the enter view on the last
// page and the skip view on the others, and calls the GuideDelegate when either is clicked.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one page view per model in a list that the pager adapter serves; each setData call
 * rebuilds the pages and dots and returns to the first page, and each page selection recolours the
 * dots and toggles the guide views. An adapter set after setData fills no pages already shown.
 */
public class BGABanner extends FrameLayout {
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    /**
     * Pages here never advance by themselves and never wrap around, whereas the library's banner
     * auto-plays and loops by default.
     */
    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final List<View> mViews = new ArrayList<>();
    private List<?> mModels = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;
    private View mEnterView, mSkipView;
    private boolean mShowIndicatorOnOnlyOnePage = true;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(-1, -1));
        mIndicator = new LinearLayout(context);
        int pad = dp(10);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mViewPager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return mViews.size();
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View view = mViews.get(position);
                container.addView(view);
                return view;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicatorAndGuideViews();
            }
        });
    }

    /** Shows local drawables, each decoded no larger than the given size. */
    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... drawableResIds) {
        List<View> views = new ArrayList<>();
        List<Integer> models = new ArrayList<>();
        for (int resId : drawableResIds) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            Bitmap bitmap = decode(resId, size);
            if (bitmap != null) imageView.setImageBitmap(bitmap);
            else imageView.setImageResource(resId);
            views.add(imageView);
            models.add(resId);
        }
        show(views, models);
    }

    /** One page per model; each page is an ImageView filled by the adapter. */
    public void setData(List<? extends Object> models, List<String> tips) {
        List<View> views = new ArrayList<>();
        for (int i = 0; models != null && i < models.size(); i++) views.add(new ImageView(getContext()));
        show(views, models == null ? new ArrayList<>() : models);
    }

    @SuppressWarnings("unchecked")
    private void show(List<View> views, List<?> models) {
        mViews.clear();
        mViews.addAll(views);
        mModels = models;
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            View view = views.get(i);
            if (mAdapter != null) mAdapter.fillBannerItem(this, view, models.get(i), i);
            view.setOnClickListener(v -> {
                if (mDelegate != null) mDelegate.onBannerItemClick(this, v, mModels.get(position), position);
            });
        }
        mIndicator.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(dot, params);
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        updateIndicatorAndGuideViews();
    }

    private Bitmap decode(int resId, BGALocalImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(size.minWidth, 1) && options.outHeight / (sample * 2) >= Math.max(size.minHeight, 1)
                && (options.outWidth / sample > size.maxWidth || options.outHeight / sample > size.maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    private void updateIndicatorAndGuideViews() {
        int current = mViewPager.getCurrentItem();
        int count = mViews.size();
        mIndicator.setVisibility(count > 1 || (count == 1 && mShowIndicatorOnOnlyOnePage) ? VISIBLE : GONE);
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
        boolean last = count == 0 || current == count - 1;
        if (mEnterView != null) mEnterView.setVisibility(last ? VISIBLE : GONE);
        if (mSkipView != null) mSkipView.setVisibility(last && mEnterView != null ? GONE : VISIBLE);
    }

    /** Views of the screen (id 0: none) that end the guide; the delegate is called when one is clicked. */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, GuideDelegate guideDelegate) {
        View root = getRootView();
        mEnterView = enterResId == 0 ? null : root.findViewById(enterResId);
        mSkipView = skipResId == 0 ? null : root.findViewById(skipResId);
        OnClickListener click = v -> {
            if (guideDelegate != null) guideDelegate.onClickEnterOrSkip();
        };
        if (mEnterView != null) mEnterView.setOnClickListener(click);
        if (mSkipView != null) mSkipView.setOnClickListener(click);
        updateIndicatorAndGuideViews();
    }

    public void setIsNeedShowIndicatorOnOnlyOnePage(boolean isNeedShowIndicatorOnOnlyOnePage) {
        mShowIndicatorOnOnlyOnePage = isNeedShowIndicatorOnOnlyOnePage;
        updateIndicatorAndGuideViews();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (mOnPageChangeListener != null) mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        mOnPageChangeListener = listener;
        if (listener != null) mViewPager.addOnPageChangeListener(listener);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
