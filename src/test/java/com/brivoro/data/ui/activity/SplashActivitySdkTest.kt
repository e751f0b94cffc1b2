package com.brivoro.data.ui.activity

import android.view.View
import com.brivoro.data.MainActivity
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.ui.AccountScreens.next
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J1's end (the rest is in StartTest): entering from the guide starts Umeng, and push registers the device. */
@RunWith(RobolectricTestRunner::class)
class SplashActivitySdkTest {
    @Test
    fun enteringFromTheGuideStartsUmengAndPushRegistersTheDevice() {
        UMConfigure.pushSecret = null
        TestApp.backend()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val splash = next(SplashActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        splash.findViewById<View>(R.id.tv_enter).performClick()
        assertFalse(PreferencesManager.getString("sp_device_token").isNullOrEmpty())
    }
}
