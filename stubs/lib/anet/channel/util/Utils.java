// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// The push library's application context, set by UMConfigure.preInit/init.
package anet.channel.util;

import android.content.Context;

public class Utils {
    public static Context context;
}
