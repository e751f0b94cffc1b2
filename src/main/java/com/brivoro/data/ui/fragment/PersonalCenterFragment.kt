/*
 * Shows the signed-in parent's profile card and a list of their children, with actions to bind a
 * wristband, open test history or homework, get help and call customer service. onViewCreated
 * wires the list, the dialogs and a page-state manager, while initData fetches the children and
 * picks the list's header and footer from the result. initData runs whenever the fragment becomes
 * visible, after login and on some UI callback events, so the list is rebuilt from the server each
 * time. EventBus events keep the profile card and list in step with login, logout and profile
 * changes, so registration in onCreate must be matched by the unregister in onDestroy.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.ui.activity.AccountSecurityActivity
import com.brivoro.data.ui.activity.ChildrenInfoActivity
import com.brivoro.data.ui.activity.HelpPageActivity
import com.brivoro.data.ui.activity.HistoryicRecordActivity
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.HomeworkActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.ui.activity.SearchChildActivity
import com.brivoro.data.ui.activity.UserInfoCenterActivity
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.adapter.ChildrenAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.ActivityManager
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.LogoutEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.events.UIEvent
import com.brivoro.data.utils.events.UserInfoChangedEvent
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.widget.BindWristDialog
import com.brivoro.data.widget.DividerItemDecoration
import com.trello.rxlifecycle2.android.FragmentEvent

import org.apache.commons.lang.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

/**
 * 个人中心->底部导航栏(孩子列表)
 */

@LayoutResAnnation(R.layout.fragment_personal_center)
class PersonalCenterFragment : BaseFragment<HomeActivity>() {

    /**
     * Assigned in onViewCreated, so event handlers that touch it (such as the LogoutEvent handler)
     * rely on the view having been created first.
     */
    private lateinit var mAdapter: ChildrenAdapter
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same list instance.
     */
    private val mList = mutableListOf<UserCenterChildrenInfo>()
    /**
     * Stays null until onViewCreated, which is why every call goes through ?. to show loading,
     * content or error states.
     */
    private var pagerManager: MyPageManager? = null
    private var enterAnimation: AlphaAnimation? = null
    private var exitAnimation: AlphaAnimation? = null
    private var textView: TextView? = null
    /**
     * Customer-service number, filled in asynchronously by getPhone; until it arrives, the
     * contact-service click handlers do nothing.
     */
    private var phone: String? = null
    /**
     * Options menu, EventBus registration and the phone request start here, before any view
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        EventBus.getDefault().register(this)
        getPhone()
        enterAnimation = AlphaAnimation(0f, 1f)
        enterAnimation?.duration = 600
        enterAnimation?.fillAfter = true
        exitAnimation = AlphaAnimation(1f, 0f)
        exitAnimation?.duration = 600
        exitAnimation?.fillAfter = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets up the named preferences store before initView and the list code use
        // PreferencesManager.
        PreferencesManager(this).setName("SP__NAME_USER").init()
        initView()
        mAdapter = ChildrenAdapter(mList)
        this.view.findViewById<RecyclerView>(R.id.children_recyclerView)
            .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        this.view.findViewById<RecyclerView>(R.id.children_recyclerView).adapter =
            mAdapter
        this.view.findViewById<RecyclerView>(R.id.children_recyclerView)
            .addItemDecoration(
                DividerItemDecoration(
                    activity,
                    0.0f, 0.0f, 10.0f, 0.0f,
                    R.color.bg_color
                )
            )
        // Opens the child's detail page, passing the row's realName as the screen title and its
        // childrenId.
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(context, ChildrenInfoActivity::class.java)
            intent.putExtra("intent_activity_title", mList[position].realName)
            intent.putExtra("intent_children_id", mList[position].childrenId)
            startActivity(intent)
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_children_notbind -> {
                    // Wristband-binding dialog with three actions: open the wristband help page in
                    // the in-app browser, cancel, or submit the entered band id for this row's
                    // child.
                    val dialog = BindWristDialog(activity)
                    val tvCheck = dialog.findViewById<TextView>(R.id.dialog_bind_wrisit_tv_check)
                    tvCheck.setOnClickListener {
                        val intent = Intent(context, BrowserActivity::class.java)
                        intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "braceletHelp.html")
                        intent.putExtra("intent_activity_title", "手环帮助")
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    val tvCancel =
                        dialog.findViewById<TextView>(R.id.dialog_bind_wristband_cancel)
                    tvCancel.setOnClickListener {
                        dialog.dismiss()
                    }
                    val tvOk = dialog.findViewById<TextView>(R.id.dialog_bind_wristband_ok)
                    tvOk.setOnClickListener {
                        val etNumber =
                            dialog.findViewById<EditText>(R.id.et_inputwristmac)
                        // The band id is taken from the text field with surrounding whitespace
                        // trimmed, and it is sent with the child id in string form.
                        val wristbandUuid = etNumber.text.toString().trim()
                        // The request ends when the fragment's lifecycle does (bindToLifecycle);
                        // ResponseHandler reports errors, and the dialog stays open so the user
                        // can retry.
                        ApiClient.getInstance().userService.bindingWristband(
                            mList[position].childrenId.toString(),
                            wristbandUuid
                        ).compose(bindToLifecycle())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe({
                                // After a successful binding, the child's id is stored under
                                // "sp_bluetooth" and the list is reloaded, so the row shows the band.
                                PreferencesManager.putLong(
                                    "sp_bluetooth",
                                    mList[position].childrenId
                                )
                                initData()
                                dialog.dismiss()
                            }, { e ->
                                ResponseHandler.handle(activity, { e }, { })
                            })
                    }
                    dialog.show()
                }
                R.id.tv_children_history_test -> {
                    val intent = Intent(
                        activity,
                        HistoryicRecordActivity::class.java
                    )
                    // Passes the whole child object, plus start mode 2, which is read by the
                    // history screen.
                    intent.putExtra("intent_children", mList[position])
                    intent.putExtra("intent_activity_start_mode", 2)
                    startActivity(intent)
                }
                R.id.tv_children_history_exercise -> {
                    val intent = Intent(
                        activity,
                        HomeworkActivity::class.java
                    )
                    intent.putExtra("intent_children", mList[position])
                    startActivity(intent)
                }

            }
        }

        this.view.findViewById<LinearLayout>(R.id.ll_help).setOnClickListener {
            goHelp()
        }
        // Same dial behaviour as the footer row added in initData; ACTION_DIAL only fills the
        // dialer, so the call permission is not needed.
        this.view.findViewById<LinearLayout>(R.id.ll_contact_service).setOnClickListener {
            if (!phone.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                startActivity(intent)
            }
        }
        // Retry and empty-view clicks both switch to the loading state and then request the list
        // again.
        pagerManager =
                MyPageManager.init(this.view.findViewById(R.id.root_view), object : MyPageListener() {
                    override fun onReallyRetry() {
                        pagerManager?.showLoading()
                        initData()
                    }

                    override fun onEmtptyViewClicked(emptyView: View?) {
                        super.onEmtptyViewClicked(emptyView)
                        pagerManager?.showLoading()
                        initData()
                    }
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_add_child, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the action_mymenu item is handled; the menu item is always passed on to super
     * afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_mymenu) {
            val contentView = layoutInflater.inflate(R.layout.popupwindow_mine, null)
            val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.isFocusable = true
            // Assumes the host activity is a BrivoroActivity, because the popup is anchored below
            // its toolbar.
            val brivoroActivity = activity as BrivoroActivity
            // The popup is shifted 160dp left and 15dp up from the toolbar anchor and aligned to
            // its end edge; offsets fall back to 0 when there is no context.
            popupWindow.showAsDropDown(brivoroActivity.toolbar, context?.dp2px(-160f) ?: 0, context?.dp2px(-15f) ?: 0, Gravity.END)
            contentView.findViewById<TextView>(R.id.tv_add).setOnClickListener {
                startActivity<SearchChildActivity>()
                popupWindow.dismiss()
            }
            contentView.findViewById<TextView>(R.id.tv_safe).setOnClickListener {
                startActivity<AccountSecurityActivity>()
                popupWindow.dismiss()
            }
            contentView.findViewById<TextView>(R.id.tv_exit).setOnClickListener {
                AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("暂不退出")
                    .setMessage("确定现在退出帐号吗？")
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener { o, position ->
                        when (position) {
                            // Only position 0 acts. The user is logged out first, then LogoutEvent
                            // is posted (this fragment's own handler clears the list), the
                            // activity stack is popped back to home and login is opened.
                            0 -> {
                                UserManager.logout()
                                EventBus.getDefault().post(LogoutEvent())
                                ActivityManager.getInstance().popHome()
                                startActivity<LoginActivity>()
                            }
                        }
                    }.build()
                    .show()
                popupWindow.dismiss()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 初始化登录后用户信息
     * */
    fun initView() {
        // When logged in, fills the profile card from the current user and makes it open the
        // user-info page; otherwise the card is hidden but keeps its space (INVISIBLE).
        checkLoginAndAction({
            UserManager.getUser()?.let {
                view.findViewById<RelativeLayout>(R.id.rl_div_user_info).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_head_portrait).loadImage(
                    this,
                    it.avatarUrl,
                    R.drawable.ic_default_head_portrait,
                    true
                )
                view.findViewById<TextView>(R.id.tv_userName).setValue(
                    it.nickName
                )
                if (!TextUtils.isEmpty(it.phoneNum)) {
                    view.findViewById<TextView>(R.id.tv_phoneNum)?.visibility =
                        View.VISIBLE
                    // Masks the phone number, keeping the first 3 and the characters at 9–10; for
                    // example, "12345678901" becomes "123******01".
                    view.findViewById<TextView>(R.id.tv_phoneNum).setValue(
                        it.phoneNum?.substring(
                            0,
                            3
                        ) + "******" + it.phoneNum?.substring(9, 11)
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_phoneNum)?.visibility =
                        View.GONE
                }
                // relationCode is matched by substring, with "2" tested before "3"; a code
                // containing "2" gives the mother label, "3" gives the father label and anything
                // else gives the child label.
                view.findViewById<TextView>(R.id.tv_relation).setValue { textView ->
                    if (StringUtils.contains(UserManager.getUser()?.relationCode, "2")) {
                        textView.setValue("孩子妈妈")
                    } else if (StringUtils.contains(UserManager.getUser()?.relationCode, "3")) {
                        textView.setValue("孩子爸爸")
                    } else {
                        textView.setValue("孩子本人")
                    }

                }
            }
            view.findViewById<RelativeLayout>(R.id.rl_div_user_info)
                .setOnClickListener {
                    startActivity<UserInfoCenterActivity>()
                }
        }, {
            view.findViewById<RelativeLayout>(R.id.rl_div_user_info).visibility =
                View.INVISIBLE
        })
    }

    /**
     * Reloads the children list every time the fragment becomes visible, not only the first time.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: LoginEvent) {
        initView()
        initData()
    }

    /**
     * Resets the UI for a signed-out user: the profile card is hidden and the list and its
     * empty-state header are cleared.
     */
    @Subscribe
    fun onEvent(evnet: LogoutEvent) {
        view.findViewById<RelativeLayout>(R.id.rl_div_user_info).visibility =
            View.INVISIBLE
        mList.clear()
        mAdapter.notifyDataSetChanged()
        mAdapter.removeAllHeaderView()
    }

    @Subscribe
    fun onEvent(event: UIEvent) {
        initView()
    }

    @Subscribe
    fun onEvent(event: UserInfoChangedEvent) {
        initView()
    }

    /**
     * Event ids 3 and 22 trigger a full reload from the server, while 39 only redraws the rows
     * already in mList.
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            3 -> {
                initData()
            }
            22 -> {
                initData()
            }
            39 -> {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Does nothing unless the user is logged in. The request lives until the fragment's DESTROY
     * event, and on success mList is replaced with the result.
     */
    private fun initData() {
        activity.checkLoginAndAction({
            ApiClient.getInstance().userService.getMyChildrenInfoListV2(UserManager.getUser()?.patriarchId)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(ResponseTransformer.handleResult<List<UserCenterChildrenInfo>>())
                .compose(SchedulerProvider.getInstance().applySchedulers<List<UserCenterChildrenInfo>>())
                .subscribe({ t ->
                    mList.clear()
                    mList.addAll(t)
                    // The header only holds the empty-state view added in the error branch, so it
                    // is dropped once children arrive.
                    if (mAdapter.headerLayout != null) {
                        mAdapter.removeAllHeaderView()
                    }
                    // Help and contact links move with the list size: with more than 2 children
                    // (for example 3) they are added as a list footer and the fixed layout is
                    // hidden; with 0–2 the footer is removed and the fixed layout is shown.
                    if (mList.size > 2) {
                        if (mAdapter.footerLayout != null) {
                            mAdapter.removeAllFooterView()
                        }
                        val view =
                            LayoutInflater.from(context).inflate(R.layout.item_help_contact_service, null)
                        mAdapter.addFooterView(view)
                        val llHelp = view.findViewById<LinearLayout>(R.id.ll_help)
                        val llContactService = view.findViewById<LinearLayout>(R.id.ll_contact_service)
                        llHelp.setOnClickListener {
                            goHelp()
                        }
                        llContactService.setOnClickListener {
                            //跳转到电话拨打界面
                            if (!phone.isNullOrEmpty()) {
                                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))//// 如果是直接拨打，Intent.ACTION_CALL，需要动态申请权限
                                startActivity(intent)
                            }
                        }
                        this.view.findViewById<View>(R.id.layout_help_contact_service).visibility = View.GONE
                    } else {
                        if (mAdapter.footerLayout != null) {
                            mAdapter.removeAllFooterView()
                        }
                        this.view.findViewById<View>(R.id.layout_help_contact_service).visibility = View.VISIBLE
                    }
                    mAdapter.notifyDataSetChanged()
                    // Refreshes the profile card with the data fetched, then leaves the loading or
                    // error state.
                    initView()
                    pagerManager?.showContent()
                    // The new-user guide flag defaults to true and is switched off after the first
                    // load done while the fragment is visible; no guide is shown here.
                    if (userVisibleHint) {
                        if (PreferencesManager.getBoolean("sp_new_guide_mine", true)) {
                            // 新手引导
                            PreferencesManager.putBoolean("sp_new_guide_mine", false)
                        }
                    }
                }, { e ->
                    ResponseHandler.handle(activity, {
                        // Shows the error page for any failure other than NoResultException, then
                        // returns the throwable to ResponseHandler.
                        pagerManager?.let {
                            if (e !is NoResultException) {
                                it.showError()
                            }
                        }
                        e
                    }, {
                        // Turns the screen into an empty state: content is shown, old rows and
                        // header are cleared, and if visible the fixed help layout returns and an
                        // add-child prompt becomes the list header.
                        pagerManager?.showContent()
                        mAdapter?.let {
                            if (it.headerLayout != null) {
                                it.removeAllHeaderView()
                            }
                        }
                        mList.clear()
                        mAdapter.notifyDataSetChanged()
                        if (userVisibleHint) {
                            if (mAdapter.footerLayout != null) {
                                mAdapter.removeAllFooterView()
                            }
                            this.view.findViewById<View>(R.id.layout_help_contact_service).visibility = View.VISIBLE
                            mAdapter.notifyDataSetChanged()
                            val view =
                                LayoutInflater.from(context).inflate(R.layout.item_none_children, null)
                            textView = view.findViewById(R.id.tv_chilidren_add)
                            val str = activity.resources.getString(R.string.children_add)
                            textView?.let {
                                // Colours and underlines the first 6 characters of the
                                // children_add string through a span.
                                it.setValueBySpan(str, 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                                    ForegroundColorSpan(activity.resources.getColor(R.color.blue_light)),
                                    object : ClickableSpan() {
                                        override fun updateDrawState(ds: TextPaint?) {
                                            ds?.isUnderlineText = true
                                        }

                                        override fun onClick(widget: View?) {
                                        }
                                    })
                            }
                            mAdapter.addHeaderView(view)
                            if (userVisibleHint) {
                                if (PreferencesManager.getBoolean("sp_new_guide_mine", true)) {
                                    // 新手引导
                                    PreferencesManager.putBoolean("sp_new_guide_mine", false)
                                }
                            }
                        }
                    })
                })
        }, {

        })

    }

    private fun submitGuideStatus() {
        ApiClient.getInstance().commonsService.updatGuideStatus()
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
            }, {
            })
    }

    /**
     * Loads the customer-service number once per fragment; failures are only reported through
     * ResponseHandler, so phone stays null and dialing is skipped.
     */
    private fun getPhone() {
        ApiClient
            .getInstance()
            .commonsService.getPhone()
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({ s ->
                phone = s
            }, { throwable ->
                ResponseHandler.handle(activity, throwable)
            })
    }

    /**
     * Shared by the fixed help row and the footer help row added in initData.
     */
    fun goHelp() {
        startActivity<HelpPageActivity>()
    }
}
