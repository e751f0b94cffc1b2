// Stand-in for the wristband vendor SDK's sync sender (a vendor jar that no registry serves). The
// band is a device: this plain stand-in builds the time packet the app asks for and reports the send
// to the callback on the main thread, as a linked band's acknowledgement would (sendSuccess with the
// packet, then sendFinished).
package com.huichenghe.bleControl.Ble;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

public class BleDataforSyn {
    private static final BleDataforSyn INSTANCE = new BleDataforSyn();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DataSendCallback callback;

    public static BleDataforSyn getSynInstance() {
        return INSTANCE;
    }

    public void setDataSendCallback(DataSendCallback callback) {
        this.callback = callback;
    }

    /** Sends the phone's time: day, month, year-2000, hour, minute, second (the band's byte order). */
    public void syncCurrentTime() {
        Calendar now = Calendar.getInstance();
        final byte[] packet = {
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) (now.get(Calendar.YEAR) - 2000), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        final DataSendCallback target = callback;
        if (target == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                target.sendSuccess(packet);
                target.sendFinished();
            }
        });
    }
}
