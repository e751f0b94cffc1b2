/*
 * Shows one child's daily plan status together with a month-by-month calendar that marks the days
 * on which work was completed. The child id comes from the fragment arguments. After the view
 * exists, two requests start: one fills the plan list or the self-chosen exercise card for a date,
 * and the other collects the completed dates and then builds the calendar. Tapping a past calendar
 * day runs the plan request again for that day. `resultList` and `dayTask` are the state shared
 * between the request callbacks and the calendar callbacks, and an EventBus event with id 30
 * starts a one- or two-step guide overlay.
 */
package com.brivoro.data.ui.fragment

import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.HomeworkBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Plan
import com.brivoro.data.ui.activity.CompletionActivity
import com.brivoro.data.ui.adapter.PlanAdapter
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.widget.DividerItemDecoration
import com.brivoro.data.widget.calendar.MonthView
import com.brivoro.data.widget.calendar.VerticalCalendarView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The layout comes from the annotation. Every view lookup below uses `view!!`, so these methods
 * and callbacks must run while the fragment's view exists.
 */
@LayoutResAnnation(R.layout.fragment_completion)
class CompletionFragment : BaseFragment<CompletionActivity>() {

    //当前孩子id
    private var childrenId: Long = 0
    /**
     * Holds the completed dates as "yyyy-MM-dd" keys, each mapped to 1. The calendar's day
     * callback looks a date up here and gets 0 when it is absent. Entries are only ever added,
     * never removed.
     */
    private val dayTask = HashMap<String, Int>()
    /**
     * The adapter is built over `mPlanList` itself, so clearing or refilling that list changes the
     * adapter's data in place. Each change must be followed by `notifyDataSetChanged`.
     */
    private var mPlanAdapter: PlanAdapter? = null
    private val mPlanList: MutableList<Plan> = ArrayList()
    /**
     * Holds one [year, 1-based month] pair per month shown, from the start month to the current
     * month in order. `createMonth` rebuilds it, and the day-click listener uses its indices as
     * month positions for `setSelectedDate`.
     */
    private val resultList = ArrayList<Array<Int>>()
    /**
     * These are 600 ms fades built in `onCreate`. Every guide page uses them as its enter and exit
     * animation.
     */
    private var enterAnimation: AlphaAnimation? = null
    private var exitAnimation: AlphaAnimation? = null

    companion object {
        /**
         * Stores the id under the "childrenId" key, which `onCreate` reads back with
         * `arguments!!`. A fragment created any other way has no arguments and fails in
         * `onCreate`.
         */
        fun setCompletionFragment(childrenId: Long): CompletionFragment {
            val bundle = Bundle()
            val fragment = CompletionFragment()
            bundle.putLong("childrenId", childrenId)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * 初始化页面内容
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for `onEvent`. This pairs with the unregister in `onDestroy`, so the fragment
        // receives events from creation until destruction.
        EventBus.getDefault().register(this)
        // The whole id is stored here, but the plan request later sends it as an Int.
        childrenId = arguments!!.getLong("childrenId")

        enterAnimation = AlphaAnimation(0f, 1f)
        enterAnimation?.duration = 600
        enterAnimation?.fillAfter = true

        exitAnimation = AlphaAnimation(1f, 0f)
        exitAnimation?.duration = 600
        exitAnimation?.fillAfter = true
    }

    /**
     * Sets up the plan list, then starts both requests. The null date asks for the plans of the
     * current moment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化计划适配器
        mPlanAdapter = PlanAdapter(mPlanList)
        mPlanAdapter?.openLoadAnimation()
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).layoutManager = LinearLayoutManager(activity!!)
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).adapter = mPlanAdapter
        // With nested scrolling off, the list does not scroll on its own inside the enclosing
        // layout.
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).addItemDecoration(
            DividerItemDecoration(
                activity!!, 0f, 0f, 10f, 0f, R.color.bg_color
            )
        )
        getChildrenComboExercise(null)
        getCompleteDate()
    }

    /**
     * 获取孩子的针对性训练计划
     */
    fun getChildrenComboExercise(date: Date?) {
        val body = HomeworkBody()
        // `toInt` keeps only the low 32 bits of the Long id.
        body.childrenId = childrenId.toInt()
        if (date == null) {
            body.dayTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        } else {
            body.dayTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        }
        // The response passes through the three transformers in the order written, and both
        // callbacks then run on whatever scheduler `applySchedulers` sets.
        ApiClient.instance.userService.getChildrenComboExerciseV2(body)
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({ list ->

                if (TextUtils.equals("0", list.chooseItem) or TextUtils.equals("2", list.chooseItem)) {
                    // When `chooseItem` is "0" or "2", the card takes the place of the list.
                    // Status "0" shows only the single text line, and status "1" shows the detail
                    // rows. Any other status leaves the visibility of the card and the list
                    // unchanged.
                    if (TextUtils.equals("0", list.chooseStatus)) {
                        view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility = View.GONE
                        view!!.findViewById<CardView>(R.id.autonomous_train).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_autonomous_train).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.ll_autonomous_train).visibility = View.GONE
                    } else if (TextUtils.equals("1", list.chooseStatus)) {
                        view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility = View.GONE
                        view!!.findViewById<CardView>(R.id.autonomous_train).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_autonomous_train).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.ll_autonomous_train).visibility = View.VISIBLE
                        // Each detail row either shows its value or a colored placeholder when the
                        // value is null or empty. `TextUtils.isEmpty` treats a null `chooseVO` the
                        // same as an empty field.
                        if (TextUtils.isEmpty(list.chooseVO?.itemName)) {
                            view!!.findViewById<TextView>(R.id.tv_item_name).text = Html.fromHtml(
                                "锻炼内容：<font color='#4DD0C8'>未填写</font>"
                            )
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_item_name).text = "锻炼内容：" + list.chooseVO?.itemName
                        }
                        if (TextUtils.isEmpty(list.chooseVO?.addrDetail)) {
                            view!!.findViewById<TextView>(R.id.tv_address).text = Html.fromHtml(
                                "锻炼地点：<font color='#4DD0C8'>未填写</font>"
                            )
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_address).text = "锻炼地点：" + list.chooseVO?.addrDetail
                        }
                        // The time row needs both ends. Only a start time, or only an end time,
                        // still shows the placeholder.
                        if (!TextUtils.isEmpty(list.chooseVO?.startTime)) {
                            if (!TextUtils.isEmpty(list.chooseVO?.endTime)) {
                                view!!.findViewById<TextView>(R.id.tv_time).text =
                                    "锻炼时间：" + list.chooseVO?.startTime + " - " + list.chooseVO?.endTime
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_time).text = Html.fromHtml(
                                    "锻炼时间：<font color='#4DD0C8'>未填写</font>"
                                )
                            }

                        } else {
                            view!!.findViewById<TextView>(R.id.tv_time).text = Html.fromHtml(
                                "锻炼时间：<font color='#4DD0C8'>未填写</font>"
                            )
                        }
                        if (TextUtils.isEmpty(list.chooseVO?.exerciseTypeName)) {
                            view!!.findViewById<TextView>(R.id.tv_type).text = Html.fromHtml(
                                "锻炼方式：<font color='#4DD0C8'>未填写</font>"
                            )
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_type).text = "锻炼方式：" + list.chooseVO?.exerciseTypeName
                        }

                        //计划完成显示
                        if (!TextUtils.isEmpty(list.chooseVO?.itemName)) {
                            if (!TextUtils.isEmpty(list.chooseVO?.addrDetail)) {
                                if (!TextUtils.isEmpty(list.chooseVO?.startTime)) {
                                    if (!TextUtils.isEmpty(list.chooseVO?.endTime)) {
                                        if (!TextUtils.isEmpty(list.chooseVO?.exerciseTypeName)) {
                                            view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                                    resources.getDrawable(R.drawable.bg_plan_completed))
                                        } else {
                                            view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                                    resources.getDrawable(R.drawable.bg_plan_uncompleted))
                                        }
                                    } else {
                                        view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                                resources.getDrawable(R.drawable.bg_plan_uncompleted))
                                    }
                                } else {
                                    view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                            resources.getDrawable(R.drawable.bg_plan_uncompleted))
                                }
                            } else {
                                view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                        resources.getDrawable(R.drawable.bg_plan_uncompleted))
                            }
                        } else {
                            view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                    resources.getDrawable(R.drawable.bg_plan_uncompleted))
                        }
                    }
                } else {
                    // For any other `chooseItem`, the regular plan list is shown and the card is
                    // hidden.
                    view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility = View.VISIBLE
                    view!!.findViewById<CardView>(R.id.autonomous_train).visibility = View.GONE
                }
                // A successful response always hides the empty-data view, even when the list is
                // null.
                view!!.findViewById<LinearLayout>(R.id.ll_null).visibility = View.GONE
                val listPlan = list.list
                if (listPlan != null) {
                    // Every plan is marked with `isDefaultPlan` "2", and an `isCompleted` of "0"
                    // is rewritten as "2" before the adapter sees it. Only "1" counts as complete
                    // in the count below.
                    for (chindrenPlan in listPlan) {
                        chindrenPlan.isDefaultPlan = "2"
                        if (TextUtils.equals("0", chindrenPlan.isCompleted)) {
                            chindrenPlan.isCompleted = "2"
                        }
                    }
                }
                mPlanList.clear()
                if (listPlan != null) {
                    mPlanList.addAll(listPlan)
                }
                mPlanAdapter?.notifyDataSetChanged()
                var complete = 0
                if (listPlan != null) {
                    for (item in listPlan) {
                        if (item.isCompleted == "1") complete++
                    }
                }
                // An empty, non-null list also reaches this branch, because 0 == 0, and so shows
                // the completed title. A null list always goes to the else branch.
                if (listPlan != null && listPlan.size == complete) {
                    view!!.findViewById<TextView>(R.id.tv_title).text = "已完成当日作业计划"
                    view!!.findViewById<TextView>(R.id.tv_content).text = "当日计划已完成,继续加油吧~"
                } else {
                    // This case counts as complete only when status "1" and item "2" are both set.
                    // Completion is then judged by the five card fields, not by the plan list.
                    if (TextUtils.equals("1", list.chooseStatus) && TextUtils.equals("2", list.chooseItem)) {
                        val time = System.currentTimeMillis()
                        val tz = TimeZone.getDefault()
                        // This is the start of the current local day as epoch milliseconds, using
                        // only the raw zone offset with no daylight-saving adjustment. For
                        // example, with an offset of +8 h and a time 30 h after a UTC midnight,
                        // (30 h + 8 h) mod 24 h = 14 h, and 30 h − 14 h = 16 h, which is the local
                        // midnight.
                        val now = time - (time + tz.rawOffset) % (1000 * 3600 * 24)
                        //完成当日作业计划状态
                        if (!TextUtils.isEmpty(list.chooseVO?.itemName)
                            && !TextUtils.isEmpty(list.chooseVO?.addrDetail)
                            && !TextUtils.isEmpty(list.chooseVO?.startTime)
                            && !TextUtils.isEmpty(list.chooseVO?.endTime)
                            && !TextUtils.isEmpty(list.chooseVO?.exerciseTypeName)
                        ) {
                            view!!.findViewById<TextView>(R.id.tv_title).text = "已完成当日作业计划"
                            view!!.findViewById<TextView>(R.id.tv_content).text = "当日计划已完成,继续加油吧~"
                            view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                    resources.getDrawable(R.drawable.bg_plan_completed))
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_title).text = "未完成当日作业计划"
                            view!!.findViewById<TextView>(R.id.tv_content).text =
                                    Html.fromHtml(
                                        "<font color='#F882B5'>" + "1" + "</font>" + "个计划未完成"
                                    )
                            // The requested date, or now when none was given, is compared with
                            // today's local start. A day before today gets no status image, and
                            // today or later gets the "uncompleted" image.
                            val dayTime = date ?: Date()
                            val time2 = dayTime.time + 10
                            if (time2 < now) {//已过期
                                view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(null)
                            } else {
                                view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(
                                        resources.getDrawable(R.drawable.bg_plan_uncompleted))
                            }
                        }
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_title).text = "未完成当日作业计划"
                        // Otherwise the summary shows how many plans are not complete. For
                        // example, 5 plans with 3 marked "1" shows 2, and a null list shows 0.
                        val finalComplete = complete
                        view!!.findViewById<TextView>(R.id.tv_content).text =
                                Html.fromHtml(
                                    "<font color='#F882B5'>"
                                            + (if (listPlan != null) listPlan.size - finalComplete else 0)
                                            + "</font>"
                                            + "个计划未完成"
                                )

                    }
                }
                // Both text lines are made visible again here, because the error path hides them.
                view!!.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE

            }) { throwable ->
                ResponseHandler.handle(activity!!, throwable) {
                    // This block is handed to `ResponseHandler.handle` and swaps the text lines
                    // for the empty view. It also empties the list so plans from an earlier date
                    // do not stay on screen.
                    view!!.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.ll_null).visibility = View.VISIBLE
                    mPlanList.clear()
                    mPlanAdapter?.notifyDataSetChanged()
                }
            }
    }

    /**
     * 孩子完成作业日期
     */
    fun getCompleteDate() {
        ApiClient.instance.userService.getCompleteDate(this.childrenId)
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
                val dateList = it.dateList
                if (dateList != null) {
                    for (item in dateList) {
                        // The `!!` means a null entry in `dateList` throws inside this callback.
                        dayTask[item!!] = 1
                    }
                }
                val startTime = it.startTime
                // Without a start time, the calendar is never set up.
                if (startTime != null) {
                    calendar(startTime)
                }
            }, { throwable ->
                ResponseHandler.handle(activity!!, throwable)
            }
            )
    }

    /**
     * 初始化日历
     */
    fun calendar(startTime: String) {

        view!!.findViewById<VerticalCalendarView>(R.id.calendar_view).setCalendarParams(
            createMonth(SimpleDateFormat("yyyy-MM-dd").parse(startTime)),
            object : MonthView.OnDayClickListener {
                override fun onDayClick(view: MonthView, day: Calendar) {
                    // Days later than this moment only show a toast. Earlier days select the day
                    // and reload the plans for it.
                    if (day.time > Date()) {
                        Toast.makeText(activity!!, "暂无数据", Toast.LENGTH_SHORT).show()
                    } else {
                        var position = 0
                        // Finds the index of the clicked day's month in `resultList`, which
                        // `createMonth` filled. If no pair matches, the position stays 0, and if
                        // several match, the last one wins.
                        for (item in resultList) {
                            if ((day.get(Calendar.YEAR) == item[0]) && (day.get(Calendar.MONTH) + 1 == item[1])) {
                                position = resultList.indexOf(item)
                            }
                        }
                        this@CompletionFragment.view!!.findViewById<VerticalCalendarView>(R.id.calendar_view).setSelectedDate(day, position)
                        getChildrenComboExercise(day.time)
                    }
                }
            },
            { calendar: Calendar ->
                val year = calendar.get(Calendar.YEAR)
                // Zero-padding makes the key match the "yyyy-MM-dd" strings from `dateList`. For
                // example, the 5th day of month index 2 in year Y becomes "Y-03-05", with 1
                // returned when that key is stored and 0 otherwise.
                val month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                val day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                val date = "$year-$month-$day"
                dayTask[date]?:0
            },
            dayCompare(SimpleDateFormat("yyyy-MM-dd").parse(startTime))
        )
    }

    /**
     * 生成从起始月到当前月的年月列表
     */
    private fun createMonth(fromDate: Date): Array<Array<Int>> {
        // Builds the month list from `fromDate`'s month up to the current month, one pair per
        // month. `resultList` is replaced rather than appended to, so repeated calls do not stack
        // months.
        val calendar = Calendar.getInstance()
        calendar.time = fromDate
        // Adding 1 includes both end months. A difference of 3 from month 11 of year Y yields
        // (Y,11), (Y,12), (Y+1,1) and (Y+1,2).
        val dayCompare = dayCompare(fromDate) + 1
        resultList.clear()
        for (i in 0 until dayCompare) {
            val temp = arrayOf<Int>(
                calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
            )
            resultList.add(temp)
            // Adding a month can clamp the day, for example the 31st becoming the 28th, but the
            // year and month values recorded stay correct.
            calendar.add(Calendar.MONTH, 1)
        }
        return resultList.toTypedArray()
    }

    /**
     * 计算相差多少个月
     */
    private fun dayCompare(fromDate: Date): Int {
        // Counts whole calendar months from `fromDate` to now, ignoring the days. For example,
        // month index 10 of year Y to month index 1 of year Y+1 gives (Y+1)·12 + 1 − (Y·12 + 10) =
        // 3. A start date in the current month gives 0, and a start date in a later month gives a
        // negative value.
        val from = Calendar.getInstance()
        from.time = fromDate

        val to = Calendar.getInstance()
        to.time = Date()

        val fromYear = from.get(Calendar.YEAR)
        val fromMonth = from.get(Calendar.MONTH)

        val toYear = to.get(Calendar.YEAR)
        val toMonth = to.get(Calendar.MONTH)
        return toYear * 12 + toMonth - (fromYear * 12 + fromMonth)
    }

    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        // Only id 30 is handled. Every other id is ignored.
        when (event.id) {
        //完成引导页事件
            30 -> {
                //执行引导页
                if (userVisibleHint) {
                    // The two-step guide runs only when the plan list is on screen and has rows.
                    // Otherwise only the calendar guide is shown.
                    if (view!!.findViewById<LinearLayout>(R.id.ll_null).visibility == View.GONE
                        && view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility == View.VISIBLE
                        && mPlanList.isNotEmpty()) {
                        // Posting to the list waits until it has laid out, so `getChildAt(0)`
                        // returns the first visible row to highlight.
                        view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).post {
                            // `alwaysShow(true)` lets this guide appear each time the event
                            // arrives, whatever has been recorded for the label. Because pages are
                            // not cancelable by tapping anywhere, the `R.id.iv` view is the only
                            // way to close them.
                            NewbieGuide.with(this)
                                .setLabel("grid_view_guide")
                                .alwaysShow(true)
                                .addGuidePage(
                                    GuidePage.newInstance()
                                        .addHighLight(view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).getChildAt(0))
                                        .setLayoutRes(R.layout.view_guide_record_plan, R.id.iv)
                                        .setOnLayoutInflatedListener { view, controller ->
                                            val skip = view.findViewById<View>(R.id.iv)
                                            // Tapping the image closes the list guide and then
                                            // opens the calendar guide. That makes the two pages
                                            // appear strictly one after the other.
                                            skip.setOnClickListener {
                                                controller.remove()
                                                NewbieGuide.with(this)
                                                    .setLabel("guide1")
                                                    .alwaysShow(true)
                                                    .addGuidePage(
                                                        GuidePage.newInstance()
                                                            .addHighLight(this@CompletionFragment.view!!.findViewById<VerticalCalendarView>(R.id.calendar_view), HighLight.Shape.RECTANGLE, -10)
                                                            .setLayoutRes(R.layout.view_guide_record_date, R.id.iv)
                                                            .setOnLayoutInflatedListener { view, controller ->
                                                                val skip = view.findViewById<View>(R.id.iv)
                                                                // Closes the last guide page.
                                                                skip.setOnClickListener { controller.remove() }
                                                            }
                                                            .setEverywhereCancelable(false)
                                                            .setEnterAnimation(enterAnimation)
                                                            .setExitAnimation(exitAnimation)
                                                    ).show()
                                            }
                                        }
                                        .setEverywhereCancelable(false)
                                        .setEnterAnimation(enterAnimation)
                                        .setExitAnimation(exitAnimation)
                                ).show()
                        }
                    } else {
                        // This is the same calendar guide as the second step above, shown by
                        // itself when there are no plan rows to highlight.
                        NewbieGuide.with(this)
                            .setLabel("guide1")
                            .alwaysShow(true)
                            .addGuidePage(
                                GuidePage.newInstance()
                                    .addHighLight(view!!.findViewById<VerticalCalendarView>(R.id.calendar_view), HighLight.Shape.RECTANGLE, -10)
                                    .setLayoutRes(R.layout.view_guide_record_date, R.id.iv)
                                    .setOnLayoutInflatedListener { view, controller ->
                                        val skip = view.findViewById<View>(R.id.iv)
                                        // Closes the single calendar guide page.
                                        skip.setOnClickListener { controller.remove() }
                                    }
                                    .setEverywhereCancelable(false)
                                    .setEnterAnimation(enterAnimation)
                                    .setExitAnimation(exitAnimation)
                            ).show()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Ends the EventBus registration started in `onCreate`, so no events reach this fragment after
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        //解绑定事件
        EventBus.getDefault().unregister(this)
    }

}
