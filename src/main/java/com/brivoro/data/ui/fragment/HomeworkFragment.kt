/*
 * Shows the signed-in user's children as tabs and, for the selected child, either a list of plans
 * or a self-exercise card, plus today's homework text and a progress bar. Becoming visible or a
 * login event calls initData, which loads the children and builds the tabs. Selecting a tab posts
 * UICallbackEvent 14, which this fragment receives itself; it resets the shared homework fields
 * and then starts getPlanByChildId and getHomework together. Each response bumps the shared
 * counter isHomework and calls homework(), which picks the text from str1, str2, list and
 * homeworkShow, so the result depends on which response arrives last. EventBus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.HomeworkBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.data.Plan
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.ui.activity.AutonomousTrainActivity
import com.brivoro.data.ui.activity.CompletionActivity
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.PlanDetailsActivity
import com.brivoro.data.ui.activity.SelfExerciseActivity
import com.brivoro.data.ui.adapter.PlanAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.LogoutEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.widget.DividerItemDecoration
import com.brivoro.data.widget.TextProgressBar

import io.reactivex.functions.Consumer

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor

/**
 * Network callbacks, EventBus handlers and tab listeners all read and write the same mutable
 * fields below. Every view lookup goes through view!!, so each of these callbacks expects the
 * fragment's view to exist when it runs.
 */
@LayoutResAnnation(R.layout.fragment_homework)
class HomeworkFragment : BaseFragment<HomeActivity>() {
    private var enterAnimation: AlphaAnimation? = null
    private var exitAnimation: AlphaAnimation? = null

    /**
     * Blocks a second getChildrenList request while one is running: it is set before the request
     * and cleared only in the success callback. Events 3 and 1 clear it themselves before calling
     * initData, so those reloads always go out.
     */
    var isLoadData = false
    /**
     * Kept in server order, and tabs are added in the same order, so one index
     * (mCurrentChilderItem) addresses both this list and the TabLayout.
     */
    val mChildreList: MutableList<ChildrenInfo> = ArrayList()
    /**
     * This is the same list instance given to PlanAdapter. It is only ever cleared and refilled in
     * place, followed by notifyDataSetChanged, so the adapter never holds a stale copy.
     */
    val mPlanList: MutableList<Plan> = ArrayList()
    var mPlanAdapter: PlanAdapter? = null
    var pageManager: MyPageManager? = null
    /**
     * Read from preferences after each children load; the update alert in getPlanByChildId is
     * shown only when this is true.
     */
    private var guidePage = false
    /**
     * Index of the selected child tab. It survives reloads so the same tab is selected again, and
     * it is reset to 0 on logout and on event 3.
     */
    var mCurrentChilderItem = 0
    /**
     * Media resources from the last plan response that have no usable local file, as computed by
     * forEachPlans.
     */
    private var downs: List<Resources>? = null
    /**
     * Child ids whose update alert has already been shown, so each child is prompted at most once
     * per fragment instance.
     */
    private val mShowedDownAlert = mutableSetOf<Long>()

    /**
     * Registering here rather than in onViewCreated means events are received for the whole
     * fragment lifetime; onDestroy undoes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        this.enterAnimation = AlphaAnimation(0f, 1f)
        this.enterAnimation?.duration = 600
        this.enterAnimation?.fillAfter = true
        this.exitAnimation = AlphaAnimation(1f, 0f)
        this.exitAnimation?.duration = 600
        this.exitAnimation?.fillAfter = true
    }

    /**
     * Wires the plan list, the child tabs, the page-state manager and the buttons. No data is
     * loaded here; loading starts in onFragmentVisibleChange.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar is display-only, so every kind of touch and focus input on it is turned
        // off.
        view.findViewById<TextProgressBar>(R.id.progress).isClickable = false
        view.findViewById<TextProgressBar>(R.id.progress).isEnabled = false
        view.findViewById<TextProgressBar>(R.id.progress).isFocusable = false
        view.findViewById<TextProgressBar>(R.id.progress).isSelected = false

        mPlanAdapter = PlanAdapter(mPlanList)
        mPlanAdapter?.openLoadAnimation()
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).adapter = mPlanAdapter
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).addItemDecoration(DividerItemDecoration(activity!!, 0f, 0f, 10f, 0f, R.color.bg_color))
        view.findViewById<RecyclerView>(R.id.paln_list_recyclerView).isNestedScrollingEnabled = false
        // Pull-to-refresh only ends the refresh animation after 2000 ms and does not reload any
        // data.
        context?.apply { initRefreshLayout(this, view.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout), false, OnRefreshListener { view.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh(2000) }) }
        // The add-plan footer is attached once and stays below the plan rows whatever the list
        // holds; its clicks go to ChildrenClickListener.
        val addPlanFooter = layoutInflater.inflate(R.layout.item_add_plan, null)
        addPlanFooter.setOnClickListener(ChildrenClickListener(this))
        mPlanAdapter?.addFooterView(addPlanFooter)
        // Opening a plan writes a marker preference, sends the selected child id only when
        // children are loaded, and takes the plan, combo and group ids from mPlanList at the
        // clicked position.
        mPlanAdapter?.setOnItemClickListener { adapter, view, position ->
            PreferencesManager.putString("sp_homework", "homework")
            val intent = Intent(context, PlanDetailsActivity::class.java)
            if (mChildreList.size > 0) {
                intent.putExtra("intent_children_id", mChildrenId)
            }
            intent.putExtra("intent_plan_id", mPlanList[position].planId)
            intent.putExtra("intent_combo_id", mPlanList[position].comboId)
            intent.putExtra("intent_group_id", mPlanList[position].planGroupNum)
            startActivity(intent)
        }
        mPlanAdapter?.setOnItemLongClickListener(PlanLongClickListener(this))

        // Tabs carry a custom view built in getChildrenList, so customView!! needs every tab to
        // come from that method.
        view.findViewById<TabLayout>(R.id.tabLayout_child).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabView = tab.customView!!
                val tabTextView = tabView.findViewById<TextView>(R.id.tv_content_item)

                tabTextView.isSelected = true
                tabTextView.textColor = Color.parseColor("#FFFFFF")
                val displayer = mActivity?.resources?.getDrawable(R.drawable.drawable_green_solid_corners_20)
                tabTextView.background = displayer
                // The selected child and its index are stored before the event is posted, because
                // handling event 14 compares the tab position with the index it finds for that id.
                mChildrenId = mChildreList[tab.position].childrenId
                mCurrentChilderItem = tab.position
                // This event comes straight back to onEvent(UICallbackEvent), which reloads the
                // plan and homework for this child.
                EventBus.getDefault().post(UICallbackEvent(14, mChildrenId))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView = tab.customView!!
                val tabTextView = tabView.findViewById<TextView>(R.id.tv_content_item)
                tabTextView.isSelected = false
                tabTextView.textColor = Color.parseColor("#0C0C0C")
                val displayer = mActivity?.resources?.getDrawable(R.drawable.drawable_gray_stroke_20)
                tabTextView.background = displayer
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // The page manager covers the refresh layout with loading, content and empty states. Both
        // retry and tapping the empty view show loading and run the full initData chain again.
        this.pageManager = MyPageManager.init(view.findViewById(R.id.smartrefreshlayout), object : MyPageListener() {
            override fun onReallyRetry() {
                this@HomeworkFragment.pageManager?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                this@HomeworkFragment.pageManager?.showLoading()
                initData()
            }
        })

        view.findViewById<TextView>(R.id.tv_completion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, CompletionActivity::class.java)
                intent.putExtra("intent_children_id", mChildrenId)
                startActivity(intent)
            }
        })
        // chooseItem is set by getPlanByChildId. A value of 1 opens SelfExerciseActivity with the
        // saved self-exercise fields, 2 (already completed) does nothing, and any other value
        // opens AutonomousTrainActivity.
        view.findViewById<CardView>(R.id.autonomous_train).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (chooseItem) {
                    1 -> {
                        val intent = Intent(context, SelfExerciseActivity::class.java)
                        intent.putExtra("intent_children_id", mChildrenId)
                        intent.putExtra("SELF_ITEMNAME", itemName)
                        intent.putExtra("SELF_ADDRESS", address)
                        intent.putExtra("SELF_TIME1", startTime)
                        intent.putExtra("SELF_TIME2", endTime)
                        intent.putExtra("SELF_EXERCISETYPENAME", exerciseTypeName)
                        intent.putExtra("SELF_LATITUDE", latitude)
                        intent.putExtra("SELF_LONGITUDE", longitude)

                        intent.putExtra("SELF_ITEMID", itemId)
                        intent.putExtra("SELF_EXERCISETYPEID", exerciseTypeId)
                        startActivity(intent)
                    }
                    2 -> {//已完成

                    }
                    else -> {
                        val intent = Intent(context, AutonomousTrainActivity::class.java)
                        intent.putExtra("intent_children_id", mChildrenId)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    /**
     * Every time the fragment becomes visible, loading is shown and the whole chain runs again,
     * from children to plans and homework.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            this.pageManager?.showLoading()
            initData()
        }
    }

    /**
     * Loads the children and rebuilds the tabs. The plan and homework loads start only through the
     * tab selection made at the end.
     */
    private fun getChildrenList() {
        if (isLoadData) return
        isLoadData = true
        val api = ApiClient.getInstance().userService
        api.getChildList("" + UserManager.getUser()?.userId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer { list ->
                    isLoadData = false
                    // A null list leaves the tabs, the children and isLoadData's reset as they
                    // were; only the flag has already been cleared.
                    if (list != null) {
                        // 防止二次添加，刷新
                        mChildreList.clear()
                        mChildreList.addAll(list)
                        view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.removeAllTabs()
                        for (child in mChildreList) {
                            val tab = view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.newTab()
                            tab?.apply {
                                customView = View.inflate(context, R.layout.tab_child_item, null)
                                customView!!.findViewById<TextView>(R.id.tv_content_item).text = child.realName
                                // Tabs are added unselected, so building them posts no event 14;
                                // one selection is made after the loop.
                                this@HomeworkFragment.view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.addTab(this, false)
                            }
                        }

                        if (mChildreList.size > 0) {
                            view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.visibility = View.VISIBLE
                            view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.tabMode = TabLayout.MODE_SCROLLABLE
                            // Selecting the saved index fires onTabSelected, which posts event 14
                            // and so loads that child. If the index is now past the end of the
                            // shorter list, getTabAt returns null and nothing is loaded.
                            view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.getTabAt(mCurrentChilderItem)?.select()
                        }
                        guidePage = PreferencesManager.getBoolean("guide_page", false)
                    }
                }, ChildrenListErrorConsumer(this))
    }

    /**
     * Runs on the main thread, because the chain it starts ends by touching views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
        initData()
    }

    /**
     * The index is reset after initData so that the next children load starts at the first tab.
     */
    @Subscribe
    fun onEvent(event: LogoutEvent) {
        initData()
        mCurrentChilderItem = 0
    }

    /**
     * Id of the selected child. It starts at 0, and getPlanByChildId ignores null or non-positive
     * ids.
     */
    var mChildrenId: Long? = 0

    /**
     * Dispatches on event.id. 3 reloads everything from the first child. 4 reloads the child at
     * the saved index. 6 and 31 reload only when the id matches the selected child. 14 and 15
     * select the given child. 1 selects the given child from outside.
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            3 -> {
                isLoadData = false
                mCurrentChilderItem = 0
                initData()
            }
            4 -> {
                // This reset must come before both requests so that isHomework reaches 2 only when
                // this pair of responses has arrived, and so that stale str1 and str2 from the
                // previous child are not shown.
                isHomework = 0
                list = 0
                str1 = ""
                str2 = ""
                view!!.findViewById<TextView>(R.id.tv_homework).apply {
                    text = ""
                    visibility = View.GONE
                }
                // Uses the saved index rather than mChildrenId, so the list must already hold the
                // children.
                getPlanByChildId(mChildreList[mCurrentChilderItem].childrenId)
                getHomework(mChildreList[mCurrentChilderItem].childrenId)
            }
            6 -> {
                if ((event.msg as Long) == mChildrenId) {
                    isHomework = 0
                    list = 0
                    str1 = ""
                    str2 = ""
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = ""
                        visibility = View.GONE
                    }
                    getPlanByChildId(mChildrenId)
                    getHomework(mChildrenId)
                }
            }
            31 -> {
                if ((event.msg as Long) == mChildrenId) {
                    isHomework = 0
                    list = 0
                    str1 = ""
                    str2 = ""
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = ""
                        visibility = View.GONE
                    }
                    getPlanByChildId(mChildrenId)
                    getHomework(mChildrenId)
                }
            }
            // Example: the tab at 0 is selected and the event names the child at index 2. The 100
            // ms delayed select is scheduled and position 0 is not 2, so the handler returns. Once
            // tab 2 is selected, its listener posts 14 again; this time the positions match and
            // the reload runs. When the event comes from a tab tap, the positions already match,
            // and the delayed select only reaches the empty onTabReselected. An id not found in
            // the list leads to no reload.
            14, 15 -> {
                mChildrenId = event.msg as Long
                if (mChildreList.isNotEmpty()) {
                    var index = 0
                    for (child in mChildreList) {
                        if (mChildrenId != child.childrenId) {
                            index++
                            continue
                        }
                        mCurrentChilderItem = index
                        view!!.findViewById<TabLayout>(R.id.tabLayout_child).postDelayed({ view!!.findViewById<TabLayout>(R.id.tabLayout_child).getTabAt(mCurrentChilderItem)?.select() }, 100)
                        // When another tab must be selected first, the 14 event it posts does the reload.
                        if (view!!.findViewById<TabLayout>(R.id.tabLayout_child).selectedTabPosition != index) return
                        isHomework = 0
                        list = 0
                        str1 = ""
                        str2 = ""
                        view!!.findViewById<TextView>(R.id.tv_homework).apply {
                            text = ""
                            visibility = View.GONE
                        }
                        getPlanByChildId(mChildrenId)
                        getHomework(mChildrenId)
                        return
                    }
                } else {
                    initData()
                }
            }
            // Unlike 14, this case checks the id against event.msg for each child instead of
            // mChildrenId.
            1 -> {
                mChildrenId = event.msg as Long
                if (mChildreList.isNotEmpty()) {
                    var index = 0
                    // There is no break, so every child with a matching id is handled. The state is
                    // reset and requests start here only when its tab is already selected.
                    for (child in mChildreList) {
                        if (event.msg as Long == child.childrenId) {
                            mCurrentChilderItem = index
                            mChildrenId = child.childrenId
                            if (view!!.findViewById<TabLayout>(R.id.tabLayout_child).selectedTabPosition == index) {
                                isHomework = 0
                                list = 0
                                str1 = ""
                                str2 = ""
                                view!!.findViewById<TextView>(R.id.tv_homework).apply {
                                    text = ""
                                    visibility = View.GONE
                                }
                                getPlanByChildId(event.msg as Long)
                                getHomework(event.msg as Long)
                            }
                            // The index is copied because the delayed lambda runs after the loop
                            // has moved index further on.
                            val i = index
                            view!!.findViewById<TabLayout>(R.id.tabLayout_child).postDelayed({ view!!.findViewById<TabLayout>(R.id.tabLayout_child).getTabAt(i)?.select() }, 100)
                        }
                        index++
                    }
                } else {
                    // With no children loaded, the guard is cleared so this initData is sure to
                    // send a new children request.
                    isLoadData = false
                    initData()
                }
            }
        }
    }

    /**
     * Starts the refresh animation even when the id is invalid and the method returns early. The
     * request carries the child id narrowed to Int and the current local time as dayTime. The
     * response either switches the screen to self-exercise mode or to plan-list mode, and then
     * fills mPlanList.
     */
    fun getPlanByChildId(childId: Long?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
        if (null == childId || childId <= 0) return
        val homeworkBody = HomeworkBody()
        homeworkBody.childrenId = childId.toInt()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()
        homeworkBody.dayTime = simpleDateFormat.format(date)
        val api = ApiClient.getInstance().userService
        api.getChildrenComboExerciseV2(homeworkBody)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer { list ->
                    dissmissLoading(activity!!)
                    // chooseItem "0" or "2" means self-exercise mode, which hides the plan list.
                    // Within it, chooseStatus "0" shows the bare card, and "1" shows the chosen
                    // details. Any other chooseStatus only sets homeworkShow.
                    if (TextUtils.equals("0", list.chooseItem) || TextUtils.equals("2", list.chooseItem)) {
                        homeworkShow = true
                        if (TextUtils.equals("0", list.chooseStatus)) {
                            chooseItem = 0
                            // Because homeworkShow is already true, homework shows str2 or the
                            // fixed default text whatever number it gets.
                            homework(4)
                            view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility = View.GONE
                            view!!.findViewById<CardView>(R.id.autonomous_train).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_autonomous_train).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.ll_autonomous_train).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(null)
                            view!!.findViewById<TextView>(R.id.tv_to_finish).visibility = View.GONE
                        } else if (TextUtils.equals("1", list.chooseStatus)) {
                            chooseItem = 1
                            homework(4)
                            view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility = View.GONE
                            view!!.findViewById<CardView>(R.id.autonomous_train).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_autonomous_train).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.ll_autonomous_train).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_to_finish).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_to_finish).text = "去完成"

                            // Each of the four details works the same way: an empty value shows a
                            // placeholder and stores "" or 0, and a present value is shown and
                            // stored for the SelfExerciseActivity intent.
                            if (TextUtils.isEmpty(list.chooseVO?.itemName)) {
                                view!!.findViewById<TextView>(R.id.tv_item_name).text = Html.fromHtml("锻炼内容：<font color='#4DD0C8'>未填写</font>")
                                itemName = ""
                                itemId = 0
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_item_name).text = "锻炼内容：" + list.chooseVO?.itemName
                                itemName = list.chooseVO?.itemName
                                itemId = list.chooseVO?.itemId
                            }

                            if (TextUtils.isEmpty(list.chooseVO?.addrDetail)) {
                                view!!.findViewById<TextView>(R.id.tv_address).text = Html.fromHtml("锻炼地点：<font color='#4DD0C8'>未填写</font>")
                                address = ""
                                latitude = ""
                                longitude = ""
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_address).text = "锻炼地点：" + list.chooseVO?.addrDetail
                                address = list.chooseVO?.addrDetail
                                latitude = list.chooseVO?.latitude
                                longitude = list.chooseVO?.longitude
                            }

                            if (TextUtils.isEmpty(list.chooseVO?.startTime) || TextUtils.isEmpty(list.chooseVO?.endTime)) {
                                view!!.findViewById<TextView>(R.id.tv_time).text = Html.fromHtml("锻炼时间：<font color='#4DD0C8'>未填写</font>")
                                startTime = ""
                                endTime = ""
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_time).text = "锻炼时间：" + list.chooseVO?.startTime + " - " + list.chooseVO?.endTime
                                startTime = list.chooseVO?.startTime
                                endTime = list.chooseVO?.endTime
                            }

                            if (TextUtils.isEmpty(list.chooseVO?.exerciseTypeName)) {
                                view!!.findViewById<TextView>(R.id.tv_type).text = Html.fromHtml("锻炼方式：<font color='#4DD0C8'>未填写</font>")
                                exerciseTypeName = ""
                                exerciseTypeId = 0
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_type).text = "锻炼方式：" + list.chooseVO?.exerciseTypeName
                                exerciseTypeName = list.chooseVO?.exerciseTypeName
                                exerciseTypeId = list.chooseVO?.exerciseType
                            }

                            // Any empty detail keeps chooseItem at 1 so the card opens the form.
                            // When all are filled it becomes 2, which shows the completed badge
                            // and makes the card click do nothing.
                            if (TextUtils.isEmpty(list.chooseVO?.itemName) || TextUtils.isEmpty(list.chooseVO?.addrDetail) || TextUtils.isEmpty(list.chooseVO?.startTime) || TextUtils.isEmpty(list.chooseVO?.endTime) || TextUtils.isEmpty(list.chooseVO?.exerciseTypeName)) {
                                chooseItem = 1
                                view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(null)
                                view!!.findViewById<TextView>(R.id.tv_to_finish).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.tv_to_finish).text = "去完成"
                            } else {
                                chooseItem = 2
                                view!!.findViewById<ImageView>(R.id.iv_home_status).setImageDrawable(resources.getDrawable(R.drawable.bg_plan_completed))
                                view!!.findViewById<TextView>(R.id.tv_to_finish).visibility = View.GONE
                            }
                        }
                    } else {
                        homeworkShow = false
                        chooseItem = 0
                        view!!.findViewById<RecyclerView>(R.id.paln_list_recyclerView).visibility = View.VISIBLE
                        view!!.findViewById<CardView>(R.id.autonomous_train).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.tv_to_finish).visibility = View.GONE
                    }

                    // 1 means the response has plans and 2 means it has none; homework only reads
                    // this when called with 2.
                    if (!list.list.isNullOrEmpty()) {
                        this.list = 1
                    } else {
                        this.list = 2
                    }

                    // Only the first plan's description is used.
                    str1 = list.list?.getOrNull(0)?.comboDescribe ?: ""
                    // Shared with getHomework. Example: the plan response arrives first, so
                    // homework(1) changes nothing in list mode; the describe response then makes
                    // the counter 2, and homework(2) chooses between str1, str2 and the default
                    // text.
                    isHomework++
                    homework(isHomework)
                    for (plan in list.list ?: ArrayList()) {
                        // Every plan from this response is marked "2" before the adapter shows it.
                        plan?.let { it.isDefaultPlan = "2" }
                    }

                    view!!.findViewById<LinearLayout>(R.id.ll_null).visibility = View.GONE
                    mPlanList.clear()
                    list.list?.let { mPlanList.addAll(it) }
                    mPlanAdapter?.notifyDataSetChanged()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh(500)
                    view!!.findViewById<NestedScrollView>(R.id.scrollview).scrollTo(0, 0)
                    pageManager?.showContent()
                    // The alert is considered only when the fragment is visible to the user and
                    // the saved index is the selected tab. This check compares tab positions, not
                    // child ids.
                    if (userVisibleHint && mCurrentChilderItem == view!!.findViewById<TabLayout>(R.id.tabLayout_child).selectedTabPosition) {
                        list.list?.let { downs = forEachPlans(it) }
                        // forEachPlans queries the database on the calling thread, and the alert
                        // lists the missing files for PlanItemClickListener.
                        if (guidePage && downs != null && downs!!.isNotEmpty()) {
                            if (!mShowedDownAlert.contains(mChildrenId)) {
                                AlertView.Builder(activity!!).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title))
                                        .setCancelText("否").setMessage("训练计划数据需要更新").setDestructive("是")
                                        .setOnItemClickListener(PlanItemClickListener(downs!!))
                                        .build().setCancelableOutside(true).show()
                                mShowedDownAlert.add(mChildrenId!!)
                            }
                        }
                    }
                    // The empty-state view is shown only when the response has neither
                    // chooseStatus nor chooseItem.
                    if (list.chooseStatus != null || list.chooseItem != null) {
                        view!!.findViewById<LinearLayout>(R.id.ll_null).visibility = View.GONE
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.ll_null).visibility = View.VISIBLE
                    }
                    // If getHomework answered first, its homework(3) cleared mPlanList before this
                    // response refilled it, so it runs again here.
                    if (noTarget) homework(3)

                }, PlanErrorConsumer(this))

    }


    /**
     * str1 holds the first plan's description and str2 today's exercise description. Both are
     * cleared before every reload.
     */
    var str1 = ""
    var str2 = ""
    /**
     * When logged in, loads the children. Otherwise it hides the tabs and empties both lists, so
     * nothing from the previous user stays on screen.
     */
    private fun initData() {
        checkLoginAndAction(this, {
            getChildrenList()
        }) {
            view!!.findViewById<TabLayout>(R.id.tabLayout_child)?.visibility = View.GONE
            mChildreList.clear()
            mPlanList.clear()
            mPlanAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Counts the responses that have arrived since the last reset. It reaches 2 once both
     * getPlanByChildId and getHomework have answered.
     */
    var isHomework = 0
    // Set when today's describe has no target count, so a later plan response keeps the list empty.
    private var noTarget = false
    /**
     * A null child id is sent as 0. noTarget is cleared first so a previous child's result cannot
     * empty this child's list.
     */
    fun getHomework(childrenId: Long?) {
        noTarget = false
        val api = ApiClient.getInstance().userService
        api.getTodayDescribe(childrenId ?: 0)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer { describe ->
                    str2 = describe.exerciseDescribe
                    isHomework++
                    homework(isHomework)
                    // The elvis operator binds tighter than >, so a null standardNum counts as 0
                    // and falls into the no-target branch.
                    if (describe.standardNum ?: 0 > 0) {
                        view!!.findViewById<RelativeLayout>(R.id.rl_homework).visibility = View.VISIBLE
                        val completedText = SpannableStringBuilder("已完成：" + describe.finishNum + "次")
                        completedText.setSpan(AbsoluteSizeSpan(18, true), 4, completedText.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        view!!.findViewById<TextView>(R.id.tv_homework_completed).text = "已完成：" + describe.finishNum + "次"
                        val totalText = SpannableStringBuilder("目标：" + describe.standardNum + "次")
                        totalText.setSpan(AbsoluteSizeSpan(18, true), 3, totalText.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        view!!.findViewById<TextView>(R.id.tv_homework_total).text = "目标：" + describe.standardNum + "次"
                        // The progress bar draws both labels itself; the two TextViews above get
                        // the same plain strings.
                        view!!.findViewById<TextProgressBar>(R.id.progress).setText("已完成：" + describe.finishNum + "次", "目标：" + describe.standardNum + "次")

                        if ((describe.finishNum ?: 0) == 0) {
                            view!!.findViewById<TextProgressBar>(R.id.progress).setThumb(resources.getDrawable(R.drawable.drawable_thumb_null))

                            view!!.findViewById<TextProgressBar>(R.id.progress).setProgress(0f)

                        } else {
                            view!!.findViewById<TextProgressBar>(R.id.progress).setThumb(resources.getDrawable(R.drawable.drawable_thumb))

                            // standardNum is non-null here because this branch requires it above
                            // 0. Example: finishNum 3 and standardNum 4 give 3f / 4 * 100f = 75f.
                            view!!.findViewById<TextProgressBar>(R.id.progress).setProgress((describe.finishNum?.toFloat()
                                    ?: 0f) / describe.standardNum!!.toInt() * 100f)
                        }

                    } else {
                        // With no target, the progress area is hidden, and homework(3) empties the
                        // plan list and shows the empty view.
                        view!!.findViewById<RelativeLayout>(R.id.rl_homework).visibility = View.GONE
                        noTarget = true
                        homework(3)
                    }
                }, HomeworkErrorConsumer(this))

    }

    /**
     * Set by the plan response when it chooses self-exercise mode. While true, homework ignores
     * its argument.
     */
    private var homeworkShow = false
    /**
     * 0 after a reset, 1 when the last plan response had plans, and 2 when it had none.
     */
    var list = 0
    /**
     * i is either the response counter (1 or 2) or one of the fixed codes 3 and 4. In list mode
     * only 2 and 3 change anything. Example: list is 2, i is 2 and str2 is empty, so the text is
     * cleared and hidden. Once the counter passes 2 without a reset, calls change nothing.
     */
    fun homework(i: Int) {
        if (homeworkShow) {
            if (!TextUtils.isEmpty(str2)) {
                view!!.findViewById<TextView>(R.id.tv_homework).apply {
                    text = str2
                    visibility = View.VISIBLE
                }
            } else {
                view!!.findViewById<TextView>(R.id.tv_homework).apply {
                    text = "家长应辅助和监督孩子完成今日家庭作业内容，全部完成才计入有效成绩。每个锻炼项目结束时家长应拍摄10秒以内小视频并上传。"
                    visibility = View.VISIBLE
                }
            }
        } else {
            if (list == 1 && i == 2) {
                if (!TextUtils.isEmpty(str1)) {
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = str1
                        visibility = View.VISIBLE
                    }
                } else if (TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = str2
                        visibility = View.VISIBLE
                    }
                } else if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = "家长应辅助和监督孩子完成今日家庭作业内容，全部完成才计入有效成绩。每个锻炼项目结束时家长应拍摄10秒以内小视频并上传。"
                        visibility = View.VISIBLE
                    }
                }
            }
            if (list == 2 && i == 2) {
                if (!TextUtils.isEmpty(str2)) {
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = str2
                        visibility = View.VISIBLE
                    }
                } else if (TextUtils.isEmpty(str2)) {
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = ""
                        visibility = View.GONE
                    }
                }
            }
            if (i == 3) {
                if (!TextUtils.isEmpty(str2)) {
                    view!!.findViewById<TextView>(R.id.tv_homework).apply {
                        text = str2
                        visibility = View.VISIBLE
                    }
                }
                // Code 3 always empties the plan list and shows the empty view, even when str2 is
                // empty.
                mPlanList.clear()
                mPlanAdapter?.notifyDataSetChanged()
                view!!.findViewById<LinearLayout>(R.id.ll_null).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Collects the video, gif and music resources of the given plans that need fetching. A
     * resource is collected when greenDAO has no row with its id and file name, or when the row's
     * local path does not exist as a file. A video is checked only when videoId is set, and every
     * plan must have non-null gif and music lists.
     */
    private fun forEachPlans(list: List<Plan>): List<Resources> {
        val resourcesDao = DaoManager.getInstance()?.daoSession?.resourcesDao
        val targets = mutableListOf<Resources>()
        list.forEach {
            var resName = StringUtils.getResName(it?.videoUrl)

            if (it.videoId != null) {
                // greenDAO's unique() returns null when no row matches and throws when more than
                // one row matches.
                val resource = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.videoId
                        ?: 0), ResourcesDao.Properties.ResName.eq(resName ?: ""))?.unique()
                if (resource != null) {
                    val path = resource.resLocalPath ?: ""
                    val file = File(path)
                    if (!file.exists()) {
                        val target = Resources(it.videoId as Long, it.videoUrl, null)
                        targets.add(target)
                    }
                } else {
                    val target = Resources(it.videoId as Long, it.videoUrl, null)
                    // The duplicate check uses Resources equality and runs only for resources
                    // missing from the database. Entries whose file is missing are added without a
                    // check.
                    if (!targets.contains(target)) {
                        targets.add(target)
                    }
                }
            }
            it.planGif!!.forEach {
                val resource = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.gifId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(it.gifUrl)))?.unique()
                if (resource != null) {
                    val path = resource.resLocalPath ?: ""
                    val file = File(path)
                    if (!file.exists()) {
                        val target = Resources(it.gifId!!, it.gifUrl, null)
                        targets.add(target)
                    }
                } else {
                    val target = Resources(it.gifId as Long, it.gifUrl, null)
                    if (!targets.contains(target)) {
                        targets.add(target)
                    }
                }
            }

            it.planMusic!!.forEach {
                val resource = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.musicId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(it.musicUrl)))?.unique()
                if (resource != null) {
                    val path = resource.resLocalPath
                    // Unlike video and gif, a music row with an empty local path is not collected.
                    // For the others an empty path becomes File(""), which does not exist, so they
                    // are collected.
                    if (!TextUtils.isEmpty(path)) {
                        val file = File(path)
                        if (!file.exists()) {
                            val target = Resources(it.musicId!!, it.musicUrl, null)
                            targets.add(target)
                        }
                    }
                } else {
                    val target = Resources(it.musicId as Long, it.musicUrl, null)
                    if (!targets.contains(target)) {
                        targets.add(target)
                    }
                }
            }
        }
        return targets
    }

    /**
     * These self-exercise details are copied from chooseVO when chooseStatus is "1", with empty
     * values stored as "" or 0. They are read only when the card starts SelfExerciseActivity.
     */
    private var itemName: String? = null
    private var address: String? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private var exerciseTypeName: String? = null
    private var latitude: String? = null
    private var longitude: String? = null
    private var exerciseTypeId: Int? = null
    private var itemId: Int? = null

    /**
     * 0 opens autonomous training, 1 opens the self-exercise form, and 2 means the form is
     * complete and the click does nothing; getPlanByChildId sets it.
     */
    var chooseItem = 0

    /**
     * Pairs with the register call in onCreate, so no events reach this instance after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
