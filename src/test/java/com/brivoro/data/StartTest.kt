/*
 * Drives the app's launch under Robolectric. Each test builds MainActivity, then follows the
 * intent it started into the next screen with next, which checks the target class and builds that
 * activity from that very intent. The first-run tests reach SplashActivity with the consent dialog
 * showing, then accept or decline it. The later-run test stores a token and the first-run flag, so
 * MainActivity goes on to HomeActivity. TestApp.backend runs before MainActivity is built, so
 * ApiClient already points at BackendServer when the token and push calls go out.
 */
package com.brivoro.data

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.SplashActivity
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start chain from MainActivity: the first run through consent and guide, and a later run by token. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Takes the oldest intent the app started, not the newest. A screen started earlier and never
     * consumed would therefore fail the class check here.
     */
    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { TestApp.idle() }
    }

    private fun firstRunSplash(): SplashActivity {
        TestApp.backend()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        return next(SplashActivity::class.java)
    }

    @Test
    fun firstRunAgreesToConsentEntersGuideAndOpensHomeWithFourTabs() {
        val splash = firstRunSplash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // The default of true means this passes only if accepting the consent really stored false
        // for the first-run flag.
        assertEquals(false, PreferencesManager.getBoolean(Constants.SP_SETTINGS_RUNFIRST, true))
        UMConfigure.pushSecret = null
        splash.findViewById<View>(R.id.tv_enter).performClick()
        assertTrue(splash.isFinishing)
        // Entering starts Umeng, and push registers the device.
        assertFalse(PreferencesManager.getString("sp_device_token").isNullOrEmpty())
        // HomeActivity is built from the intent that SplashActivity started when entering, which
        // is why the splash must be finishing first.
        val home = next(HomeActivity::class.java)
        assertEquals(4, home.findViewById<ViewPager>(R.id.content_viewpager).adapter!!.count)
    }

    @Test
    fun decliningConsentClosesTheApp() {
        val splash = firstRunSplash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_appeal_content).performClick()
        assertTrue(splash.isFinishing)
        // The same default-true read shows the flag is still true or unset, so declining leaves
        // the next launch a first run again.
        assertTrue(PreferencesManager.getBoolean(Constants.SP_SETTINGS_RUNFIRST, true))
    }

    @Test
    fun laterRunLogsInByTokenAndOpensHome() {
        // Storing the token together with a false first-run flag routes MainActivity past the
        // splash; the first-run tests, which store neither, land on SplashActivity.
        val token = TestApp.backend().login("13900139000")
        PreferencesManager.putString(Constants.SP_USER_TOKEN, token)
        PreferencesManager.putBoolean(Constants.SP_SETTINGS_RUNFIRST, false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The token login is an asynchronous request, and idling lets its answer arrive before
        // HomeActivity is looked for and UserManager.user is read.
        TestApp.idle()
        next(HomeActivity::class.java)
        assertEquals("13900139000", UserManager.user?.phoneNum)
    }
}
