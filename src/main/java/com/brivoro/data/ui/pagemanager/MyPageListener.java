/*
 * Gates a retry tap on connectivity. onRetry gets the Context from the retry view and calls the
 * subclass's onReallyRetry only when isConnected finds a live network or no Context is available.
 * Offline, an Activity context gets a dialog whose destructive button opens the wireless settings,
 * and any other context gets a short toast; neither path reloads.
 */
package com.brivoro.data.ui.pagemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.brivoro.data.library.alertview.AlertView;
import com.hss01248.pagestate.PageListener;

/**
 * The app's page-state listener: a retry first checks the network; with none it offers the network
 * settings, otherwise the page reloads ({@link #onReallyRetry()}).
 */
public abstract class MyPageListener extends PageListener {

    /** Reload the page. */
    public abstract void onReallyRetry();

    @Override
    public void onRetry(View retryView) {
        Context context = retryView != null ? retryView.getContext() : null;
        // A null view or a view without a Context skips the check and reloads at once, since there
        // is nothing to query or show a dialog on.
        if (context == null || isConnected(context)) {
            onReallyRetry();
            return;
        }
        // The dialog is built on an Activity, so a plain Context falls back to a toast.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            new AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle("网络不可用")
                    .setMessage("当前没有网络连接，请检查网络设置")
                    .setCancelText("取消")
                    .setDestructive("去设置")
                    .setOnItemClickListener((o, position) -> {
                        // Position 0 is the destructive "去设置" button; cancelling or tapping
                        // outside does nothing.
                        if (position == 0) {
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .build()
                    .setCancelableOutside(true)
                    .show();
        } else {
            Toast.makeText(context, "当前没有网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing ConnectivityManager or no active network counts as offline, so the user is sent to
     * the settings.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
