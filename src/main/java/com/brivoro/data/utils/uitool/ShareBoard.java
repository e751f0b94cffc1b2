package com.brivoro.data.utils.uitool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel: a popup at the bottom of the screen with the platforms added, four to a row (icon
 * and label, looked up by resource name), and a cancel button. Picking a platform tells the callback
 * and closes the panel.
 */
public class ShareBoard {

    private static final int COLUMNS = 4;

    private final Activity activity;
    private final List<SnsPlatform> platforms = new ArrayList<>();
    private ShareBoardlistener callback;
    private PopupWindow popupWindow;

    public ShareBoard(Activity activity) {
        this.activity = activity;
    }

    public static SnsPlatform createSnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        return new SnsPlatform(showWord, keyword, icon, grayIcon, index);
    }

    public void addPlatform(SnsPlatform platform) {
        platforms.add(platform);
        popupWindow = null;
    }

    public void setShareboardclickCallback(ShareBoardlistener callback) {
        this.callback = callback;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(createContent(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private View createContent() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, dp(16), 0, 0);
        LinearLayout row = null;
        for (int i = 0; i < platforms.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(platformView(platforms.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (row != null) {
            for (int i = platforms.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
                row.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setTextColor(Color.parseColor("#333333"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackgroundColor(Color.parseColor("#F2F2F2"));
        cancel.setOnClickListener(v -> popupWindow.dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        lp.topMargin = dp(8);
        root.addView(cancel, lp);
        return root;
    }

    private View platformView(final SnsPlatform platform) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(0, dp(8), 0, dp(8));
        String label = text(platform);
        ImageView icon = new ImageView(activity);
        int iconId = resource(platform.icon, "drawable");
        if (iconId == 0) {
            iconId = resource(platform.icon, "mipmap");
        }
        if (iconId != 0) {
            icon.setImageResource(iconId);
        } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor("#72B9E7"));
            icon.setImageDrawable(dot);
        }
        item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView name = new TextView(activity);
        name.setText(label);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(Color.parseColor("#666666"));
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, dp(6), 0, 0);
        item.addView(name);
        item.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (callback != null) {
                callback.onclick(platform, platform.keyword);
            }
        });
        return item;
    }

    /** The platform's label: its string resource, else the platform name. */
    private String text(SnsPlatform platform) {
        int id = resource(platform.showWord, "string");
        if (id != 0) {
            return activity.getString(id);
        }
        return TextUtils.isEmpty(platform.keyword) ? String.valueOf(platform.showWord) : platform.keyword;
    }

    private int resource(String name, String type) {
        return TextUtils.isEmpty(name) ? 0 : activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
