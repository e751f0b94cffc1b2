// Stand-in for the phone-info helper of the UTDID device-id SDK (obfuscated name d); the served utdid
// jar lacks this package and clashes with the app's own com.ta.utdid2.device.b, so it stays off the
// class path. Reads the ids from the framework's TelephonyManager; where the phone withholds them
// (no permission, no SIM, Android 10+), the device id falls back to Settings.Secure.ANDROID_ID and
// the subscriber id to empty text.
package com.ta.utdid2.a.a;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class d {
    /** The device id (IMEI). */
    public static String a(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) id = tm.getDeviceId();
        } catch (RuntimeException e) {
            id = null;
        }
        if (f.a(id)) id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The subscriber id (IMSI). */
    public static String c(Context context) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) imsi = tm.getSubscriberId();
        } catch (RuntimeException e) {
            imsi = null;
        }
        return imsi == null ? "" : imsi;
    }
}
