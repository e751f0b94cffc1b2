// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// Handles a tap on a push notification: reports the click, then runs the app's custom action.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void handleMessage(Context context, UMessage msg) {
        UTrack.getInstance(context).trackMsgClick(msg);
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
