// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// Keeps the app key, channel and push secret that PushAgent.register() needs, and the application context.
package com.umeng.commonsdk;

import android.content.Context;

import anet.channel.util.Utils;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static String pushSecret;

    public static void preInit(Context context, String appKey, String channel) {
        Utils.context = context.getApplicationContext();
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        preInit(context, appKey, channel);
        UMConfigure.pushSecret = pushSecret;
    }
}
