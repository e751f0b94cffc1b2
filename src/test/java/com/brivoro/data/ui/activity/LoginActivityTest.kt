/*
 * Opens LoginActivity from the "我的" tab while logged out. Before each test the backend is set up,
 * SP_SETTINGS_RUNFIRST is set to false, the tab is opened, and the started LoginActivity is kept.
 * page finds a fragment's view by class. loginWith sets the agreement checkbox, types the phone
 * and password, and taps login. Registration codes are read with BackendServer.lastCode. The
 * backend's accounts are filtered by phone to check what was saved.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.CheckBox
import backend.BackendServer
import com.brivoro.data.Constants
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.ui.AccountScreens.click
import com.brivoro.data.ui.AccountScreens.dialogShowed
import com.brivoro.data.ui.AccountScreens.mineTab
import com.brivoro.data.ui.AccountScreens.next
import com.brivoro.data.ui.AccountScreens.type
import com.brivoro.data.ui.fragment.LoginFragment
import com.brivoro.data.ui.fragment.RegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** LoginActivity as the "我的" tab opens it logged out: the login page, the bind page, the service call. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var login: LoginActivity

    @Before
    fun openFromTheMineTab() {
        TestApp.backend()
        PreferencesManager.putBoolean(Constants.SP_SETTINGS_RUNFIRST, false)
        mineTab()
        login = next(LoginActivity::class.java)
    }

    /**
     * Takes the first fragment of the given class. The !! throws if its view is not created yet.
     */
    private fun page(cls: Class<out Fragment>): View = login.supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!

    /**
     * The agreement checkbox is on the activity, not on the fragment. It is ticked by default.
     */
    private fun loginWith(phone: String, pwd: String, ticked: Boolean = true): View = page(LoginFragment::class.java).apply {
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = ticked
        type(R.id.et_phone, phone)
        type(R.id.et_pwd, pwd)
        click(R.id.btn_login)
    }

    /**
     * Used to check for exactly one account (single()) or for none.
     */
    private fun accounts(phone: String) = BackendServer.get().state()["accounts"].filter { it["phoneNum"].asText() == phone }

    @Test
    fun knownPhoneShowsItsAvatarAndPasswordLogsIn() {
        // A known phone with an empty password brings back the avatar. The idle lets that reply
        // arrive.
        page(LoginFragment::class.java).apply { type(R.id.et_phone, "13800138000"); type(R.id.et_pwd, "") }
        TestApp.idle()
        // mHeadPortraitUrl is private, so it is read by reflection.
        val avatar = LoginActivity::class.java.getDeclaredField("mHeadPortraitUrl").apply { isAccessible = true }.get(login)
        assertTrue(avatar.toString().endsWith("media/avatar1.png"))
        loginWith("13800138000", "123456")
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        assertEquals("13800138000", UserManager.user?.phoneNum)
    }

    @Test
    fun loginRefusesAnUntickedAgreementAMalformedPhoneAndAWrongPassword() {
        // Three refusals in turn: an unticked box gives a toast, a ten-digit phone gives the
        // alert_phone dialog, and a wrong password gives "密码错误". After all three, nobody is logged
        // in.
        loginWith("13800138000", "123456", ticked = false)
        assertEquals("请同意“用户协议”和“隐私政策”", ShadowToast.getTextOfLatestToast())
        loginWith("1380013800", "123456")
        assertTrue(dialogShowed(login.getString(R.string.alert_phone)))
        loginWith("13800138000", "654321")
        assertTrue(dialogShowed("密码错误"))
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun bindPageRegistersAParentWithTheTextedCode() {
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        page(RegisterFragment::class.java).apply {
            type(R.id.et_nickName, "张爸爸")
            type(R.id.et_phone, "13700137000")
            // The code is sent before the code is typed, so lastCode has a value to read.
            click(R.id.tv_sendValiCode)
            type(R.id.et_valiCode, BackendServer.get().lastCode("13700137000"))
            type(R.id.et_pwd, "abc123")
            type(R.id.et_repwd, "abc123")
            click(R.id.btn_regist)
        }
        assertTrue(dialogShowed("绑定成功"))
        assertTrue(login.isFinishing)
        assertEquals("张爸爸", accounts("13700137000").single()["nickName"].asText())
        assertEquals("13700137000", UserManager.user?.phoneNum)
    }

    @Test
    fun bindPageRefusesAShortCodeDifferentPasswordsAndAWrongCode() {
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        val bind = page(RegisterFragment::class.java).apply {
            type(R.id.et_nickName, "赵妈妈")
            type(R.id.et_phone, "13600136000")
            type(R.id.et_pwd, "abc123")
            type(R.id.et_repwd, "abc123")
            click(R.id.tv_sendValiCode)
            // A three-digit code is refused with a dialog.
            type(R.id.et_valiCode, "123")
            click(R.id.btn_regist)
        }
        assertTrue(dialogShowed("验证码不正确！"))
        // The wrong code is sure to differ from the real one: if the real code is "000000",
        // "111111" is used instead.
        val wrong = BackendServer.get().lastCode("13600136000")!!.let { if (it == "000000") "111111" else "000000" }
        bind.type(R.id.et_valiCode, wrong)
        // With a wrong code and mismatched passwords, the password dialog comes first. The code is
        // refused only once the passwords match.
        bind.type(R.id.et_repwd, "abc124")
        bind.click(R.id.btn_regist)
        assertTrue(dialogShowed(login.getString(R.string.alert_re_pwd)))
        bind.type(R.id.et_repwd, "abc123")
        bind.click(R.id.btn_regist)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // No account exists for this phone after every refusal.
        assertTrue(accounts("13600136000").isEmpty())
    }

    @Test
    fun serviceCallDialsTheFetchedNumber() {
        // ACTION_DIAL only opens the dialer with the number filled in; the test checks the
        // intent's action and tel: data.
        page(LoginFragment::class.java).click(R.id.tv_call)
        val dial: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-600-8899", dial.dataString)
    }
}
