package com.brivoro.data.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.Constants
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.RegisterBody
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.user.User
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.utils.MD5Digest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the account screens' tests share: a new parent, the "我的" tab and its menu, the next screen the app starts, typing, and dialogs. */
object AccountScreens {
    /** A new parent (each test its own phone, the seeded ones stay as they are), registered and logged in as the bind page does it. */
    fun newParent(phone: String, pwd: String = "abc123"): User {
        TestApp.backend()
        ApiClient.getInstance().commonsService.sendSmsForNewPatriarch(phone, "新家长").blockingFirst()
        val md5 = MD5Digest.encodeByMD5(pwd)
        val user = ApiClient.getInstance().userService.userBundlintRegister(RegisterBody(code = BackendServer.get().lastCode(phone),
                nickName = "新家长", password = md5, passwordRes = md5, phoneNum = phone))
                .compose(ResponseTransformer.handleResult()).blockingFirst()
        PreferencesManager.putBoolean(Constants.SP_SETTINGS_RUNFIRST, false)
        UserManager.setUser(user)
        return user
    }

    /** The stand-in's stored account of this phone. */
    fun account(phone: String) = BackendServer.get().state()["accounts"].single { it["phoneNum"].asText() == phone }

    /** HomeActivity on its "我的" tab, tapped as a user does. */
    fun mineTab(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
        TestApp.idle()
        it.findViewById<ViewGroup>(R.id.tablayout).getChildAt(3).performClick()
        TestApp.idle()
    }

    /** Opens the "我的" tab's toolbar menu and taps one of its entries. */
    fun HomeActivity.mineMenu(id: Int) {
        shadowOf(this).clickMenuItem(R.id.action_mymenu)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        TestApp.idle()
    }

    /** Builds the activity the app started last, from the intent the app built. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { TestApp.idle() }
    }

    /** Types into a field as a user does: it takes the focus (the field left is checked on losing it). */
    fun View.type(id: Int, text: String?) = findViewById<EditText>(id).run { requestFocus(); setText(text) }

    fun View.click(id: Int) { findViewById<View>(id).performClick(); TestApp.idle() }

    /** Whether a dialog shown so far (AlertView, loading) holds this text. */
    fun dialogShowed(text: String): Boolean = ShadowDialog.getShownDialogs().any { holds(it.window!!.decorView, text) }

    /** Clicks the button with this text in the last dialog that holds it. */
    fun clickInDialog(text: String) {
        val dialog = ShadowDialog.getShownDialogs().last { holds(it.window!!.decorView, text) }
        find(dialog.window!!.decorView, text)!!.performClick()
        TestApp.idle()
    }

    private fun holds(view: View, text: String) = find(view, text) != null

    private fun find(view: View, text: String): View? {
        if (view is TextView && text.contentEquals(view.text)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
