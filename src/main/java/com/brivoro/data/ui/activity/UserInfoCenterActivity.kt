/*
 * Shows and edits the signed-in user's profile: avatar, nickname, relation label, province and
 * city. onCreate registers with EventBus, prepares a picture folder for PhotoUtils, sets up
 * LocationDataManager and then builds the views. Location results come back as LocationDataEvent
 * and fill the province and city lists that the pickers read. Picking a city sends the address to
 * the server and copies it into the cached user on success. A photo from the camera or gallery
 * goes through a crop step in onActivityResult, then is uploaded, and its URL is saved to the user
 * profile.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.LocationDataManager
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.City
import com.brivoro.data.data.Province
import com.brivoro.data.entitiy.ipickdata.Relation
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.utils.PhotoUtils
import com.brivoro.data.utils.events.LocationDataEvent
import com.brivoro.data.utils.events.UIEvent
import com.brivoro.data.utils.events.UserInfoChangedEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.showPickView
import com.brivoro.data.widget.GlideCircleTransform

import java.io.File
import java.io.FileNotFoundException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.lang.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 说明：个人资料
 */
@LayoutResAnnation(R.layout.activity_user_info_center)
class UserInfoCenterActivity : BrivoroActivity() {

    //记录更改与否
    var isChange = false
    /**
     * Current selection. Location events set these only after the user has tapped the province or
     * city field. The province pickers also set them. Both are read when a city is saved to the
     * server.
     */
    var mProvince: Province? = null
    var mCity: City? = null

    /**
     * Both lists stay empty until the first LocationDataEvent arrives. While they are empty, a
     * province tap does nothing and a city tap shows an alert instead of a picker.
     */
    val mProvinceList = mutableListOf<Province>()
    val mCityList = mutableListOf<City>()
    private val mRelation = mutableListOf(Relation("01","孩子本人"), Relation("02","孩子妈妈"), Relation("03","孩子爸爸"))

    //调用照相机,相册返回
    lateinit var mPhotoUtils: PhotoUtils
    //SD卡地址
    private var mExtStorDir: String? = null

    /**
     * The order matters: the EventBus subscription and PhotoUtils are set up before any location
     * call, so events raised by those calls reach onLocationEvent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets this activity receive LocationDataEvent and UserInfoChangedEvent.
        // The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        PreferencesManager(this).setName("SP__NAME_USER").init()
        // The folder is the external storage root, then AppBuildConfig.BASE_DIRRECTORY, then
        // "picture". onActivityResult looks in this same folder for the camera image, so the two
        // paths must stay in step.
        mExtStorDir = Environment.getExternalStorageDirectory().absolutePath + File.separator + AppBuildConfig.BASE_DIRRECTORY + File.separator + "picture"
        mPhotoUtils = PhotoUtils(this, mExtStorDir!!)

        // init must run before the getLocation calls here and in initView.
        LocationDataManager.getInstance().init(this)
        LocationDataManager.getLocation()

        // initView runs last, after PhotoUtils and the location manager exist, because its
        // listeners and its getLocation call rely on them.
        initView()
    }

    /**
     * Receives location data. The shown province and city are replaced only when isChange is true,
     * so an event that arrives before the user taps a field cannot overwrite the values loaded
     * from the saved profile.
     */
    @Subscribe
    fun onLocationEvent(location: LocationDataEvent) {
        if (isChange) {
            location.location?.apply {
                mProvince = province
                mCity = city
                findViewById<TextView>(R.id.tv_province) setValue province?.provinceName
                findViewById<TextView>(R.id.tv_city) setValue city?.cityName
            }
        }
        // The province list is filled only once. A later event that carries the same list would
        // otherwise add every entry a second time.
        location.provinceList?.apply {
            if (mProvinceList.isEmpty())
                mProvinceList.addAll(location.provinceList!!)
        }
        // The city list is cleared on every event, even one with no cityList. In that case it
        // stays empty, and a city tap then shows the "unknown province" alert.
        mCityList.clear()
        location.cityList?.apply { mCityList.addAll(location.cityList!!) }

    }

    /**
     * Reacts only to the nickname code that the nickname click listener sends to
     * UserInfoEditActivity. The edited name comes back through EventBus, not through
     * onActivityResult.
     */
    @Subscribe
    fun onEvent(userInfo: UserInfoChangedEvent) {
        if (userInfo.code == UserInfoEditActivity.START_NICKNAME) {
            // This code means the message carries the new nickname as a String; the cast throws for
            // any other type.
            findViewById<TextView>(R.id.tv_nickName) setValue userInfo.message as String
        }
    }

    /**
     * Fills the views from the cached user, if there is one, and then attaches the click
     * listeners. With no cached user the listeners are still attached, but the fields keep their
     * layout defaults.
     */
    private fun initView() {
        val user = UserManager.getUser()
        user?.apply {
            findViewById<ImageView>(R.id.iv_head_portrait)
                    .loadImage(this@UserInfoCenterActivity, user.avatarUrl, R.drawable.ic_default_head_portrait, true)
            findViewById<TextView>(R.id.tv_nickName) setValue user.nickName
            // containsAny matches any character of "1" (or of "2") anywhere in relationCode, and
            // the first branch wins. So "01" gives the first label and "02" gives the second. "12"
            // also gives the first, while "03", null, or any code with neither digit falls through
            // to the last label.
            findViewById<TextView>(R.id.tv_relation) setValue when {
                StringUtils.containsAny(user.relationCode, "1") -> "孩子本人"
                StringUtils.containsAny(user.relationCode, "2") -> "孩子妈妈"
                else -> "孩子爸爸"
            }
            // An empty or null saved name shows the "choose" prompt string instead of the name.
            findViewById<TextView>(R.id.tv_province) setValue if (TextUtils.isEmpty(user.provinceName)) resources.getString(R.string.choose_province) else user.provinceName
            findViewById<TextView>(R.id.tv_city) setValue if (TextUtils.isEmpty(user.cityName)) resources.getString(R.string.choose_city) else user.cityName
            // Asks for location data for the saved ids. The answer arrives in onLocationEvent, and
            // since isChange is still false there, it fills the picker lists without touching the
            // labels.
            LocationDataManager.getLocation(user.provinceId, user.cityId)
        }


        // Opens UserInfoEditActivity in nickname mode, with a title taken from resources.
        findViewById<TextView>(R.id.tv_nickName).setOnClickListener {
            val intent = Intent(this, UserInfoEditActivity::class.java)
            intent.putExtra("intent_activity_start_mode", UserInfoEditActivity.START_NICKNAME)
            intent.putExtra("intent_activity_title", resources.getString(R.string.user_intent_title_nickname))
            startActivity(intent)
        }
        // An action sheet with two choices: position 0 is the camera and position 1 is the
        // gallery. The photo comes back later in onActivityResult.
        findViewById<TextView>(R.id.tv_change_headportrait).setOnClickListener {
            AlertView.Builder(this)
                    .setStyle(AlertView.Style.ActionSheet)
                    .setTitle("上传头像")
                    .setMessage(null)
                    .setCancelText("取消")
                    .setDestructive("拍照", "从相册中选择")
                    .setOnItemClickListener { alertView, position ->
                        when (position) {
                            AlertView.CANCELPOSITION -> alertView.dismiss()
                            // The camera path asks for the storage and camera permissions
                            // together. The single boolean result either starts the camera capture
                            // or shows a toast.
                            0 -> rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                    .subscribe { t ->
                                        if (t) {
                                            mPhotoUtils.choseHeadImageFromCameraCapture()
                                        } else {
                                            Toast.makeText(this, "操作权限被拒绝,请重试", Toast.LENGTH_SHORT).apply {
                                                this.show()
                                                this.show()
                                            }
                                        }
                                    }
                            // The gallery path asks only for the read-storage permission.
                            1 -> rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {t ->
                                if(t) {
                                    mPhotoUtils.choseHeadImageFromGallery()
                                } else {
                                    Toast.makeText(this, "操作权限被拒绝,请重试", Toast.LENGTH_SHORT).apply {
                                               this.show()
                                               this.show()
                                           }
                                }
                            }
                        }
                    }.build().show()
        }
        // Setting isChange before the picker opens lets the next location event update the labels.
        // Choosing a province does not save anything to the server; it only asks for that
        // province's cities, which replace mCityList through onLocationEvent.
        findViewById<TextView>(R.id.tv_province).setOnClickListener {
            isChange = true
            if (mProvinceList.size > 0) {
                showPickView(this, mProvinceList,
                        pvOptions = OnOptionsSelectListener { position1, options2, options3, v ->
                            if (mProvinceList[position1] != mProvince) {
                                mProvince = mProvinceList[position1]
                                LocationDataManager.getLocation(mProvince)
                                findViewById<TextView>(R.id.tv_province) setValue mProvinceList[position1].provinceName
                            }
                        })
            }
        }

        // Picking a city is what saves the address. It sends mProvince's id together with the
        // chosen city's id.
        findViewById<TextView>(R.id.tv_city).setOnClickListener {
            isChange = true
            if (mCityList.size > 0) {
                showPickView(this@UserInfoCenterActivity, mCityList,
                        pvOptions = OnOptionsSelectListener { position, options2, options3, v ->
                            //返回城市的对象
                            mCity = mCityList[position]
                            findViewById<TextView>(R.id.tv_city) setValue mCity?.cityName
                            // If no province is selected, the city label still changes, but no
                            // request is sent.
                            mProvince?.also {
                                // The loading dialog is closed in both the success and error
                                // callbacks.
                                alertLoading(this@UserInfoCenterActivity, 3, true, false, false)
                                // The !! on patriarchId and cityId throws when there is no cached
                                // user or the chosen city has no id.
                                ApiClient.getInstance()
                                        .userService
                                        .updateUserAddress(UserManager.getUser()?.patriarchId!!, it.provinceId, mCity?.cityId!!)
                                        .compose(bindToLifecycle())
                                        .compose(ResponseTransformer.handleResult())
                                        .compose(SchedulerProvider.getInstance().applySchedulers())!!
                                        .subscribe(
                                                {
                                                    // The cached user is updated only after the server
                                                    // accepts the change, inside the dismiss callback.
                                                    dissmissLoading(this@UserInfoCenterActivity) {
                                                        Toast.makeText(this@UserInfoCenterActivity, "修改成功!", Toast.LENGTH_SHORT).apply { show();show() }
                                                        UserManager.getUser()?.provinceId = mProvince?.provinceId
                                                        UserManager.getUser()?.cityId = mCity?.cityId
                                                        UserManager.getUser()?.provinceName = mProvince?.provinceName
                                                        UserManager.getUser()?.cityName = mCity?.cityName
                                                    }
                                                }, { e -> ResponseHandler.handle(this@UserInfoCenterActivity) {
                                            // The block passed to ResponseHandler.handle closes
                                            // the loading dialog, shows the failure toast and
                                            // returns the error as its result.
                                            dissmissLoading(this@UserInfoCenterActivity) { Toast.makeText(this@UserInfoCenterActivity, "修改失败!", Toast.LENGTH_SHORT).apply { show();show() } }
                                            e
                                        } }
                                        )
                            }
                        })
            } else {
                // Shown when there are no cities to pick. Confirming with position 0 opens the
                // same province picker as the province field, but only if provinces are loaded.
                AlertView.Builder(this@UserInfoCenterActivity)
                        .setStyle(AlertView.Style.Alert)
                        .setCancelText(null)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("未知省份,无法获取城市列表哦!")
                        .setDestructive("确定")
                        .setCancelable(true)
                        .setOnItemClickListener { o, position ->
                            if (position == 0 && mProvinceList.size > 0) {
                                // Repeats the province pick logic above: only a different province
                                // is stored, and its cities are then requested.
                                showPickView(this, mProvinceList,
                                        pvOptions = OnOptionsSelectListener { position1, options2, options3, v ->
                                            if (mProvinceList[position1] != mProvince) {
                                                mProvince = mProvinceList[position1]
                                                LocationDataManager.getLocation(mProvince)
                                                findViewById<TextView>(R.id.tv_province) setValue mProvinceList[position1].provinceName
                                            }
                                        })
                            }
                        }
                        .build().show()
            }

        }
    }

    /**
     * 拍摄或相册选择照片后回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancel result returns early and so skips the super call at the end.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this@UserInfoCenterActivity, "取消", Toast.LENGTH_SHORT).show()
            return
        } else if (requestCode == PhotoUtils.CODE_GALLERY_REQUEST) {
            // 从相册返回的数据
            mPhotoUtils.cropRawPhoto(data?.data)
        } else if (requestCode == PhotoUtils.CODE_CAMERA_REQUEST) {
            // 从相机返回的数据
            if (mPhotoUtils.hasSdcard()) {
                // The camera writes to a fixed file name in mExtStorDir. It is turned into a
                // content URI and sent to crop; without an SD card nothing happens.
                mPhotoUtils.cropRawPhoto(mPhotoUtils.getImageContentUri(File(mExtStorDir, PhotoUtils.IMAGE_FILE_NAME)))
            }

        } else if (requestCode == PhotoUtils.CODE_RESULT_REQUEST) {
            // 从剪切图片返回的数据

            try {
                // The cropped image is read from the path of mPhotoUtils.uri. It is sent as a
                // multipart part named "muFiles" with the media type "image/jpg".
                val file = File(mPhotoUtils.uri?.path)
                val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                val uploadFile = MultipartBody.Part.createFormData("muFiles", file.name, requestFile)

                alertLoading(this, 4, true, false, false)
                // Holds the uploaded URL so the nested success callback can load and cache the
                // same value it sent to the server.
                var imgUrl: String = ""
                ApiClient.getInstance()
                        .commonsService
                        .uploadImage(arrayOf(uploadFile))
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())!!
                        .subscribe(
                                {
                                    // Only the first returned URL is used. An empty list counts as
                                    // a failed upload.
                                    if (!it.isEmpty()) {
                                        imgUrl = it[0]
                                        // The profile update starts only after the upload
                                        // succeeds, so the server never gets a URL for an image
                                        // that failed to upload.
                                        ApiClient.getInstance()
                                                .userService
                                                .updateHeadPortraitUrl(UserManager.getUser()?.patriarchId!!, imgUrl)
                                                .compose(bindToLifecycle())
                                                .compose(ResponseTransformer.handleResult())
                                                .compose(SchedulerProvider.getInstance().applySchedulers())!!
                                                .subscribe(
                                                        {
                                                            dissmissLoading(this, {
                                                                // The placeholder, circle crop and white border
                                                                // transform match the default avatar shown by
                                                                // initView.
                                                                val options = RequestOptions()
                                                                        .placeholder(R.drawable.ic_default_head_portrait)
                                                                        .circleCrop()
                                                                        .autoClone()
                                                                        .transform(
                                                                                GlideCircleTransform(this@UserInfoCenterActivity, 2f, resources.getColor(R.color.white))
                                                                        )

                                                                Glide.with(this@UserInfoCenterActivity)
                                                                        .load(imgUrl)
                                                                        .apply(options)
                                                                        .into(findViewById<ImageView>(R.id.iv_head_portrait))
                                                                // The new URL goes into both the cached user and
                                                                // preferences, so the avatar persists under the
                                                                // last-login key.
                                                                UserManager.getUser()?.avatarUrl = imgUrl
                                                                PreferencesManager.putString("sp_user_last_login_head_portrait", imgUrl)

                                                                // Tells other EventBus subscribers that the UI
                                                                // should refresh after the avatar change.
                                                                EventBus.getDefault().post(UIEvent(0, null))
                                                                Toast.makeText(this@UserInfoCenterActivity, "上传头像成功!", Toast.LENGTH_SHORT).apply { show();setGravity(Gravity.CENTER, 0, 0) }
                                                            })

                                                        }, {
                                                            // The error goes to ResponseHandler first, then the
                                                            // loading dialog is closed with a failure toast. The
                                                            // same pattern is used for a failed upload below.
                                                            ResponseHandler.handle(this@UserInfoCenterActivity, it)
                                                            dissmissLoading(this@UserInfoCenterActivity, {
                                                                Toast.makeText(this@UserInfoCenterActivity, "上传头像失败!", Toast.LENGTH_SHORT).apply { show();show() }
                                                            })
                                                        }
                                                )
                                    } else {
                                        dissmissLoading(this@UserInfoCenterActivity, {
                                            Toast.makeText(this@UserInfoCenterActivity, "上传头像失败!", Toast.LENGTH_SHORT).apply { show();setGravity(Gravity.CENTER, 0, 0) }
                                        })
                                    }

                                },
                                {
                                    ResponseHandler.handle(this@UserInfoCenterActivity, it)
                                    dissmissLoading(this@UserInfoCenterActivity, {
                                        Toast.makeText(this@UserInfoCenterActivity, "上传头像失败!", Toast.LENGTH_SHORT).apply { show();show() }
                                    })

                                }
                        )

            } catch (e: FileNotFoundException) {
                // The exception is only printed, so the activity stays open and no toast is shown.
                e.printStackTrace()
            }

        }

        // Reached for every result that is not a cancel, including request codes this activity
        // does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so a destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this)
    }
}
