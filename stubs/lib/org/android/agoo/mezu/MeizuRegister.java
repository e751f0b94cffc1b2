// Stand-in for Umeng's Meizu push channel (meizu-umengaccs is not served by any registry). A vendor
// push service that can't be had: register() leaves the channel unregistered.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.d("MeizuRegister", "no Meizu push service here; channel not registered");
    }
}
