/*
 * Shows a test's teaching video, step list and theory text, built from the title, test id, child
 * id and fallback video URL in the launching intent plus one server request for the theory detail.
 * The success callback chooses the video source: a locally stored resource file when the DAO has a
 * record whose file still exists, otherwise the intent's URL. It then sets isVideoPath, which
 * decides whether tapping the cover starts at once or first goes through the network-state alert.
 * start() tracks the first play separately from replays, and the lifecycle callbacks pause
 * playback when the screen is hidden and release it on destroy.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.adapter.TextViewAdapter
import com.brivoro.data.utils.ActivityManager
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.extension.loadImage
import kotlinx.android.synthetic.main.activity_test_principle.*
import java.io.File

@LayoutResAnnation(R.layout.activity_test_principle)
class TestPrincipleActivity : BrivoroActivity() {
    override fun attachRetrun(): Boolean = false
    private var mTitle: String? = null
    private var mTestId: Int? = null
    private var mChildId: Long? = null
    var mVideoUrl: String? = null
    /**
     * True means the video comes from a local file. It is always reassigned in the response
     * callback before the cover's click listener exists.
     */
    var isVideoPath : Boolean = true
    /**
     * The adapter holds this same list, so steps appended in the response callback show after
     * notifyDataSetChanged.
     */
    val stepDetail = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getInstance().pushActivity(this)
        mTitle = intent.getStringExtra("intent_activity_title")
        // Missing extras default to 0, so the non-null assertions in initListener hold once
        // onCreate has run.
        mTestId = intent.getIntExtra("intent_test_id", 0)
        mChildId = intent.getLongExtra("intent_children_id", 0)
        mVideoUrl = intent.getStringExtra("intent_video_url")
        recycler_test.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_test.adapter = TextViewAdapter(stepDetail)
        recycler_test.isNestedScrollingEnabled = false
        initListener()
        initData()
    }

    private fun initListener() {
        tv_start_test.setOnClickListener {
            // Pausing here keeps the teaching video from playing on behind the next screen.
            vv_test.pause()
            var intent = Intent(this@TestPrincipleActivity, BeingTestedActivity::class.java)
            intent.putExtra("intent_activity_title", mTitle)
            intent.putExtra("intent_test_id", mTestId!!)
            intent.putExtra("intent_children_id", mChildId!!)
            startActivity(intent)
        }
    }

    private fun initData() {
        // The request is bound to this activity's lifecycle, passed through the response
        // transformer and scheduled before the success lambda touches views; errors go to
        // ResponseHandler.
        ApiClient.getInstance().userService.getCorporeityTheoryDetail(mTestId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance()!!.applySchedulers())
                .subscribe({
                    loadImage(ic_video, this, it.teachingVideoPhoto, R.drawable.bg_default_load_big, false)
                    // Any null in the safe-call chain, or no row for the id, leaves resource null.
                    // A missing teachingVideo id is looked up as 0.
                    var resource = DaoManager.getInstance()?.getDaoSession()?.resourcesDao?.queryBuilder()
                            ?.where(ResourcesDao.Properties.ResId.eq(it.teachingVideo ?: 0))?.unique()
                    if (resource != null) {
                        var resourceFile = File(resource.resLocalPath)
                        // A stored record can point to a file that has since been removed, so the
                        // path is checked before use and the remote URL is the fallback.
                        if (resourceFile.exists()) {
                            this.isVideoPath = true
                            vv_test.setVideoPath(resource.resLocalPath)
                        } else {
                            this.isVideoPath = false
                            vv_test.setVideoURI(Uri.parse(mVideoUrl))
                        }
                    } else {
                        this.isVideoPath = false
                        vv_test.setVideoURI(Uri.parse(mVideoUrl))
                    }
                    // Showing the cover and play icon again after the video ends lets the user tap
                    // to replay, which goes through start() and so through restart.
                    vv_test.setOnCompletionListener {
                        ic_video.visibility = View.VISIBLE
                        ic_play.visibility = View.VISIBLE
                    }
                    vv_test.setOnErrorListener { e ->
                        Toast.makeText(this, "播放异常，请稍后重试！", Toast.LENGTH_SHORT).apply {
                            show()
                            setGravity(Gravity.CENTER, 0, 100)
                        }
                        // Returning false leaves the error unconsumed, so the video view still
                        // runs its own error handling after the toast.
                        false
                    }
                    ic_video.setOnClickListener {
                        // A local file plays at once; a remote video goes through the network state check first
                        if (this.isVideoPath) {
                            start()
                        } else if (!NetworkState.showNetWorkStatusPlayAlert(this@TestPrincipleActivity, false, OnItemClickListener { _, position ->
                                    if (position == 0) {
                                        start()
                                    }
                                })) {
                            start()
                        }
                    }

                    // Steps are appended in server order, one text per step.
                    it.stepVOS?.forEach { stepDetail.add(it.stepDetail!!) }
                    recycler_test.adapter?.notifyDataSetChanged()
                    tv_test_principle.text = it.theoryIntroduction
                    // The theory HTML is wrapped by getHtmlData, and the charset is given in the
                    // MIME type so non-ASCII text decodes correctly.
                    test_principle_h5.loadData(getHtmlData(it.theoryDetail!!), "text/html; charset=UTF-8", null)
                    test_principle_h5.settings.textSize = WebSettings.TextSize.SMALLER
                }, {
                    ResponseHandler.handle(this@TestPrincipleActivity, it)
                })
    }

    private var first = true

    /**
     * The first call uses start and later calls use restart, so a replay after completion begins
     * again. Either way the cover and play icon are hidden.
     */
    internal fun start() {
        if (first) {
            first = false
            vv_test.start()
        } else {
            vv_test.restart()
        }
        ic_video.visibility = View.GONE
        ic_play.visibility = View.GONE
    }

    internal fun getHtmlData(bodyHTML: String): String {
        // The style caps every image at the view's width and keeps its aspect ratio. An
        // 800-pixel-wide image in a 360-pixel view shows 360 pixels wide with its height scaled to
        // match.
        return "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>$bodyHTML</body></html>"
    }

    override fun onPause() {
        super.onPause()
        if (vv_test != null && vv_test.isPlaying) {
            vv_test.pause()
        }
    }

    override fun onStop() {
        super.onStop()
        if (vv_test != null && vv_test.isPlaying) {
            vv_test.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the player and popping the activity mirror the setup done in onCreate.
        if (vv_test != null) {
            vv_test.release()
        }
        ActivityManager.getInstance().popActivity(this)
    }
}
