// Stand-in for PageStateManager's PageManager: the library is not served by any registry.
// Puts a container (an activity's content or a view) into a FrameLayout that can show, instead of it, a
// loading, empty or error page: the layouts given to initInApp, or simple pages built in code.
package com.hss01248.pagestate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PageManager {
    private static int sEmptyLayout, sLoadingLayout, sErrorLayout;

    public FrameLayout mLoadingAndRetryLayout;
    private final View mContent;
    private final PageListener mListener;
    private View mLoading, mEmpty, mError;

    public static void initInApp(Context context, int emptyLayout, int loadingLayout, int errorLayout) {
        sEmptyLayout = emptyLayout;
        sLoadingLayout = loadingLayout;
        sErrorLayout = errorLayout;
    }

    public static PageManager generate(Object container, boolean showLoadingFirstIn, PageListener listener) {
        View content = container instanceof Activity
                ? ((ViewGroup) ((Activity) container).findViewById(android.R.id.content)).getChildAt(0)
                : (View) container;
        PageManager manager = new PageManager(content, listener);
        if (showLoadingFirstIn) manager.showLoading();
        else manager.showContent();
        return manager;
    }

    private PageManager(View content, PageListener listener) {
        mListener = listener;
        mLoadingAndRetryLayout = new FrameLayout(content.getContext());
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeView(content);
            mLoadingAndRetryLayout.addView(content, new FrameLayout.LayoutParams(-1, -1));
            parent.addView(mLoadingAndRetryLayout, index, params);
            mContent = content;
        } else {
            // not attached yet: the pages lie over the container's own children
            ((ViewGroup) content).addView(mLoadingAndRetryLayout, new ViewGroup.LayoutParams(-1, -1));
            mContent = null;
        }
    }

    public void showLoading() {
        if (mLoading == null) mLoading = page(sLoadingLayout, null);
        show(mLoading);
    }

    public void showEmpty() {
        if (mEmpty == null) {
            mEmpty = page(sEmptyLayout, "暂无数据");
            mEmpty.setOnClickListener(v -> mListener.onEmtptyViewClicked(v));
        }
        show(mEmpty);
    }

    public void showError() {
        if (mError == null) {
            mError = page(sErrorLayout, "加载失败，点击重试");
            mError.setOnClickListener(v -> mListener.onRetry(v));
        }
        show(mError);
    }

    public void showContent() {
        show(mContent);
    }

    private void show(View page) {
        for (int i = 0; i < mLoadingAndRetryLayout.getChildCount(); i++) {
            View child = mLoadingAndRetryLayout.getChildAt(i);
            child.setVisibility(child == page ? View.VISIBLE : View.GONE);
        }
    }

    /** The given layout, or (without one) a centred message, or a progress circle when text is null. */
    private View page(int layout, String text) {
        Context context = mLoadingAndRetryLayout.getContext();
        View page;
        if (layout != 0) {
            page = LayoutInflater.from(context).inflate(layout, mLoadingAndRetryLayout, false);
        } else if (text == null) {
            FrameLayout box = new FrameLayout(context);
            box.addView(new ProgressBar(context), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            page = box;
        } else {
            TextView message = new TextView(context);
            message.setText(text);
            message.setGravity(Gravity.CENTER);
            page = message;
        }
        if (layout == 0) page.setBackgroundColor(Color.WHITE);
        page.setClickable(true);
        mLoadingAndRetryLayout.addView(page, new FrameLayout.LayoutParams(-1, -1));
        return page;
    }
}
