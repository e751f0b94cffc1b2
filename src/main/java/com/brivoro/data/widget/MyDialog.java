/*
 * Centred dialog built from a given theme and content view; in full-screen mode its window spans
 * the screen width at a fixed height of 440sp.
 */
package com.brivoro.data.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 公共弹框
 */
public class MyDialog extends Dialog {

    public MyDialog(@NonNull Context context, @StyleRes int themeResId, View view, boolean isFullScreen) {
        super(context, themeResId);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Otherwise only the gravity changes and the window keeps the size the theme gives it.
        if(isFullScreen){
            params.width= WindowManager.LayoutParams.MATCH_PARENT;//宽满屏
            params.height= sp2px(context);//高固定为440sp
        }
        window.setAttributes(params);
    }

    /**
     * Converts 440sp using the font scale and rounds to the nearest pixel; e.g. a scaledDensity of
     * 3.0 gives 1320.5, which the cast makes 1320.
     */
    private int sp2px(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)(440*metrics.scaledDensity+0.5f);
    }

}
