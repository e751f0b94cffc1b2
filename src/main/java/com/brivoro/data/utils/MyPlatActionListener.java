/*
 * Turns each outcome of a share action into a short toast, and also logs errors with their code
 * and throwable.
 */
package com.brivoro.data.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brivoro.data.MyApplication;

import java.util.HashMap;

import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;

/** Tells the user how a share ended: done, failed or cancelled. */
public class MyPlatActionListener implements PlatActionListener {

    private static final String TAG = "MyPlatActionListener";

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        toast("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, int errorCode, Throwable error) {
        // The error code goes only to the log; the user sees the same message for every error.
        Log.e(TAG, "share failed: " + errorCode, error);
        toast("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast("分享已取消");
    }

    /**
     * Posting to the main Looper shows the toast whatever thread the callback runs on. The
     * application instance serves as the Context instead of an activity.
     */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyApplication.Companion.instance(), text, Toast.LENGTH_SHORT).show());
    }
}
