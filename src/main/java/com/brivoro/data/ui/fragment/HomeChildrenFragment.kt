/*
 * Shows one child's exercise times and physical test results on a home screen. When the fragment
 * becomes visible, initData either fills every panel with zero placeholders or shows the loading
 * panel and calls request. request chains the paged exercise-statistic call into the
 * test-statistic call, then refreshes the horizontal exercise list, the summary texts, the popup
 * bar data and the radar view. A left pull on the list increments mPageIndex and prepends an older
 * page through getChildrenStatisInfo. EventBus events reload data for the matching child or start
 * the newbie guide pages, whose sizes and texts the listener fields set up.
 */
package com.brivoro.data.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.BaseRespone
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.ChildrenTestStatistic
import com.brivoro.data.data.ExerciseStatistic
import com.brivoro.data.data.FivePointVO
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.library.jgraph.graph.JcoolGraph2
import com.brivoro.data.library.jgraph.models.Jchart
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.adapter.ChildrenExerciseStatisticAdapter
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.widget.radarview.IRadarSources
import com.brivoro.data.widget.radarview.RadarView
import com.trello.rxlifecycle2.android.FragmentEvent
import com.yanyusong.y_divideritemdecoration.Dp2Px

import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout
import xiao.free.horizontalrefreshlayout.RefreshCallBack
import xiao.free.horizontalrefreshlayout.refreshhead.LoadingRefreshHeader

@LayoutResAnnation(R.layout.layout_home_children)
class HomeChildrenFragment : BaseFragment<HomeActivity>() {

    /**
     * Set only in setArguments. When it is null, initData shows placeholders instead of calling
     * request.
     */
    internal var mUserInfo: UserCenterChildrenInfo? = null
    /**
     * Latest test statistic from request. notifyTestStatisticChanged, getJchartDtaV2, setNsphsView
     * and scoreCurveGuideListener all read it, so it must be assigned before they run.
     */
    internal var mTestExerciseStatistic: ChildrenTestStatistic? = null

    /**
     * Only the latest popup is held. Each touch-down on the score image creates a new one, and up
     * or cancel dismisses it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The same two animation objects are passed to every guide page. onCreate builds them so they
     * exist before onEvent can show a guide.
     */
    private var enterAnimation: AlphaAnimation? = null
    private var exitAnimation: AlphaAnimation? = null
    /**
     * Created in onViewCreated. Both network callbacks call notifyDataSetChanged on it, so it must
     * be initialised before they complete.
     */
    private lateinit var mExerciseAdapter: ChildrenExerciseStatisticAdapter
    /**
     * The adapter keeps this same list object, so the list is only changed in place with clear and
     * addAll and never reassigned. Each page is reversed before it is added, so the newest entry
     * sits last, and notifyDataSetChanged reads that last entry.
     */
    private var mExerciseStatisticList = mutableListOf<ExerciseStatistic>()
    /**
     * Bars for the popup chart, rebuilt after each successful request. While it is empty,
     * showPopupWindow draws demo bars instead.
     */
    private var mJcoolGraphData = mutableListOf<Jchart>()
    private var once = false
    /**
     * Page 1 is the newest page and clears the list before adding. Each left pull adds one. A
     * failed getChildrenStatisInfo takes one back off while the index is above 1.
     */
    private var mPageIndex = 1
    private var isLoadDataFinish = false
    /**
     * Built on first use and then reused. It fills the radar view whenever there is no key list to
     * show.
     */
    private val demoRadarView: List<FivePointVO> by lazy { DemoRadarData() }


    /**
     * Reading the child here means mUserInfo is ready before onFragmentVisibleChange triggers
     * initData.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            mUserInfo = args.getParcelable("intent_children")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, so this must not move to a callback that can run more than once per instance.
        EventBus.getDefault().register(this)

        /**初始化新手引导动画*/
        enterAnimation = AlphaAnimation(0f, 1f)
        // Fades over 600 ms. fillAfter keeps the final alpha after the animation ends.
        enterAnimation?.setDuration(600)
        enterAnimation?.setFillAfter(true)

        exitAnimation = AlphaAnimation(1f, 0f)
        exitAnimation?.setDuration(600)
        exitAnimation?.setFillAfter(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The report title is built from the current calendar year on each view creation.
        view.findViewById<TextView>(R.id.tv_report).text = "${Calendar.getInstance().get(Calendar.YEAR)}国家体质健康标准测试成绩"
        mExerciseAdapter = ChildrenExerciseStatisticAdapter(mExerciseStatisticList)
        // The layout is horizontal, with items laid out from the start, so scrolling to the last
        // position shows the newest day.
        view.findViewById<RecyclerView>(R.id.exercise_recyclerView).layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.exercise_recyclerView).adapter = mExerciseAdapter
        view.findViewById<RecyclerView>(R.id.exercise_recyclerView).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.exercise_recyclerView).isNestedScrollingEnabled = true
        (view.findViewById<RecyclerView>(R.id.exercise_recyclerView).layoutManager as LinearLayoutManager)
                .scrollHorizontallyBy(-10,
                        view.findViewById<RecyclerView>(R.id.exercise_recyclerView).Recycler(),
                        RecyclerView.State())
        // Screen width minus 12dp of padding on each side decides the item width. When that width
        // is not an exact multiple of 26dp, items grow to 27dp. For example, if dp2px scales by 3,
        // then 1080 - 72 = 1008, and 1008 % 78 = 72 > 0, so items become 81 px wide.
        val dataDivideWith = resources.displayMetrics.widthPixels
        val MarginValue = context!!.dp2px(26.0F)
        if ((dataDivideWith - (context!!.dp2px(12.0F) * 2)) % MarginValue > 0) {
            val MarginNew = MarginValue + context!!.dp2px(1.0F)
            mExerciseAdapter.setItemWith(MarginNew.toInt())
        }
        mPageIndex = 1
        // Only the left edge has a refresh header. onRightRefreshing below does nothing.
        view.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)
                .setRefreshHeader(LoadingRefreshHeader(activity as Context),
                        view.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout).left)
        view.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout).setRefreshCallback(object : RefreshCallBack {

            override fun onRightRefreshing() {
            }

            override fun onLeftRefreshing() {
                // The page index is raised before the fetch so that the request asks for the next
                // page. getChildrenStatisInfo lowers it again if the call fails.
                mPageIndex++
                getChildrenStatisInfo(mUserInfo?.childrenId)
            }
        })
        view.findViewById<RadarView>(R.id.radarView).setItemClickListener(object : RadarView.OnSourceItemClickListener {
            override fun onSourceItemClick(item: IRadarSources) {
                // Only FivePointVO items open the browser, with their pointCode as the code query
                // parameter. Other radar items are ignored.
                if (item is FivePointVO) {
                    val intent = Intent(mActivity, BrowserActivity::class.java)
                    intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "Baike.html?code=" + item.pointCode)
                    intent.putExtra("intent_activity_title", "青禾小百科")
                    startActivity(intent)
                }
            }
        })
        // The BMI and cardiopulmonary panels open the same browser page as the radar items, but
        // with fixed codes.
        view.findViewById<RelativeLayout>(R.id.rl_bmi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mActivity, BrowserActivity::class.java)
                intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "Baike.html?code=BMI")
                intent.putExtra("intent_activity_title", "青禾小百科")
                startActivity(intent)
            }
        })
        view.findViewById<RelativeLayout>(R.id.rl_xfng).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mActivity, BrowserActivity::class.java)
                intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "Baike.html?code=CARDIOPULMONARYFUNCTION")
                intent.putExtra("intent_activity_title", "青禾小百科")
                startActivity(intent)
            }
        })
        view.findViewById<LinearLayout>(R.id.ll_share).setOnClickListener { }
        // A tap on the error panel retries the whole load, starting again from page 1.
        view.findViewById<RelativeLayout>(R.id.rl_error_rootview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initData()
            }
        })

        val score = view.findViewById<ImageView>(R.id.iv_my_score)
        // Works as press-and-hold: the popup shows on ACTION_DOWN and is dismissed on up or
        // cancel. Returning true for every event keeps the gesture on this view, so ACTION_UP
        // still arrives here.
        score.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        showPopupWindow()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (popupWindow !== null) {
                            popupWindow?.dismiss()
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Inflates a fresh popup layout and shows it 25dp below the score image, then configures and
     * redraws the graph inside it. The Y-axis label is the value times 0.25, truncated, so 100
     * shows 25 and 30 shows 7. With no bar data, the axis marks are all zero and the eleven demo
     * bars are drawn. Otherwise the marks are 0 followed by the statistic's three line values, and
     * the bars are 120 wide.
     */
    private fun showPopupWindow() {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.popupwindow_main, null)
        val jcoolgraph = view.findViewById<JcoolGraph2>(R.id.jcoolGraph)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设置窗口显示位置
        popupWindow?.showAsDropDown(this.view!!.findViewById<ImageView>(R.id.iv_my_score), 0, Dp2Px.convert(activity, 25f))
        jcoolgraph.setNormalColor(Color.parseColor("#676567"))
        jcoolgraph.setShaderAreaColors(Color.parseColor("#FDD9E9"), Color.parseColor("#FDD9E9"))
        jcoolgraph.setGraphYaxistText {
            return@setGraphYaxistText (it * 0.25F).toInt().toString()
        }
        if (mJcoolGraphData.isEmpty()) {
            jcoolgraph.setYaxisMsg(listOf(0, 0, 0, 0))
            jcoolgraph.feedData(getJcahrtDataDemo())
        } else {
            jcoolgraph.setYaxisMsg(listOf(0, mTestExerciseStatistic?.firstLine, mTestExerciseStatistic?.secondLine, mTestExerciseStatistic?.thirdLine))
            jcoolgraph.setBarWidth(120)
            jcoolgraph.feedData(mJcoolGraphData)
        }
        jcoolgraph.invalidate()
    }

    /**
     * Every time the fragment becomes visible, data reloads from page 1.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            initData()
        }
    }

    /**
     * Fills the exercise summary from the newest statistic and hides the chart area when the list
     * is empty. Each millisecond value becomes minutes with one decimal. A value of exactly zero
     * is formatted as the integer 0 rather than the 0.0 that BigDecimal would give.
     */
    fun notifyDataSetChanged() {
        if (mExerciseStatisticList.size > 0) {
            view?.findViewById<LinearLayout>(R.id.ll_chart)?.visibility = View.VISIBLE
            val stats = mExerciseStatisticList.last()
            val exerciseTimeFormat = resources.getString(R.string.home_exercise_time_format)
            val divisor = BigDecimal(60000)
            // Converts milliseconds to minutes in one rounding step to one decimal. For example,
            // 86940 ms gives 1.449, which becomes 1.4; 95000 ms gives 1.583, which becomes 1.6.
            val todayTime = BigDecimal(stats.dayTime).divide(divisor, 1, RoundingMode.HALF_UP).toPlainString()
            val weekTime = BigDecimal(stats.weekTime).divide(divisor, 1, RoundingMode.HALF_UP).toPlainString()
            val totalTime = BigDecimal(stats.totalTime).divide(divisor, 1, RoundingMode.HALF_UP).toPlainString()

            if (stats.dayTime == 0L) {
                view?.findViewById<TextView>(R.id.tv_exercise_today)?.text = String.format(exerciseTimeFormat, 0)
            } else {
                view?.findViewById<TextView>(R.id.tv_exercise_today)?.text = String.format(exerciseTimeFormat, todayTime)
            }
            if (stats.weekTime == 0L) {
                view?.findViewById<TextView>(R.id.tv_exercise_week)?.text = String.format(exerciseTimeFormat, 0)
            } else {
                view?.findViewById<TextView>(R.id.tv_exercise_week)?.text = String.format(exerciseTimeFormat, weekTime)
            }
            if (stats.totalTime == 0L) {
                view?.findViewById<TextView>(R.id.tv_exercise_total)?.text = String.format(exerciseTimeFormat, 0)
            } else {
                view?.findViewById<TextView>(R.id.tv_exercise_total)?.text = String.format(exerciseTimeFormat, totalTime)
            }
            // 累计天数
            val totalDay = resources.getString(R.string.home_exercise_total_day)
            val total = String.format(totalDay, stats.totalDay, stats.continueDay)

            val textColorSpan = ForegroundColorSpan(Color.parseColor("#ff333333"))
            val textColorSpan2 = ForegroundColorSpan(Color.parseColor("#ff333333"))
            view?.findViewById<TextView>(R.id.tv_exercise_total_day)?.setValueBySpan(total,
                    SpanEntity(StyleSpan(Typeface.BOLD), 5, 5 + stats.totalDay.toString().length),
                    SpanEntity(textColorSpan, 5, 5 + stats.totalDay.toString().length),
                    SpanEntity(StyleSpan(Typeface.BOLD), total.length - (stats.continueDay.toString().length + 3), total.length - 3),
                    SpanEntity(textColorSpan2, total.length - (stats.continueDay.toString().length + 3), total.length - 3))
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_chart)?.visibility = View.GONE
        }
    }

    /**
     * Does nothing while mTestExerciseStatistic is null. Otherwise it formats the score and rank
     * line, the unfinished count, BMI, the cardiopulmonary values and the radar data.
     */
    private fun notifyTestStatisticChanged() {
        mTestExerciseStatistic?.let {
            val models = it
            // 测试成绩
            view?.findViewById<LinearLayout>(R.id.ll_share)?.visibility = View.GONE
            val testStat = resources.getString(R.string.home_test_format)
            // A null winPercent is shown as 0%. The span offsets assume the score starts at index
            // 6 and the percent text ends six characters before the end. For example, "85%" is
            // colored from length-9 to length-6.
            val formatTestStat = String.format(testStat, models.score, (models.winPercent
                    ?: 0).toString() + '%')
            view?.findViewById<TextView>(R.id.tv_test_stat)?.setValueBySpan(formatTestStat,
                    SpanEntity(RelativeSizeSpan(2.0f), 6, 6 + models.score.toString().length),
                    SpanEntity(ForegroundColorSpan(resources.getColor(R.color.purple)), 6, 6 + models.score.toString().length),
                    SpanEntity(ForegroundColorSpan(Color.parseColor("#ff333333")), formatTestStat.length - 6 - ((models.winPercent
                            ?: 0).toString() + '%').length, formatTestStat.length - 6))

            // The unfinished-test hint appears only for a positive remaining count. Zero or a
            // negative count hides it.
            if (models.remainNum > 0) {
                view?.findViewById<TextView>(R.id.tv_test_unfinish)?.text = String.format(resources.getString(R.string.home_test_unfinish), models.remainNum)
                view?.findViewById<TextView>(R.id.tv_test_unfinish)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.tv_test_unfinish)?.visibility = View.GONE
            }
            // BMI指数
            val bmi = BigDecimal(models.bmi).divide(BigDecimal(100), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP)
            val weightIndex = BigDecimal(models.bmiValue).divide(BigDecimal(1000)).setScale(1, RoundingMode.HALF_UP)
            val bmiTest = String.format(resources.getString(R.string.home_bmi_format), bmi.toPlainString(), weightIndex.toPlainString())
            view?.findViewById<TextView>(R.id.tv_body_shape_value)?.setValueBySpan(bmiTest,
                    SpanEntity(ForegroundColorSpan(resources.getColor(R.color.pink)), bmiTest.length - weightIndex.toPlainString().length, bmiTest.length),
                    SpanEntity(RelativeSizeSpan(2.0f), bmiTest.length - weightIndex.toPlainString().length, bmiTest.length - 2))
            // 心肺机能指数
            val cardioPulmonaryFunction = BigDecimal(models.cardiopulmonaryFunction).divide(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)
            val cardioPulmonaryFunctionValue = BigDecimal(models.cardiopulmonaryFunctionValue).divide(BigDecimal(1000))
                    .setScale(1, RoundingMode.HALF_UP)
            val cpTest = String.format(resources.getString(R.string.home_cardio_pulmonary_format, cardioPulmonaryFunction.toPlainString(), cardioPulmonaryFunctionValue.toPlainString()))
            view?.findViewById<TextView>(R.id.tv_cardio_pulmonary_value)?.setValueBySpan(cpTest,
                    SpanEntity(ForegroundColorSpan(resources.getColor(R.color.blue_light)), cpTest.length - cardioPulmonaryFunctionValue.toPlainString().length, cpTest.length),
                    SpanEntity(RelativeSizeSpan(2.0f), cpTest.length - cardioPulmonaryFunctionValue.toPlainString().length, cpTest.length - 2))
            // A null or empty key list falls back to the demo radar points, so the radar view is
            // never left without data.
            if (it.keyList.isNullOrEmpty()) {
                view?.findViewById<RadarView>(R.id.radarView)?.dataList = demoRadarView
            } else {
                view?.findViewById<RadarView>(R.id.radarView)?.dataList = models.keyList
            }
        }
    }

    /**
     * Resets every panel to zeros when there is no child or no login. The fixed span offsets match
     * the general formulas for one-character numbers. For example, totalDay 0 spans 5..6, and "0%"
     * ends six characters before the end. It also fires getChildrenStatisInfo with a null id,
     * which requests child 0.
     */
    fun notifyDataIsEmpty() {
        getChildrenStatisInfo(null)
        view?.findViewById<LinearLayout>(R.id.ll_chart)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_share)?.visibility = View.GONE
        // 运动数据
        val exerciseTimeFormat = resources.getString(R.string.home_exercise_time_format)
        val todayTime = 0
        val weekTime = 0
        val totalTime = 0
        view?.findViewById<TextView>(R.id.tv_exercise_total)?.text = String.format(exerciseTimeFormat, totalTime)
        view?.findViewById<TextView>(R.id.tv_exercise_today)?.text = String.format(exerciseTimeFormat, todayTime)
        view?.findViewById<TextView>(R.id.tv_exercise_week)?.text = String.format(exerciseTimeFormat, weekTime)
        // 累计天数
        val totalDay = resources.getString(R.string.home_exercise_total_day)
        val total = String.format(totalDay, 0, 0)

        view?.findViewById<TextView>(R.id.tv_exercise_total_day)?.setValueBySpan(total,
                SpanEntity(StyleSpan(Typeface.BOLD), 5, 6),
                SpanEntity(ForegroundColorSpan(Color.parseColor("#ff333333")), 5, 6),
                SpanEntity(StyleSpan(Typeface.BOLD), total.length - 4, total.length - 3),
                SpanEntity(ForegroundColorSpan(Color.parseColor("#ff333333")), total.length - 4, total.length - 3))

        // 测试成绩
        val testStat = resources.getString(R.string.home_test_format)
        val testStatValue = 0
        val winPercent = 0
        val formatTestStat = String.format(testStat, testStatValue, winPercent.toString() + "%")
        view?.findViewById<TextView>(R.id.tv_test_stat)?.setValueBySpan(formatTestStat,
                SpanEntity(RelativeSizeSpan(2.0f), 6, 6 + 1),
                SpanEntity(ForegroundColorSpan(resources.getColor(R.color.purple)), 6, 6 + 1),
                SpanEntity(ForegroundColorSpan(Color.parseColor("#ff333333")), formatTestStat.length - 8, formatTestStat.length - 6))

        // BMI指数
        val bmi = "0.00"
        val weightIndex = "0.0"
        val bmiTest = String.format(resources.getString(R.string.home_bmi_format), bmi, weightIndex)
        view?.findViewById<TextView>(R.id.tv_body_shape_value)?.setValueBySpan(bmiTest,
                SpanEntity(ForegroundColorSpan(resources.getColor(R.color.pink)), bmiTest.length - 3, bmiTest.length),
                SpanEntity(RelativeSizeSpan(2.0f), bmiTest.length - 3, bmiTest.length - 2))
        // 心肺机能指数
        val cardioPulmonaryFunction = "0"
        val cardioPulmonaryFunctionValue = "0.0"
        val cpTest = String.format(resources.getString(R.string.home_cardio_pulmonary_format, cardioPulmonaryFunction, cardioPulmonaryFunctionValue))

        view?.findViewById<TextView>(R.id.tv_cardio_pulmonary_value)?.setValueBySpan(cpTest,
                SpanEntity(ForegroundColorSpan(resources.getColor(R.color.blue_light)), cpTest.length - 3, cpTest.length),
                SpanEntity(RelativeSizeSpan(2.0f), cpTest.length - 3, cpTest.length - 2))

        view?.findViewById<TextView>(R.id.tv_test_unfinish)?.visibility = View.GONE
        view?.findViewById<RadarView>(R.id.radarView)?.dataList = demoRadarView
    }

    /**
     * Chains two calls. The exercise page is fetched first; then, whatever its code, flatMap
     * issues the test-statistic call. Only that second response passes through handleResult. The
     * page is kept in pageData only when the first code is success and the data is non-empty. An
     * error in the chain reaches loadFail. bindUntilEvent ends the chain when the fragment is
     * destroyed.
     */
    private fun request() {
        var pageData: List<ExerciseStatistic>? = null
        ApiClient.instance.getUserService().getChildrenStatisInfoById(mUserInfo?.childrenId
                ?: 0, mPageIndex, 100, 15)
                .compose(bindUntilEvent<BaseRespone<MutableList<ExerciseStatistic>>>(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .flatMap {
                    if (it.code == Code.CODE_SUCCESS) {
                        // 实时运动数据
                        if (it.data != null && !it.data.isNullOrEmpty()) {
                            // Written in flatMap and read in the subscriber. The page is reversed
                            // so the oldest entry comes first and the newest last, matching the
                            // list order.
                            pageData = it.data!!.reversed()
                        }
                    }
                    ApiClient.instance.getUserService().getChildrenTestStatisticV3(mUserInfo?.childrenId)
                }
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    model ->
                    isLoadDataFinish = true
                    // Unlike getChildrenStatisInfo, which inserts at the front, request appends
                    // the page at the end after clearing on page 1.
                    pageData?.let { page ->
                        if (mPageIndex == 1) {
                            mExerciseStatisticList.clear()
                        }
                        mExerciseStatisticList.addAll(page)
                    }
                    // 实时运动数据
                    notifyDataSetChanged()
                    mExerciseAdapter.notifyDataSetChanged()
                    // On page 1 the list jumps to its last, newest item. On later pages only the
                    // refresh animation is stopped.
                    if (mPageIndex > 1) {
                        view?.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)?.onRefreshComplete()
                    } else {
                        view?.findViewById<RecyclerView>(R.id.exercise_recyclerView)?.scrollToPosition(mExerciseStatisticList
                                .size - 1)
                    }
                    // 测试成绩
                    mTestExerciseStatistic = model
                    mJcoolGraphData.clear()
                    mJcoolGraphData.addAll(getJchartDtaV2())
                    notifyTestStatisticChanged()
                    setNsphsView()
                    showContent()
                }, {
                    loadFail()
                })
    }

    /**
     * Always restarts from page 1. In the first block of checkLoginAndAction, a null child gets
     * placeholders, and a known child gets the loading panel and request. The second block shows
     * placeholders and hides the report icon through setNsphsView.
     */
    private fun initData() {
        mPageIndex = 1
        checkLoginAndAction(this, {
            if (mUserInfo == null) {
                showContent()
                getChildrenStatisInfo(null)
                notifyDataIsEmpty()
                setNsphsView()
            } else {
                loading()
                request()
            }
        }) {
            showContent()
            notifyDataIsEmpty()
            setNsphsView()
        }
    }

    /**
     * Fetches one exercise page for childId, or 0 when it is null, at the current mPageIndex. Page
     * 1 clears the list first. Each page is reversed and inserted at index 0, so older pages
     * collect at the front and the newest day stays last. For example, a page [d5, d4, d3] goes in
     * as [d3, d4, d5].
     */
    private fun getChildrenStatisInfo(childId: Long?) {
        ApiClient.instance.getUserService().getChildrenStatisInfoById(childId ?: 0, mPageIndex, 100, 15)
                .compose(bindUntilEvent<BaseRespone<MutableList<ExerciseStatistic>>>(FragmentEvent.DESTROY))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ models ->
                    if (mPageIndex == 1) {
                        mExerciseStatisticList.clear()
                    }
                    mExerciseStatisticList.addAll(0, models.reversed())
                    isLoadDataFinish = true
                    notifyDataSetChanged()
                    mExerciseAdapter.notifyDataSetChanged()
                    notifyTestStatisticChanged()
                    if (mPageIndex > 1) {
                        view?.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)?.onRefreshComplete()
                    } else {
                        // Page 1 scrolls to the last item with a 30 px offset. Later pages keep
                        // their position and only end the refresh.
                        view?.findViewById<RecyclerView>(R.id.exercise_recyclerView)
                                ?.layoutManager
                                ?.let { (it as LinearLayoutManager).scrollToPositionWithOffset(mExerciseStatisticList.size - 1, 30) }
                    }
                }, {
                    // On failure the refresh animation is stopped and the page index is restored.
                    // The list and the summary keep their previous contents.
                    if (mPageIndex > 1) {
                        mPageIndex--
                    }
                    view?.findViewById<HorizontalRefreshLayout>(R.id.HorizontalRefreshLayout)?.onRefreshComplete()
                })
    }

    /**
     * In the first block the report-details icon shows only when a test statistic exists. In the
     * second block it is hidden. onEvent later tests this visibility to pick the guide sequence.
     */
    fun setNsphsView() {
        checkLoginAndAction(this, {
            view?.findViewById<ImageView>(R.id.iv_view_report_details)?.visibility =
                    if (mTestExerciseStatistic != null) View.VISIBLE else View.GONE
        }, {
            view?.findViewById<ImageView>(R.id.iv_view_report_details)?.visibility = View.GONE
        })
        // The card's panels and clicks: the result with its report, or the login prompt.
        view?.let { SetNsphsViewLambda(this)() }
    }

    /**
     * loading, loadFail and showContent each leave exactly one of the content, error and loading
     * panels visible.
     */
    private fun loading() {
        view?.findViewById<LinearLayout>(R.id.root_view)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.rl_error_rootview)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.VISIBLE
    }

    fun loadFail() {
        view?.findViewById<LinearLayout>(R.id.root_view)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.rl_error_rootview)?.visibility = View.VISIBLE
    }

    /**
     * The switch runs 100 ms later, posted on the content view. It then sends UICallbackEvent 12.
     * If the view is null, neither the switch nor the event happens.
     */
    fun showContent() {
        view?.findViewById<LinearLayout>(R.id.root_view)?.postDelayed({
            view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.rl_error_rootview)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.root_view)?.visibility = View.VISIBLE
            EventBus.getDefault().post(UICallbackEvent(12, ""))
        }, 100)
    }

    /**
     * Eleven zero-height bars for scores 0 to 100 in steps of 10. Every second bar (0, 20, ...
     * 100) shows its X label.
     */
    private fun getJcahrtDataDemo(): List<Jchart> {
        val jDatas = ArrayList<Jchart>()
        for (i in 0..100 step 10) {
            val jChartModel = Jchart(0f, 0f, i.toString() + "分", false)
            if (i == 0 || i == 20 || i == 40 || i == 60 || i == 80 || i == 100) {
                jChartModel.isShowXMsg = true
            }
            jDatas.add(jChartModel)
        }
        return jDatas
    }

    /**
     * Builds one bar per entry of scoreOfNumber, labelled index*10, with X labels on even indexes.
     * The bar whose ten-point range holds the score gets the marker text and intervalPercent. That
     * value is the position inside the range plus 1. For example, a score of 47 falls in index 4
     * (40..49) and gives 7/10 + 1 = 1.7.
     */
    private fun getJchartDtaV2(): List<Jchart> {
        val jDatas = ArrayList<Jchart>()
        mTestExerciseStatistic?.let {
            it.scoreOfNumber?.forEachIndexed { index, i ->
                val value = i.toInt()
                // The bar height is value percent of 200dp. If dp2px gives 525 for 200dp, a value
                // of 30 gives 525 * 30 / 100 = 157.
                val height = context!!.dp2px(200.0f) * value / 100
                val jChartModel = Jchart(0f, height.toFloat(), "${index * 10}分", false)
                if (index == 0 || index == 2 || index == 4 || index == 6 || index == 8 || index == 10) {
                    jChartModel.isShowXMsg = true
                }
                if ((index * 10 until (index + 1) * 10).contains(mTestExerciseStatistic?.score)) {
                    jChartModel.intervalPercent = ((mTestExerciseStatistic?.score!! - (index * 10)) / 10f) + 1
                    jChartModel.showMsg = "我在这里"
                    jDatas.add(jChartModel)
                } else {
                    jDatas.add(jChartModel)
                }
            }
        }
        return jDatas
    }

    /**
     * Reads peopleNumList at 0, 10, ... 100 and at the score itself, so the list needs at least
     * 101 entries. A score on a step, such as 40, marks that bar. A score between steps, such as
     * 47, adds an extra bar after bar 40 with height peopleNumList[47] and intervalPercent 0.7.
     */
    private fun getJchartData(): List<Jchart> {
        val jDatas = ArrayList<Jchart>()
        mTestExerciseStatistic?.let {
            for (i in 0..100 step 10) {
                val jChartModel = Jchart(0f, it.peopleNumList!![i].toFloat(), i.toString(), false)
                if (i == 20 || i == 40 || i == 60 || i == 80 || i == 100) {
                    jChartModel.isShowXMsg = true
                }
                jDatas.add(jChartModel)
                if (i <= it.score && (i + 10) > it.score) {
                    if (it.score == i) {
                        jChartModel.showMsg = "我在这里"
                        jChartModel.isShowXMsg = true
                        jChartModel.isShowLine = true
                    } else {
                        val jChartData = Jchart(0f, it.peopleNumList!![it.score].toFloat(), it.score.toString(), true)
                        jChartData.showMsg = "我在这里"
                        jChartData.intervalPercent = (it.score - i) / 10f
                        jDatas.add(jChartData)
                    }
                }
            }
        }
        return jDatas
    }

    /**
     * Sizes the guide text box from the week's exercise hours. Zero hours starts at 180dp, and 1
     * to 18 hours start at 220dp. Then 15, 30 or 60dp is added for texts of 16–25, 26–40 or 41–55
     * characters, and longer texts add nothing. Next opens a single guide page over the report
     * icon and hides this inflated guide view.
     */
    private val sportStateGuideListener = OnLayoutInflatedListener { view ->
        val txt = view.findViewById<TextView>(R.id.tv_txt)
        var height = 0
        var desc = ""
        // Week time in milliseconds is truncated to whole hours, so 5400000 ms gives 1. Hours of
        // 19 or more match no branch, which leaves desc empty and height 0. An empty adapter list
        // counts as no exercise time.
        when ((((mExerciseAdapter.mDatas!!.lastOrNull()?.weekTime ?: 0L).toFloat()) / 3600000).toInt()) {
        // 没有运动时间
            0 -> {
                desc = "您知道吗？少走10000步，等于少吃两瓶可乐的热量。运动打卡开始动动你的双腿，燃烧掉那些不必要的热量吧！"
                height = 180
                when (desc.length) {
                    in 16..25 -> {
                        height += 15
                    }
                    in 26..40 -> {
                        height += 30
                    }
                    in 41..55 -> {
                        height += 60
                    }
                }
            }
        // 运动时间低于10小时
            in 1..9 -> {
                desc = "一周运动6-10小时，锻炼出强壮的“心脏”，心脑血管疾病、慢性疾病一靠边站！"
                height = 220
                when (desc.length) {
                    in 16..25 -> {
                        height += 15
                    }
                    in 26..40 -> {
                        height += 30
                    }
                    in 41..55 -> {
                        height += 60
                    }
                }
            }
        // 运动时间10小时 ~ 18小时
            in 10..18 -> {
                desc = "最科学的锻炼时间是每次三十分钟到一小时，听说过晚饭后散步一小时健康又减肥的运动效果吧！"
                height = 220
                when (desc.length) {
                    in 16..25 -> {
                        height += 15
                    }
                    in 26..40 -> {
                        height += 30
                    }
                    in 41..55 -> {
                        height += 60
                    }
                }
            }
        }

        val viewParams = txt.layoutParams as RelativeLayout.LayoutParams
        viewParams.height = Dp2Px.convert(context, height.toFloat())
        view.findViewById<TextView>(R.id.tv_txt).text = desc
        val ivNext = view.findViewById<View>(R.id.iv_next)
        ivNext.setOnClickListener {
            // alwaysShow(false) here, unlike the true used in onEvent, leaves the library to
            // decide from the shared label whether this page appears again.
            NewbieGuide.with(this@HomeChildrenFragment)
                    .setLabel("page")
                    .alwaysShow(false)
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(this@HomeChildrenFragment.view!!.findViewById(R.id.iv_view_report_details), HighLight.Shape.CIRCLE, 0)
                            .setLayoutRes(R.layout.view_guide_home_body_report, R.id.iv_next)
                            .setEverywhereCancelable(false)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation))
                    .show()
            view.visibility = View.GONE
        }
    }

    /**
     * Shows the score in the guide text and raises it by 15dp for each character beyond ten. A
     * ten-character text keeps the base margin, and a shorter one lowers the margin. The base 62
     * is added in raw pixels, not converted from dp. A null statistic puts the text null into the
     * message.
     */
    private val scoreCurveGuideListener = OnLayoutInflatedListener { view ->
        val score = mTestExerciseStatistic?.score
        val txt = view.findViewById<TextView>(R.id.tv_txt)
        val desc = "您的体测得分为 $score"
        val viewParams = txt.layoutParams as RelativeLayout.LayoutParams
        val descPadding = desc.length - 10
        viewParams.bottomMargin = 62 + Dp2Px.convert(context, (descPadding * 15).toFloat())
        view.findViewById<TextView>(R.id.tv_txt).text = desc
        val ivNext = view.findViewById<View>(R.id.iv_ok)
        ivNext.setOnClickListener {
            NewbieGuide.with(this@HomeChildrenFragment)
                    .setLabel("page")
                    .alwaysShow(false)
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(this@HomeChildrenFragment.view!!.findViewById(R.id.iv_view_report_details), HighLight.Shape.CIRCLE, 0)
                            .setLayoutRes(R.layout.view_guide_home_body_report, R.id.iv_next)
                            .setEverywhereCancelable(false)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation))
                    .show()
            view.visibility = View.GONE
        }
    }

    /**
     * Used when the report icon is hidden. It sets the box height to 170dp plus 15dp per character
     * beyond ten. Next sets once to false and chains the alternate score-curve page over the score
     * image.
     */
    private val sportStateGuideListenerAlt = OnLayoutInflatedListener { view ->
        val txt = view?.findViewById<TextView>(R.id.tv_txt)
        val desc = "这是星河幼儿园的儿童在一周内的运动总时长"
        val viewParams = txt?.layoutParams as RelativeLayout.LayoutParams
        viewParams.height = Dp2Px.convert(context, (170 + (desc.length - 10) * 15).toFloat())
        view?.findViewById<TextView>(R.id.tv_txt)?.text = desc
        val ivNext = view?.findViewById<View>(R.id.iv_next)
        ivNext?.setOnClickListener {
            once = false
            NewbieGuide.with(this@HomeChildrenFragment)
                    .setLabel("page")
                    .alwaysShow(false)
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(this@HomeChildrenFragment.view!!.findViewById(R.id.iv_my_score))
                            .setLayoutRes(R.layout.view_guide_home_score_curve, R.id.iv_ok)
                            .setOnLayoutInflatedListener(scoreCurveGuideListenerAlt)
                            .setEverywhereCancelable(false)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation))
                    .show()
            view.visibility = View.GONE
        }
    }

    /**
     * Applies the same margin rule as scoreCurveGuideListener to a fixed text. It sets no click
     * handler; the page's iv_ok id is passed to setLayoutRes by the caller.
     */
    private val scoreCurveGuideListenerAlt = OnLayoutInflatedListener { view ->
        val txt = view?.findViewById<TextView>(R.id.tv_txt)
        val desc = "这是星河幼儿园的儿童体质健康标准成绩曲线"
        val viewParams = txt?.layoutParams as RelativeLayout.LayoutParams
        viewParams.bottomMargin = 62 + Dp2Px.convert(context, ((desc.length - 10) * 15).toFloat())
        view?.findViewById<TextView>(R.id.tv_txt)?.text = desc
    }

    /**
     * Runs for every UICallbackEvent posted on the default bus, and ids other than 6 and 26 are
     * ignored.
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            6 -> {
                // msg must be a Long for id 6, or the cast throws. The reload happens only when a
                // child is set and its id matches.
                val userId = event.msg as Long
                if (mUserInfo != null && userId == mUserInfo?.childrenId) {
                    initData()
                }
            }

            26 -> {
                // The guide starts only while the fragment is the visible page. With the report
                // icon shown, there are three pages: exercise list, report icon and score image.
                // Without it, the alternate listeners drive two pages and skip the report page.
                if (userVisibleHint) {
                    if (view?.findViewById<ImageView>(R.id.iv_view_report_details)?.visibility == View.VISIBLE) {
                        NewbieGuide.with(this).setLabel("page").alwaysShow(true).addGuidePage(GuidePage.newInstance().addHighLight(this.view!!.findViewById(R.id.exercise_recyclerView), HighLight.Shape.RECTANGLE, -10)
                                .setLayoutRes(R.layout.view_guide_home_sport_state, R.id.iv_next)
                                .setOnLayoutInflatedListener(sportStateGuideListener)
                                .setEverywhereCancelable(false)
                                .setEnterAnimation(enterAnimation)
                                .setExitAnimation(exitAnimation))
                                .addGuidePage(GuidePage.newInstance()
                                        .addHighLight(this.view!!.findViewById(R.id.iv_view_report_details), HighLight.Shape.CIRCLE, 0)
                                        .setLayoutRes(R.layout.view_guide_home_body_report, R.id.iv_next)
                                        .setEverywhereCancelable(false)
                                        .setEnterAnimation(enterAnimation)
                                        .setExitAnimation(exitAnimation))
                                .addGuidePage(GuidePage.newInstance()
                                        .addHighLight(this.view!!.findViewById(R.id.iv_my_score))
                                        .setLayoutRes(R.layout.view_guide_home_score_curve, R.id.iv_ok)
                                        .setOnLayoutInflatedListener(scoreCurveGuideListener)
                                        .setEverywhereCancelable(false)
                                        .setEnterAnimation(enterAnimation)
                                        .setExitAnimation(exitAnimation))
                                .show()
                    } else {
                        NewbieGuide.with(this).setLabel("page").alwaysShow(true).addGuidePage(GuidePage.newInstance().addHighLight(this.view!!.findViewById(R.id.exercise_recyclerView), HighLight.Shape.RECTANGLE, -10)
                                .setLayoutRes(R.layout.view_guide_home_sport_state, R.id.iv_next)
                                .setOnLayoutInflatedListener(sportStateGuideListenerAlt)
                                .setEverywhereCancelable(false)
                                .setEnterAnimation(enterAnimation)
                                .setExitAnimation(exitAnimation))
                                .addGuidePage(GuidePage.newInstance()
                                        .addHighLight(this.view!!.findViewById(R.id.iv_my_score))
                                        .setLayoutRes(R.layout.view_guide_home_score_curve, R.id.iv_ok)
                                        .setOnLayoutInflatedListener(scoreCurveGuideListenerAlt)
                                        .setEverywhereCancelable(false)
                                        .setEnterAnimation(enterAnimation)
                                        .setExitAnimation(exitAnimation))
                                .show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register in onCreate, so the bus drops this fragment before it is gone.
        EventBus.getDefault().unregister(this)
    }

    override fun reuseView(): Boolean {
        return true
    }
}
