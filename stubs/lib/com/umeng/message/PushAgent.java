// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// The device's push registration. register() hands back a device token made once on the device (from
// ANDROID_ID, else a random UUID) and kept in SharedPreferences, once UMConfigure.init has given the app
// key and message secret; tags and aliases are kept there too. There is no push server: deliver(UMessage)
// hands a message to the handler set with setMessageHandler, as an arriving push would, and
// click(UMessage) hands it to the notification click handler, as a tapped notification would.
// Callbacks run on the calling thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import anet.channel.util.Utils;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final TagManager tagManager;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private int notificationPlayVibrate;
    private int notificationPlayLights;
    private int displayNotificationNumber = 1;

    private PushAgent(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        tagManager = new TagManager(prefs);
    }

    /** One agent per application (a new Application, as in each Robolectric test, gets a new agent). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : Utils.context;
        if (instance == null || (app != null && app != instance.context)) {
            if (app == null) throw new IllegalStateException("PushAgent needs a context: call UMConfigure.preInit first");
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (TextUtils.isEmpty(UMConfigure.appKey) || TextUtils.isEmpty(UMConfigure.pushSecret)) {
            callback.onFailure("-1", "app key or message secret missing: call UMConfigure.init first");
            return;
        }
        String token = prefs.getString("device_token", null);
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID id = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes(StandardCharsets.UTF_8));
            token = id.toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** A push arrives: custom messages go to dealWithCustomMessage, notifications to dealWithNotificationMessage. */
    public void deliver(UMessage msg) {
        messageHandler.handleMessage(context, msg);
    }

    /** The user taps the message's notification. */
    public void click(UMessage msg) {
        clickHandler.handleMessage(context, msg);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok = prefs.edit().putString("alias_" + type, alias).commit();
        callBack.onMessage(ok, ok ? "alias set" : "alias not saved");
    }

    public void onAppStart() {
        prefs.edit().putLong("last_app_start", System.currentTimeMillis()).apply();
    }

    public int getNotificationPlayVibrate() {
        return notificationPlayVibrate;
    }

    public void setNotificationPlayVibrate(int value) {
        notificationPlayVibrate = value;
    }

    public int getNotificationPlayLights() {
        return notificationPlayLights;
    }

    public void setNotificationPlayLights(int value) {
        notificationPlayLights = value;
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int value) {
        displayNotificationNumber = value;
    }
}
