/*
 * Wraps the push SDK as a process-wide singleton: initialize() registers the device, uploads its
 * token to the backend, installs two handlers and registers vendor push channels. Incoming
 * notification messages go through messageHandler, which posts EventBus events and can log the
 * user out or raise its own notification, while taps on custom-action notifications go through
 * messageNotificationHandler, which rebuilds a Message from the extras and opens a screen. Both
 * route screen launches through goToActivity. initialize() must run before onAppStart, addTag and
 * setAlias, because those act on mPushAgent, which is null until then; the other tag methods fetch
 * the agent from the context each time.
 */
package com.brivoro.data

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.orhanobut.logger.Logger
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.setting.Code
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.Message
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.utils.APKVersionUtils
import com.brivoro.data.utils.ActivityStack
import com.brivoro.data.utils.NotificationUtils
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.MessageEvent
import com.brivoro.data.utils.events.MessageMarkEvent
import com.brivoro.data.utils.extension.isAppAlive
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.xiaomi.channel.commonutils.logger.LoggerInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.xiaomi.MiPushRegistar
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * The context passed to the first getInstance call is kept for the whole process and is used for
 * SDK calls, intents and notifications.
 */
class PushAgentManager private constructor(var context: Context?) {

    /**
     * Assigned only by initialize(); until then every mPushAgent?. call in this class silently
     * does nothing.
     */
    private var mPushAgent: PushAgent? = null

    fun initialize() {

        // Passes the application context so the SDK never holds an Activity; a null context makes
        // this argument null.
        mPushAgent = PushAgent.getInstance(context?.applicationContext)
        mPushAgent?.notificationPlayVibrate = 1
        mPushAgent?.notificationPlayLights = 1
        mPushAgent?.displayNotificationNumber = 0

        mPushAgent?.register(object : IUmengRegisterCallback {

            // The token is saved to preferences before the upload, so it is kept even if the
            // backend call fails; a null token is uploaded as an empty string, and context!!
            // throws if the manager was created with a null context.
            override fun onSuccess(deviceToken: String?) {
                Log.v(TAG, "UMLog U-Push 注册成功 DeviceToken :" + (deviceToken ?: "devicetoken 为null"))
                PreferencesManager.putString("sp_device_token", deviceToken)
                // The request runs on the io scheduler and its result is delivered on the main
                // thread; both outcomes are only logged, with no retry.
                ApiClient.getInstance().userService
                        .updateDeviceToken(deviceToken
                                ?: "", APKVersionUtils.getSystemModel(), APKVersionUtils.getDeviceBrand(), APKVersionUtils.getVersionName(context!!), APKVersionUtils.getSystemVersion())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // Only Code.CODE_SUCCESS counts as success; any other code is logged
                            // together with its value.
                            if (it.code == Code.CODE_SUCCESS) {
                                Log.v(TAG, "UMLog U-Push 更新成功 DeviceToken :" + (deviceToken
                                        ?: "devicetoken 为null"))
                            } else {
                                Log.v(TAG, "UMLog U-Push 更新失败 DeviceToken :错误码：${it.code}; DeviceToken = " + (deviceToken
                                        ?: "devicetoken 为null"))
                            }
                        }, Consumer {
                            // The error consumer reduces any failure to a log line, so an upload
                            // error never reaches RxJava as an unhandled error.
                            Log.v(TAG, "UMLog U-Push 更新失败 DeviceToken :" + (deviceToken
                                    ?: "devicetoken 为null"))
                        })
            }

            // A registration failure is only logged: nothing is stored and no retry is scheduled
            // here.
            override fun onFailure(errorCode: String?, errorMessage: String?) {
                Log.v(TAG, "UMLog U-Push 注册失败:" + errorCode + "===" + errorMessage)
            }
        })

        // Both handlers are property initializers that run during construction, so they are
        // already non-null when initialize() is called.
        mPushAgent?.setMessageHandler(messageHandler)
        mPushAgent?.setNotificationClickHandler(messageNotificationHandler)

        // 小米推送
        MiPushRegistar.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")

        // 需要使用这一条代码验证通道状态
        MiPushRegistar.checkDevice(context)

        // 小米推送
        // 日志回调
        val miLog = object : LoggerInterface {
            override fun setTag(tag: String) {

            }

            override fun log(content: String, t: Throwable) {
                Log.d(TAG, content, t)
            }

            override fun log(content: String) {
                Log.d(TAG, content)
            }
        }
        com.xiaomi.mipush.sdk.Logger.setLogger(context, miLog)

        // This registrar is given MyApplication.instance() rather than the manager's context.
        HuaWeiRegister.register(MyApplication.instance())
        HuaWeiRegister.isChannelRegister

        MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
    }

    /**
     * Does nothing if initialize() has not run yet.
     */
    fun onAppStart() {
        mPushAgent?.onAppStart()
    }

    /**
     * 清除标签
     */
    fun deleteAllTag() {
        // The tags are fetched asynchronously and all of them are passed on to deleteTag in a
        // single call.
        val mPushAgent = PushAgent.getInstance(context)
        mPushAgent.tagManager.getTags { _, strings -> deleteTag(*strings.toTypedArray()) }
    }

    /**
     * 清除标签
     * @param tag
     */
    fun deleteTag(vararg tag: String) {
        // On success each requested tag is logged individually; on failure only the result's
        // errors are logged, and nothing is retried.
        val mPushAgent = PushAgent.getInstance(context)
        mPushAgent.tagManager.deleteTags({ isSuccess, result ->
            if (isSuccess) {
                for (tme in tag) {
                    Logger.v("U-Push-删除tag" + "成功:" + tme)
                }
            } else {
                Logger.v("set U_Push Tag is fail," + result?.errors)
            }
        }, *tag)
    }

    /**
     * 重置标签
     * @param newTags
     */
    fun resetTagAndAdd(vararg newTags: String) {
        // Runs in two asynchronous steps: it reads the current tags, deletes all of them and adds
        // newTags only if that delete succeeds. For example, with existing tags a and b and
        // newTags c, it deletes a and b and then adds c; if the delete fails, a and b stay and c
        // is never added.
        val mPushAgent = PushAgent.getInstance(context)
        mPushAgent.tagManager.getTags { _, strings ->
            val mPushAgentTmp = PushAgent.getInstance(context)
            mPushAgentTmp.tagManager.deleteTags({ isSuccess, result ->
                if (isSuccess) {
                    addTag(*newTags)
                    for (tme in newTags) {
                        Logger.v("U-Push-删除Tag" + "成功:" + tme)
                    }
                } else {
                    Logger.v("set U_Push Tag is fail," + result?.errors)
                }
            }, *strings.toTypedArray())
        }
    }

    /**
     * 添加标签
     * @param tags
     */
    fun addTag(vararg tags: String) {
        // Unlike the other tag methods this uses mPushAgent, so it has no effect before
        // initialize().
        mPushAgent?.tagManager?.addTags({ isSuccess, result ->
            if (isSuccess) {
                for (tme in tags) {
                    Logger.v("U-Push-设置Tag" + "成功:" + tme)
                }
            } else {
                Logger.v("set U_Push Tag is fail," + result?.errors)
            }
        }, *tags)
    }

    /**
     * 设置别名
     * @param alias
     */
    fun setAlias(alias: String) {
        // Binds the alias under the alias type "data"; the result is only logged.
        mPushAgent?.setAlias(alias, "data", object : UTrack.ICallBack {
            override fun onMessage(isSuccess: Boolean, message: String?) {
                if (isSuccess) {
                    Logger.v("U-Push-Alias " + " is success; Alias is " + alias)
                } else {
                    Logger.v("U-Push-Alias " + " is fail," + message)
                }
            }
        })
    }

    /**
     * Only dealWithCustomAction is overridden, so only notifications whose tap is a custom action
     * reach this mapping.
     */
    private val messageNotificationHandler = object : UmengNotificationClickHandler() {

        override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
            super.dealWithCustomAction(context, msg)
            val pushMsg = Message()

            // Missing extras fall back to -1 for the type fields and 0L for pushId; a value that
            // is present but not numeric makes toInt or toLong throw.
            pushMsg.sendType = msg?.extra?.get("sendType")?.toInt() ?: -1
            pushMsg.notifyType = msg?.extra?.get("notifyType")?.toInt() ?: -1
            pushMsg.contentType = msg?.extra?.get("contentType")?.toInt() ?: -1
            pushMsg.url = msg?.extra?.get("url")
                    ?: ""
            pushMsg.imgUrl = msg?.extra?.get("imgUrl")
                    ?: ""
            pushMsg.pushId = msg?.extra?.get("pushId")?.toLong() ?: 0L

            pushMsg.title = msg?.title
            pushMsg.content = msg?.text
            pushMsg.messageId = msg?.message_id
            pushMsg.readStatus = 0

            if (pushMsg.notifyType == 1 || pushMsg.notifyType == 2) {
                val bundle = Bundle()
                bundle.putParcelable("intent_web_message", pushMsg)

                if (pushMsg.notifyType == 2 && pushMsg.contentType == 4) {
                    // 此类消息点击后不跳转
                } else if (pushMsg.contentType == 1 || pushMsg.contentType == 2) {
                    goToActivity(BrowserActivity::class.java, bundle)
                } else if (pushMsg.contentType == 3 || ValidatorUtil.isUrl(pushMsg.content)) {
                    goToActivity(BrowserActivity::class.java, bundle)
                }

            } else if (pushMsg.notifyType == 3 && UserManager.isLogin.not() && ActivityStack.getActivity(LoginActivity::class.java) == null) {

                val bundle = Bundle()
                bundle.putBoolean("intent_auth_failed", true)
                goToActivity(LoginActivity::class.java, bundle)

            }
        }
    }

    private val messageHandler = object : UmengMessageHandler() {

        override fun dealWithNotificationMessage(context: Context?, msg: UMessage?) {
            Logger.v("收到推送消息", TAG)

            // These parses sit outside the try block, so a non-numeric extra propagates out of the
            // handler instead of being caught below.
            val sendType = msg?.extra?.get("sendType")?.toInt() ?: -1
            val notifyType = msg?.extra?.get("notifyType")?.toInt() ?: -1
            val pushId = msg?.extra?.get("pushId")?.toLong() ?: 0L
            val contentType = msg?.extra?.get("contentType")?.toInt() ?: -1


            var message: Message? = null;
            //组装推送消息
            try {
                // A Message is built only when a user is stored. If a later step such as
                // userId.toInt() throws, message has already been assigned and stays non-null with
                // only some fields set.
                val user = UserManager.getUser()
                user?.let {
                    message = Message()
                    message?.userId = it.userId.toInt()
                    message?.sendType = sendType
                    message?.notifyType = notifyType
                    message?.contentType = contentType
                    message?.url = msg?.extra?.get("url") ?: ""
                    message?.imgUrl = msg?.extra?.get("imgUrl") ?: ""
                    message?.title = msg?.title
                    message?.content = msg?.text
                    message?.readStatus = 0
                    message?.pushId = pushId
                    message?.messageId = msg?.message_id
                    // Formatted with the device's default time zone and locale in the pattern
                    // year-month-day hour:minute:second.
                    message?.localTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {

                // The finally block runs even after an exception, so every notification message
                // posts this MessageMarkEvent before it is dispatched.
                EventBus.getDefault().post(MessageMarkEvent(null))

                when {

                    // sendType 3, notifyType 3 and contentType 2 together force a logout. The user
                    // is logged out unconditionally. When the app is alive and no login screen is
                    // open, the login screen is opened and the default display is replaced with a
                    // NOTIFICATION_LOGIN notification; in every other case the default display
                    // runs.
                    sendType == 3 && notifyType == 3 && contentType == 2 -> {

                        UserManager.logout()
                        val managerContext = this@PushAgentManager.context
                        if(managerContext != null && isAppAlive(managerContext) == 1 && ActivityStack.getActivity(LoginActivity::class.java) == null) {

                            val bundle = Bundle()
                            bundle.putBoolean("intent_auth_failed", true)
                            goToActivity(LoginActivity::class.java, bundle)
                            createNotification(LoginActivity::class.java, Constants.NOTIFICATION_LOGIN, msg?.title, msg?.text)

                            return
                        }
                        super.dealWithNotificationMessage(context, msg)
                    }
                    // message is non-null only when a user was found, so notifyType 5 is handled
                    // in-app only for a logged-in user. The early return replaces the default
                    // notification with one that opens BrowserActivity. The fixed id NOTIFICATION_MESSAGE means
                    // each new message replaces the previous one.
                    message != null && message?.notifyType == 5 -> {

                        // Lets in-app listeners add the message to their lists before the
                        // notification is shown.
                        EventBus.getDefault().post(MessageEvent(message, MessageEvent.NORMAL))

                        val bundle = Bundle()
                        bundle.putParcelable("intent_web_message", message)

                        createMessageNotification(BrowserActivity::class.java, Constants.NOTIFICATION_MESSAGE, msg?.title, msg?.text, bundle)

                        return
                    }
                    else -> {
                        // Every other combination, including notifyType 5 when no user is stored,
                        // gets the SDK's default notification.
                        super.dealWithNotificationMessage(context, msg)
                    }
                }
            }
        }

        /**
         * 自定义消息的回调方法
         * */
        override fun dealWithCustomMessage(context: Context?, msg: UMessage?) {
            // Click statistics are posted to the main looper. msgType "4" opens the login screen
            // and logs the user out; "1", "2", any other value or a missing key cause no action.
            Logger.v("UmengMessageHandler dealWithCustomMessage: $msg")
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    //自定义消息的点击统计
                    UTrack.getInstance(context).trackMsgClick(msg)
                }
            })

            when (msg?.extra?.get("msgType")) {
                "1" -> {}
                "2" -> {

                }
                "4" -> {
                    // FLAG_ACTIVITY_NEW_TASK is required because this context is not an Activity.
                    context?.startActivity(Intent(context, LoginActivity::class.java).apply{ putExtra("intent_auth_failed", true); addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })

                    UserManager.logout()
                }
            }
        }
    }

    /**
     * When isAppAlive returns 1, the target Activity is started directly with the extras.
     * Otherwise the package's launch intent is started, with the target class under
     * "intent_push_activity" and the extras nested under "intent_push_bundle". The launched screen
     * has to read these keys to go on to the target.
     */
    private fun goToActivity(activity: Class<*>, bundle: Bundle?) {

        if(context  != null && isAppAlive(context!!) == 1) {

            val intent = Intent(context, activity).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
            bundle?.let { intent.putExtras(it) }

            context?.let { context?.startActivity(intent) }

        } else {
            val intent = context?.packageManager?.getLaunchIntentForPackage("com.brivoro.data")?.apply {
                // RESET_TASK_IF_NEEDED brings an existing task to the front from its root instead
                // of stacking a new copy.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            }

            val intentBundle = Bundle()
            intentBundle.putSerializable("intent_push_activity", activity);
            bundle?.let {intentBundle.putBundle("intent_push_bundle", it)};

            intent?.putExtras(intentBundle)

            context?.let { context?.startActivity(intent) }
        }
    }

    /**
     * The context must be non-null here, because a null result from getSystemService fails the
     * non-null cast. Request code 1 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
     * PendingIntent and refresh its extras. The full-screen intent is set with highPriority false.
     */
    private fun createNotification(clz: Class<*>?, notifyId: Int, title: String?, body: String?) {

        val mNotifyManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = if (clz == null) Intent() else Intent(context, clz)

        // API 26 introduced notification channels, so from there the builder comes from
        // NotificationUtils' message channel.
        if (Build.VERSION.SDK_INT >= 26) {

            val pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val builder = NotificationUtils(context).getAndroidMessageChannelNotification(title
                    ?: "", body ?: "")
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
            builder.setFullScreenIntent(pendingIntent, false);
            builder.setContentIntent(pendingIntent)

            mNotifyManager.notify(notifyId, builder.build())

        } else {

            // Below API 26, the builder sets the launcher icon, high priority and auto-cancel
            // itself.
            val builder = Notification.Builder(context)
            val pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())

            // setVisibility needs API 21, so older devices get the notification without
            // lock-screen visibility or a full-screen intent.
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                builder.setFullScreenIntent(pendingIntent, false)
                builder.setContentIntent(pendingIntent)
            }
            mNotifyManager.notify(notifyId, builder.build())
        }
    }

    /**
     * Unlike createNotification, this attaches the bundle to the intent and sets no full-screen
     * intent. Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent, so a tap
     * always carries the latest message's extras.
     */
    private fun createMessageNotification(clz: Class<*>?, notifyId: Int, title: String?, body: String?, bundle: Bundle? = null) {

        val mNotifyManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = if (clz == null) Intent() else Intent(context, clz)
        bundle?.run { intent.putExtras(bundle) }

        if (Build.VERSION.SDK_INT >= 26) {

            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            val builder = NotificationUtils(context).getAndroidMessageChannelNotification(title
                    ?: "", body ?: "")
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
            builder.setContentIntent(pendingIntent)

            mNotifyManager.notify(notifyId, builder.build())

        } else {

            val builder = Notification.Builder(context)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())

            if (Build.VERSION.SDK_INT >= 21) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                builder.setContentIntent(pendingIntent)
            }
            mNotifyManager.notify(notifyId, builder.build())
        }
    }

    companion object {

        const val TAG = "PushAgentManager"

        @Volatile
        private var instance: PushAgentManager? = null

        /**
         * Double-checked locking creates at most one instance. The context is used only on the
         * first call and later arguments are ignored, so a null first context stays for the
         * process's life.
         */
        fun getInstance(context: Context?): PushAgentManager {
            if (instance == null) {
                synchronized(PushAgentManager::class) {
                    if (instance == null) {
                        instance = PushAgentManager(context)
                    }
                }
            }
            return instance!!
        }
    }
}
