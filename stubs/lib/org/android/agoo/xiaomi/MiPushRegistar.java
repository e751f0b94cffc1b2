// Stand-in for Umeng's Xiaomi push channel (xiaomi-umengaccs is not served by any registry). A vendor
// push service: the channel exists only on Xiaomi phones with their push service, which can't be had,
// so register() only notes the request and checkDevice() reports that the channel is unavailable.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;

import com.xiaomi.mipush.sdk.Logger;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Logger.log("MiPush register requested on " + Build.MANUFACTURER + ": no Xiaomi push service here");
    }

    public static void checkDevice(Context context) {
        Logger.log("MiPush channel unavailable on " + Build.MANUFACTURER + " " + Build.MODEL);
    }
}
