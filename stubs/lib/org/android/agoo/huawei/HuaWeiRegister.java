// Stand-in for Umeng's Huawei push channel (huawei-umengaccs is not served by any registry). A vendor
// push service that can't be had: register() leaves the channel unregistered.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static boolean isChannelRegister = false;

    public static void register(Application application) {
        isChannelRegister = false;
        Log.d("HuaWeiRegister", "no Huawei push service here; channel not registered");
    }
}
