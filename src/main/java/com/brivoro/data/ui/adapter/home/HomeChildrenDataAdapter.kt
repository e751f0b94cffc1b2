/*
 * Binds four kinds of rows for one child in a multi-type RecyclerView, choosing the binding by
 * each item's itemType, 1 to 4. Exercise figures come from the last entry of the exercise
 * statistics list, and test figures come from a single test statistic object. Both are stored once
 * by the secondary constructor and read again on every bind. Text is built from string resources
 * with String.format and then styled by character ranges through setValueBySpan, so each span
 * offset depends on the layout of its format string. Radar points and the BMI and cardiopulmonary
 * rows open BrowserActivity with a page address built from AppBuildConfig.BASE_H5.
 */
package com.brivoro.data.ui.adapter.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.data.ChildrenTestStatistic
import com.brivoro.data.data.ExerciseStatistic
import com.brivoro.data.data.FivePointVO
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.library.jgraph.graph.JcoolGraph
import com.brivoro.data.library.jgraph.models.Jchart
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.adapter.ChildrenExerciseStatisticAdapter
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.utils.extension.sp2px
import com.brivoro.data.widget.radarview.IRadarSources
import com.brivoro.data.widget.radarview.RadarView

import java.math.BigDecimal
import java.math.RoundingMode

import org.jetbrains.anko.startActivity

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout
import xiao.free.horizontalrefreshlayout.RefreshCallBack
import xiao.free.horizontalrefreshlayout.refreshhead.LoadingRefreshHeader

/**
 * The primary constructor is private, so every instance is made through the secondary constructor,
 * which sets all the data fields.
 */
class HomeChildrenDataAdapter private constructor(data: List<RecyclerItem>) : BaseMultiItemQuickAdapter<RecyclerItem, BaseViewHolder>(data) {
    /**
     * Stores the inputs and creates mExerciseAdapter over the same list reference, so the
     * horizontal history in type-2 rows shows exactly this list. Because the primary constructor
     * is private, the lateinit adapter is always set before any bind.
     */
    constructor(data: MutableList<RecyclerItem>, childrenId: Long?, staisticList: MutableList<ExerciseStatistic>?, childrenTestStatistic: ChildrenTestStatistic?) : this(data) {
        mExerciseStatisticList = staisticList
        mTestExerciseStatistic = childrenTestStatistic
        mChildrenId = childrenId
        mExerciseAdapter = ChildrenExerciseStatisticAdapter(mExerciseStatisticList)
    }

    /**
     * If this is null, binding a type-1 or type-2 row throws NullPointerException. An empty list
     * instead leaves every shown value at zero or null.
     */
    private var mExerciseStatisticList: MutableList<ExerciseStatistic>? = null
    /**
     * When this is null, type-3 rows fall back to the chart from getJcahrtDataDemo, and the score,
     * BMI and radar texts are not set.
     */
    private var mTestExerciseStatistic: ChildrenTestStatistic? = null
    private var mChildrenId: Long? = null

    /**
     * Built lazily, so this list of five zero-valued points is created at most once per adapter,
     * on first access.
     */
    private val demoRadarView by lazy { listOf(FivePointVO("力量", "0", "STRENGTH", false),
        FivePointVO("速度", "0", "SPEED", false),
        FivePointVO("耐力", "0", "ENDURANCE", false),
        FivePointVO("柔韧", "0", "PLIABLE", false),
        FivePointVO("协调", "0", "HARMONIZE", false)) }


    /**
     * Called by the base adapter for each bound row. A null item or an itemType outside 1 to 4
     * matches no branch, and the row is left as it is.
     */
    override fun convert(helper: BaseViewHolder?, item: RecyclerItem?) {
        when (item?.itemType) {
            1 -> {
                setExerciseStatistic(helper)
            }
            2 -> {
                var day: Int? = null
                var continueData: Int? = null
                // With an empty list, day and continueData stay null. String.format then prints
                // them as "null", and the span lengths below measure "null" (4 characters), so the
                // ranges still fit the text.
                if (mExerciseStatisticList?.isNotEmpty() ?: throw NullPointerException()) {
                    day = mExerciseStatisticList?.last()?.totalDay
                    continueData = mExerciseStatisticList?.last()?.continueDay
                }
                val format = mContext.resources.getString(R.string.home_exercise_total_day)
                val txt = String.format(format, day, continueData)
                val boldSpan = StyleSpan(Typeface.BOLD)
                val colorSpan = ForegroundColorSpan(Color.parseColor("#ff333333"))
                val colorSpan1 = ForegroundColorSpan(Color.parseColor("#ff333333"))
                val boldSpan2 = StyleSpan(Typeface.BOLD)
                // The first number is expected to start at index 4 of the text, and the second to
                // end 3 characters before the end. For example, with day 12 the first spans cover
                // 4..6. With continueData 5 in a 20-character text, the last spans cover 16..17.
                helper?.getView<TextView>(R.id.tv_total_day)?.setValueBySpan(txt,
                    SpanEntity(boldSpan, 4, 4 + day.toString().length),
                    SpanEntity(colorSpan, 4, 4 + day.toString().length),
                    SpanEntity(boldSpan2, txt.length - (continueData.toString().length + 3), txt.length - 3),
                    SpanEntity(colorSpan1, txt.length - (continueData.toString().length + 3), txt.length - 3))
                val rvExercise = helper?.getView<RecyclerView>(R.id.rv_exercise_history)
                // The layout manager is replaced on every bind. The adapter is attached only when
                // none is set yet, so rebinding keeps the same mExerciseAdapter.
                rvExercise?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                if (rvExercise?.adapter == null) {
                    rvExercise?.adapter = mExerciseAdapter
                    rvExercise?.setHasFixedSize(true)
                    rvExercise?.isNestedScrollingEnabled = true
                }
                // The header and callback are set again each time the row is bound.
                helper?.getView<HorizontalRefreshLayout>(R.id.hrl_exer_satistic_history)?.setRefreshHeader(LoadingRefreshHeader(mContext), 0)
                helper?.getView<HorizontalRefreshLayout>(R.id.hrl_exer_satistic_history)?.setRefreshCallback(object : RefreshCallBack {
                    override fun onLeftRefreshing() {
                    }

                    override fun onRightRefreshing() {
                    }
                })


            }
            3 -> {
                // Only the colours are set here. The graph data comes from
                // setTestExerciseStatistic, at the end of this branch.
                helper?.getView<JcoolGraph>(R.id.jcoolGraph)?.setNormalColor(Color.parseColor("#676567"))
                helper?.getView<JcoolGraph>(R.id.jcoolGraph)?.setShaderAreaColors(Color.parseColor("#FDD9E9"), Color.parseColor("#FDD9E9"))
                helper?.getView<RadarView>(R.id.radar_view)?.setItemClickListener(object : RadarView.OnSourceItemClickListener {
                    override fun onSourceItemClick(item: IRadarSources?) {
                        // Only FivePointVO sources open a page. Their pointCode is appended to the
                        // query string as it is, with no encoding.
                        if (item is FivePointVO) {
                            val intent = Intent(mContext, BrowserActivity::class.java)
                            intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "Baike.html?code=" + item.pointCode)
                            intent.putExtra("intent_activity_title", "小马健康小百科")
                            mContext.startActivity(intent)
                        }
                    }
                })
                // Uses the fixed code BMI and the same title as the radar clicks.
                helper?.getView<RelativeLayout>(R.id.rl_bmi)?.setOnClickListener {
                    val intent = Intent(mContext, BrowserActivity::class.java)
                    intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "Baike.html?code=BMI")
                    intent.putExtra("intent_activity_title", "小马健康小百科")
                    mContext.startActivity(intent)
                }
                // Uses the fixed code CARDIOPULMONARYFUNCTION for the cardiopulmonary row.
                helper?.getView<RelativeLayout>(R.id.rl_xfng)?.setOnClickListener {
                    val intent = Intent(mContext, BrowserActivity::class.java)
                    intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "Baike.html?code=CARDIOPULMONARYFUNCTION")
                    intent.putExtra("intent_activity_title", "小马健康小百科")
                    mContext.startActivity(intent)
                }
                setTestExerciseStatistic(helper)
            }
            4 -> {
                setNsphsView(helper)
            }


        }
    }

    /**
     * 设置锻炼统计数据
     */
    private fun setExerciseStatistic(helper: BaseViewHolder?) {
        // Uses the last element of the list as the current figures. With an empty list every value
        // below falls back to 0.
        val exGistatisticData: ExerciseStatistic? = if (mExerciseStatisticList?.isNotEmpty() ?: throw NullPointerException()) {
            mExerciseStatisticList?.last()
        } else {
            null
        }
        val monthFormat = mContext.resources.getString(R.string.home_exercise_time_format)
        val monthValue = exGistatisticData?.totalTime ?: 0L
        // Milliseconds are turned into minutes in one rounding step to 1 place. For example,
        // 95000 gives 1.583, then 1.6, and 86940 gives 1.449, then 1.4.
        val monthDesc = String.format(monthFormat, BigDecimal(monthValue).divide(BigDecimal(60000), 1, RoundingMode.HALF_UP).toPlainString())

        // The month total gets 30sp and the day and week totals get 27sp. Each span stops two
        // characters before the end, so the last two characters of the format stay at the default
        // size.
        val monthSpan = AbsoluteSizeSpan(mContext.sp2px(30f), false)
        val valueSpan = AbsoluteSizeSpan(mContext.sp2px(27f), false)

        helper?.getView<TextView>(R.id.tv_exercise_month)?.setValueBySpan(monthDesc, 0, monthDesc.length - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, monthSpan)
        // All three totals share one format, so they differ only in their value and span size.
        val dayFormat = monthFormat
        val dayValue = exGistatisticData?.dayTime ?: 0L
        val dayDesc = String.format(dayFormat, BigDecimal(dayValue).divide(BigDecimal(60000), 1, RoundingMode.HALF_UP).toPlainString())
        helper?.getView<TextView>(R.id.tv_exercise_day)?.setValueBySpan(dayDesc, 0, dayDesc.length - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, valueSpan)

        val weekFormat = monthFormat
        val weekValue = exGistatisticData?.weekTime ?: 0L
        val weekDesc = String.format(weekFormat, BigDecimal(weekValue).divide(BigDecimal(60000), 1, RoundingMode.HALF_UP).toPlainString())
        helper?.getView<TextView>(R.id.tv_exercise_week)?.setValueBySpan(weekDesc, 0, weekDesc.length - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, valueSpan)
    }

    /**
     * 测试锻炼统计数据
     */
    private fun setTestExerciseStatistic(helper: BaseViewHolder?) {
        // apply returns its non-null receiver, so the demo chart after ?: is fed only when
        // mTestExerciseStatistic is null.
        mTestExerciseStatistic?.apply {
            helper?.getView<JcoolGraph>(R.id.jcoolGraph)?.feedData(getJchartData())
            val testFormat = mContext.resources.getString(R.string.home_test_format)
            // A null winPercent is shown as 0%.
            val testDesc = String.format(testFormat, score, (winPercent ?: 0).toString() + "%")
            val sizeSpan2x = RelativeSizeSpan(2f)
            val foreGroundSpan1 = ForegroundColorSpan(mContext.resources.getColor(R.color.purple))
            val foreGroundSpan2 = ForegroundColorSpan(Color.parseColor("#ff333333"))
            val scoreIndex = 6
            // The score is expected at index 6. The percent span ends scoreIndex characters before
            // the end of the text. For example, with score 85 and 40% in a 30-character text, the
            // score spans cover 6..8 and the percent span covers 21..24.
            var spanArr = arrayOf(SpanEntity(sizeSpan2x, 6, 6 + score.toString().length),
                    SpanEntity(foreGroundSpan1, scoreIndex, scoreIndex + score.toString().length),
                    SpanEntity(foreGroundSpan2, testDesc.length - scoreIndex - ((winPercent ?: 0).toString() + "%").length, testDesc.length - scoreIndex))
            helper?.getView<TextView>(R.id.tv_test_score)?.setValueBySpan(testDesc, *spanArr)
            if (remainNum > 0) {
                val testIncompleteFormat = mContext.resources.getString(R.string.home_test_unfinish)
                helper?.getView<TextView>(R.id.tv_test_incomplete)?.text = String.format(testIncompleteFormat, remainNum)
                helper?.getView<TextView>(R.id.tv_test_incomplete)?.visibility = View.VISIBLE
            } else {
                helper?.getView<TextView>(R.id.tv_test_incomplete)?.visibility = View.GONE
            }

            // bmi is held in hundredths and bmiValue in thousandths. For example, 1850 gives
            // 18.50, and 1234 gives 1.234, rounded half up to 1.2.
            val fixedBmi = BigDecimal(bmi).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP)
            val fixedBmiLvl = BigDecimal(bmiValue).divide(BigDecimal(1000)).setScale(1, BigDecimal.ROUND_HALF_UP)
            val bmiFormat = mContext.resources.getString(R.string.home_bmi_format)
            val bmiDesc = String.format(bmiFormat, fixedBmi.toPlainString(), fixedBmiLvl.toPlainString())
            val colorSpan3 = ForegroundColorSpan(mContext.resources.getColor(R.color.pink))
            val sizeSpan3x = RelativeSizeSpan(2f)
            // The colour covers the level text through to the end, and the size span stops two
            // characters earlier. For "1.2", only "1" is enlarged.
            helper?.getView<TextView>(R.id.tv_test_bmi)?.setValueBySpan(bmiDesc,
                    SpanEntity(colorSpan3, bmiDesc.length - fixedBmiLvl.toPlainString().length, bmiDesc.length),
                    SpanEntity(sizeSpan3x, bmiDesc.length - fixedBmiLvl.toPlainString().length, bmiDesc.length - 2))


            // The cardiopulmonary value is held in hundredths and rounded to a whole number, so
            // 2550 gives 26. Its level, held in thousandths, is rounded to one place.
            val fixedCpl = BigDecimal(cardiopulmonaryFunction).divide(BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP)
            val fixedCplLvl = BigDecimal(cardiopulmonaryFunctionValue).divide(BigDecimal(1000)).setScale(1, BigDecimal.ROUND_HALF_UP)
            val cplFormat = mContext.resources.getString(R.string.home_cardio_pulmonary_format, fixedCpl.toPlainString(), fixedCplLvl.toPlainString())
            val cplDesc = String.format(cplFormat)
            val colorSpan4 = ForegroundColorSpan(mContext.resources.getColor(R.color.blue_light))
            val sizeSpan4x = RelativeSizeSpan(2f)
            // The same range rule as the BMI text applies, with the level text taken as the tail
            // of cplDesc.
            helper?.getView<TextView>(R.id.tv_test_cardio_pulmonary)?.setValueBySpan(cplDesc,
                    SpanEntity(colorSpan4, cplDesc.length - fixedCplLvl.toPlainString().length, cplDesc.length),
                    SpanEntity(sizeSpan4x, cplDesc.length - fixedCplLvl.toPlainString().length, cplDesc.length - 2))


            // The radar shows keyList as given. Its items only react to clicks if they are
            // FivePointVO.
            helper?.getView<RadarView>(R.id.radar_view)?.setDataList(keyList)
            scoreOfNumber
        } ?: helper?.getView<JcoolGraph>(R.id.jcoolGraph)?.feedData(getJcahrtDataDemo())
    }

    /**
     * Builds 11 points at 0, 10, …, 100, all with value 0. Axis labels appear at 20, 40, 60, 80
     * and 100, and the marker text and line sit on the first point.
     */
    private fun getJcahrtDataDemo(): List<Jchart> {
        val list = mutableListOf<Jchart>()
        var i = 0
        while (i <= 100) {
            val data = 0f
            val dataTxt = i.toString()
            val ifDrawDot = false
            val jchart = Jchart(data, data, dataTxt, ifDrawDot)
            if (i == 20 || i == 40 || i == 60 || i == 80 || i == 100) {
                jchart.isShowXMsg = true
            }
            if (i == 0) {
                jchart.isShowLine = true
                jchart.showMsg = "我在这里"
            }
            list.add(jchart)
            i += 10
        }
        return list
    }

    /**
     * 设置体测真实数据模型
     * 有data
     * 有我在这里标记
     */
    private fun getJchartData(): MutableList<Jchart> {
        // Returns an empty list when mTestExerciseStatistic is null.
        val list = mutableListOf<Jchart>()
        mTestExerciseStatistic?.run {
            var i = 0.0f
            // Steps i through 0, 10, …, 100. peopleNumList must have entries at every index up to
            // 100 and at score. If the list is null, NullPointerException is thrown; if it is too
            // short, the get call fails.
            while (i <= 100) {
                val jchart = Jchart(0f, peopleNumList?.get(i.toInt())?.toFloat() ?: throw NullPointerException(), i.toInt().toString(), false)
                //设置点下方文字是否出现
                if (i.toInt() == 20 || i.toInt() == 40 || i.toInt() == 60 || i.toInt() == 80 || i.toInt() == 100) {
                    jchart.isShowXMsg = true
                }
                list.add(jchart)
                val realScoreStart = i.toInt()
                val realScoreEnd = i + 10
                // A local copy of the receiver's score, compared with the current bucket [i,
                // i+10).
                val score = score


                // When score is exactly on a grid point, the marker goes on that point. Otherwise
                // an extra point is added right after it. For example, score 63 at i = 60 adds a
                // point with intervalPercent 0.3. A score of 100 marks the last point, and scores
                // outside 0..100 get no marker.
                if (realScoreStart <= score && realScoreEnd > score) {
                    if (score == i.toInt()) {
                        jchart.showMsg = "我在这里"
                        jchart.isShowXMsg = true
                        jchart.isShowLine = true
                    } else {
                        val jchart0to60 = Jchart(0f, peopleNumList?.get(score)?.toFloat() ?: throw NullPointerException(), score.toString(), true).apply { showMsg = "我在这里" }
                        val percent = (score - i.toInt()) / 10f
                        jchart0to60.intervalPercent = percent
                        list.add(jchart0to60)
                    }
                }
                i += 10f
            }
        }


        return list
    }

    /**
     * 设置未绑定设备注册
     * type register
     */
    private fun setNsphsView(helper: BaseViewHolder?) {
        // checkLoginAndAction decides which lambda runs. The first lambda shows only rl_invited,
        // and the second shows only rl_registered; rl_none is hidden in both.
        mContext.checkLoginAndAction({
            helper?.getView<RelativeLayout>(R.id.rl_registered)?.visibility = View.GONE
            helper?.getView<RelativeLayout>(R.id.rl_none)?.visibility = View.GONE
            helper?.getView<RelativeLayout>(R.id.rl_invited)?.visibility = View.VISIBLE
            if (mChildrenId == null || mChildrenId == 0L) {
                helper?.getView<TextView>(R.id.tv_about_scope_tips)?.setOnClickListener {
                }
            }
        }, {
            helper?.getView<RelativeLayout>(R.id.rl_registered)?.visibility = View.VISIBLE
            helper?.getView<RelativeLayout>(R.id.rl_none)?.visibility = View.GONE
            helper?.getView<RelativeLayout>(R.id.rl_invited)?.visibility = View.GONE
            // Tapping this text opens LoginActivity through Anko's startActivity.
            helper?.getView<TextView>(R.id.tv_unlogin2)?.setOnClickListener {
                mContext.startActivity<LoginActivity>()
            }
        })

    }


    /**
     * Assigned in the secondary constructor and attached to the type-2 history list on its first
     * bind.
     */
    private lateinit var mExerciseAdapter: ChildrenExerciseStatisticAdapter

}
