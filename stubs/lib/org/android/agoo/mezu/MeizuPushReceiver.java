// Stand-in for Umeng's Meizu push receiver (meizu-umengaccs is not served by any registry). Only the
// Meizu push service would send it anything: a pushed message (its "message" extra holding the push
// JSON that UMessage reads) is handed to the push agent's handlers, as a message arriving on Umeng's
// own channel is; anything else is logged.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message == null) {
            Log.d("MeizuPushReceiver", "received " + intent.getAction());
            return;
        }
        try {
            PushAgent.getInstance(context).deliver(new UMessage(new JSONObject(message)));
        } catch (JSONException e) {
            Log.w("MeizuPushReceiver", "not a push message: " + message, e);
        }
    }
}
