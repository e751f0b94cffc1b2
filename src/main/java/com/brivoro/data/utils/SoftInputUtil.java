package com.brivoro.data.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

/**
 * Tells when the soft keyboard comes up or goes away: the window's visible frame shrinking by more
 * than a quarter of the screen means the keyboard is showing.
 */
public class SoftInputUtil {

    public interface SoftInputListener {
        void onShow();

        void onHide();
    }

    private final Activity activity;
    private boolean showing;

    public SoftInputUtil(Activity activity) {
        this.activity = activity;
    }

    public void setSoftInputListener(Window window, final SoftInputListener listener) {
        final View decorView = (window != null ? window : activity.getWindow()).getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int height = decorView.getRootView().getHeight();
            boolean shown = height - visible.bottom > height / 4;
            if (shown != showing) {
                showing = shown;
                if (listener != null) {
                    if (shown) {
                        listener.onShow();
                    } else {
                        listener.onHide();
                    }
                }
            }
        });
    }
}
