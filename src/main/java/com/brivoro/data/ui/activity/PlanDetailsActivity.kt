/*
 * Shows one plan's details, with its teaching video, step list, paged user reviews and participant
 * avatars, and lets the user share the plan. onCreate reads the plan, combo, group and child ids
 * from the intent, registers for EventBus events and sets up a page manager whose retry reloads
 * the data. initData fetches the details, stores them in mPlanDetails and calls initView to fill
 * every view and reset review paging, then getPlanReviews appends review pages as the user loads
 * more. EventBus events advance the next-session counter, report share results and, after a login,
 * either reload for the user's first child or close the screen.
 */
package com.brivoro.data.ui.activity

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.qqmodel.QZone
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatFavorite
import cn.jiguang.share.wechat.WechatMoments
import cn.jiguang.share.weibo.SinaWeibo
import cn.jiguang.share.weibo.SinaWeiboMessage

import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.PlanReviewBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.PlanDetails
import com.brivoro.data.data.PlanReview
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.ui.adapter.HeadPortraitAdapter
import com.brivoro.data.ui.adapter.PlanReviewAdapter
import com.brivoro.data.ui.adapter.TextViewAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.MyPlatActionListener
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.uitool.ShareBoard
import com.brivoro.data.utils.uitool.ShareBoardlistener
import com.brivoro.data.utils.uitool.SnsPlatform
import com.brivoro.data.widget.DividerItemDecoration
import com.brivoro.data.widget.DownloadResourcesDialog
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.functions.Consumer

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_plan_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Views are reached through the synthetic properties of activity_plan_details, the layout named in
 * this annotation.
 */
@LayoutResAnnation(R.layout.activity_plan_details)
class PlanDetailsActivity : BrivoroActivity() {

    var name:String?=null
    /**
     * The ids default to 0 because getLongExtra returns 0 when an extra is missing. Every request
     * falls back to 0L when an id is null.
     */
    var mPlanId: Long?=0
    /**
     * A positive combo id selects the V2 details endpoint in initData and the home action button
     * in onCreate.
     */
    var mComboId: Long?=0
    var mChildrenId: Long?=0
    var mGroupId: Long?=0
    var mPlanDetails:PlanDetails?=null
    var planDuration:String?=null
    private var playGifTime: Int?=null
    /**
     * Set to exerciseCount + 1 in initView and raised by event 6. For example, 3 finished
     * exercises give 4, and one event 6 makes it 5.
     */
    var currentNextTrainTime:Int=0
    /**
     * True only when a downloaded copy of the video is recorded and its file still exists on disk.
     */
    var isPlayLocal:Boolean=false
    private var progressDialog: ProgressDialog?=null
    private var mPlanReviewAdapter: PlanReviewAdapter?=null
    private val mPlanReviewList: MutableList<PlanReview> = ArrayList<PlanReview>()
    /**
     * Review page number, starting at 1. initView resets it, load-more raises it, and a failed
     * load-more lowers it again.
     */
    private var mPageIndex: Int = 1
    var first:Boolean = true
    private var mHeadPortraitAdapter: HeadPortraitAdapter?=null
    var pageManager:MyPageManager?=null
    /**
     * 分享相关
     */
    private var mAction = 9
    var shareTitle = ""
    var shareContent = ""
    /**
     * The share listener appends the plan and child ids as a query string to this base.
     */
    var shareUrl = ""
    private var mShareBoard: ShareBoard?=null
    val mDownloadResourcesDialog by lazy { DownloadResourcesDialog(this) }
    /**
     * Lazy single instances let initView remove the same decoration before adding it, so repeated
     * loads never stack dividers.
     */
    private val mReviewDivider by lazy { DividerItemDecoration(this, 0F, 0F, 10F, 0F,R.color.white) }
    private val mHeadPortraitDivider by lazy { DividerItemDecoration(this, 0F, -5F, 0F, 0F) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPlanId = intent.getLongExtra("intent_plan_id", 0)
        mComboId = intent.getLongExtra("intent_combo_id", 0)
        mGroupId = intent.getLongExtra("intent_group_id", 0)
        mChildrenId=intent.getLongExtra("intent_children_id", 0)

        // With MANUAL set, both action buttons are hidden. Otherwise a positive combo id shows the
        // home button and any other id shows the plan button. initView can still hide both when
        // the plan is not open.
        if (intent.getBooleanExtra("MANUAL", false)) {
            tv_action_home.visibility= View.GONE
            tv_action_plan.visibility= View.GONE
        } else if((mComboId ?: 0L)>0) {
            tv_action_home.visibility= View.VISIBLE
        } else {
            tv_action_plan.visibility= View.VISIBLE
        }

        initListener()
        // Registration happens before the first load so events posted during loading are received.
        // onDestroy unregisters.
        EventBus.getDefault().register(this)
        // Both the retry and the empty-view click show the loading state and run the same initData
        // as the first load.
        pageManager = MyPageManager.init(root_view, object : MyPageListener() {
            override fun onReallyRetry() {
                pageManager?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(mMyEmptyView: View) {
                super.onEmtptyViewClicked(mMyEmptyView)
                pageManager?.showLoading()
                initData()
            }
        })
        initData()
    }

    private fun initData() {
        if ((mComboId ?: 0L) > 0) {
            alertLoading(this, 1, true, false, true)
            // The two branches differ only in the endpoint. The combo variant also sends the combo
            // id. Both share one success path and one error path.
            ApiClient.getInstance().commonsService.getPlanDetailsV2(mPlanId ?: 0L, mComboId ?: 0L, mChildrenId)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(Consumer {
                        name = it.planName
                        // The activity title becomes the plan name.
                        title = it.planName
                        mPlanDetails=it
                        initView()
                        // Each successful load starts the reviews again from page 1 (initView
                        // resets mPageIndex and clears mPlanReviewList).
                        getPlanReviews()
                        dissmissLoading(this)
                        pageManager?.showContent()
                        // These are saved after the views are built, so initView reads
                        // planDuration from mPlanDetails and not from this field.
                        playGifTime = it.playGifTime
                        planDuration = it.planDuration
                    }, Consumer<Throwable> {
                        // On failure the loading dialog closes and the page manager shows its
                        // error view, whose retry calls initData again.
                        dissmissLoading(this)
                        pageManager?.showError()
                    })
        } else {
            alertLoading(this, 1, true, false, true)
            ApiClient.getInstance().commonsService.getPlanDetails(mPlanId ?: 0L, mChildrenId)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(Consumer {
                        name = it.planName
                        title = it.planName
                        mPlanDetails=it
                        initView()
                        getPlanReviews()
                        dissmissLoading(this)
                        pageManager?.showContent()
                        playGifTime = it.playGifTime
                        planDuration = it.planDuration
                    }, Consumer<Throwable> {
                        dissmissLoading(this)
                        pageManager?.showError()
                    })
        }
    }

    /**
     * Builds the whole screen from mPlanDetails. It scrolls to the top first, so a reload starts
     * at the top, and it returns early when no details are loaded.
     */
    private fun initView() {
        nest_scrollView.isFillViewport = true
        nest_scrollView.scrollTo(0, 0)
        if (mPlanDetails == null) {
            return
        }
        //头像列表
        SDAvatarListLayout.setAvatarListListener(PlanDetailsAvatarListener(mPlanDetails!!, this))
        //下一场次
        currentNextTrainTime = mPlanDetails!!.exerciseCount+1
        //加载大图
        iv_plan_photo.loadImage(this,mPlanDetails!!.planPhoto,R.drawable.bg_default_load_big)
        tv_plan_name_type.setValue("${mPlanDetails!!.itemOrientationName} | ${mPlanDetails!!.planName}")
        tv_plan_simple_introduce.setValue(mPlanDetails!!.detailIntroduction)
        tv_suitable_value.setValue("${mPlanDetails!!.ageScope}岁")
        tv_plan_time_value.setValue("${mPlanDetails!!.planDuration}分钟")
        tv_plan_level_value.setValue(mPlanDetails!!.itemLevelName)
        // The participant count is inserted into the plan_number string resource.
        tv_participationCount.setValue(String.format(resources.getString(R.string.plan_number, mPlanDetails!!.participationCount)))
        //所需辅助工具
        val mEquipBuffer = StringBuilder()
        // Tools are listed only when needTool is "1". A list ["a","b","c"] becomes "a,b,c". A
        // missing or empty list, or needTool other than "1", leaves the buffer empty and shows the
        // fallback text.
        if(TextUtils.equals(mPlanDetails!!.needTool,"1")) {
            mPlanDetails!!.planToolList?.apply {
                for ((i, v) in this.withIndex()) {
                    when (i) {
                        // Only the last index skips the trailing comma.
                        this.size - 1 -> mEquipBuffer.append(v)
                        else -> mEquipBuffer.append(v).append(",")
                    }
                }
            }
        }
        if (mEquipBuffer.isEmpty()){
            mEquipBuffer.append("无")
        }
        tv_plan_ancillary_list.setValue(mEquipBuffer.toString())
        tv_plan_introduce_value.setValue(mPlanDetails!!.detailPresentation)
        ic_video.loadImage(this,mPlanDetails!!.teachingVideoPhoto,R.drawable.bg_default_load_big)
        //已下载的本地视频
        val resources = DaoManager.getInstance()?.daoSession?.resourcesDao?.queryBuilder()
                ?.where(ResourcesDao.Properties.ResId.eq(mPlanDetails!!.videoId))
                ?.unique()
        if (resources!=null){
            // A record whose file was deleted still falls back to streaming the remote URL.
            if (File(resources.resLocalPath).exists()){
                isPlayLocal=true
                vv_plan.setVideoPath(resources.resLocalPath)
            }else{
                isPlayLocal=false
                vv_plan.setVideoURI(Uri.parse(mPlanDetails!!.teachingVideo))  ;
            }
        }else{
            isPlayLocal=false
            vv_plan.setVideoURI(Uri.parse(mPlanDetails!!.teachingVideo))  ;
        }
        // When playback ends, the cover image and play icon are shown again so the video can be
        // replayed from the cover.
        vv_plan.setOnCompletionListener(object :OnCompletionListener{
            override fun onCompletion() {
                ic_video.visibility= View.VISIBLE
                ic_play.visibility= View.VISIBLE
            }
        })
        // Returns false after showing a toast, so the player's error handling is not marked as
        // consumed.
        vv_plan.setOnErrorListener(object :OnErrorListener{
            override fun onError(e: Exception?): Boolean {
                val toast = Toast.makeText(this@PlanDetailsActivity, "播放异常，请稍后重试！", Toast.LENGTH_SHORT)
                toast.show()
                toast.setGravity(Gravity.CENTER, 0, 100)
                return false
            }
        })
        // Tapping the cover is handled by PlanDetailsVideoClickListener, which receives this
        // activity.
        ic_video.setOnClickListener(PlanDetailsVideoClickListener(this))

        //专属权限
        layout_plan_experience.visibility = if (mPlanDetails!!.exerciseCount>=1) View.VISIBLE else View.INVISIBLE
        //计划步骤
        tv_planstep_recyclerView.layoutManager = LinearLayoutManager(this@PlanDetailsActivity, LinearLayoutManager.VERTICAL, false)
        tv_planstep_recyclerView.adapter =TextViewAdapter(mPlanDetails!!.planStepList)
        // Nested scrolling is off so the list scrolls with nest_scrollView instead of on its own.
        tv_planstep_recyclerView.isNestedScrollingEnabled=false
        //计划评价
        initRefreshLayout(this, smartrefreshlayout, object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                mPageIndex++
                getPlanReviews()
            }
        })
        // Each initView restarts paging at page 1 with a new adapter over the cleared list, so a
        // reload never keeps reviews from the previous load.
        mPageIndex = 1
        mPlanReviewList.clear()
        mPlanReviewAdapter = PlanReviewAdapter(mPlanReviewList)
        mPlanReviewAdapter?.openLoadAnimation()
        plan_review_recyclerView.layoutManager = LinearLayoutManager(this@PlanDetailsActivity, LinearLayoutManager.VERTICAL, false)
        plan_review_recyclerView.adapter = mPlanReviewAdapter
        // The decoration is removed before it is added, so repeated initView calls leave exactly
        // one.
        plan_review_recyclerView.removeItemDecoration(mReviewDivider)
        plan_review_recyclerView.addItemDecoration(mReviewDivider)
        plan_review_recyclerView.isNestedScrollingEnabled=false
        // A null avatar list becomes an empty one, so the adapter always has a list.
        val avatarList = mPlanDetails!!.avatarUrlList?:ArrayList()
        //用户标签
        mHeadPortraitAdapter = HeadPortraitAdapter(avatarList)
        review_user_recyclerView.layoutManager = LinearLayoutManager(this@PlanDetailsActivity, LinearLayoutManager.HORIZONTAL, false)
        review_user_recyclerView.adapter = mHeadPortraitAdapter
        review_user_recyclerView.removeItemDecoration(mHeadPortraitDivider)
        review_user_recyclerView.addItemDecoration(mHeadPortraitDivider)
        mHeadPortraitAdapter!!.notifyDataSetChanged()
        /**
         * 判断开放状态
         */
        if (TextUtils.equals(mPlanDetails!!.openStatus,"0")){
            tv_action_plan.visibility= View.GONE
            tv_action_home.visibility= View.GONE
        }else{
            // A logged-in user sees the plan's action (start, with the next session number, or
            // add). Anyone else is offered session 1.
            checkLoginAndAction(this, PlanDetailsActionTextUpdater(mPlanDetails!!, this), {
                tv_action_plan.text = String.format(getString(R.string.plan_start_train), 1)
                tv_action_home.text = String.format(getString(R.string.plan_start_train), 1)
            })
        }
    }

    /**
     * Event 6 advances the session counter and updates both button labels. For example, 4 becomes
     * 5 and the label shows 5.
     */
    @Subscribe
    public fun onEvent(ev: UICallbackEvent) {
        when (ev.id) {
            6 -> {//开始训练 当前场次+1
                currentNextTrainTime++
                tv_action_plan.text=String.format(resources.getString(R.string.plan_start_train),currentNextTrainTime)
                tv_action_home.text=String.format(resources.getString(R.string.plan_start_train),currentNextTrainTime)
            }
            // Event 13 reports the share result from msg. Any msg other than success, error or
            // cancel shows nothing.
            13 -> {
                if (ev.msg == "success") {
                    var toast = Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT)
                    toast.show()
                } else if (ev.msg == "error") {
                    val toast = Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT)
                    toast.show()
                } else if (ev.msg == "cancel") {
                    val toast = Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
    }

    /**
     * After a login, only the user's first child is checked. A gender that differs from the plan's
     * sex closes the screen. A matching age sets mChildrenId and reloads, and a non-matching age
     * closes the screen. A null ageScope does nothing, and no children closes the screen.
     */
    @Subscribe
    public fun onEvent(ev: LoginEvent) {
        if (UserManager.getUser()?.childrenes!!.isNotEmpty()){
            val childrenInfo = UserManager.getUser()?.childrenes?.get(0)
            if (!TextUtils.equals(childrenInfo?.gender,mPlanDetails?.sex)){
                finish()
                return
            }
            if ( mPlanDetails?.ageScope!=null){
                if (mPlanDetails?.ageScope!!.contains("-")) {
                    // An ageScope "9-10" becomes the inclusive range 9..10, so ages 9 and 10 both
                    // match.
                    val range = mPlanDetails?.ageScope?.split("-")?.get(0)?.toInt()!!..mPlanDetails?.ageScope?.split("-")?.get(1)?.toInt()!! //9-10的范围
                    if (childrenInfo?.childrenAge != null && range.contains(childrenInfo.childrenAge)) {
                        mChildrenId  = childrenInfo.childrenId
                        initData()
                    } else {
                        finish()
                    }
                } else {
                    // A single-value ageScope such as "8" must equal the child's age exactly.
                    if (childrenInfo?.childrenAge == (if (mPlanDetails?.ageScope!=null) mPlanDetails?.ageScope!!.toInt() else 0)) {
                        mChildrenId  = childrenInfo?.childrenId
                        initData()
                    } else {
                        finish()
                    }
                }
            }
        }else{
            finish()
        }
    }

    private fun initListener() {
        iv_scrollToTop.setOnClickListener { nest_scrollView.scrollTo(0, 0) }
        layout_plan_experience.setOnClickListener {
            //专属体验
            val intent = Intent(this@PlanDetailsActivity, PlanReviewActivity::class.java)
            // Both ids are nullable Longs and are passed as Serializable extras.
            intent.putExtra("intent_children_id", mChildrenId as Serializable?)
            intent.putExtra("intent_plan_id", mPlanId as Serializable?)
            startActivity(intent)
        }
        // Both action buttons use the same listener type, each with its own instance bound to this
        // activity.
        tv_action_plan.setOnClickListener(PlanDetailsActionClickListener(this))
        tv_action_home.setOnClickListener(PlanDetailsActionClickListener(this))

        tv_more.setOnClickListener{
            val intent = Intent(this@PlanDetailsActivity, BrowserActivity::class.java)
            // The summary page URL is BASE_H5 with "Project-Summary.html" and the plan id as its
            // planId query.
            intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5+"Project-Summary.html?planId=${mPlanId.toString()}")
            intent.putExtra("intent_activity_title", "计划简介")
            startActivity(intent)
        }
        iv_share.setOnClickListener {
            mAction = 9
            PlanDetailsShareClickListener(this).onClick(it)
        }
    }

    /**
     * 加载用户评论
     */
    private fun getPlanReviews() {
        // Requests page mPageIndex of the plan's reviews and appends it to mPlanReviewList. The
        // subscription lasts until the activity's DESTROY event.
        ApiClient.getInstance().commonsService.getPlanReviewList(PlanReviewBody(mPlanId ?: 0L,mPageIndex))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer {
                    mPlanReviewList.addAll(it!!)
                    mPlanReviewAdapter?.notifyDataSetChanged()
                    // Load-more is finished only when one is in progress, because the first page
                    // is requested from initData without a load-more. The footer closes as
                    // successful after a 2000 ms delay, without marking the end of the data.
                    if (smartrefreshlayout.state== RefreshState.Loading){
                        smartrefreshlayout.finishLoadMore(2000,true,false)
                    }
                }, Consumer<Throwable> {
                    // On failure, loading stops as failed. mPageIndex was already raised in
                    // onLoadMore and is lowered again here so the same page is requested next time.
                    if (smartrefreshlayout.state== RefreshState.Loading){
                        mPageIndex--
                        smartrefreshlayout.finishLoadMore(false)
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        if (vv_plan!=null&&vv_plan.isPlaying){
            vv_plan.pause()
        }
    }

    /**
     * Besides pausing the video, each stop posts UICallbackEvent 32 with a null message.
     */
    override fun onStop() {
        super.onStop()
        if ( vv_plan!=null&&vv_plan.isPlaying){
            vv_plan.pause()
        }
        EventBus.getDefault().post(UICallbackEvent(32, null))
    }

    /**
     * Releases the video player and stops receiving EventBus events.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (vv_plan!=null){
            vv_plan.release()
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * 显示分享
     */
    fun showBroadView() {
        // The board is built once, with one entry per platform that JShareInterface reports, and
        // the callback is attached at that time. Later calls only show the existing board.
        if (mShareBoard == null) {
            mShareBoard = ShareBoard(this)
            val platformList = JShareInterface.getPlatformList()
            if (platformList != null) {
                for (platformName in platformList) {
                    val platform = createSnsPlatform(platformName)
                    mShareBoard!!.addPlatform(platform)
                }
            }
            mShareBoard!!.setShareboardclickCallback(mShareBoardlistener)
        }
        mShareBoard!!.show()
    }

    /**
     * Acts only when mAction is 9. The share URL is shareUrl with the plan and child ids appended.
     * For example, base "X", plan 5 and child 7 give "X?planId=5&childrenId=7".
     */
    private val mShareBoardlistener = ShareBoardlistener { snsPlatform, plantform ->
        if (mAction == 9) {
            if (progressDialog != null) {
                progressDialog!!.show()
            }
            val params = ShareParams()
            params.shareType = 3
            params.title = shareTitle
            params.text = shareContent
            params.url = shareUrl + "?planId=" + mPlanId.toString() + "&" + "childrenId=" + mChildrenId.toString()
            JShareInterface.share(plantform, params, MyPlatActionListener())
        }
    }


    /**
     * Builds the board entry for one platform name, with its label key and icon name.
     */
    private fun createSnsPlatform(platformName: String): SnsPlatform {
        var showWord = platformName
        var icon = ""
        // Each known platform maps to a label string key and an icon name. A name not listed keeps
        // the platform name as its label.
        if (platformName == Wechat.Name) {
            showWord = "jiguang_socialize_text_weixin_key"
            icon = "jiguang_socialize_wechat"
        } else if (platformName == WechatMoments.Name) {
            showWord = "jiguang_socialize_text_weixin_circle_key"
            icon = "jiguang_socialize_wxcircle"
        } else if (platformName == WechatFavorite.Name) {
            showWord = "jiguang_socialize_text_weixin_favorite_key"
            icon = "jiguang_socialize_wxfavorite"
        } else if (platformName == SinaWeibo.Name) {
            showWord = "jiguang_socialize_text_sina_key"
            icon = "jiguang_socialize_sina"
        } else if (platformName == SinaWeiboMessage.Name) {
            showWord = "jiguang_socialize_text_sina_msg_key"
            icon = "jiguang_socialize_sina"
        } else if (platformName == QQ.Name) {
            showWord = "jiguang_socialize_text_qq_key"
            icon = "jiguang_socialize_qq"
        } else if (platformName == QZone.Name) {
            showWord = "jiguang_socialize_text_qq_zone_key"
            icon = "jiguang_socialize_qzone"
        }
        // icon and gray icon use the same resource
        return ShareBoard.createSnsPlatform(showWord, platformName, icon, icon, 0)
    }

    override fun attachRetrun(): Boolean {
        return false
    }

}
