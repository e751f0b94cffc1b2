/*
 * Checks UserInfoEditActivity in its nickname, phone and password modes, each reached by the path
 * a user would take. open() makes a new parent, goes through the "我的" tab either to the profile
 * center or to account security, taps the matching row and returns the edit screen's decor view.
 * The AccountScreens extension helpers type and click on that view. Field `from` keeps the screen
 * that opened the editor, so the tests can check that it shows the change once the editor closes.
 * The password test only covers refusals and then checks that the stored hash is unchanged.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.ui.AccountScreens.account
import com.brivoro.data.ui.AccountScreens.click
import com.brivoro.data.ui.AccountScreens.dialogShowed
import com.brivoro.data.ui.AccountScreens.mineMenu
import com.brivoro.data.ui.AccountScreens.mineTab
import com.brivoro.data.ui.AccountScreens.newParent
import com.brivoro.data.ui.AccountScreens.next
import com.brivoro.data.ui.AccountScreens.type
import com.brivoro.data.utils.MD5Digest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** UserInfoEditActivity in its three modes, each opened where the app opens it: nickname, phone, password (its refusals; the change itself from AccountSecurityActivityTest). */
@RunWith(RobolectricTestRunner::class)
class UserInfoEditActivityTest {
    /**
     * Kept so the nickname test can check the "我的" header after the edit.
     */
    private lateinit var home: HomeActivity
    private lateinit var from: Activity
    /**
     * All three fields are set by open(); the tests read them only after calling it.
     */
    private lateinit var edit: UserInfoEditActivity

    /** Started as the app starts this mode: the nickname from "我的" → header → the nickname, the others from "我的" → menu 账户安全. */
    private fun open(phone: String, mode: Int): View {
        newParent(phone)
        home = mineTab()
        // The nickname editor is reached from the profile center, while phone and password are
        // both reached from account security and told apart by the row tapped.
        if (mode == UserInfoEditActivity.START_NICKNAME) {
            home.findViewById<View>(R.id.rl_div_user_info).performClick()
            from = next(UserInfoCenterActivity::class.java).apply { findViewById<View>(R.id.tv_nickName).performClick() }
        } else {
            home.mineMenu(R.id.tv_safe)
            from = next(AccountSecurityActivity::class.java)
            from.findViewById<View>(if (mode == UserInfoEditActivity.START_PHONE) R.id.rl_change_phone else R.id.rl_change_password).performClick()
        }
        edit = next(UserInfoEditActivity::class.java)
        // The decor view is returned so that the View extension helpers can find the form's fields
        // by id.
        return edit.window.decorView
    }

    private fun shown(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Fills the phone, code and password fields in that order and submits; a null code is passed
     * through to type as is.
     */
    private fun View.newPhone(phone: String, code: String?, pwd: String) {
        type(R.id.et_phone, phone)
        type(R.id.et_valiCode, code)
        type(R.id.et_pwd, pwd)
        click(R.id.btn_next)
    }

    /**
     * Always a six-digit code that differs from the real one: "000000" becomes "111111" and any
     * other code becomes "000000".
     */
    private fun wrong(code: String) = if (code == "000000") "111111" else "000000"

    @Test
    fun nicknameModeSavesTheNewNickname() {
        open("13300133001", UserInfoEditActivity.START_NICKNAME).apply {
            type(R.id.et_nickName, "刘妈妈")
            click(R.id.btn_next)
        }
        assertTrue(edit.isFinishing)
        assertEquals("刘妈妈", account("13300133001")["nickName"].asText())
        assertEquals("刘妈妈", UserManager.user?.nickName)
        assertEquals("刘妈妈", shown(from, R.id.tv_nickName))
        // The name must appear on the account, on the in-memory user, on the profile screen and on
        // the home header.
        assertEquals("刘妈妈", shown(home, R.id.tv_userName))
    }

    @Test
    fun phoneModeMovesTheAccountToTheTextedPhone() {
        open("13300133002", UserInfoEditActivity.START_PHONE).apply {
            type(R.id.et_phone, "13300133012")
            // Asks the backend to text a code to the new number first, so that lastCode below can
            // return it.
            click(R.id.tv_sendValiCode)
            newPhone("13300133012", BackendServer.get().lastCode("13300133012"), "abc123")
        }
        assertTrue(edit.isFinishing)
        assertEquals("13300133012", account("13300133012")["phoneNum"].asText())
        assertEquals("13300133012", PreferencesManager.getString("sp_user_last_login_phone"))
        assertEquals("13300133012", UserManager.user?.phoneNum)
        // The shown number keeps the first three and the last two digits and masks the six digits
        // in between.
        assertEquals("133******12", shown(from, R.id.tv_phone))
    }

    @Test
    fun phoneModeRefusesAMalformedPhoneAWrongPasswordAndAWrongCode() {
        val form = open("13300133003", UserInfoEditActivity.START_PHONE)
        // Ten digits, one short, so the phone check fails before any code or password is used.
        form.newPhone("1330013300", "", "abc123")
        assertTrue(dialogShowed(edit.getString(R.string.alert_phone)))
        form.type(R.id.et_phone, "13300133013")
        form.click(R.id.tv_sendValiCode)
        val code = BackendServer.get().lastCode("13300133013")!!
        // abc124 differs from the account's password abc123 by its last character, so the change
        // is refused for the password alone.
        form.newPhone("13300133013", code, "abc124")
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        form.newPhone("13300133013", wrong(code), "abc123")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        // After every refusal, the in-memory user still has the original number.
        assertEquals("13300133003", UserManager.user?.phoneNum)
    }

    @Test
    fun passwordModeRefusesAWrongOldPasswordAShortOrDifferentNewOne() {
        val form = open("13300133004", UserInfoEditActivity.START_PWD)
        form.type(R.id.et_original_pwd, "abc124")
        form.click(R.id.btn_next)
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast())
        // Until the old password is accepted, the section for the new password stays hidden.
        assertEquals(View.GONE, form.findViewById<View>(R.id.div_ll_fix_password).visibility)
        form.type(R.id.et_original_pwd, "abc123")
        form.click(R.id.btn_next)
        // Four characters, too short, so the length alert shows even though both fields match.
        form.type(R.id.et_new_pwd, "new4")
        form.type(R.id.et_renew_pwd, "new4")
        form.click(R.id.btn_next)
        assertTrue(dialogShowed(edit.getString(R.string.alert_pwd)))
        // Repeat and new password differ by their last digit, so the match alert shows.
        form.type(R.id.et_renew_pwd, "new457")
        form.type(R.id.et_new_pwd, "new456")
        form.click(R.id.btn_next)
        assertTrue(dialogShowed(edit.getString(R.string.alert_re_pwd)))
        // The backend still stores the lowercase MD5 of the original password, so none of the
        // refused attempts changed it.
        assertEquals(MD5Digest.encodeByMD5("abc123")!!.lowercase(), account("13300133004")["pwdMd5"].asText())
    }
}
