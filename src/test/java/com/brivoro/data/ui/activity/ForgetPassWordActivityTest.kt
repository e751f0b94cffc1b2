/*
 * Resets a forgotten password by SMS code. open creates a parent with the given phone, logs out,
 * builds LoginActivity, taps "forgot password" in LoginFragment, and keeps the
 * ForgetPassWordActivity that starts. askCode sends a code request for a phone. The real code is
 * read with BackendServer.lastCode. Passwords are checked against the account's pwdMd5, a
 * lowercase MD5 of the password. One test resets the password; the other checks each refusal in
 * turn and that the stored hash stays the same.
 */
package com.brivoro.data.ui.activity

import android.view.View
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.context.UserManager
import com.brivoro.data.ui.AccountScreens.account
import com.brivoro.data.ui.AccountScreens.click
import com.brivoro.data.ui.AccountScreens.clickInDialog
import com.brivoro.data.ui.AccountScreens.dialogShowed
import com.brivoro.data.ui.AccountScreens.newParent
import com.brivoro.data.ui.AccountScreens.next
import com.brivoro.data.ui.AccountScreens.type
import com.brivoro.data.ui.fragment.LoginFragment
import com.brivoro.data.utils.MD5Digest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A forgotten password reset by SMS code, from the login page's "forgot password". */
@RunWith(RobolectricTestRunner::class)
class ForgetPassWordActivityTest {
    /**
     * Set only by open, so every test must call open before using it.
     */
    private lateinit var activity: ForgetPassWordActivity

    private fun open(phone: String): View {
        newParent(phone)
        UserManager.logout()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.supportFragmentManager.fragments.first { it is LoginFragment }.view!!.click(R.id.tv_forgotPwd)
        activity = next(ForgetPassWordActivity::class.java)
        return activity.window.decorView
    }

    private fun View.askCode(phone: String) {
        type(R.id.et_phone, phone)
        // The code field is cleared before each request, so a code typed earlier is not left in
        // it.
        type(R.id.et_valiCode, "")
        click(R.id.tv_sendValiCode)
    }

    @Test
    fun theTextedCodeOpensTheNewPasswordFormAndResetsIt() {
        val forget = open("13500135001")
        forget.askCode("13500135001")
        forget.type(R.id.et_valiCode, BackendServer.get().lastCode("13500135001"))
        forget.click(R.id.btn_commit_valicode)
        assertEquals(View.VISIBLE, forget.findViewById<View>(R.id.ll_div_fix_password).visibility)
        forget.type(R.id.et_pwd, "xyz789")
        forget.type(R.id.et_repwd, "xyz789")
        forget.click(R.id.btn_commit_newpassword)
        assertTrue(dialogShowed("密码重置成功!"))
        // The backend stores the lowercase hex MD5, so the digest is lowercased before comparing.
        assertEquals(MD5Digest.encodeByMD5("xyz789")!!.lowercase(), account("13500135001")["pwdMd5"].asText())
        clickInDialog("去登录")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusesAMalformedPhoneAShortOrWrongCodeAndDifferentPasswords() {
        val forget = open("13500135002")
        // "1350013500" has ten digits and gets the alert_phone dialog.
        forget.askCode("1350013500")
        assertTrue(dialogShowed(activity.getString(R.string.alert_phone)))
        forget.askCode("13500135002")
        // A five-digit code is refused with a dialog. A six-digit code that does not match is
        // refused later with a toast.
        forget.type(R.id.et_valiCode, "12345")
        forget.click(R.id.btn_commit_valicode)
        assertTrue(dialogShowed("验证码不正确"))
        val code = BackendServer.get().lastCode("13500135002")!!
        // The chosen code is sure to differ from the real one: if the real code is "000000",
        // "111111" is used instead.
        forget.type(R.id.et_valiCode, if (code == "000000") "111111" else "000000")
        forget.click(R.id.btn_commit_valicode)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, forget.findViewById<View>(R.id.ll_div_fix_password).visibility)
        forget.type(R.id.et_valiCode, code)
        forget.click(R.id.btn_commit_valicode)
        forget.type(R.id.et_pwd, "xyz789")
        forget.type(R.id.et_repwd, "xyz788")
        forget.click(R.id.btn_commit_newpassword)
        assertTrue(dialogShowed("新密码不一致,请重新输入!"))
        // Still the MD5 of "abc123", so the mismatched passwords saved nothing.
        assertEquals(MD5Digest.encodeByMD5("abc123")!!.lowercase(), account("13500135002")["pwdMd5"].asText())
    }
}
