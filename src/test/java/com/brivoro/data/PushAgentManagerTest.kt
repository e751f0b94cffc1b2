/*
 * Each test starts from the same @Before state and builds a payload with json and push. The
 * payload goes to the push agent as a delivery or a tap. Started activities are then popped with
 * next, which also asserts their class. Other checks read the shadow notification manager, the
 * shown dialogs, stored preferences, the login state and the backend's account state.
 */
package com.brivoro.data

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.Message
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.ui.activity.UmengPushActivity
import com.brivoro.data.utils.ActivityStack
import com.brivoro.data.widget.MessageDialog
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push on a later run, messages reaching the app's handlers through the push agent or a vendor channel, with the app in front or not running. */
@RunWith(RobolectricTestRunner::class)
class PushAgentManagerTest {
    /**
     * A getter, so each access reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * Extra fields are spliced into the extra object as raw JSON text; type sets display_type,
     * which the custom-message case changes.
     */
    private fun json(extra: String, type: String = "notification") =
            """{"msg_id":"m1","display_type":"$type","body":{"title":"体测通知","text":"成绩已发布"},"extra":{$extra}}"""

    private fun push(extra: String, type: String = "notification") = UMessage(JSONObject(json(extra, type)))

    /**
     * Pops the next started activity, fails unless it is of cls, and returns its intent for
     * further checks.
     */
    private fun next(cls: Class<*>): Intent = shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /** A later run of a logged-in parent with the app in front: the application's start sets push up. */
    @Before
    fun laterRun() {
        BackendServer.stop()
        TestApp.login()
        // The manager is a process-wide singleton; each test has a new application (a new process).
        PushAgentManager.getInstance(app).context = app
        while (ActivityStack.getActivity(LoginActivity::class.java)?.apply { finish() } != null);  // login screens of earlier tests
        app.onCreate()
        TestApp.idle()
        // Stubs the running tasks with HomeActivity on top, the in-front state the other tests
        // rely on; tapWhileTheAppIsNotRunning clears this for the opposite case.
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, HomeActivity::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(task))
    }

    @Test
    fun laterRunUploadsTheDeviceToken() {
        // The !! fails the test if no token was stored, and first fails if no account has that
        // phone number.
        val token = PreferencesManager.getString(Constants.SP_APP_DEVICE_TOKEN)!!
        val account = BackendServer.get().state()["accounts"].first { it["phoneNum"].asText() == "13800138000" }
        assertEquals(token, account["deviceToken"].asText())
    }

    @Test
    fun inAppMessageShowsItsDialogAndANotificationOpeningTheBrowser() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestApp.idle()
        PushAgent.getInstance(app).deliver(push(""""sendType":"1","notifyType":"5","contentType":"1","pushId":"802""""))
        // last takes the most recently shown MessageDialog among any still listed.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<MessageDialog>().last()
        assertEquals("体测通知", dialog.findViewById<TextView>(R.id.tv_message_title).text)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(274)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(BrowserActivity::class.java.name, tap.component!!.className)
        // The pushId sent as the string "802" arrives in the Message as 802L.
        assertEquals(802L, tap.getParcelableExtra<Message>(Constants.INTENT_WEB_MESSAGE)!!.pushId)
    }

    @Test
    fun tapOpensTheBrowserWithTheMessageAndForcedLogoutOpensLogin() {
        PushAgent.getInstance(app).click(push(""""sendType":"1","notifyType":"1","contentType":"1","pushId":"802""""))
        assertEquals("成绩已发布", next(BrowserActivity::class.java).getParcelableExtra<Message>(Constants.INTENT_WEB_MESSAGE)!!.content)
        // With sendType 3 and notifyType 3, the login screen must start with intent_auth_failed
        // set and the user must end up logged out.
        PushAgent.getInstance(app).deliver(push(""""sendType":"3","notifyType":"3","contentType":"2""""))
        assertTrue(next(LoginActivity::class.java).getBooleanExtra("intent_auth_failed", false))
        assertFalse(UserManager.isLogin)
        // Logs in again so the custom message's logout is checked from a logged-in state.
        TestApp.login()
        PushAgent.getInstance(app).deliver(push(""""msgType":"4"""", "custom"))
        next(LoginActivity::class.java)
        assertFalse(UserManager.isLogin)
    }

    @Test
    fun vendorChannelsHandTheirMessagesOn() {
        // Here pushId is a JSON number, unlike the string in the other payloads.
        val body = json(""""pushId":802,"sendType":"1","notifyType":"1","contentType":"1"""")
        val tapped = Intent(Intent.ACTION_VIEW, Uri.parse("agoo://com.brivoro.data/thirdpush")).putExtra("body", body)
        // Checks the manifest: the tapped URI must resolve to UmengPushActivity before that
        // activity is started.
        assertEquals(UmengPushActivity::class.java.name, app.packageManager.resolveActivity(tapped, 0)!!.activityInfo.name)
        Robolectric.buildActivity(UmengPushActivity::class.java, tapped).setup()
        // The latest started activity is MainActivity, carrying the target class and the message
        // in a bundle.
        val routed = next(MainActivity::class.java)
        assertEquals(BrowserActivity::class.java, routed.getSerializableExtra(Constants.INTENT_PUSH_ACTIVITY))
        val message = routed.getBundleExtra(Constants.INTENT_PUSH_BUNDLE)!!.getParcelable<Message>(Constants.INTENT_WEB_MESSAGE)!!
        assertEquals(802L, message.pushId)
    }

    @Test
    fun tapWhileTheAppIsNotRunningStartsItOnTheMessage() {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(emptyList())
        PushAgent.getInstance(app).click(push(""""sendType":"1","notifyType":"1","contentType":"1","pushId":"802""""))
        val launch = next(MainActivity::class.java)
        assertEquals(BrowserActivity::class.java, launch.getSerializableExtra(Constants.INTENT_PUSH_ACTIVITY))
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        TestApp.idle()
        // the latest started comes first: the message opens over home
        assertEquals(802L, next(BrowserActivity::class.java).getParcelableExtra<Message>(Constants.INTENT_WEB_MESSAGE)!!.pushId)
        // HomeActivity was started before the browser, so it comes off the stack second.
        next(HomeActivity::class.java)
    }

    @Test
    fun aLaunchNamingAScreenNoPushOpensOpensOnlyHome() {
        val launch = Intent(app, MainActivity::class.java).putExtra(Constants.INTENT_PUSH_ACTIVITY, UmengPushActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        TestApp.idle()
        next(HomeActivity::class.java)
        // Nothing beyond home was started, since the launch named a screen but carried no message
        // bundle.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
