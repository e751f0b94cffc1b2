// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// A push message read from the service's JSON payload:
// {"msg_id", "display_type": "notification"|"custom", "body": {"title", "text", "after_open", "custom"}, "extra": {...}}
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String msg_id;
    public String message_id;
    public String display_type;
    public String title;
    public String text;
    public String after_open;
    public String custom;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.getString("msg_id");
        message_id = msg_id;
        display_type = json.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title", null);
            text = body.optString("text", null);
            after_open = body.optString("after_open", null);
            custom = body.optString("custom", null);
        }
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ex.getString(key));
            }
        }
    }

    @Override
    public String toString() {
        return "UMessage{msg_id=" + msg_id + ", display_type=" + display_type + ", title=" + title + ", text=" + text + ", extra=" + extra + "}";
    }
}
