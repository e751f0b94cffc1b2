/*
 * Shows one child's result in one of two modes picked by an intent extra: a single test score, or
 * an exercise count for one session. onCreate reads the intent and sets labels and button actions
 * for the mode. It then starts a one-off detail request (testData or exerciseData) that fills the
 * summary texts and feeds a distribution bar chart, and wires a paged history list loaded by
 * initData. Each detail response is stored in mTestResultStatistic or mExerciseResultStatistic
 * before getJchartTestData or getJchartExerciseData reads it, so the chart builders depend on that
 * order. pageIndex is shared by the refresh and load-more listeners and the request callbacks, and
 * an optional recorded video is played in a dialog, released on pause and deleted on destroy.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ExerciseHisBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.data.ExerciseHisRecord
import com.brivoro.data.data.ExerciseResultInfoV2
import com.brivoro.data.data.TestResultInfo
import com.brivoro.data.data.TestResultList
import com.brivoro.data.library.jgraph.graph.JcoolGraph2
import com.brivoro.data.library.jgraph.inter.GraphYaxisText
import com.brivoro.data.library.jgraph.models.Jchart
import com.brivoro.data.ui.adapter.ExerciseResultAdapter
import com.brivoro.data.ui.adapter.TestResultAdapter
import com.brivoro.data.utils.ActivityManager
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.utils.extension.onFinish
import com.brivoro.data.widget.CircleNumberProgress
import com.brivoro.data.widget.MyDialog
import io.reactivex.functions.Consumer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import org.greenrobot.eventbus.EventBus

/**
 * The findViewById calls in onCreate all run after super.onCreate and expect the layout named here
 * to be in place by then.
 */
@LayoutResAnnation(R.layout.activity_test_result)
class TestResultActivity : BrivoroActivity() {
    private var mTitle: String? = null
    /**
     * Set only in test mode, parsed from a string extra; it is the id passed to the test detail
     * request.
     */
    private var mTestResultId: Int? = null
    /**
     * Set only in exercise mode and passed unchanged as the id of the exercise detail request.
     */
    private var mExerciseResultId: String?=null
    /**
     * onCreate overwrites this from the intent with a default of 0. A value of 0 matches neither
     * branch of the when blocks in onCreate and initData, while the adapter choice treats every
     * value other than MODE_TEST as exercise.
     */
    private var mMode = MODE_TEST
    /**
     * Filled with getLongExtra, which returns 0 when the extra is missing, so after onCreate this
     * is never null and the !! uses on it hold.
     */
    private var mChildId: Long? = null
    /**
     * Only assigned in exercise mode; in test mode it stays null and is never read, because only
     * the exercise branch registers the handlers that use it.
     */
    private var mPlanId: Long? = null
    /**
     * Cached detail response; getJchartTestData reads its list, peopleNumList and score, so it
     * must be assigned before that call.
     */
    private var mTestResultStatistic: TestResultInfo? = null
    private var mExerciseResultStatistic:ExerciseResultInfoV2?=null
    /**
     * One bar list shared by both modes; each detail response clears and refills it before handing
     * it to the graph's feedData.
     */
    private var mJcoolGraphData: MutableList<Jchart> = java.util.ArrayList()
    /**
     * Both adapters are lazy and only one is attached to the list, chosen by mMode, so the other
     * is never created.
     */
    private val mTestAdapter: TestResultAdapter by lazy {
        TestResultAdapter(ArrayList())
    }
    private val mExerciseAdapter:ExerciseResultAdapter by lazy{
        ExerciseResultAdapter(ArrayList())
    }
    /**
     * 1-based page of the history list: reset to 1 on refresh, raised by load-more, and stepped
     * back when a later page fails, so a retry asks for the same page again.
     */
    private var pageIndex = 1
    /**
     * Test mode only, default 0; sent with the history request and passed on when the test is
     * repeated.
     */
    private var mTestId: Int? = null
    /**
     * Preference value; in exercise mode "homework" and "plan" decide what the extra button does,
     * and any other value leaves that button with only its layout defaults.
     */
    private var type:String?=null
    /**
     * Local file path from the intent in exercise mode; it is played in the dialog and the file is
     * deleted in onDestroy.
     */
    var videoPath:String? = null
    /**
     * Content view of the latest video dialog, kept so onPause can find and release its VideoView.
     */
    var view:View? =null
    var videoDialog: MyDialog? = null
    /**
     * Intent extras are read first because both mode branches and initData depend on them. Each
     * branch then starts its detail request and sets its buttons, after which the shared chart
     * formatter, history list and refresh layout are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ivReturn = findViewById<ImageView>(R.id.iv_return_back)
        // The back arrow is hidden, so leaving this screen goes through the buttons below.
        ivReturn.visibility = View.GONE
        mTitle = intent.getStringExtra("intent_activity_title")
        mMode = intent.getIntExtra("intent_test_result_mode", 0)
        mChildId = intent.getLongExtra("intent_children_id", 0)
        type = PreferencesManager.getString("sp_homework")
        when (mMode) {
            MODE_EXERCISE -> {
                val layoutTest = findViewById<android.widget.RelativeLayout>(R.id.layout_test)
                layoutTest.visibility = View.GONE
                val tvAbscissa = findViewById<TextView>(R.id.tv_abscissa)
                val str = resources.getString(R.string.exercise_abscissa)
                // The format argument carries HTML, and Html.fromHtml turns the font tag into a
                // coloured span instead of literal text.
                val result = String.format(str, "<font color='#333333'>次数</font>")
                tvAbscissa.text = Html.fromHtml(result)
                val ivFinish = findViewById<ImageView>(R.id.iv_exercise_finish)
                // The finish icon plays the alpha/scale animation once when the screen opens in
                // exercise mode.
                ivFinish.startAnimation(AnimationUtils.loadAnimation(this@TestResultActivity, R.anim.anim_alpha_scale))
                val tvAgain =findViewById<TextView>(R.id.tv_test_again)
                tvAgain.text = "开始其它训练"
                val tvNoCompleted = findViewById<TextView>(R.id.tv_no_completed)
                tvNoCompleted.visibility = View.GONE
                val tvResultSmall = findViewById<TextView>(R.id.tv_see_result)
                tvResultSmall.text = "您可以在【我的】-【历史训练记录】中查看过往所有训练结果。"
                val tv_look = findViewById<TextView>(R.id.tv_look)
                tv_look.text = "您可在【我的】中查看所有历史训练记录"
                val str2 = getString(R.string.title_activity_test_result)
                // The title template is filled with the word for training, while test mode sets a
                // fixed title instead.
                title = String.format(str2, "训练")
                mPlanId = intent.getLongExtra("intent_plan_id", 0)
                mExerciseResultId = intent.getStringExtra("intent_exercise_result_id")
                videoPath = intent.getStringExtra("intent_video_path")
                // Must come after the id assignment above because exerciseData reads
                // mExerciseResultId.
                exerciseData()
                findViewById<TextView>(R.id.tv_return_home).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Posts UICallbackEvent code 5 on the default EventBus before unwinding to
                        // home, so subscribers receive it while they are still alive.
                        EventBus.getDefault().post(UICallbackEvent(5, ""))
                        ActivityManager.getInstance().popHome()
                    }
                })
                findViewById<TextView>(R.id.tv_test_again).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // In exercise mode the second button also goes straight back home, but it
                        // posts no event.
                        ActivityManager.getInstance().popHome()
                    }
                })
                // For homework, the home_video preference decides between a button that plays the
                // uploaded video and one that opens the review screen.
                if(type == "homework") {
                    if(PreferencesManager.getString("home_video") == "video") {
                        val tvOther = findViewById<TextView>(R.id.tv_test_other)
                        tvOther.text = "已上传视频"
                        findViewById<TextView>(R.id.tv_test_other).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_video_play), null, null, null)
                        findViewById<TextView>(R.id.tv_test_other).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                // With a null or empty path the click does nothing.
                                if(!TextUtils.isEmpty(videoPath)){
                                    // Each click inflates a new view and dialog and overwrites the
                                    // fields, so onPause only reaches the latest dialog.
                                    view = View.inflate(this@TestResultActivity, R.layout.layout_dialog_video, null)
                                    videoDialog = MyDialog(this@TestResultActivity, R.style.VideoDialog, view, true)
                                    // Touches outside do not close the dialog; only tv_close or
                                    // onPause dismiss it.
                                    videoDialog?.setCanceledOnTouchOutside(false)
                                    videoDialog?.show()
                                    view?.findViewById<TextView>(R.id.tv_close)?.setOnClickListener(object : View.OnClickListener{
                                        override fun onClick(p0: View?) {
                                            videoDialog?.dismiss()
                                        }
                                    })

                                    // The path is set before start so the player has a source when
                                    // playback begins.
                                    view?.findViewById<VideoView>(R.id.video)?.setVideoPath(videoPath)
                                    view?.findViewById<VideoView>(R.id.video)?.start()
                                }
                            }
                        })
                    }else{
                        val tvOther = findViewById<TextView>(R.id.tv_test_other)
                        tvOther.text = "写写心得"
                        findViewById<TextView>(R.id.tv_test_other).gravity=Gravity.CENTER
                        findViewById<TextView>(R.id.tv_test_other).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                        findViewById<TextView>(R.id.tv_test_other).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View?) {
                                val intent = Intent(this@TestResultActivity,
                                        PlanReviewActivity::class.java)
                                // Neither !! can fail here: mChildId and mPlanId both come from
                                // getLongExtra with default 0.
                                intent.putExtra("intent_children_id", mChildId!!)
                                intent.putExtra("intent_plan_id", mPlanId!!)
                                startActivity(intent)
                                // The review activity is started first and then the stack is
                                // popped to home.
                                ActivityManager.getInstance().popHome()
                            }
                        })
                    }
                }
                // A separate if rather than an else: "plan" gets the same review action, but
                // without the video check that homework goes through.
                if(type == "plan") {
                    val tvOther = findViewById<TextView>(R.id.tv_test_other)
                    tvOther.text = "写写心得"
                    findViewById<TextView>(R.id.tv_test_other).gravity=Gravity.CENTER
                    findViewById<TextView>(R.id.tv_test_other).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                    findViewById<TextView>(R.id.tv_test_other).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            val intent = Intent(this@TestResultActivity,
                                    PlanReviewActivity::class.java)
                            intent.putExtra("intent_children_id", mChildId!!)
                            intent.putExtra("intent_plan_id", mPlanId!!)
                            startActivity(intent)
                            ActivityManager.getInstance().popHome()
                        }
                    })
                }
            }


            // Test mode hides the exercise block and shows a score range on the x-axis label.
            MODE_TEST -> {
                val layoutExercise = findViewById<android.widget.RelativeLayout>(R.id.layout_exercise)
                layoutExercise.visibility = View.GONE
                val tvX = findViewById<TextView>(R.id.tv_abscissa)
                tvX.text = "0-100分"
                val tvOther = findViewById<TextView>(R.id.tv_test_other)
                tvOther.text = "测试其它"
                val tvAgain = findViewById<TextView>(R.id.tv_test_again)
                tvAgain.text = "再次测试"
                val tvResultSmall = findViewById<TextView>(R.id.tv_see_result)
                tvResultSmall.text = "您可以在【我的】-【历史测试记录】中查看过往测试结果。"
                val tv_look = findViewById<TextView>(R.id.tv_look)
                tv_look.text = "您可在【我的】中查看所有历史测试记录"
                title = "测试结果"
                // The extra must be a numeric string; toInt throws on any other value, and a
                // missing extra fails as well.
                mTestResultId = intent.getStringExtra("intent_test_result_id").toInt()
                mTestId = intent.getIntExtra("intent_test_id", 0)
                // Called after mTestResultId is set, because testData sends it.
                testData()
                findViewById<TextView>(R.id.tv_return_home).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        ActivityManager.getInstance().popHome()
                    }
                })
                findViewById<TextView>(R.id.tv_test_other).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Two activities are popped from ActivityManager before
                        // CorporeityTestActivity is opened for the same child.
                        ActivityManager.getInstance().popTopActivity()
                        ActivityManager.getInstance().popTopActivity()
                        val intent = Intent(this@TestResultActivity, CorporeityTestActivity::class.java)
                        intent.putExtra("intent_children_id", mChildId!!)
                        startActivity(intent)
                    }
                })
                findViewById<TextView>(R.id.tv_test_again).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // One activity is popped, then BeingTestedActivity is restarted with the
                        // same title, test id and child.
                        ActivityManager.getInstance().popTopActivity()
                        val intent = Intent(this@TestResultActivity, BeingTestedActivity::class.java)
                        intent.putExtra("intent_activity_title", mTitle)
                        intent.putExtra("intent_test_id", mTestId!!)
                        intent.putExtra("intent_children_id", mChildId!!)
                        startActivity(intent)
                    }
                })
            }
        }
        // Shortens y-axis values. For example, 994 stays "994"; 995 becomes 0.995, which rounds
        // HALF_UP to "1.0K"; 999944 gives "999.9K". 999945 would round to 1000.0K, so from there
        // the value is divided by a million instead and shows "1.0M". Negative values fall through
        // to plain toString. Dividing by a power of ten always terminates, so divide without a
        // rounding mode does not throw.
        findViewById<JcoolGraph2>(R.id.JcoolGraph).setGraphYaxistText(object : GraphYaxisText {
            override fun getYaxisText(index: Int): String {
                var result = index.toString()
                if (index in 0..994) {
                    result = index.toString()
                } else if (index in 995..999944) {
                    result = BigDecimal(index).divide(BigDecimal(1000))
                            .setScale(1, RoundingMode.HALF_UP).toPlainString() + "K"
                } else if (index >= 999945) {
                    result = BigDecimal(index).divide(BigDecimal(1000000))
                            .setScale(1, RoundingMode.HALF_UP).toPlainString() + "M"
                }
                return result
            }
        })
        val rv = findViewById<RecyclerView>(R.id.rv_test_result)
        rv.layoutManager = LinearLayoutManager(this@TestResultActivity, LinearLayoutManager.VERTICAL, false)
        // Any mode other than MODE_TEST gets the exercise adapter.
        rv.adapter = if (mMode == MODE_TEST) {
            mTestAdapter
        } else {
            mExerciseAdapter
        }
        // With nested scrolling off, the list moves together with the surrounding scrolling
        // layout.
        rv.isNestedScrollingEnabled = false
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
        // Refresh resets to page 1 so initData replaces the list; load-more advances the page so
        // initData appends.
        initRefreshLayout(refreshLayout, false, OnRefreshListener {
            pageIndex = 1
            initData()
        }, OnLoadMoreListener {
            pageIndex++
            initData()
        })
        // autoRefresh starts the refresh state on the layout, and the first page is also requested
        // directly by the initData call that follows.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
        initData()
        // Chart colours are set after the data requests start; each response calls invalidate, so
        // the graph redraws with these colours.
        findViewById<JcoolGraph2>(R.id.JcoolGraph).setNormalColor(Color.parseColor("#676567"))

        findViewById<JcoolGraph2>(R.id.JcoolGraph).setShaderAreaColors(Color.parseColor("#FDD9E9"), Color.parseColor("#FDD9E9"))

    }


    /**
     * Releases the player and closes the dialog so playback does not continue after the screen
     * leaves the foreground; the VideoView is looked up again in the last inflated view.
     */
    override fun onPause() {
        super.onPause()
        if (view?.findViewById<VideoView>(R.id.video) != null) {
            view?.findViewById<VideoView>(R.id.video)?.release()
        }
        videoDialog?.dismiss()
    }

    /**
     * Loads the single test result and fills the score circle, the texts and the chart. The
     * response is cached in mTestResultStatistic before the bars are built from it.
     */
    private fun testData() {
        ApiClient.getInstance()
                .userService
                .getTestResultByTestResultIdV2(mTestResultId).compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult<TestResultInfo>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer { v ->
                    val circleNumberProgress = findViewById<CircleNumberProgress>(R.id.number_circle)
                    // A null score animates to 0, and a score string that is not an integer makes
                    // toInt throw.
                    circleNumberProgress.startAnim(v.score?.toInt() ?: 0, 0)
                    val tvScore = findViewById<TextView>(R.id.tv_score)
                    tvScore.text = v.score
                    // defeatProportion is divided by 100 before a percent sign is added, so 7350
                    // is shown as 73.5%.
                    val percent = v.defeatProportion?.toFloat()?.div(100)
                    val tvResultSmall = findViewById<TextView>(R.id.tv_result_small)
                    var str: String = resources.getString(R.string.test_proportion)
                    var result = String.format(str, "<font color='#72B9E7'><big>" + percent + "%" + "</big></font>")
                    tvResultSmall.text = Html.fromHtml(result)
                    // The remaining-count notice appears unless remainNum is exactly 0; a null
                    // value also shows it.
                    if (v.remainNum == null || v.remainNum != 0) {
                        val tvNoCompleted = findViewById<TextView>(R.id.tv_no_completed)
                        tvNoCompleted.visibility = View.VISIBLE
                        val str = resources.getString(R.string.test_remain_num)
                        val result = String.format(str, "<font color='#72B9E7'><big> " + v.remainNum + " </big></font>")
                        tvNoCompleted.text = Html.fromHtml(result)
                    }
                    val tvName = findViewById<TextView>(R.id.tv_name)
                    str = resources.getString(R.string.test_name_result)
                    result = String.format(str, v.childrenName)
                    tvName.text = result
                    // Must be stored before getJchartTestData, which reads this field instead of
                    // taking v as a parameter.
                    mTestResultStatistic = v
                    mJcoolGraphData.clear()
                    mJcoolGraphData.addAll(getJchartTestData())
                    // Y-axis marks are 0 followed by the three threshold lines from the response.
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).setYaxisMsg(listOf(0, v.firstLine, v.secondLine, v.thirdLine))
                    // Width is set before feedData so the new bars are laid out with it.
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).barWidth = 120
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).feedData(mJcoolGraphData)
                    // invalidate forces a redraw with the new bars.
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).invalidate()
                }, Consumer { r -> ResponseHandler.handle(this@TestResultActivity, r) })
    }
    /**
     * Same flow as testData for one exercise session: loads the session detail, fills the image
     * and texts, caches the response in mExerciseResultStatistic, then rebuilds the chart.
     */
    private fun exerciseData(){
        ApiClient.getInstance()
                .userService
                .getExerciseResultDetailV2(mExerciseResultId).compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult<ExerciseResultInfoV2>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer { v ->
                    val ivExercise = findViewById<ImageView>(R.id.iv_exercise)
                    ivExercise.loadImage(this@TestResultActivity, v.planPhoto, true)
                    val percent = v.defeatProportion?.toFloat()?.div(100)
                    val tvExercise = findViewById<TextView>(R.id.tv_exercise)
                    var str: String = resources.getString(R.string.exercise_proportion)
                    // The template takes two arguments in order: the session count, then the
                    // beaten-share percent, which is divided by 100 as in test mode.
                    var result = String.format(str, "<font color='#72B9E7'><big>" + v.exerciseCount + "</big></font>", "<font color='#72B9E7'><big>" + percent + "%" + "</big></font>")
                    tvExercise.text = Html.fromHtml(result)
                    val tvName = findViewById<TextView>(R.id.tv_name)
                    str = resources.getString(R.string.exercise_name_result)
                    result = String.format(str, v.childrenName)
                    tvName.text = result
                    mExerciseResultStatistic = v
                    mJcoolGraphData.clear()
                    mJcoolGraphData.addAll(getJchartExerciseData())
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).setYaxisMsg(listOf(0, v.firstLine, v.secondLine, v.thirdLine))
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).barWidth = 120
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).feedData(mJcoolGraphData)
                    findViewById<JcoolGraph2>(R.id.JcoolGraph).invalidate()
                }, Consumer { r -> ResponseHandler.handle(this@TestResultActivity, r) })
    }
    /**
     * Loads page pageIndex of the history for the current mode. Page 1 replaces the adapter data
     * and later pages append. On failure, pageIndex is stepped back if above 1, and
     * ResponseHandler.handle gets two callbacks that end the refresh layout.
     */
    private fun initData() {
        when (mMode) {
            MODE_TEST -> {
                ApiClient.getInstance()
                        .userService
                        .getHistoryTestResult(mChildId!!, pageIndex, AppBuildConfig.PAGE_SIZE, mTestId!!).compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult<MutableList<TestResultList>>())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(io.reactivex.functions.Consumer { v ->
                            if (pageIndex == 1) {
                                // Clearing only on page 1 makes a refresh replace the list while
                                // load-more extends it.
                                mTestAdapter.data.clear()
                            }
                            mTestAdapter.data.addAll(v)
                            mTestAdapter.notifyDataSetChanged()
                            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                            // Passes the refresh layout, a success flag and the number of returned
                            // items to onFinish.
                            onFinish(refreshLayout, true, v.size)
                        }, io.reactivex.functions.Consumer { r ->
                            if (pageIndex > 1) pageIndex--
                            ResponseHandler.handle(this@TestResultActivity, {
                                // The first callback ends the layout with a failure flag and
                                // returns the throwable; which of the two callbacks runs is
                                // decided inside ResponseHandler.
                                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                                onFinish(refreshLayout, false)
                                r
                            }, {
                                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                                // finishLoadMore(300, true, true) ends loading after 300 ms,
                                // reports it as successful and marks that there is no more data.
                                refreshLayout.finishLoadMore(300, true, true)
                            }) })
            }
            MODE_EXERCISE -> {
                ApiClient.getInstance()
                        .userService
                        .getExerciseHisList(ExerciseHisBody(mChildId!!, mPlanId, pageIndex)).compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult<MutableList<ExerciseHisRecord>>())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(Consumer { v ->
                            if (pageIndex == 1) {
                                mExerciseAdapter.data?.clear()
                            }
                            mExerciseAdapter.data.addAll(v)
                            mExerciseAdapter.notifyDataSetChanged()
                            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                            onFinish(refreshLayout, true, v.size)
                        }, Consumer { r ->
                            if (pageIndex > 1) pageIndex--
                            ResponseHandler.handle(this@TestResultActivity, {
                                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                                onFinish(refreshLayout, false)
                                r
                            }, {
                                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                                refreshLayout.finishLoadMore(300, true, true)
                            }) })
            }
        }
    }




    /**
     * Builds one bar per score bucket: list holds each bucket's lower bound and peopleNumList the
     * matching head count. An empty list is returned when the response is missing, either list is
     * empty, or their sizes differ, so indexes into peopleNumList stay in range.
     */
    private fun getJchartTestData():MutableList<Jchart> {
        val jcharts : MutableList<Jchart> = ArrayList()
        if(mTestResultStatistic == null
                || !((mTestResultStatistic?.list?.isNotEmpty()!!) && (mTestResultStatistic?.peopleNumList?.isNotEmpty()!!))
                || (mTestResultStatistic?.list?.size != mTestResultStatistic?.peopleNumList?.size))
            return jcharts

        mTestResultStatistic?.list?.forEachIndexed { index, scoreInt ->

            val min = scoreInt.toInt()
            // The upper bound is the next bucket's start; the last bucket uses its own start, so
            // its range min until max is empty.
            val max : Int = if(index == mTestResultStatistic?.list?.size!! -1){
                mTestResultStatistic?.list?.last()!!.toInt()
            }else{
                mTestResultStatistic?.list!![index+1].toInt()
            }
            // Height grows linearly with the head count, so a count of 100 reaches roughly 120 dp.
            val oneChartHeight = ((dp2px(120f))/100 * mTestResultStatistic?.peopleNumList!![index]).toFloat()
            val jchart = Jchart(0f, oneChartHeight, scoreInt.toString() + ("分"), false, false)

            // Only even indices from 0 to 10 show an x-axis label, so at most six labels appear
            // and indexes above 10 get none.
            if(index == 0 || index == 2 || index == 4 || index == 6 || index == 8 || index == 10){
                jchart.setShowXMsg(true)
            }

            // A score of exactly "100" cannot fall in the empty last range, so it is matched here
            // against the bucket starting at 100 and marked at intervalPercent 1.0.
            if ( mTestResultStatistic?.score.equals("100") && scoreInt == 100){
                jchart.clone().let {
                    it.intervalPercent = 1.0F
                    it.showMsg = (mTestResultStatistic?.score + "分")
                    jcharts.add(it)
                }
            }else if (mTestResultStatistic?.score?.toInt() in (min until max)){
                jchart.clone().let {
                    it.intervalPercent = 1.0f + (mTestResultStatistic?.score?.toInt()!! - min).toFloat()/(max - min)
                    it.showMsg = (mTestResultStatistic?.score + "分")
                    jcharts.add(it)
                }
            }else{
                jcharts.add(jchart)
            }
        }
        return jcharts
    }
    /**
     * Counterpart of getJchartTestData for exercise counts: countList holds the bucket starts, and
     * the same empty-result guards, height formula, labels and marker rules apply.
     */
    private fun getJchartExerciseData():MutableList<Jchart>{
        val jcharts : MutableList<Jchart> = ArrayList()
        if(mExerciseResultStatistic == null
                || !(mExerciseResultStatistic?.countList?.isNotEmpty()!!)
                || !(mExerciseResultStatistic?.peopleNumList?.isNotEmpty()!!)
                || mExerciseResultStatistic?.countList?.size != mExerciseResultStatistic?.peopleNumList?.size)
            return jcharts
        mExerciseResultStatistic?.countList?.forEachIndexed { index,scoreInt ->
            val min = scoreInt.toInt()
            val max : Int = if(index == mExerciseResultStatistic?.countList?.size!! -1){
                mExerciseResultStatistic?.countList?.last()!!.toInt()
            }else{
                mExerciseResultStatistic?.countList!![index+1].toInt()
            }
            // Same height scale as the test chart: a head count of 100 gives roughly 120 dp, and
            // each count goes through toInt first.
            val jchart = Jchart(0f,(((dp2px(120f)/100 )* mExerciseResultStatistic?.peopleNumList!![index].toInt())).toFloat(),scoreInt.toString() +("次"),false,false)
            if(index == 0 || index == 2 || index == 4 || index == 6 || index == 8 || index == 10){
                jchart.setShowXMsg(true)
            }
            // A count of exactly 100 is caught here because the last bucket's range is empty.
            if(mExerciseResultStatistic?.exerciseCount == 100 && scoreInt == 100){
                jchart.clone().let {
                    it.intervalPercent =1.0f
                    it.showMsg = mExerciseResultStatistic?.exerciseCount.toString()+("次")
                    jcharts.add(it)
                }
            }else if(mExerciseResultStatistic?.exerciseCount in (min until max)){
                jchart.clone().let {
                    // With buckets 0,20,40,… and a count of 47, min is 40 and max 60, so
                    // intervalPercent = 1 + 7/20 = 1.35.
                    it.intervalPercent = 1.0f + ((mExerciseResultStatistic?.exerciseCount ?: 0 ) - min).toFloat()/(max - min)
                    it.showMsg = mExerciseResultStatistic?.exerciseCount.toString()+("次")
                    jcharts.add(it)
                }
            }else{
                jcharts.add(jchart)
            }
        }
        return jcharts
    }

    /**
     * Values expected in the intent_test_result_mode extra; onCreate, initData and the adapter
     * choice branch on them.
     */
    companion object {
        const val MODE_TEST = 1
        const val MODE_EXERCISE = 2
    }

    override fun onStop() {
        super.onStop()
        // Stops the score circle animation whenever the screen stops.
        findViewById<CircleNumberProgress>(R.id.number_circle).stopAnim()
    }

    override fun onDestroy() {
        // The video file is deleted only if the path is non-empty and points to an existing
        // regular file, and the result of delete is not checked.
        if(!TextUtils.isEmpty(videoPath)){
            val file = File(videoPath!!)
            if(file.exists() && file.isFile){
               file.delete()
            }
        }
        super.onDestroy()
    }
}
