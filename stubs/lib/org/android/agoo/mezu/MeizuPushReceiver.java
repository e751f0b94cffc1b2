// Stand-in for Umeng's Meizu push receiver (meizu-umengaccs is not served by any registry). Only the
// Meizu push service would send it anything; what arrives is logged.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MeizuPushReceiver", "received " + intent.getAction());
    }
}
