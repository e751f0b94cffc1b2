package com.brivoro.data.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brivoro.data.widget.loading.style.Circle;

/** An indeterminate ProgressBar that shows a loading {@link com.brivoro.data.widget.loading.sprite.Sprite} (the ring of dots by default). */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
        Circle circle = new Circle();
        circle.setColor(0xFFE94E77);
        setIndeterminateDrawable(circle);
    }
}
