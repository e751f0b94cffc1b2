// Stand-in for the MiPush SDK's logger setup (Xiaomi's push SDK is not served by any registry). The
// vendor channel stand-ins log through the sink set here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (logger != null) logger.setTag("MiPush");
    }

    public static void log(String content) {
        if (logger != null) logger.log(content);
    }
}
