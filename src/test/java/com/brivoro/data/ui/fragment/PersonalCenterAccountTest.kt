/*
 * Exercises the account actions of the "我的" tab, using the AccountScreens helpers to open the tab,
 * pick menu entries, click dialog buttons and take the next started activity. Each test logs in
 * with the same phone number. It then checks the login state, the stored preferences and the
 * screen or intent that follows.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.brivoro.data.Constants
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.ui.AccountScreens.clickInDialog
import com.brivoro.data.ui.AccountScreens.dialogShowed
import com.brivoro.data.ui.AccountScreens.mineMenu
import com.brivoro.data.ui.AccountScreens.mineTab
import com.brivoro.data.ui.AccountScreens.next
import com.brivoro.data.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The "我的" tab's account parts: logging out from the menu and the forced logout, calling the service. */
@RunWith(RobolectricTestRunner::class)
class PersonalCenterAccountTest {
    @Test
    fun menuLogoutAfterConfirmingClearsTheSessionAndOpensLogin() {
        TestApp.login("13900139000")
        mineTab().mineMenu(R.id.tv_exit)
        clickInDialog("确定")
        next(LoginActivity::class.java)
        assertFalse(UserManager.isLogin())
        assertTrue(PreferencesManager.getString(Constants.SP_USER_TOKEN).isNullOrEmpty())
        // The token is cleared but the phone number is kept under sp_user_last_login_phone.
        assertEquals("13900139000", PreferencesManager.getString("sp_user_last_login_phone"))
    }

    @Test
    fun aTokenTheServerRefusesLogsOutToLoginWithTheAuthFailedAlert() {
        TestApp.login("13900139000")
        val home = mineTab()
        // Drains the queue of started activities, so the later check sees only what the refused
        // token leads to.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        // The stored token is swapped for one the server refuses, so the next authenticated call
        // fails.
        PreferencesManager.putString(Constants.SP_USER_TOKEN, "refused-token")
        home.findViewById<ViewGroup>(R.id.tablayout).getChildAt(0).performClick()
        TestApp.idle()
        val login = next(LoginActivity::class.java)
        // The login screen is started with start mode -1 and shows the auth-failed alert.
        assertEquals(-1, login.intent.getIntExtra("intent_activity_start_mode", 0))
        assertTrue(dialogShowed(login.getString(R.string.alert_digest_auth_failed)))
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun contactServiceDialsTheFetchedNumber() {
        TestApp.login("13900139000")
        mineTab().findViewById<View>(R.id.ll_contact_service).performClick()
        val dial: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number is the servicePhone value the backend's service-phone route returns.
        // ACTION_DIAL opens the dialer with it rather than placing the call.
        assertEquals("tel:400-600-8899", dial.dataString)
    }
}
