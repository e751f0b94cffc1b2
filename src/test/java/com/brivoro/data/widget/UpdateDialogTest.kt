/*
 * Exercises the UpdateDialog that HomeActivity shows for an installed version below the backend's
 * minimum. The setup stops the backend, logs in, sets the package's versionName to 0.9.0 before
 * the activity is built, and takes the single UpdateDialog that is shown. One test taps update and
 * follows the download to the install intent. The other checks that the dialog has no cancel
 * button and that back finishes the activity.
 */
package com.brivoro.data.widget

import android.Manifest
import android.content.Intent
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.View
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** HomeActivity's version check on an installed version below the stand-in's minimum (a mandatory update). */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity
    private lateinit var dialog: UpdateDialog

    @Before
    fun openHomeOnAnOldVersion() {
        BackendServer.stop()
        TestApp.login("13900139000")
        // Set before the activity is built. The backend's version route compares dotted parts as
        // numbers, counts a missing part as 0, and answers upgradeStatus 1 below its minimum.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestApp.idle()
        // single() fails unless exactly one UpdateDialog is among the shown dialogs.
        dialog = ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>().single()
    }

    @Test
    fun updateDownloadsTheApkAndHandsItToTheInstaller() {
        // FileProvider keeps the storage roots it first saw; each test has its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both the storage write permission and the right to request package installs are granted,
        // so neither the download nor the install step stops.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        dialog.findViewById<View>(R.id.tv_btn_update).performClick()
        TestApp.idle()
        val install = shadowOf(app).nextStartedActivity
        // The install intent is a VIEW of a content URI from the app's FileProvider, typed as an
        // APK and pointing at the downloaded file.
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("com.brivoro.data.fileProvider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data!!.path!!.endsWith("/brivoro/download/xiaoma.apk"))
        // After the tap, the row of action buttons is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_action).visibility)
    }

    @Test
    fun mandatoryUpdateHasNoCancelAndBackClosesTheApp() {
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_btn_cancel).visibility)
        // Only the key-down event is sent, and that alone has to finish the activity.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(home.isFinishing)
    }
}
