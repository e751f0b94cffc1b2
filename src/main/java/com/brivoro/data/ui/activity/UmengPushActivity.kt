/*
 * Handles a tap on a push notification delivered through the Umeng library. The JSON "body" extra
 * is read with Jackson into UmengMessage and copied into a local Message. The message is then
 * routed by notifyType: type 1 opens BrowserActivity when the content type is 1 or 2, or is 3 with
 * a URL as content. Type 3 logs the user out and opens LoginActivity. goToActivity forwards the
 * target class and bundle either through MainActivity or through the package's launch intent,
 * depending on isAppAlive. Any exception during parsing or routing is logged and swallowed.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.brivoro.data.MainActivity
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.Message
import com.brivoro.data.entitiy.UmengMessage
import com.brivoro.data.utils.ActivityStack
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.extension.isAppAlive
import com.umeng.message.UmengNotifyClickActivity
import java.text.SimpleDateFormat

class UmengPushActivity : UmengNotifyClickActivity() {

    /**
     * Built lazily on the first message and reused for later ones.
     */
    private val mapper by lazy { ObjectMapper() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.add(this)
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        val msg = intent?.getStringExtra("body")
        try {
            val umengMessage = mapper.readValue<UmengMessage>(msg, UmengMessage::class.java)
            val message = Message().apply {
                // A message without extra throws here; the catch below logs it and nothing is
                // opened.
                pushId = umengMessage.extra!!.pushId
                // Absent numeric fields become 0. A value that toInt cannot parse throws, and the
                // message is dropped by the catch.
                sendType = umengMessage.extra?.sendType?.toInt() ?: 0
                notifyType = umengMessage.extra?.notifyType?.toInt() ?: 0
                contentType = umengMessage.extra?.contentType?.toInt() ?: 0
                url = umengMessage.extra?.url.orEmpty()
                imgUrl = umengMessage.extra?.imgUrl.orEmpty()
                title = umengMessage.body?.title
                content = umengMessage.body?.text.orEmpty()
                readStatus = 0
                messageId = umengMessage.msg_id.orEmpty()
                // Records the time the message was received, formatted with the device's default
                // locale and time zone.
                localTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
            }
            when (message.notifyType) {
                1, 2 -> {
                    val b = Bundle()
                    // The whole message is parcelled so the target screen receives it under this
                    // key.
                    b.putParcelable("intent_web_message", message)
                    when (message.notifyType) {
                        1 -> {
                            when {
                                message.contentType == 1 || message.contentType == 2 -> goToActivity(BrowserActivity::class.java, b)
                                message.contentType == 3 -> {
                                    // Content type 3 opens the browser only when the content text
                                    // itself is a URL; otherwise nothing happens.
                                    if (ValidatorUtil.isUrl(message.content)) {
                                        goToActivity(BrowserActivity::class.java, b)
                                    }
                                }
                            }
                        }
                    }
                }
                3 -> {
                    UserManager.logout()
                    // The flag tells the login screen the session ended by authentication failure
                    // rather than a normal launch.
                    var b = Bundle().apply { putBoolean("intent_auth_failed", true) }
                    goToActivity(LoginActivity::class.java, b)
                }
            }
        } catch (e: Exception) {
            Log.e("UmengPushActivity", e.message ?: "UmengPushActvity 异常")
            e.printStackTrace()
        }
    }


    private fun goToActivity(activity: Class<*>, bundle: Bundle) {
        // When isAppAlive returns 1, the target class and bundle are nested as extras on an intent
        // to MainActivity.
        if (isAppAlive(this) == 1) {
            var i = Intent(this, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
            i.putExtras(Bundle().apply {
                putSerializable("intent_push_activity", activity)
                putBundle("intent_push_bundle", bundle)
            })
            startActivity(i)
        } else {
            // Otherwise the app is started through its launch intent. RESET_TASK_IF_NEEDED brings
            // up its task in a fresh state, and the extras use the same keys as the branch above.
            var intent = packageManager?.getLaunchIntentForPackage("com.brivoro.data")
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            var pushBundle = Bundle().apply {
                putSerializable("intent_push_activity", activity)
                putBundle("intent_push_bundle", bundle)
            }
            intent?.putExtras(pushBundle)
            startActivity(intent)
        }
    }

}
