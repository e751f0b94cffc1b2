// Stand-in for NewbieGuide 2.x's Controller: the library is not served by any registry.
// Lays each page over the activity's window: a dimmed background with holes at the highlighted views,
// and the page's layout on top.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class Controller {
    private final Builder builder;
    private final ViewGroup decor;
    private final SharedPreferences prefs;
    private GuideLayout current;
    private int index = -1;

    Controller(Builder builder) {
        this.builder = builder;
        decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    void show() {
        // A label already counted once blocks the guide here unless alwaysShow is set; the library
        // compares the count with a show count the builder can set above one.
        if (builder.pages.isEmpty() || (!builder.alwaysShow && prefs.getInt(builder.label, 0) > 0)) return;
        prefs.edit().putInt(builder.label, prefs.getInt(builder.label, 0) + 1).apply();
        showPage(0);
    }

    /**
     * An out-of-range position is ignored here, while the library throws for it.
     */
    public void showPage(int position) {
        if (position < 0 || position >= builder.pages.size()) return;
        if (current != null) decor.removeView(current);
        index = position;
        GuidePage page = builder.pages.get(position);
        current = new GuideLayout(builder.activity, page);
        if (page.layoutResId != 0) {
            View content = LayoutInflater.from(builder.activity).inflate(page.layoutResId, current, false);
            current.addView(content);
            for (int id : page.clickToDismissIds) {
                View v = content.findViewById(id);
                if (v != null) v.setOnClickListener(x -> showNextOrRemove());
            }
            if (page.onLayoutInflatedListener != null) page.onLayoutInflatedListener.onLayoutInflated(content, this);
        }
        current.setOnClickListener(page.everywhereCancelable ? x -> showNextOrRemove() : x -> { });
        decor.addView(current, new FrameLayout.LayoutParams(-1, -1));
        if (page.enterAnimation != null) current.startAnimation(page.enterAnimation);
    }

    private void showNextOrRemove() {
        if (index < builder.pages.size() - 1) showPage(index + 1);
        else remove();
    }

    public void remove() {
        final GuideLayout layout = current;
        current = null;
        if (layout == null) return;
        Animation exit = builder.pages.get(index).exitAnimation;
        if (exit == null) {
            decor.removeView(layout);
            return;
        }
        exit.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                layout.post(() -> decor.removeView(layout));
            }
        });
        layout.startAnimation(exit);
    }

    @SuppressLint("ViewConstructor")
    static class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setClickable(true);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(page.backgroundColor);
            for (HighLight h : page.highLights) {
                RectF r = h.rectIn(this);
                if (h.getShape() == HighLight.Shape.CIRCLE) {
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clear);
                } else {
                    canvas.drawRect(r, clear);
                }
            }
            canvas.restoreToCount(layer);
        }
    }
}
