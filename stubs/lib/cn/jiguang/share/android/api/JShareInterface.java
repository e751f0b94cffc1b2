// Stand-in for JShare's entry point (JShare and its platform clients are not served by any registry).
// A sharing service: the platforms' own SDKs can't be had, so a share hands the title, text and link
// to the system's share sheet (ACTION_SEND) and reports the outcome to the listener on the main
// thread: complete once the sheet is started, an error when the content is incomplete, the platform
// unknown, init was not called, or no app can take the share.
package cn.jiguang.share.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class JShareInterface {
    private static final int ACTION_SHARE = 9;
    private static final int ERROR_NOT_INIT = 40001, ERROR_PARAMS = 40002, ERROR_PLATFORM = 40003,
            ERROR_NO_TARGET = 40004;
    private static final List<String> PLATFORMS = Arrays.asList(
            Wechat.Name, WechatMoments.Name, WechatFavorite.Name, SinaWeibo.Name, SinaWeiboMessage.Name, QQ.Name, QZone.Name);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The platforms a share can go to. */
    public static List<String> getPlatformList() {
        return PLATFORMS;
    }

    public static void share(String name, ShareParams params, final PlatActionListener listener) {
        final Platform platform = new Platform(name);
        int error = 0;
        Throwable cause = null;
        if (context == null) {
            error = ERROR_NOT_INIT;
        } else if (!PLATFORMS.contains(name)) {
            error = ERROR_PLATFORM;
        } else if (params == null || isEmpty(params.getTitle()) && isEmpty(params.getText()) && isEmpty(params.getUrl())) {
            error = ERROR_PARAMS;
        } else {
            StringBuilder body = new StringBuilder();
            for (String part : new String[]{params.getText(), params.getUrl()}) {
                if (!isEmpty(part)) body.append(body.length() > 0 ? "\n" : "").append(part);
            }
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, body.toString());
            try {
                context.startActivity(Intent.createChooser(send, params.getTitle())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                error = ERROR_NO_TARGET;
                cause = e;
            }
        }
        if (debug) Log.d("JShare", "share to " + name + (error == 0 ? " started" : " failed: " + error));
        if (listener == null) return;
        final int code = error;
        final Throwable thrown = cause != null ? cause : new IllegalStateException("share error " + code);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                else listener.onError(platform, ACTION_SHARE, code, thrown);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
