// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// Counts the clicks reported per message id (the service's click statistics).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static final UTrack instance = new UTrack();
    private final Map<String, Integer> clicks = new HashMap<>();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        if (msg == null || msg.msg_id == null) return;
        Integer n = clicks.get(msg.msg_id);
        clicks.put(msg.msg_id, n == null ? 1 : n + 1);
    }

    public synchronized int getClickCount(String msgId) {
        Integer n = clicks.get(msgId);
        return n == null ? 0 : n;
    }
}
