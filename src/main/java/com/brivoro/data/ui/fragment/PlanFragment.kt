/*
 * Shows exercise plans in a list, with one tab per child when there is more than one child, and
 * removes a plan on long press. Becoming visible, retry, empty-view clicks and EventBus events all
 * go through initData, which leads either to getChildrenList or to the default plan list.
 * getChildrenList rebuilds the tabs and then selects one after a short delay; onTabSelected then
 * calls getPlanByChildId, which refills mPlanList and asks forEachPlans which media files are
 * missing locally. mChildreList, mPlanList, mCurrentChilderItem, mChildrenId and isLoadData are
 * shared by all these paths, so each one updates them before starting its request.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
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
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.PlanDetailsActivity
import com.brivoro.data.ui.activity.PlanPickerActivity
import com.brivoro.data.ui.adapter.PlanAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.LogoutEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.DividerItemDecoration
import java.io.File
import kotlinx.android.synthetic.main.fragment_plan.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@LayoutResAnnation(value = R.layout.fragment_plan)
class PlanFragment : BaseFragment<HomeActivity>() {

    /**
     * Guard for getChildrenList so that only one child-list request runs at a time. Both callbacks
     * clear it, and events 1 and 3 clear it before reloading so that a new request can start.
     */
    var isLoadData = false
    /**
     * Index into mChildreList of the selected child. The footer click and event 4 read
     * mChildreList with it directly, so it must stay below the list size whenever the list is not
     * empty.
     */
    var mCurrentChilderItem = 0
    /**
     * Built in onViewCreated over mPlanList; code below changes mPlanList and then notifies this
     * adapter.
     */
    var mPlanAdapter: PlanAdapter? = null
    var pageManager: MyPageManager? = null
    val mChildreList = mutableListOf<ChildrenInfo>()
    val mPlanList = mutableListOf<Plan>()
    /**
     * Id of the selected child; null or a value of 0 or less makes getPlanByChildId load the
     * default plans. It is kept across reloads so getChildrenList can find the same child again.
     */
    var mChildrenId: Long? = 0
    /**
     * Child ids whose "update needed" alert has already been shown in this fragment instance; a
     * child is prompted at most once, however often its plans are reloaded.
     */
    private val mShowedDownAlert = linkedSetOf<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so the subscribers below receive events from
        // onCreate to onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPlanAdapter = PlanAdapter(mPlanList)
        mPlanAdapter?.openLoadAnimation()
        this.paln_list_recyclerView.layoutManager = LinearLayoutManager(activity,
            LinearLayoutManager.VERTICAL, false)
        this.paln_list_recyclerView.adapter = mPlanAdapter
        this.paln_list_recyclerView.addItemDecoration(DividerItemDecoration(activity, 0f,
            0f, 10f, 0f, R.color.bg_color))
        // Pull-to-refresh only closes the header after 2000 ms; it does not reload any data.
        context?.initRefreshLayout(smartrefreshlayout, false, OnRefreshListener {
            smartrefreshlayout.finishRefresh(2000)
        })

        //添加尾部
        val footerView = layoutInflater.inflate(R.layout.item_add_plan, null)
        // Added as a footer, so the "add plan" row stays after every plan row.
        mPlanAdapter?.addFooterView(footerView)
        //添加监听事件
        footerView.setOnClickListener {
            checkLoginAndAction {
                // With no children there is no ChildrenInfo to pass to the picker, so the click
                // does nothing.
                if (mChildreList.size == 0) return@checkLoginAndAction
                val intent = Intent(context, PlanPickerActivity::class.java)
                // Passes the whole ChildrenInfo of the current tab, which relies on
                // mCurrentChilderItem being a valid index.
                intent.putExtra("intent_children", mChildreList[mCurrentChilderItem])
                startActivity(intent)
            }
        }
        mPlanAdapter?.setOnItemClickListener { adapter, view, position ->
            PreferencesManager.putString("sp_homework", "plan")
            val intent = Intent(context, PlanDetailsActivity::class.java)
            if (mChildreList.size > 0) {
                // The child id extra is added only when children are loaded; on the default-plan
                // path the details screen gets only the plan id.
                intent.putExtra("intent_children_id", mChildrenId)
            }
            // Plan rows come before the footer, so the clicked position is also an index into
            // mPlanList.
            intent.putExtra("intent_plan_id", mPlanList[position].planId)
            startActivity(intent)
        }
        mPlanAdapter?.setOnItemLongClickListener { adapter, view, position ->
            if ("0".contains(mPlanList[position].isDefaultPlan!!)) {
                AlertView.Builder(activity)//
                    .setStyle(AlertView.Style.ActionSheet)//
                    .setTitle(resources.getString(R.string.alert_title))//
                    .setCancelText("否")//
                    .setMessage("是否删除此锻炼计划？")//
                    .setDestructive("是")//
                    .setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(alertView: AlertView?, index: Int) {
                            // -1 is taken as the cancel choice; index 0 is the single destructive
                            // "是" item.
                            if (index != -1) {
                                when (index) {
                                    0 -> {
                                        activity.alertLoading(3, true, true, true)
                                        // Deletion is keyed by childrenPlanId, not by the planId
                                        // used for the details screen.
                                        ApiClient.getInstance().userService.deleteExercisePlan(mPlanList[position].childrenPlanId)
                                            .compose(bindToLifecycle())
                                            .compose(ResponseTransformer.handleResult())
                                            .compose(SchedulerProvider.getInstance().applySchedulers())
                                            .subscribe({ data ->
                                                activity.dissmissLoading {
                                                    // The row at the long-pressed position is removed
                                                    // only after the server call succeeds and the
                                                    // loading dialog is closed.
                                                    mPlanAdapter?.remove(position)
                                                }
                                            }, { throwable ->
                                                ResponseHandler.handle(activity, {
                                                    // On failure the dialog is closed and the throwable
                                                    // is handed back to ResponseHandler.
                                                    activity.dissmissLoading()
                                                    throwable
                                                })
                                            })
                                    }
                                }
                            }
                        }
                    })
                    .build()
                    .setCancelableOutside(true)
                    .show()
            }
            // Returning true consumes the long press on every row, even when no sheet is shown.
            true
        }


        //tablayout添加Tab不同状态
        this.tabLayout_child.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                // The custom view comes from getChildrenList; the !! relies on every tab having
                // one.
                val tv_status_content = customView!!.findViewById(R.id.tv_status_content) as TextView
                tv_status_content.isSelected = true
                tv_status_content.setTextColor(mActivity?.resources!!.getColor(R.color.white))
                tv_status_content.background = mActivity?.resources?.getDrawable(R.drawable.drawable_green_solid_corners_20)
                // Id and index are updated before the load so later callbacks and events see the
                // new child.
                mChildrenId = mChildreList[tab.position].childrenId
                mCurrentChilderItem = tab.position
                getPlanByChildId(mChildreList[tab.position].childrenId)
                // Broadcasts event 14 with the child id; onEvent below has no branch for 14, so
                // only other subscribers act on it.
                EventBus.getDefault().post(UICallbackEvent(14, mChildrenId))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                val tv_status_content = customView!!.findViewById(R.id.tv_status_content) as TextView
                tv_status_content.isSelected = false
                tv_status_content.setTextColor(mActivity?.resources!!.getColor(R.color.secondary_text))
                tv_status_content.background = mActivity?.resources?.getDrawable(R.drawable.drawable_gray_stroke_20)
            }

            // Reselecting the current tab triggers no reload; refreshes come from events 4 and 6.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Retry and empty-view clicks both show the loading page and run initData again.
        pageManager = MyPageManager.init(smartrefreshlayout, object : MyPageListener() {
            override fun onReallyRetry() {
                pageManager?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                pageManager?.showLoading()
                initData()
            }
        })
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // The data is reloaded every time the fragment becomes visible, not only the first time.
        if (isVisible) {
            pageManager?.showLoading()
            initData()
        }
    }

    /**
     * Loads the children, rebuilds the tabs and chooses which child to show; plan loading starts
     * from the delayed tab selection.
     */
    private fun getChildrenList() {
        if (isLoadData) return
        isLoadData = true
        ApiClient.getInstance().userService.getChildList(UserManager.getUser()?.userId.toString())
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({ data ->
                isLoadData = false
                mChildreList.clear()
                // Tabs show only with two or more children; with one child the tab is still built
                // and selected but stays hidden.
                if (data.isEmpty() || data.size <= 1) {
                    tabLayout_child.visibility = View.GONE
                } else {
                    tabLayout_child.visibility = View.VISIBLE
                }
                mChildreList.addAll(data)
                // One or two children fit in fixed tabs; three or more scroll.
                if (mChildreList.size <= 2) {
                    tabLayout_child.tabMode = TabLayout.MODE_FIXED
                } else {
                    tabLayout_child.tabMode = TabLayout.MODE_SCROLLABLE
                }
                // Locates the remembered child in the new list. If it is not found, the previous
                // index is kept while it is still within the list; otherwise the first child is used.
                for (i in 0 until mChildreList.size) {
                    // Example: the remembered id 42 was at index 2 and is now at index 0, so the
                    // index becomes 0. If id 42 is missing, an old index 3 with two children
                    // resets to 0.
                    val data = mChildreList[i]
                    if (mChildrenId != null && mChildrenId == data.childrenId) {
                        mCurrentChilderItem = i
                        break
                    }
                }
                if (mCurrentChilderItem >= mChildreList.size) {
                    mCurrentChilderItem = 0
                }
                // The chosen index is copied so that the value restored after the loop is the one
                // picked above, whatever happens while tabs are removed and added.
                val savedWhichItem = mCurrentChilderItem
                tabLayout_child.removeAllTabs()
                for (i in 0 until mChildreList.size) {
                    val data = mChildreList[i]
                    val tab = tabLayout_child.newTab()
                    val customView = LayoutInflater.from(mActivity).inflate(R.layout.item_tablayout, null)
                    val tv_status_content = customView.findViewById(R.id.tv_status_content) as TextView
                    tv_status_content.setValue(data.realName)
                    tab.customView = customView
                    // Tabs are added unselected, so building them does not fire onTabSelected;
                    // selection happens once, in the delayed step.
                    tabLayout_child.addTab(tab, false)
                    if (i == savedWhichItem) {
                        // Keeps mChildrenId matching the chosen index even when the lookup above
                        // found no match.
                        mChildrenId = data.childrenId
                    }
                }
                mCurrentChilderItem = savedWhichItem
                //主动选择到保存的item
                tabLayout_child.postDelayed({
                    val tabAt = tabLayout_child.getTabAt(mCurrentChilderItem)
                    tabAt?.select()
                }, 100)
                pageManager?.showContent()
            }, { throwable ->
                isLoadData = false
                ResponseHandler.handle(activity, {
                    // NoResultException and NullPointerException do not switch to the error page;
                    // the tabs are hidden in every case.
                    if (throwable !is NoResultException && throwable !is NullPointerException) {
                        pageManager?.showError()
                    }
                    tabLayout_child.visibility = View.GONE
                    throwable
                }, {
                    tabLayout_child.visibility = View.GONE
                    // This block loads the default plans by passing 0, which getPlanByChildId
                    // routes to its else branch.
                    getPlanByChildId(0L)
                })
            })
    }

    private fun initData() {
            // checkLoginAndAction picks between the child-list path and the block below, which
            // shows the default plans without children.
            checkLoginAndAction({
                getChildrenList()
            }){
                // The tabs, children and plans are cleared before the request, so the screen shows
                // no stale child data while it waits.
                tabLayout_child.visibility = View.GONE
                mChildreList.clear()
                mPlanList.clear()
                mPlanAdapter?.notifyDataSetChanged()
                ApiClient.getInstance().userService.getPlanDefaultList()
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe({ data ->
                            mChildreList.clear()
                            // No clear is needed here because mPlanList was emptied before the
                            // request started.
                            mPlanList.addAll(data)
                            mPlanAdapter?.notifyDataSetChanged()
                            pageManager?.showContent()
                        }, { throwable ->
                            ResponseHandler.handle(activity, {
                                pageManager?.showError()
                                throwable
                            }, {
                                pageManager?.showEmpty()
                            })
                        })
            }
    }

    /**
     * Loads plans for one child, or the default plans when the id is null or 0 or less.
     * autoRefresh shows the refresh header at the start of every call.
     */
    fun getPlanByChildId(childrenId: Long?) {
        smartrefreshlayout.autoRefresh()
        // Example: getChildrenList's error path passes 0L, so the default list is loaded; 42L
        // requests that child's plans.
        if (childrenId != null && childrenId > 0L) {
            ApiClient.getInstance().userService.getPlanListbyChildrenId(childrenId!!)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ data ->
                    ll_null.visibility = View.GONE
                    mPlanList.clear()
                    mPlanList.addAll(data)
                    mPlanAdapter?.notifyDataSetChanged()
                    // Closes the header started by autoRefresh after 500 ms and jumps back to the
                    // first row.
                    smartrefreshlayout.finishRefresh(500)
                    paln_list_recyclerView.scrollToPosition(0)
                    pageManager?.showContent()
                    // The download prompt is considered only while the fragment is visible to the
                    // user.
                    if (userVisibleHint) {//当前可见时才显示弹窗
                        //当前item选中的tab的位置
                        if (mCurrentChilderItem == tabLayout_child.selectedTabPosition) {
                            val downs = forEachPlans(data)
                            // Prompts only when something is missing and this child has not been
                            // prompted before.
                            if (downs.isNotEmpty() && !mShowedDownAlert.contains(mChildrenId)) {
                                AlertView.Builder(activity)//
                                    .setStyle(AlertView.Style.Alert)//
                                    .setTitle(resources.getString(R.string.alert_title))//
                                    .setCancelText("否")//
                                    .setMessage("训练计划数据需要更新")//
                                    .setDestructive("是")//
                                    .setOnItemClickListener(object : OnItemClickListener {
                                        override fun onItemClick(alertView: AlertView?, position: Int) {
                                            if (position != AlertView.CANCELPOSITION) {
                                                when (position) {
                                                    // Posts the missing resources with ID_SHOW_DOWN; the
                                                    // actual download is left to that event's
                                                    // subscribers.
                                                    0 -> EventBus.getDefault().post(UICallbackEvent(UICallbackEvent.ID_SHOW_DOWN, downs))
                                                }
                                            }
                                        }
                                    })
                                    .build()
                                    .setCancelableOutside(true)
                                    .show()
                                // The child is recorded as soon as the alert is shown, whatever
                                // the user answers, so "否" also suppresses later prompts.
                                mShowedDownAlert.add(mChildrenId!!)
                            }
                        }
                    }
                }, { throwable ->
                    ResponseHandler.handle(activity, throwable, {
                        // On failure the empty placeholder shows in place of the list, and
                        // mPlanList is cleared.
                        ll_null.visibility = View.VISIBLE
                        pageManager?.showContent()
                        mPlanList.clear()
                        mPlanAdapter?.notifyDataSetChanged()
                        smartrefreshlayout.finishLoadMore(500, true, true)
                    })
                })
        } else {
            // The default-plan branch also replaces mPlanList completely.
            ApiClient.getInstance().userService.getPlanDefaultList()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ data ->
                    mPlanList.clear()
                    mPlanList.addAll(data)
                    mPlanAdapter?.notifyDataSetChanged()
                    pageManager?.showContent()
                }, { throwable ->
                    ResponseHandler.handle(activity, {
                        pageManager?.showError()
                        throwable
                    }, {
                        pageManager?.showEmpty()
                    })
                })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
        // Delivered on the main thread, so initData can touch views directly.
        initData()
    }

    /**
     * Uses the default EventBus thread mode, so it runs on the thread that posted the event.
     */
    @Subscribe()
    fun onEvent(event: LogoutEvent) {
        initData()
        // The reset happens before the child-list response arrives, so that response starts from
        // index 0 unless mChildrenId matches a child.
        mCurrentChilderItem = 0
    }

    @Subscribe()
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            1 -> {//选中消息中的孩子并加载其计划
                // Event 1 selects the child named in the message; msg must be a Long, or the cast
                // throws.
                mChildrenId = event.msg as Long
                if (mChildreList.isEmpty()) {
                    // With no children loaded, the guard is cleared and a full reload runs;
                    // getChildrenList then finds the child through mChildrenId.
                    isLoadData = false
                    initData()
                } else {
                    // The loop does not stop at a match. Each match loads that child's plans and
                    // schedules its tab to be selected after 100 ms.
                    for (i in 0 until mChildreList.size) {
                        val data = mChildreList[i]
                        if (event.msg as Long == data.childrenId) {
                            mCurrentChilderItem = i
                            mChildrenId = data.childrenId
                            getPlanByChildId(event.msg as Long)
                            val index = i
                            tabLayout_child.postDelayed({
                                val tabAt = tabLayout_child.getTabAt(index)
                                tabAt?.select()
                            }, 100)
                        }
                    }
                }
            }
            3 -> {//重新加载孩子列表
                // Event 3 forces a fresh child-list request and starts again from the first child.
                isLoadData = false
                mCurrentChilderItem = 0
                initData()
            }
            4 -> {//刷新当前孩子的计划
                // Event 4 reloads the current child and needs mChildreList to be non-empty.
                getPlanByChildId(mChildreList[mCurrentChilderItem].childrenId)
            }
            6 -> {//当前孩子的数据有变化时刷新
                val childrenId = event.msg as Long
                // Event 6 reloads only when the changed child is the one being shown.
                if (mChildrenId != null && childrenId == mChildrenId) {
                    getPlanByChildId(mChildrenId)
                }
            }
            15 -> {//选中消息中的孩子并加载其计划
                // Event 15 works like event 1 but does not clear isLoadData, and it returns after
                // the first match.
                mChildrenId = event.msg as Long
                if (mChildreList.isEmpty()) {
                    initData()
                } else {
                    for (i in 0 until mChildreList.size) {
                        if (mChildrenId == mChildreList[i].childrenId) {
                            mCurrentChilderItem = i
                            tabLayout_child.postDelayed({
                                val tabAt = tabLayout_child.getTabAt(mCurrentChilderItem)
                                tabAt?.select()
                            }, 100)
                            getPlanByChildId(mChildrenId)
                            return
                        }
                    }
                }
            }
        }

    }

    /**
     * 遍历所有的plan找出未下载的资源
     */
    private fun forEachPlans(plans: List<Plan>): List<Resources> {
        // Finds the media to download: for each plan the video, then each gif, then each music
        // item. A file counts as missing when no DAO row matches both its id and the name taken
        // from its URL, or when the row's local file does not exist. Example: a gif whose row
        // exists but whose file was deleted is added; a gif with no row is added once.
        val resourcesDao = DaoManager.getInstance()?.daoSession?.resourcesDao
        val downs = mutableListOf<Resources>()
        plans.forEach {
            // Matching on both id and URL-derived name means that a changed URL with the same id
            // finds no row and is treated as missing.
            val resName = StringUtils.getResName(it.videoUrl)
            // Videos are checked only when videoId is present.
            if (it.videoId != null) {
                val videoResource = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.videoId
                    ?: 0), ResourcesDao.Properties.ResName.eq(resName ?: ""))?.unique()
                if (videoResource != null) {
                    // Unlike the no-row branch below, this add does not check whether the item is
                    // already in downs.
                    if (!File(videoResource.resLocalPath ?: "").exists()) {
                        downs.add(Resources(it.videoId!!, it.videoUrl, null))
                    }
                } else {
                    val resources = Resources(it.videoId!!, it.videoUrl, null)
                    // The duplicate check relies on Resources equality.
                    if (!downs.contains(resources)) {
                        downs.add(resources)
                    }
                }
            }
            // planGif must be non-null or the !! throws; the same holds for planMusic below.
            it.planGif!!.forEach {
                val gifResource = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.gifId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(it.gifUrl)))?.unique()
                if (gifResource != null) {
                    if (!File(gifResource.resLocalPath ?: "").exists()) {
                        downs.add(Resources(it.gifId!!, it.gifUrl, null))
                    }
                } else {
                    val resources = Resources(it.gifId!!, it.gifUrl, null)
                    if (!downs.contains(resources)) {
                        downs.add(resources)
                    }
                }
            }
            it.planMusic!!.forEach {
                val resources = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.musicId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(it.musicUrl)))?.unique()
                if (resources != null) {
                    // For music, a row with an empty local path is not treated as missing, unlike
                    // videos and gifs.
                    if (!TextUtils.isEmpty(resources.resLocalPath)) {
                        if (!File(resources.resLocalPath ?: "").exists()) {
                            downs.add(Resources(it.musicId!!, it.musicUrl, null))
                        }
                    }
                } else {
                    val mResources = Resources(it.musicId!!, it.musicUrl, null)
                    if (!downs.contains(mResources)) {
                        downs.add(mResources)
                    }
                }
            }
        }
        // The list keeps plan order, and within each plan the order video, gifs, music.
        return downs
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery once the fragment is destroyed, matching the register in onCreate.
        EventBus.getDefault().unregister(this)
    }

}
