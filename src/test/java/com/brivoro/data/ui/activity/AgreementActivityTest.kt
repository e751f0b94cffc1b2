/*
 * Opens AgreementActivity from LoginActivity's agreement row, then checks the text it shows and
 * how a tap on its own agreement row switches the agree icon.
 */
package com.brivoro.data.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.activity.Screens.open
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The service agreement, from the agreement row of LoginActivity. */
@RunWith(RobolectricTestRunner::class)
class AgreementActivityTest {
    @Test
    fun showsTheStandInsAgreementAndTogglesTheAgreeIcon() {
        // The agreement text is compared with what BackendServer serves, so ApiClient is pointed
        // at it before LoginActivity is built.
        TestApp.backend()
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().findViewById<View>(R.id.layout_agreement).performClick()
        val agreement = open(AgreementActivity::class.java)
        val text = agreement.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(text, text.startsWith("用户服务协议") && text.contains("妥善保管账号与密码"))
        // Each tap on the row flips the icon. The first tap gives the not-agreed drawable, so the
        // screen opens in the agreed state, and the second tap restores it.
        agreement.findViewById<View>(R.id.layout_agreement).performClick()
        val icon = agreement.findViewById<ImageView>(R.id.iv_agreement)
        // createdFromResId names the resource the drawable was made from, because drawables
        // themselves do not compare by resource.
        assertEquals(R.drawable.ic_agreement_no, shadowOf(icon.drawable).createdFromResId)
        agreement.findViewById<View>(R.id.layout_agreement).performClick()
        assertEquals(R.drawable.ic_agreement_ok, shadowOf(icon.drawable).createdFromResId)
    }
}
