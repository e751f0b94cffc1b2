/*
 * Runs the app's main screen: a four-page ViewPager of fragments kept in step with a bottom tab
 * bar, plus a message icon whose badge shows unread counts for the selected child. onCreate
 * registers with EventBus, then builds the tabs, starts location updates once fine-location
 * permission is granted, fetches pop-up messages and asks the server whether a newer version
 * exists. EventBus handlers let other code switch pages, set the selected child, reopen message
 * dialogs, start resource downloads and show a guide overlay. The update flow continues in
 * onActivityResult, which installs a downloaded APK only when its package name and signatures
 * match the installed app. onDestroy stops location updates, cancels the update download and
 * unregisters from EventBus.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.UpdateApkBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.entitiy.TabEntity
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.ui.fragment.HealthDataFragment
import com.brivoro.data.ui.fragment.HomeFragment
import com.brivoro.data.ui.fragment.HomeworkFragment
import com.brivoro.data.ui.fragment.PersonalCenterFragment
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.LogoutEvent
import com.brivoro.data.utils.events.MessageEvent
import com.brivoro.data.utils.events.MessageMarkEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.widget.DownloadResourcesDialog
import com.brivoro.data.widget.MessageDialog
import com.brivoro.data.widget.UpdateDialog
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import q.rorbin.badgeview.QBadgeView

/**
 * The activity_home layout named here supplies the synthetic views tablayout, content_viewpager,
 * iv_message and iv_menu used throughout. The class is also its own location listener, so fixes
 * arrive in onLocationChanged.
 */
@LayoutResAnnation(R.layout.activity_home)
class HomeActivity : BrivoroActivity(), TencentLocationListener {


    /**
     * Stays null when location permission is refused, so every use goes through a null-checked
     * call.
     */
    private var mTenLoactionManager: TencentLocationManager? = null


    /**
     * True only when the server reports upgradeStatus 1. In that case the back key on the update
     * dialog closes the activity, and cancelling the unknown-sources screen brings up a blocking
     * alert.
     */
    private var isMustUpdate: Boolean = false

    /**
     * Kept after it is shown so onDestroy can cancel its download.
     */
    private var mUpdateAPkDialog: UpdateDialog? = null

    /**
     * Created in onCreate before initView, so the page listeners and showMessageCount always find
     * it. The badge is bound to iv_message on each successful count and set to 0 when leaving page
     * 0.
     */
    internal var qBadgeView: QBadgeView? = null

    /**
     * Index i in mTitles, both icon arrays and mFragments describes the same page. initView walks
     * mTitles.indices to read the icon arrays, so all four must keep the same order and length.
     */
    private val mTitles = arrayOf("首页", "家庭作业", "健康数据", "我的")
    private val mFragments = ArrayList<BaseFragment<HomeActivity>>()
    private val mIconUnselectIds = intArrayOf(R.drawable.ic_tab_home_unselected, R.drawable.ic_tab_homework_unselected, R.drawable.ic_tab_health_unselected, R.drawable.ic_tab_mine_unselected)
    private val mIconSelectIds = intArrayOf(R.drawable.ic_tab_home_selected, R.drawable.ic_tab_homework_selected, R.drawable.ic_tab_health_selected, R.drawable.ic_tab_mine_selected)
    private var mTabEntities = ArrayList<CustomTabEntity>()

    /**
     * These instances are created once with the activity and returned by MyPagerAdapter.getItem,
     * so each page's fragment is one of these four objects.
     */
    private var mHomeFragment = HomeFragment()
    private var mHomeworkFragment = HomeworkFragment()
    private var mHealthDataFragment = HealthDataFragment()
    private var mPersonalCenter = PersonalCenterFragment()

    /**
     * Read only by event 11, which clears it when the first such event arrives.
     */
    private var isFirst = true
    /**
     * Starts at 0; event 11 sets the first child, event 15 the chosen one. showMessageCount matches
     * the child's messages against it.
     */
    private var mChildrenId: Long? = 0L
    /**
     * Holds the latest dialog opened by getWindowsMessages so AGAIN_ALL can dismiss it. Dialogs
     * from NORMAL events are tracked in dialogList instead.
     */
    private var dialog: Dialog? = null

    private var dialogList = ArrayList<MessageDialog>()
    /**
     * Built on the first download request. Because there is a single instance, its isShowing check
     * stops a second download from starting while the progress dialog is up.
     */
    private val mDownloadResourcesDialog by lazy {
        DownloadResourcesDialog(this)
    }

    override fun attachRetrun(): Boolean {
        return false
    }

    override fun setShowBackArrow(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before initView runs, so a pending sticky MessageEvent is delivered
        // during this call.
        EventBus.getDefault().register(this)
        PreferencesManager(this).setName("SP__NAME_USER").init()
        // Must exist before initView wires the listeners that call showMessageCount and
        // setBadgeNumber.
        qBadgeView = QBadgeView(this)
        initView()
        initLocation()
        getWindowsMessages()
        updateApk()
    }

    /**
     * Sends the installed versionName to the server. A non-zero upgradeStatus together with a
     * non-empty downloadUrl opens an UpdateDialog, and status 1 makes that dialog mandatory. For
     * example, status 2 with a URL gives an optional dialog, status 1 gives one whose back key
     * closes the activity, and status 0 shows nothing. Errors are passed to ResponseHandler.
     */
    private fun updateApk() {
        val updateApkBody = UpdateApkBody()
        updateApkBody.version = packageManager.getPackageInfo(packageName, 0).versionName
        // bindToLifecycle ends the request along with the activity's lifecycle, so the callback
        // does not run against a destroyed screen.
        ApiClient.getInstance().commonsService
                .getVersionInfo(updateApkBody)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance()
                        .applySchedulers())
                .subscribe({ updateApk ->
                    if (updateApk.upgradeStatus != 0 && !TextUtils.isEmpty(updateApk.downloadUrl)) {
                        isMustUpdate = updateApk.upgradeStatus == 1
                        mUpdateAPkDialog = UpdateDialog(this@HomeActivity, isMustUpdate)
                        mUpdateAPkDialog?.setUpdateContent(updateApk.description)
                        mUpdateAPkDialog?.setDownLoadUrl(updateApk.downloadUrl)

                        // The listener always returns false, so the key is never consumed and
                        // still reaches the dialog's default handling. It adds extra behaviour
                        // only for back on a mandatory update, where it dismisses the dialog and
                        // finishes the activity.
                        mUpdateAPkDialog?.setOnKeyListener { dialog, keyCode, event ->
                            if (keyCode == KeyEvent.KEYCODE_BACK && isMustUpdate) {
                                dialog?.dismiss()
                                finish()
                            }
                            false
                        }
                        mUpdateAPkDialog?.show()
                    }
                }, {
                    ResponseHandler.handle(this@HomeActivity, it)
                })
    }

    /**
     * Asks for fine location through rxPermissions. Only on a grant is the manager fetched and
     * periodic updates requested, with this activity as listener. A refusal leaves
     * mTenLoactionManager null.
     */
    private fun initLocation() {
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { aBoolean ->
                    if (aBoolean) {
                        mTenLoactionManager = TencentLocationManager.getInstance(this@HomeActivity)
                        // 创建定位请求
                        val request = TencentLocationRequest
                                .create()
                                .setInterval(10000) // 设置定位周期
                                .setRequestLevel(3) // 设置定位类型
                                .setAllowCache(true) // 允许使用缓存
                                .setQQ("1001")
                        // Fixes keep arriving at the 10000 ms interval until onDestroy removes
                        // this listener.
                        mTenLoactionManager?.requestLocationUpdates(request, this@HomeActivity)
                    }
                }
    }


    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // Only fixes reported as ERROR_OK reach UserManager. Failed fixes are dropped without
        // touching the stored location.
        if (error == TencentLocation.ERROR_OK) {
            UserManager.setLocation(location)
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    /**
     * Builds one TabEntity per title and fills mFragments in tab order. It then wires tab clicks
     * and page swipes to each other so both show the same index. Tabs 1 and 3 pass through
     * checkLoginAndAction, while tabs 0 and 2 open directly. iv_message is visible only on page 0.
     */
    private fun initView() {

        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        mFragments.add(mHomeFragment)
        mFragments.add(mHomeworkFragment)
        mFragments.add(mHealthDataFragment)
        mFragments.add(mPersonalCenter)


        tablayout.setTabData(mTabEntities)

        content_viewpager.adapter = MyPagerAdapter(supportFragmentManager)

        title = mTitles[0]
        tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // checkLoginAndAction picks one of the two lambdas. The first moves the pager to
                // the chosen tab. The second opens LoginActivity and resets both the pager and the
                // tab bar to 0, so the chosen page is not shown.
                if (position == 1 || position == 3) {
                    checkLoginAndAction({
                        content_viewpager.currentItem = position
                    }) {
                        startActivity<LoginActivity>()
                        content_viewpager.currentItem = 0
                        tablayout.currentTab = 0
                    }
                } else {
                    // Changing currentItem also fires onPageSelected, so on a real page change the
                    // icon and badge update below runs a second time there.
                    content_viewpager.currentItem = position
                    if (content_viewpager.currentItem == 0) {
                        iv_message.visibility = View.VISIBLE
                        showMessageCount()
                    } else {
                        iv_message.visibility = View.GONE
                        qBadgeView?.setBadgeNumber(0)
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // With 4 fragments the limit is 3, so every page stays alive beside the current one and
        // none is rebuilt when switching.
        content_viewpager.offscreenPageLimit = mFragments.size - 1
        content_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab bar and title in step when the user swipes rather than taps.
                tablayout.currentTab = position
                title = mTitles[position]
                if (content_viewpager.currentItem == 0) {
                    iv_message.visibility = View.VISIBLE
                    showMessageCount()
                } else {
                    iv_message.visibility = View.GONE
                    qBadgeView?.setBadgeNumber(0)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // mChildrenId is cast to Serializable so the putExtra overload for Serializable is chosen;
        // a nullable Long cannot use the primitive long overload.
        iv_message.setOnClickListener {
            val intent = Intent(this, MessageActivity::class.java)
            intent.putExtra("intent_children_id", mChildrenId as Serializable?)
            startActivity(intent)
        }
    }


    /**
     * Request code 101 is the unknown-app-sources settings screen opened from the mandatory-update
     * alert below. RESULT_OK with 101 installs the downloaded APK. The RESULT_CANCELED branch does
     * not look at requestCode, so any cancelled result during a mandatory update shows the alert.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 101) {
                    // The APK is expected at a fixed path under external storage: the
                    // BASE_DIRRECTORY folder plus a download subfolder. Nothing happens when the
                    // file is absent.
                    val apkfile = File(Environment.getExternalStorageDirectory().absolutePath + File.separator +
                            AppBuildConfig.BASE_DIRRECTORY + File.separator
                            + "download/" + "xiaoma.apk")
                    // The installer is started only if isSignedLikeThisApp accepts the file, so an
                    // archive with another package name or other signatures is not passed on.
                    if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {
                        val install = Intent(Intent.ACTION_VIEW)
                        // NEW_TASK lets the installer run in its own task, and READ_URI_PERMISSION
                        // lets it open the content URI built next.
                        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // FileProvider turns the file into a content URI under the authority
                        // packageName plus ".fileProvider". That authority must match a provider
                        // declared in the manifest whose paths cover this directory.
                        val uri = FileProvider.getUriForFile(this, packageName + ".fileProvider", apkfile)
                        install.setDataAndType(uri, "application/vnd.android.package-archive")
                        startActivity(install)
                    }

                }
            }
            Activity.RESULT_CANCELED -> {
                if (isMustUpdate) {
                    // Cancelable(false) and setCancelableOutside(false) leave only the two buttons
                    // as ways out: reopen the settings screen or quit.
                    AlertView.Builder(this)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage("为了正常使用应用，请先升级当前版本")
                            .setCancelText(resources.getString(R.string.cancel))
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener { view, position ->
                                when (position) {
                                    // Cancel finishes the activity and then ends the whole process
                                    // with System.exit(0).
                                    AlertView.CANCELPOSITION -> {
                                        view.dismiss()
                                        finish()
                                        System.exit(0)
                                    }
                                    // Position 0 is the destructive button. It reopens the
                                    // unknown-sources setting for this package with code 101, so a
                                    // grant comes back through the RESULT_OK branch and installs.
                                    0 -> {
                                        val uri = Uri.parse("package:" + packageName)
                                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                                        startActivityForResult(intent, 101)
                                        view.dismiss()
                                    }
                                }
                            }.setCancelable(false).build().setCancelableOutside(false).show()
                }

            }
        }
    }

    /**
     * Parses the archive with its signatures and accepts it only when its package name equals this
     * app's and its signature set equals the installed one's. It returns false when the archive
     * cannot be parsed, has a null or empty signature array, or the installed info has no
     * signatures. The comparison uses sets, so order is ignored. For example, installed {A}
     * against archive {A} passes, while archive {B} or {A, B} fails.
     */
    private fun isSignedLikeThisApp(apkfile: File): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(apkfile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
        if (archiveInfo.packageName != packageName) return false
        val archiveSignatures = archiveInfo.signatures
        if (archiveSignatures == null || archiveSignatures.isEmpty()) return false
        val installedSignatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                ?: return false
        return installedSignatures.toSet() == archiveSignatures.toSet()
    }

    /**
     * Refreshes the badge whenever the screen comes back to the front, for example after
     * MessageActivity closes. showMessageCount does nothing unless page 0 is showing.
     */
    override fun onResume() {
        super.onResume()
        showMessageCount()
    }

    /**
     * After logout the tab bar and pager both return to page 0, away from the tabs that
     * checkLoginAndAction guards.
     */
    @Subscribe
    fun onEvent(logoutEvent: LogoutEvent) {
        tablayout.currentTab = 0
        content_viewpager.currentItem = 0
    }

    /**
     * Runs on the main thread because it creates dialogs. Because it is sticky, an event posted
     * before registration is still delivered. Priority 1000 puts it ahead of lower-priority
     * subscribers of the same thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000, sticky = true)
    fun onMessage(messageEvent: MessageEvent) {
        when (messageEvent.tag) {
            // NORMAL shows a non-cancelable dialog only while the first tab is visible. On any
            // other tab the message is reposted as a MessageMarkEvent, which refreshes the badge.
            MessageEvent.NORMAL -> {
                if (content_viewpager.currentItem == 0) {
                    val messageDialog = MessageDialog(this, messageEvent.message, false)
                    // Tracked so that AGAIN_ALL can close it later.
                    dialogList.add(messageDialog)
                    messageDialog.show()
                    messageDialog.setCancelable(false)
                    messageDialog.setCanceledOnTouchOutside(false)
                } else {
                    EventBus.getDefault().post(MessageMarkEvent(messageEvent.message))
                }
            }
            // AGAIN fetches the pop-up list again after 300 ms, and only while page 0 is showing.
            // Dialogs already open are left in place. The Handler is created on the main thread,
            // so the fetch also starts there.
            MessageEvent.AGAIN -> {
                if (content_viewpager.currentItem == 0) {
                    Handler().postDelayed({
                        getWindowsMessages()
                    }, 300)
                }
            }
            // AGAIN_ALL closes every open message dialog before fetching again, so dialogList is empty
            // afterwards.
            MessageEvent.AGAIN_ALL -> {
                // This is the single dialog stored by getWindowsMessages. It is dismissed but the
                // field keeps its reference.
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                dialogList.forEach {
                    it.dismiss()
                }
                dialogList.clear()
                if (content_viewpager.currentItem == 0) {
                    Handler().postDelayed({
                        getWindowsMessages()
                    }, 300)
                }
            }
        }
    }

    /**
     * Only triggers a badge refresh; the event's message is not read.
     */
    @Subscribe
    fun onEvent(messageEvent: MessageMarkEvent) {
        showMessageCount()
    }

    /**
     * Dispatches on the numeric id. ID_SHOW_DOWN starts resource downloads. Ids 1, 5 and 22 move
     * the pager to pages 2, 0 and 3, and onPageSelected then syncs the tab bar. Ids 15 and 11 set
     * mChildrenId, and 27 shows a guide overlay. Any other id is ignored.
     */
    @Subscribe
    fun onEvent(uiCallbackEvent: UICallbackEvent) {
        when (uiCallbackEvent.id) {
            UICallbackEvent.ID_SHOW_DOWN -> {
                // When showNetWorkStatusAlert returns false, the download starts right away in the
                // block below. Otherwise it starts only if the listener receives position 0. Both
                // paths ask for storage permissions and then run the same steps.
                if (!NetworkState.showNetWorkStatusAlert(this, true, object : OnItemClickListener {
                            override fun onItemClick(view: AlertView, position: Int) {
                                if (position == 0) {
                                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { aBoolean ->
                                        if (aBoolean) {
                                            // Skips the request while a download dialog is already
                                            // showing, so a repeated event does not start a second
                                            // service run.
                                            if (!mDownloadResourcesDialog.isShowing) {
                                                // msg must be an ArrayList or this throws
                                                // ClassCastException. The element type is not
                                                // checked by the cast. The list size becomes the
                                                // dialog's total, and the list itself goes to
                                                // DownLoadService as a parcelable extra.
                                                val list = uiCallbackEvent.msg as ArrayList<Resources>
                                                mDownloadResourcesDialog.setTotal(list.size)
                                                mDownloadResourcesDialog.show()
                                                val intent = Intent(this@HomeActivity, DownLoadService::class.java)
                                                intent.putParcelableArrayListExtra("intent_resources", list)
                                                startService(intent)
                                            }

                                        }
                                    }
                                }
                            }
                        }
                )) {
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { aBoolean ->
                        if (aBoolean) {
                            if (!mDownloadResourcesDialog.isShowing) {
                                val list = uiCallbackEvent.msg as ArrayList<Resources>
                                mDownloadResourcesDialog.setTotal(list.size)
                                mDownloadResourcesDialog.show()
                                val intent = Intent(this@HomeActivity, DownLoadService::class.java)
                                intent.putParcelableArrayListExtra("intent_resources", list)
                                startService(intent)
                            }

                        }
                    }
                }
            }
            1 -> {
                content_viewpager.currentItem = 2
            }
            5 -> {
                content_viewpager.currentItem = 0
            }
            22 -> {
                content_viewpager.currentItem = 3
            }
            15 -> {
                // msg must be a Long here. The badge is then recomputed for that child.
                mChildrenId = uiCallbackEvent.msg as Long
                showMessageCount()
            }
            27 -> {
                // Fade-in and fade-out of 600 ms each; fillAfter keeps the final alpha after the
                // animation ends.
                val animation = AlphaAnimation(0f, 1f)
                animation.duration = 600
                animation.fillAfter = true

                val exitAnimation = AlphaAnimation(1f, 0f)
                exitAnimation.duration = 600
                exitAnimation.fillAfter = true

                // alwaysShow(true) makes the guide labelled guide1 appear on every event 27, not
                // just the first. It highlights iv_menu, and its next button removes the overlay
                // and posts UICallbackEvent 28 with an empty message, an id this activity's when
                // does not handle.
                NewbieGuide.with(this)
                        .setLabel("guide1")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance()
                                .addHighLight(iv_menu)
                                .setLayoutRes(R.layout.view_guide_mine_add_child_top, R.id.iv_next)
                                .setOnLayoutInflatedListener { view, controller ->
                                    view.findViewById<View>(R.id.iv_next).setOnClickListener {
                                        controller.remove()
                                        EventBus.getDefault().post(UICallbackEvent(28, ""))
                                    }
                                }
                                .setEverywhereCancelable(false)
                                .setEnterAnimation(animation)
                                .setExitAnimation(exitAnimation)
                        ).show()
            }
            // Takes the first element of a List msg as the selected child. An empty list, a null
            // msg or a non-list msg leaves mChildrenId unchanged. For a list [childA, childB],
            // mChildrenId becomes childA's childrenId and the badge is refreshed.
            11 -> {
                (uiCallbackEvent.msg as? List<*>)?.firstOrNull()?.let { mChildrenId = (it as UserCenterChildrenInfo).childrenId; showMessageCount() }
                if (isFirst) {
                    isFirst = false
                    if (uiCallbackEvent.msg != null) {
                        val list = uiCallbackEvent.msg as List<*>
                        for (info in list) {
                            if (info is UserCenterChildrenInfo && "1" == info.overTest) {
                                return
                            }
                        }
                    }
                }

            }
        }
    }

    @Subscribe
    fun onEvent(loginEvent: LoginEvent) {

    }

    /**
     * Runs only while page 0 is showing, and fetches unread counts. An empty or null child list
     * hides iv_message. Otherwise, for each entry whose childrenId equals mChildrenId, it binds
     * the badge to iv_message and shows remindCount plus that entry's messageCount, counting null
     * as 0. For example, remindCount 2 and messageCount 3 show 5. With no matching entry the badge
     * keeps its previous number.
     */
    fun showMessageCount() {
        if (content_viewpager.currentItem == 0) {
            ApiClient.getInstance().userService
                    .getMessageAllNotReadCount()
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance()
                            .applySchedulers())
                    .subscribe({ count ->
                        if (count.childrenMessageList.isNullOrEmpty()) {
                            iv_message.visibility = View.GONE
                        }

                        count.childrenMessageList?.forEach { message ->
                            if (message?.childrenId == mChildrenId?.toInt()) {
                                // mChildrenId is narrowed with toInt to compare with the Int
                                // childrenId, so 7L matches 7. A null mChildrenId matches only a
                                // null childrenId.
                                qBadgeView?.setBadgeGravity(Gravity.END or Gravity.TOP)
                                        ?.setBadgeBackgroundColor(Color.parseColor("#FF4545"))
                                        ?.setShowShadow(false)
                                        ?.bindTarget(iv_message)
                                        ?.setBadgeNumber((count.remindCount ?: 0) + (message?.messageCount
                                        ?: 0))
                            }
                        }
                    }, {
                        // A failed request still binds the badge, but sets its number to 0.
                        qBadgeView?.setBadgeGravity(Gravity.END or Gravity.TOP)
                                ?.setBadgeBackgroundColor(Color.parseColor("#FF4545"))
                                ?.setShowShadow(false)
                                ?.bindTarget(iv_message)
                                ?.setBadgeNumber(0)
                    })
        }
    }


    /**
     * Fetches the pop-up message list and shows at most one dialog, for the first message and only
     * while page 0 is visible. The loop returns as soon as it reaches index 1, so with three
     * messages only the first appears. Errors are ignored. The dialog is stored in dialog so
     * AGAIN_ALL can dismiss it.
     */
    private fun getWindowsMessages() {
        ApiClient.getInstance().userService.getWindowsMessageList()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ messages ->
                    for ((i, message) in messages.withIndex()) {
                        if (i == 1) {
                            return@subscribe
                        }
                        if (content_viewpager.currentItem == 0) {
                            dialog = MessageDialog(this@HomeActivity, message, true)
                            dialog?.show()
                            dialog?.setCancelable(false)
                            dialog?.setCanceledOnTouchOutside(false)
                        }
                    }
                }, {
                })
    }

    /**
     * Serves the fragments prebuilt in mFragments by index. FragmentPagerAdapter calls getItem
     * only when the FragmentManager holds no fragment for that position yet.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    /**
     * removeUpdates and cancelDownLoad are null-checked calls, so each is skipped when location
     * was refused or no update dialog was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTenLoactionManager?.removeUpdates(this)
        mUpdateAPkDialog?.cancelDownLoad()
        EventBus.getDefault().unregister(this)
    }
}
