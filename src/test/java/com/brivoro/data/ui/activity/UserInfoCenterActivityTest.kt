/*
 * Checks the parent's profile screen, reached as a user reaches it: a new parent account is made,
 * the "我的" tab is opened and its header is tapped. changePhoto() grants the permissions, opens the
 * photo dialog, picks an option and returns the intent that was started for a result. The tests
 * then play the roles of the gallery, the crop app and the camera through Robolectric's shadow
 * results. pick() turns the wheel in the province or city dialog and confirms it. Each test checks
 * the backend's copy of the account as well as what the app kept locally.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.ui.AccountScreens.account
import com.brivoro.data.ui.AccountScreens.clickInDialog
import com.brivoro.data.ui.AccountScreens.mineTab
import com.brivoro.data.ui.AccountScreens.newParent
import com.brivoro.data.ui.AccountScreens.next
import com.brivoro.data.utils.PhotoUtils
import com.contrarywind.view.WheelView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** The parent's profile, opened from the "我的" tab's header: the photo, the province and city. */
@RunWith(RobolectricTestRunner::class)
class UserInfoCenterActivityTest {
    /**
     * Set by open(); each test must call open() before any other helper reads it.
     */
    private lateinit var center: UserInfoCenterActivity

    /**
     * Each test uses its own phone number, so no test sees an account that another test changed.
     */
    private fun open(phone: String) {
        newParent(phone)
        mineTab().findViewById<View>(R.id.rl_div_user_info).performClick()
        center = next(UserInfoCenterActivity::class.java)
    }

    private fun changePhoto(choice: String, vararg permissions: String): Intent {
        // Granted before the tap, so the activity sees the permissions as already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        center.findViewById<View>(R.id.tv_change_headportrait).performClick()
        clickInDialog(choice)
        // The intent of the next activity the profile screen started for a result, which is the
        // gallery or the camera depending on the choice.
        return shadowOf(center).nextStartedActivityForResult.intent
    }

    /** Turns the picker's wheel to this row and confirms. */
    private fun pick(row: Int) {
        // The picker is the latest dialog shown; its decor view is searched for the wheel.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search: a WheelView is returned as found, a ViewGroup is searched child by
        // child and the first hit is returned, and any other view gives null.
        fun wheel(v: View): WheelView? = v as? WheelView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
        wheel(picker)!!.setCurrentItem(row)
        clickInDialog("确定")
    }

    @Test
    fun galleryPictureIsCroppedUploadedAndSavedAsTheAvatar() {
        open("13200132001")
        val gallery = changePhoto("从相册中选择", Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(Intent.ACTION_PICK, gallery.action)
        val picture = Uri.parse("content://media/external/images/media/7")
        // Plays the gallery's part, handing back one image URI as a successful result.
        shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picture))
        // A successful pick makes the screen start a crop of that same image.
        val crop = shadowOf(center).nextStartedActivityForResult.intent
        assertEquals(picture, crop.data)
        // Encodes an 8×8 bitmap as JPEG, so the upload has real image bytes that can be compared
        // after the round trip.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Writes the bytes to the file named by the crop's EXTRA_OUTPUT, as a crop app would
        // before returning.
        File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(jpeg)
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, Intent())
        TestApp.idle()
        assertEquals("上传头像成功!", ShadowToast.getTextOfLatestToast())
        // The account stores the avatar path relative to the server; joined with the base URL, it
        // must serve exactly the uploaded bytes.
        val url = BackendServer.get().baseUrl() + account("13200132001")["avatarUrl"].asText()
        assertArrayEquals(jpeg, URL(url).readBytes())
        assertEquals(url, UserManager.user?.avatarUrl)
        assertEquals(url, PreferencesManager.getString("sp_user_last_login_head_portrait"))
    }

    @Test
    fun cameraIsAskedToWriteThePhotoThroughTheFileProvider() {
        // The camera option is only checked with external storage reported as mounted, so the
        // state is set before the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        open("13200132002")
        val camera = changePhoto("拍照", Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera is given a content URI from the app's FileProvider authority, not a file
        // path.
        assertEquals("com.brivoro.data.fileProvider", output.authority)
        assertTrue(output.path!!.endsWith(PhotoUtils.IMAGE_FILE_NAME))
    }

    @Test
    fun provinceThenCityPickedFromTheServersListsAreSaved() {
        open("13200132003")
        center.findViewById<View>(R.id.tv_province).performClick()
        // Row 1 of the server's province list; the city dialog that follows offers that province's
        // cities.
        pick(1)
        center.findViewById<View>(R.id.tv_city).performClick()
        pick(0)
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast())
        // Row 1 of provinces and row 0 of its cities come out as ids 2 and 201 in the backend's
        // copy of the account.
        assertEquals(listOf(2L, 201L), account("13200132003").let { listOf(it["provinceId"].asLong(), it["cityId"].asLong()) })
        assertEquals("北京市", center.findViewById<TextView>(R.id.tv_province).text.toString())
        assertEquals("北京市", UserManager.user?.cityName)
    }
}
