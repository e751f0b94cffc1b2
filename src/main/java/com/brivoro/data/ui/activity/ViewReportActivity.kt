/*
 * Displays a child's school test report: a list of result items, the school and test date, a score
 * badge and diagnosis text, with an option to share a link to the report. onCreate reads the child
 * info and semester from the intent and sets up the list and two page managers. It then calls
 * initData, which starts two independent requests whose callbacks both drive the outer page
 * manager. Tapping the share icon first fetches the share title, content and URL into fields, then
 * opens a share board that is built once; its click listener builds the share parameters from
 * those fields. onEvent turns share-outcome messages posted on EventBus into toasts; the class
 * registers for events in onCreate and unregisters in onDestroy.
 */
package com.brivoro.data.ui.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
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

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.NullResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.PhysiqueItem
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.ui.adapter.PhysiqueAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.MyPlatActionListener
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.uitool.ShareBoard
import com.brivoro.data.utils.uitool.ShareBoardlistener
import com.brivoro.data.utils.uitool.SnsPlatform
import com.brivoro.data.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_view_report.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.activity_view_report)
class ViewReportActivity : BrivoroActivity() {


    @SuppressLint("WrongConstant")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering here pairs with the unregister in onDestroy; without it onEvent never
        // receives the share outcome messages.
        EventBus.getDefault().register(this)
        // The adapter wraps mList itself, so initData refills this same list and calls
        // notifyDataSetChanged instead of creating a new adapter.
        mAdapter = PhysiqueAdapter(mList)
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = mAdapter
        recycler.addItemDecoration(
            DividerItemDecoration(
                this,
                20f,
                0f,
                0f,
                0f,
                R.color.item_color
            )
        )
        // Either extra may be missing; mUserInfo is only read through safe calls, so a missing
        // child does not crash here, but the requests are then sent with a null childrenId.
        mUserInfo = intent.getParcelableExtra<UserCenterChildrenInfo>("intent_children")
        yearSemester = intent.getStringExtra(
            "intent_year_semester"
        )
        tv_report_title.text = String.format(
            resources.getString(R.string.report_children), mUserInfo?.realName
        )
        tv_report_content.movementMethod = ScrollingMovementMethod.getInstance()
        // getReportImage returns null for a null or out-of-range score, so the badge view keeps
        // whatever its layout gives it.
        getReportImage(mUserInfo?.score)?.let { iv_report.setImageDrawable(it) }
        // The outer manager covers the whole root view; both retry and a tap on the empty view
        // show loading and rerun both requests in initData.
        mPageManager = MyPageManager.init(root_view,true,object : MyPageListener() {
            override fun onReallyRetry() {
                mPageManager?.showLoading()
                initData()
            }
            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                mPageManager?.showLoading()
                initData()
            }
        })
        // This manager only toggles the diagnosis text area; its retry does nothing, so diagnosis
        // failures that need a retry go through the outer manager.
        mContentPageManager = MyPageManager.init(tv_report_content,object : MyPageListener() {
            override fun onReallyRetry() {

            }
        })
        iv_share.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Share texts are fetched again on every tap; the board opens only after a
                // successful fetch, and on failure ResponseHandler handles the error and no board
                // appears.
                ApiClient.getInstance().commonsService.getShareByShareType("01")
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe({
                        shareTitle = it.shareTitle
                        shareContent = it.shareContent
                        shareUrl = it.shareUrl
                        showBroadView()
                    },{
                        ResponseHandler.handle(this@ViewReportActivity,it)
                    })
            }
        })
        initData()
    }

    /**
     * These fields are filled by the share-config response and stay empty until the first
     * successful fetch; the share listener reads them.
     */
    var shareTitle = ""
    var shareContent = ""
    var shareUrl = ""

    private
    /**
     * Picks a badge from inclusive score bands: for example 85 gives ic_fine, 60 gives ic_pass and
     * 59 gives ic_unpass, while null, 101 or -1 match no branch and return null.
     */
    fun getReportImage(
        score: Int?
    ): Drawable? {
        var result : Drawable? = null
        when {
            (score!=null&&score in 90..100) -> result = resources.getDrawable(R.drawable.ic_excellent)
            (score != null && score in 80..89) -> result = resources.getDrawable(R.drawable.ic_fine)
            (score != null && score in 60..79)->result = resources.getDrawable(R.drawable.ic_pass)
            (score != null && score in 0..59)->result = resources.getDrawable(R.drawable.ic_unpass)
        }
        return result
    }

    private
    /**
     * Both requests run in parallel with no ordering between them; each success shows the outer
     * content and each non-empty failure shows the outer error, so whichever finishes last decides
     * the page state.
     */
    fun initData() {
        ApiClient.getInstance().userService.getSchoolTestResultV2(mUserInfo?.childrenId,yearSemester)
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
                mPageManager?.showContent()
                // Clearing before adding keeps a retry from duplicating rows; a null resutList
                // leaves the list empty.
                mList.clear()
                it.resutList?.let { it1 -> mList.addAll(it1) }
                tv_psphs_result.setValue(
                    String.format(
                        resources.getString(R.string.home_nsphs_result),
                        when (it.existValue) {
                            "1" -> {
                                it.schoolMame
                            }
                            "0" -> {
                                "暂未查到相关数据"
                            }
                            else -> {
                                "暂未查到相关数据"
                            }
                        }))
                tv_nsphs_time.setValue(
                    String.format(
                        resources.getString(R.string.home_nsphs_time),
                        when (it.existValue) {
                            "1" -> {
                                it.testDate
                            }
                            "0" -> {
                                "未知"
                            }
                            else -> {
                                "未知"
                            }
                        }
                    ))
                // The list was replaced in place, so the whole adapter is refreshed.
                mAdapter?.notifyDataSetChanged()
            },{
                when(it){
                    is NullResultException -> {
                        mPageManager?.showEmpty()
                    }
                    is NoResultException -> {
                        mPageManager?.showEmpty()
                    }
                    else -> {
                        mPageManager?.showError()
                    }
                }
            })
        ApiClient.getInstance().userService.getDiagnosisInfoByChildIdV2(mUserInfo?.childrenId,yearSemester)
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
                mPageManager?.showContent()
                // If all three diagnosis strings are null or empty, only the text area shows its
                // empty state; the rest of the page stays as content.
                if (TextUtils.isEmpty(it.totalScoreDiagnosis)
                    && TextUtils.isEmpty(it.singleDiagnosis)
                    && TextUtils.isEmpty(it.allDiagnosis)){
                    mContentPageManager?.showEmpty()
                } else {
                    mContentPageManager?.showContent()
                    val builder = StringBuilder()
                    if (!TextUtils.isEmpty(it.totalScoreDiagnosis)){
                        builder.append("\u3000")
                        builder.append("\u3000")
                        builder.append(it.totalScoreDiagnosis)
                        builder.append("\n")
                    }
                    if (!TextUtils.isEmpty(it.singleDiagnosis)){
                        builder.append("\u3000")
                        builder.append("\u3000")
                        builder.append(it.singleDiagnosis)
                        builder.append("\n")
                    }
                    if (!TextUtils.isEmpty(it.allDiagnosis)){
                        builder.append("\u3000")
                        builder.append("\u3000")
                        builder.append(it.allDiagnosis)
                        builder.append("\n")
                    }
                    tv_report_content.setValue(builder.toString())
                }
            },{
                // A missing diagnosis does not fail the page: the outer content is still shown and
                // only the text area goes empty. Any other error switches the whole page to its
                // error view.
                when(it){
                    is NullResultException -> {
                        mPageManager?.showContent()
                        mContentPageManager?.showEmpty()
                    }
                    is NoResultException -> {
                        mPageManager?.showContent()
                        mContentPageManager?.showEmpty()
                    }
                    else -> {
                        mPageManager?.showError()
                    }
                }
            })
    }

    private var mPageManager : MyPageManager? = null
    private var mContentPageManager : MyPageManager? = null
    private var mUserInfo : UserCenterChildrenInfo? = null
    private var yearSemester : String? = null
    private var mAdapter: PhysiqueAdapter? = null
    private val mList: MutableList<PhysiqueItem> = ArrayList()


    @Subscribe
    fun onEvent(event : UICallbackEvent) {
        // Only events with this id are handled, and messages other than the three listed are
        // ignored. A duration of 0 is Toast.LENGTH_SHORT.
        if (event.id == 13) {
            val msg  = event.msg
            if (msg == "success") {
                    Toast.makeText(this, "分享成功", 0).show()
            } else if (msg == "error") {
                    Toast.makeText(this, "分享失败", 0).show()
            } else if (msg == "cancel") {
                    Toast.makeText(this, "分享取消", 0).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here ends event delivery to this activity, balancing the register call in
        // onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The board is created on the first showBroadView call and reused afterwards, so its platform
     * list is read only once.
     */
    internal var mShareBoard: ShareBoard? = null
    /**
     * The share listener only shares while this equals 9; nothing in this class reassigns it.
     */
    private var mAction = 9
    private var progressDialog: ProgressDialog? = null
    internal fun showBroadView() {
        if (mShareBoard == null) {
            mShareBoard = ShareBoard(this)
            var list = JShareInterface.getPlatformList()
            // If JShare returns no platform list, the board is still created and shown, but it has
            // no platforms.
            if (list != null) {
                for (pl in list) {
                    val name = pl
                    val snsitem = createSnsPlatform(name)
                    mShareBoard?.addPlatform(snsitem)
                }
            }
            mShareBoard?.setShareboardclickCallback(mShareBoardlistener)
        }
        mShareBoard?.show()
    }


    /**
     * Maps each known JShare platform name to a label key and an icon key for ShareBoard; the
     * platform name itself is kept as the key name, so the click callback gets it back.
     */
    private fun createSnsPlatform(platformName: String): SnsPlatform {
        var text: String? = ""
        var keyName: String? = ""
        var keyIcon: String? = ""
        if (platformName == Wechat.Name) {
            //分享到微信好友
            keyName = platformName
            text = "jiguang_socialize_text_weixin_key"
            keyIcon = "jiguang_socialize_wechat"
        } else if (platformName == WechatMoments.Name) {
            //分享到微信朋友圈
            keyName = platformName
            text = "jiguang_socialize_text_weixin_circle_key"
            keyIcon = "jiguang_socialize_wxcircle"
        } else if (platformName  == WechatFavorite.Name) {
            //分享到微信收藏
            keyName = platformName
            text = "jiguang_socialize_text_weixin_favorite_key"
            keyIcon = "jiguang_socialize_wxfavorite"
        } else if (platformName == SinaWeibo.Name) {
            //分享到新浪微博
            keyName = platformName
            text = "jiguang_socialize_text_sina_key"
            keyIcon = "jiguang_socialize_sina"
        } else if (platformName == SinaWeiboMessage.Name) {
            //分享到新浪微博私信
            keyName = platformName
            text = "jiguang_socialize_text_sina_msg_key"
            keyIcon = "jiguang_socialize_sina"
        } else if (platformName == QQ.Name) {
            //分享到QQ好友
            keyName = platformName
            text = "jiguang_socialize_text_qq_key"
            keyIcon = "jiguang_socialize_qq"
        } else if (platformName == QZone.Name) {
            //分享到QQ空间
            keyName = platformName
            text = "jiguang_socialize_text_qq_zone_key"
            keyIcon = "jiguang_socialize_qzone"
        } else {
            // unknown platform: its name doubles as the label, no icon
            keyName = platformName
            // The icon key keeps its initial value for unknown platforms.
            text = platformName
        }
        return ShareBoard.createSnsPlatform(text, keyName, keyIcon, keyIcon, 0)
    }


    /**
     * 设置分享回调
     */
    private val mShareBoardlistener = object : ShareBoardlistener {
        // The platform argument is the key name chosen in createSnsPlatform, and it is passed
        // straight to JShareInterface.share.
        override fun onclick(snsPlatform: SnsPlatform, platform: String) {
            if (mAction == 9) {
                if (progressDialog != null) {
                    progressDialog!!.show()
                }
                val shareParams = ShareParams()
                shareParams.setShareType(3)
                shareParams.setTitle(shareTitle)
                shareParams.setText(shareContent)
                // The child id is appended as a query string. For example, shareUrl "u" and
                // childrenId 5 give "u?height=100&childrenId=5". A null childrenId is written as
                // the text "null".
                shareParams.setUrl("$shareUrl?height=100&childrenId=${mUserInfo?.childrenId}")
                // MyPlatActionListener receives the result of this share call.
                JShareInterface.share(platform, shareParams, MyPlatActionListener())
            }
        }
    }


}
