/*
 * Shows a child's plans, filtered by three horizontal rows of choices (level, tool, orientation)
 * above a paged vertical plan list. On create, initData loads the three choice lists one after
 * another, and each list starts with a picked "all" entry. Only after all three have arrived does
 * it fetch the first page of plans through getPlanListByTypeId. Choosing a different entry in any
 * row, pulling to refresh, or loading more all go back through getPlanListByTypeId, which reads
 * the picked positions and pageIndex into the request body. Two page managers split the screen
 * states: pageManager covers the whole screen for the choice lists, and planPageManager covers
 * only the plan area.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.PlanPickerBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.BaseRespone
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.data.Plan
import com.brivoro.data.data.PlanPicker
import com.brivoro.data.ui.adapter.PlanAdapter
import com.brivoro.data.ui.adapter.PlanPickerAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.widget.DividerItemDecoration
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_plan_picker.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.activity_plan_picker)
class PlanPickerActivity : BrivoroActivity() {
    /**
     * Child read from the "intent_children" extra in onCreate; its childrenId goes into every plan
     * request and into the detail screen launch.
     */
    private lateinit var mChildren: ChildrenInfo
    var pageManager: MyPageManager? = null
    var planPageManager: MyPageManager? = null

    /**
     * Index of the picked entry in each choice list; 0 matches the "all" entry that initData puts
     * first and marks as picked.
     */
    private var mPlanLevelPosition = 0
    private var mPlanOrientationPosition = 0
    private var mPlanToolPosition = 0

    var mPlanLevelAdapter: PlanPickerAdapter? = null
    var mPlanToolAdapter: PlanPickerAdapter? = null
    var mPlanOrientationAdapter: PlanPickerAdapter? = null
    var mPlanAdapter: PlanAdapter? = null

    /**
     * Filled only by initData and read by getPlanListByTypeId; an empty list means that row adds
     * no filter to the request.
     */
    private val mPlanLevelList: MutableList<PlanPicker> = mutableListOf()
    private val mPlanToolList: MutableList<PlanPicker> = mutableListOf()
    val mPlanOrientationList: MutableList<PlanPicker> = mutableListOf()
    val mPlanList: MutableList<Plan> = mutableListOf()
    /**
     * One-based page number sent as pageNumber. It is set to 1 on refresh or on a new choice and
     * increased by one on load more. Page 1 replaces mPlanList, while later pages append to it.
     */
    var pageIndex = 1
    /**
     * The plan request in flight, disposed before the next one starts, so when requests start in a
     * row only the latest one updates the list.
     */
    private var mPlanDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mChildren = intent.getParcelableExtra("intent_children")
        mPlanAdapter = PlanAdapter(mPlanList)

        mPlanLevelAdapter = PlanPickerAdapter(mPlanLevelList)
        mPlanToolAdapter = PlanPickerAdapter(mPlanToolList)
        mPlanOrientationAdapter = PlanPickerAdapter(mPlanOrientationList)
        plan_level_recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        plan_level_recyclerView.adapter = mPlanLevelAdapter
        plan_level_recyclerView.addItemDecoration(DividerItemDecoration(this, 0F, 15F, 0F, 0F, R.color.white))
        mPlanLevelAdapter?.openLoadAnimation()

        plan_tool_recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        plan_tool_recyclerView.adapter = mPlanToolAdapter
        plan_tool_recyclerView.addItemDecoration(DividerItemDecoration(this, 0F, 15F, 0F, 0F, R.color.white))
        mPlanToolAdapter?.openLoadAnimation()

        plan_orientation_recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        plan_orientation_recyclerView.adapter = mPlanOrientationAdapter
        plan_orientation_recyclerView.addItemDecoration(DividerItemDecoration(this, 0F, 15F, 0F, 0F, R.color.white))
        mPlanOrientationAdapter?.openLoadAnimation()
        plan_recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        plan_recyclerView.adapter = mPlanAdapter
        plan_recyclerView.addItemDecoration(DividerItemDecoration(this, 0f, 0F, 10F, 0F, R.color.bg_color))
        mPlanAdapter?.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT)

        // Refresh restarts at the first page; load more increments pageIndex before fetching, so
        // the request asks for the next page.
        initRefreshLayout(this, smartrefreshlayout,
                false,
                OnRefreshListener { pageIndex = 1;getPlanListByTypeId() },
                OnLoadMoreListener { pageIndex++;getPlanListByTypeId() }
        )
        // Tapping the entry already picked does nothing. Otherwise the picked flag moves from the
        // old entry to the new one, both rows are redrawn, and the list restarts at page 1 with
        // the new filter. For example, moving from position 0 to 2 unpicks "all" and sends entry
        // 2's item code.
        mPlanLevelAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mPlanLevelPosition == position) return@setOnItemClickListener
            mPlanLevelList[mPlanLevelPosition].picked = false
            mPlanLevelList[position].picked = true
            mPlanLevelAdapter?.notifyItemChanged(mPlanLevelPosition)
            mPlanLevelAdapter?.notifyItemChanged(position)
            mPlanLevelAdapter?.notifyDataSetChanged()
            mPlanLevelPosition = position
            pageIndex = 1
            smartrefreshlayout.autoRefresh()
            getPlanListByTypeId()
        }
        // Same rules as the level row, but only the two changed rows are redrawn.
        mPlanToolAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mPlanToolPosition == position) return@setOnItemClickListener
            mPlanToolList[mPlanToolPosition].picked = false
            mPlanToolList[position].picked = true
            mPlanToolAdapter?.notifyItemChanged(mPlanToolPosition)
            mPlanToolAdapter?.notifyItemChanged(position)
            mPlanToolPosition = position
            pageIndex = 1
            smartrefreshlayout.autoRefresh()
            getPlanListByTypeId()
        }
        // Orientation row, following the same rules as the tool row.
        mPlanOrientationAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mPlanOrientationPosition == position) return@setOnItemClickListener
            mPlanOrientationList[mPlanOrientationPosition].picked = false
            mPlanOrientationList[position].picked = true
            mPlanOrientationAdapter?.notifyItemChanged(mPlanOrientationPosition)
            mPlanOrientationAdapter?.notifyItemChanged(position)
            mPlanOrientationPosition = position
            pageIndex = 1
            smartrefreshlayout.autoRefresh()
            getPlanListByTypeId()
        }
        // Opens PlanDetailsActivity for the tapped plan, passing the child's id and the plan's id
        // as extras.
        mPlanAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, PlanDetailsActivity::class.java)
            intent.putExtra("intent_children_id", mChildren.childrenId)
            intent.putExtra("intent_plan_id", mPlanList[position].planId)
            startActivity(intent)
        }
        // Retrying, or tapping the empty view, on the whole screen reloads all three choice lists,
        // which in turn reloads the plans.
        pageManager = MyPageManager.init(root_view,object :MyPageListener(){
            override fun onReallyRetry() {
                pageManager?.showLoading()
                initData()
            }
            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                pageManager?.showLoading()
                initData()
            }
        })

        // Retrying in the plan area refetches only the plans, using the current choices and the
        // current pageIndex.
        planPageManager = MyPageManager.init(fl_content,object :MyPageListener(){
            override fun onReallyRetry() {
                planPageManager?.showLoading()
                getPlanListByTypeId()
            }
            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                planPageManager?.showLoading()
                getPlanListByTypeId()
            }
        })

        // The loading dialog shown here is dismissed by initData on both success and failure.
        alertLoading(this, false, false)
        initData()
    }

    /**
     * Clearing first keeps a retry from stacking a second "all" entry and duplicate entries on top
     * of the old ones.
     */
    private fun initData() {
        mPlanLevelList.clear()
        mPlanToolList.clear()
        mPlanOrientationList.clear()
        mPlanLevelAdapter?.notifyDataSetChanged()
        mPlanToolAdapter?.notifyDataSetChanged()
        mPlanOrientationAdapter?.notifyDataSetChanged()
        // The three requests run in sequence: each flatMap fills one list and returns the next
        // request. A failure in any of them goes straight to the error block.
        ApiClient.getInstance().commonsService.getPlanPickerList("plan_level")
                .compose(bindToLifecycle<BaseRespone<List<PlanPicker>>>())
                .subscribeOn(Schedulers.newThread())
                .flatMap { response ->
                    if (response.code == Code.CODE_SUCCESS) {
                       if (response.data!=null){
                           // The picked "all" entry is added whether or not data is present; with
                           // a non-success code, the list stays empty instead.
                           mPlanLevelList.add(PlanPicker(itemCode = 0, itemValue = "全部", itemLevel = "plan_level", picked = true))
                           mPlanLevelList.addAll(response.data!!)
                       }else{
                           mPlanLevelList.add(PlanPicker(itemCode = 0, itemValue = "全部", itemLevel = "plan_level", picked = true))
                       }
                    }
                    // Chained so that the tool list is requested only after the level response has
                    // been handled.
                    ApiClient.getInstance().commonsService.getPlanPickerList("plan_tool")
                }
                .flatMap { response ->
                    if (response.code == Code.CODE_SUCCESS) {
                        if (response.data!=null){
                            mPlanToolList.add(PlanPicker(itemCode = 0, itemValue = "全部", itemLevel = "plan_tool", picked = true))
                            mPlanToolList.addAll(response.data!!)
                        }else{
                            mPlanToolList.add(PlanPicker(itemCode = 0, itemValue = "全部", itemLevel = "plan_tool", picked = true))
                        }
                    }
                    ApiClient.getInstance().commonsService.getPlanPickerList("plan_orientation")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { respone ->
                            if (respone.code == Code.CODE_SUCCESS) {
                                if (respone.data!=null){
                                    mPlanOrientationList.add(PlanPicker(itemCode = 0, itemValue = "全部", itemLevel = "plan_orientation", picked = true))
                                    mPlanOrientationList.addAll(respone.data!!)
                                }else{
                                    mPlanOrientationList.add(PlanPicker(itemCode = 0, itemValue = "全部", itemLevel = "plan_orientation", picked = true))
                                }
                            }
                            // All three adapters are notified together here on the main thread,
                            // after every list has been filled.
                            mPlanLevelAdapter?.notifyDataSetChanged()

                            mPlanToolAdapter?.notifyDataSetChanged()
                            mPlanOrientationAdapter?.notifyDataSetChanged()
                            // The first plan page is requested from the block handed to
                            // dissmissLoading, after all three choice lists are in place.
                            dissmissLoading(this){
                                getPlanListByTypeId()
                            }
                            pageManager?.showContent()
                        }
                ) {
                    // Any failure across the three requests shows the full-screen error state;
                    // retrying from it calls initData again.
                    dissmissLoading(this)
                    pageManager?.showError()
                }

    }

    /**
     * Builds the request from the child id, pageIndex and the three picked entries, then replaces
     * any running plan request.
     */
    fun getPlanListByTypeId() {
        var body = PlanPickerBody()
        body.childrenId = mChildren.childrenId
        body.pageNumber = pageIndex
        // An item code of "0" is the "all" entry and sends no filter
        body.itemLevelCode =  if(mPlanLevelList.isEmpty() ||  TextUtils.equals("0", mPlanLevelList[mPlanLevelPosition].itemCode.toString())) null else mPlanLevelList[mPlanLevelPosition].itemCode.toString()
        // Same rule as the level code: an empty list or an item code of 0 leaves the field null.
        // For example, a picked tool with itemCode 7 sends "7".
        body.itemToolCode = if(mPlanToolList.isEmpty() || TextUtils.equals("0", mPlanToolList[mPlanToolPosition].itemCode.toString())) null else mPlanToolList[mPlanToolPosition].itemCode.toString()
        body.itemOrientationCode = if(mPlanOrientationList.isEmpty() ||  TextUtils.equals("0", mPlanOrientationList[mPlanOrientationPosition].itemCode.toString())) null else mPlanOrientationList[mPlanOrientationPosition].itemCode.toString()
        // Only the first page shows the loading state in the plan area; later pages rely on the
        // load-more footer.
        if (pageIndex==1) planPageManager?.showLoading()
        mPlanDisposable?.dispose()
        // bindUntilEvent ends the request when the activity is destroyed. handleResult yields the
        // plan list that the success consumer appends.
        mPlanDisposable = ApiClient.getInstance().userService.getPlanListByPicker(body)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer { list ->
                    if (pageIndex == 1) {
                        // A first page replaces the old list and re-enables load more, which an
                        // earlier last page may have turned off.
                        mPlanList.clear()
                        smartrefreshlayout.setNoMoreData(false)
                    }
                    mPlanList.addAll(list)
                    mPlanAdapter?.notifyDataSetChanged()
                    planPageManager?.showContent()
                    // Ends the load-more footer after 1500 ms as a success, with more data still
                    // possible.
                    smartrefreshlayout.finishLoadMore(1500, true, false)
                }, Consumer { e ->
                    ResponseHandler.handle(this, {
                        // A NoResultException shows the empty state unless its result code is
                        // CODE_NULL_DATA; any other exception shows the error state. The block
                        // returns e unchanged.
                        if (e is NoResultException){
                            if (e.resultCode !=Code.CODE_NULL_DATA){
                                planPageManager?.showEmpty()
                            }
                        }else{
                            planPageManager?.showError()
                        }
                        e
                    }) {
                        // On the first page, the old plans are cleared and the empty state is
                        // shown. On any page, the footer ends with no more data, which stops
                        // further load more until the next first-page success resets it.
                        if (pageIndex<=1){
                            mPlanList.clear()
                            planPageManager?.showEmpty()
                            mPlanAdapter?.notifyDataSetChanged()
                        }
                        smartrefreshlayout.finishLoadMore(1500, true, true)
                    }
                })
    }

    /**
     * Registered in onCreate; an event with id 4 closes this screen, and any other id is ignored.
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        if (event.id == 4) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the activity stops receiving events once
        // destroyed.
        EventBus.getDefault().unregister(this)
    }


    override fun attachRetrun(): Boolean = false
}
