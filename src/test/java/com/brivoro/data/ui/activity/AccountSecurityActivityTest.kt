/*
 * Follows a newly registered parent from the home screen's tab menu to AccountSecurityActivity,
 * then into UserInfoEditActivity to change the password. Success is judged by the account
 * BackendServer stores, not by the screen. The password typed first must be the one newParent
 * registered, or the first step fails.
 */
package com.brivoro.data.ui.activity

import android.view.View
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.ui.AccountScreens.account
import com.brivoro.data.ui.AccountScreens.click
import com.brivoro.data.ui.AccountScreens.mineMenu
import com.brivoro.data.ui.AccountScreens.mineTab
import com.brivoro.data.ui.AccountScreens.newParent
import com.brivoro.data.ui.AccountScreens.next
import com.brivoro.data.ui.AccountScreens.type
import com.brivoro.data.utils.MD5Digest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "我的" menu's account safety, its masked phone, and the password changed in UserInfoEditActivity (mode 3). */
@RunWith(RobolectricTestRunner::class)
class AccountSecurityActivityTest {
    @Test
    fun menuAccountSafetyShowsTheMaskedPhoneAndChangesThePassword() {
        newParent("13400134001")
        mineTab().mineMenu(R.id.tv_safe)
        val safety = next(AccountSecurityActivity::class.java)
        // The shown phone keeps the first three and the last two digits and masks the six between
        // them, so the 11 characters stay 11.
        assertEquals("134******01", safety.findViewById<TextView>(R.id.tv_phone).text.toString())
        safety.findViewById<View>(R.id.rl_change_password).performClick()
        val edit = next(UserInfoEditActivity::class.java)
        edit.window.decorView.apply {
            // The edit screen takes two steps on the same view. The first btn_next checks the old
            // password, then the new password and its repeat are typed and the second btn_next
            // submits.
            type(R.id.et_original_pwd, "abc123")
            click(R.id.btn_next)
            type(R.id.et_new_pwd, "new456")
            type(R.id.et_renew_pwd, "new456")
            click(R.id.btn_next)
        }
        assertTrue(edit.isFinishing)
        // The backend keeps the lowercase hex MD5 of the password, so the expected value is
        // lowercased whatever case encodeByMD5 returns.
        assertEquals(MD5Digest.encodeByMD5("new456")!!.lowercase(), account("13400134001")["pwdMd5"].asText())
    }
}
