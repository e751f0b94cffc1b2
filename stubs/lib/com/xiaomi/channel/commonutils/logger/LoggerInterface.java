// Stand-in for the MiPush SDK's log sink (Xiaomi's push SDK is not served by any registry).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
