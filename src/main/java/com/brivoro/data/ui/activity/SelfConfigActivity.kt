/*
 * Lets the user pick exercises for the child whose id comes in the intent: it fetches groups of
 * exercise plans, shows each group with a nested list of its items, and mirrors the chosen items
 * in a three-column grid with a running total of their editGroupTime values. The group list and
 * the selected list are each held in a mutable list that its adapter shares by reference, so every
 * change is made in place and followed by a notify call. Items reach the grid in two ways: taps in
 * a nested list toggle select and add or remove copies, and UICallbackEvent 33 from EventBus adds,
 * updates or removes an entry by planId. EventBus registration happens in onCreate before the
 * fetch and is undone in onDestroy. Submitting sends the selected list with the child id, and
 * unless the reply code is null or "2" it posts event 31 and closes the screen.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import anet.channel.util.Utils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.SelfConfigBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.BindChild
import com.brivoro.data.data.ComboItem
import com.brivoro.data.data.ExercisePlans
import com.brivoro.data.ui.adapter.ItemSelfConfigAdapter
import com.brivoro.data.utils.SoftInputUtil
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.widget.DividerItemDecoration

import io.reactivex.functions.Consumer

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_self_config.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(value = R.layout.activity_self_config)
class SelfConfigActivity : BrivoroActivity() {
    /**
     * Id of the child being configured; read from the "intent_children_id" extra in onCreate (0
     * when absent), passed to the plan fetch, narrowed to Int for the submit body and sent with
     * event 31.
     */
    var childrenId: Long = 0

    /**
     * Backing list for selfConfigAdapter, handed over by reference at construction; it must be
     * changed in place (clear, addAll, remove) rather than reassigned, or the adapter keeps
     * showing the old list.
     */
    private var mExercisePlanList = mutableListOf<ExercisePlans>()
    /**
     * One row per exercise group, each holding a nested RecyclerView of that group's items. This
     * initializer reads mExercisePlanList, so that property must stay declared above it;
     * selectAdapter and mSelectPlanList are only touched inside callbacks, after construction.
     */
    private val selfConfigAdapter =
        object : BaseQuickAdapter<ExercisePlans, BaseViewHolder>(R.layout.item_recycler_view, mExercisePlanList) {
            override fun convert(helper: BaseViewHolder?, item: ExercisePlans?) {
                // A row's nested adapter is built once and afterwards only refreshed, so the
                // holder is kept out of recycling to stop a nested list built for one group from
                // being shown for another.
                helper?.setIsRecyclable(false)
                // setGone with false hides the iv_select view in this row layout.
                helper?.setGone(R.id.iv_select, false)
                helper?.setText(R.id.tv, item?.itemName)
                val recyclerView = helper?.getView<RecyclerView>(R.id.item_recycler_view)
                // First bind of this holder: build the nested adapter over the group's own list
                // and attach the tap handling; later binds take the else branch.
                if (recyclerView?.adapter == null) {
                    var mAdapter: ItemSelfConfigAdapter? = null
                    // When the group's list is null, mAdapter stays null, so the nested list gets
                    // no adapter and no click listener is set.
                    mAdapter = item?.list?.let {
                        for (exerciseInfo in it) {
                            // Every exercise not yet selected starts with zero groups each time a
                            // group's adapter is built. A click then only marks it selected, and it reaches the
                            // selected grid later through event 33 with a positive group count.
                            if (exerciseInfo.select != 1) exerciseInfo.planGroupNum = 0
                        }
                        ItemSelfConfigAdapter(it)
                    }
                    recyclerView?.layoutManager = LinearLayoutManager(this@SelfConfigActivity)
                    recyclerView?.adapter = mAdapter
                    mAdapter?.onItemClickListener = object : OnItemClickListener {
                        // i is the tapped position in the nested list, which is also the index
                        // into item.list because the nested adapter was built from that same list.
                        override fun onItemClick(adapter: BaseQuickAdapter<out Any, BaseViewHolder>?, view: View?, i: Int) {
                            //统计同类型中已选中的数量
                            var selectNum = 0
                            for (comboItem in item!!.list!!) {
                                if (comboItem.select == 1) {
                                    selectNum++
                                }
                            }
                            // At most three selected per group: with three already selected,
                            // tapping an unselected item shows a toast and changes nothing, while
                            // tapping a selected one still reaches the deselect branch below.
                            if (item.list?.get(i)?.select == 0 && selectNum >= 3) {
                                val toast = Toast.makeText(this@SelfConfigActivity, "同类型不应超过3个", Toast.LENGTH_SHORT)
                                toast.show()
                                return
                            } else if (item.list?.get(i)?.select == 0) {
                                item.list?.get(i)?.select = 1
                                // Only a nonzero group count is copied into the grid here; because
                                // of the reset above this is usually 0, so the entry arrives later
                                // through event 33. A null count also passes this test, since null
                                // != 0.
                                if (item.list?.get(i)?.planGroupNum != 0) {
                                    val item1 = ComboItem()
                                    //复制当前项加入已选列表
                                    item1.planGroupNum = item.list?.get(i)?.planGroupNum
                                    item1.eachGroupNumUnit = item.list?.get(i)?.eachGroupNumUnit
                                    item1.editGroupTime = item.list?.get(i)?.editGroupTime
                                    item1.gender = item.list?.get(i)?.gender
                                    item1.itemLevelCodeName = item.list?.get(i)?.itemLevelCodeName
                                    item1.itemName = item.list?.get(i)?.itemName
                                    item1.itemOrientationCode = item.list?.get(i)?.itemOrientationCode
                                    item1.planDuration = item.list?.get(i)?.planDuration
                                    item1.planGroupNum = item.list?.get(i)?.planGroupNum
                                    item1.planId = item.list?.get(i)?.planId
                                    item1.planName = item.list?.get(i)?.planName
                                    item1.playGifTime = item.list?.get(i)?.playGifTime
                                    // A new ComboItem copy is stored rather than the nested list's
                                    // object, so later edits to the nested item leave the grid
                                    // entry unchanged until an event replaces it.
                                    mSelectPlanList.add(item1)
                                    selectAdapter.notifyDataSetChanged()
                                    // The total is the sum of editGroupTime over every selected
                                    // entry, null counting as 0; for example 2.5 and 3 give "5.5",
                                    // and an empty list shows "0.0".
                                    var allDuration = 0f
                                    val iterator = mSelectPlanList.iterator()
                                    while (iterator.hasNext()) {
                                        val bean = iterator.next()
                                        allDuration += (bean.editGroupTime?.toFloat() ?: 0f)
                                    }
                                    tv_total.text = Html.fromHtml(
                                        "合计锻炼总时长 <font color='#4DD0C8'>" +
                                                DecimalFormat("0.0").format(allDuration) + "</font> 分钟"
                                    )
                                    // After the add above the list is not empty, so this shows the
                                    // submit bar.
                                    if (mSelectPlanList.isEmpty()) {
                                        ll_submit.visibility = View.GONE
                                    } else {
                                        ll_submit.visibility = View.VISIBLE
                                    }
                                }
                            } else if (item.list?.get(i)?.select == 1) {
                                // The flag is cleared even when no grid entry exists for this
                                // item.
                                item.list?.get(i)?.select = 0
                                //构造相同的一项，从已选列表中移除
                                val item2 = ComboItem()
                                item2.planGroupNum = item.list?.get(i)?.planGroupNum
                                item2.eachGroupNumUnit = item.list?.get(i)?.eachGroupNumUnit
                                item2.editGroupTime = item.list?.get(i)?.editGroupTime
                                item2.gender = item.list?.get(i)?.gender
                                item2.itemLevelCodeName = item.list?.get(i)?.itemLevelCodeName
                                item2.itemName = item.list?.get(i)?.itemName
                                item2.itemOrientationCode = item.list?.get(i)?.itemOrientationCode
                                item2.planDuration = item.list?.get(i)?.planDuration
                                item2.planGroupNum = item.list?.get(i)?.planGroupNum
                                item2.planId = item.list?.get(i)?.planId
                                item2.planName = item.list?.get(i)?.planName
                                item2.playGifTime = item.list?.get(i)?.playGifTime
                                // remove compares with equals, so an entry leaves the grid only if
                                // ComboItem's equality treats this rebuilt copy as equal to the
                                // stored one; if nothing matches, the list is unchanged but the
                                // total and bar are still recomputed.
                                mSelectPlanList.remove(item2)
                                selectAdapter.notifyDataSetChanged()
                                var allDuration = 0f
                                val iterator = mSelectPlanList.iterator()
                                while (iterator.hasNext()) {
                                    val bean = iterator.next()
                                    allDuration += (bean.editGroupTime?.toFloat() ?: 0f)
                                }
                                tv_total.text = Html.fromHtml(
                                    "合计锻炼总时长 <font color='#4DD0C8'>" +
                                            DecimalFormat("0.0").format(allDuration) + "</font> 分钟"
                                )
                                if (mSelectPlanList.isEmpty()) {
                                    ll_submit.visibility = View.GONE
                                } else {
                                    ll_submit.visibility = View.VISIBLE
                                }
                            }
                            // Redraws the nested list so the changed select flag shows.
                            recyclerView?.adapter?.notifyDataSetChanged()
                        }
                    }
                } else {
                    // The holder already has its nested adapter, so it is only refreshed to pick
                    // up changes in the group's list.
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }

    /**
     * Entries shown in the selection grid, in grid order; selectAdapter holds this same list, and
     * the submit body takes it by reference, so whatever it holds when submit is tapped is what is
     * sent.
     */
    var mSelectPlanList = mutableListOf<ComboItem>()
    private val selectAdapter =
        object : BaseQuickAdapter<ComboItem, BaseViewHolder>(R.layout.item_select_view, mSelectPlanList) {
            override fun convert(helper: BaseViewHolder?, item: ComboItem?) {
                //每行三列：左、中、右对齐
                if ((mSelectPlanList.indexOf(item) - 1) % 3 == 0) {
                    helper?.getView<TextView>(R.id.tv)?.gravity = Gravity.CENTER_HORIZONTAL
                } else if ((mSelectPlanList.indexOf(item) + 1) % 3 == 0) {
                    helper?.getView<TextView>(R.id.tv)?.gravity = Gravity.RIGHT
                } else {
                    helper?.getView<TextView>(R.id.tv)?.gravity = Gravity.LEFT
                }
                if (item != null) {
                    // A name without a space is shown whole; otherwise it is trimmed and cut at
                    // the first space, so "Squat 30s" shows "Squat". The group count follows in
                    // the highlight colour.
                    if (item.planName?.indexOf(" ") == -1) {
                        helper?.setText(
                            R.id.tv,
                            Html.fromHtml(
                                item.planName +
                                        " <font color='#4DD0C8'>" + item.planGroupNum + "</font>" + " 组"
                            )
                        )
                    } else {
                        // If planName is null, indexOf yields null, the else branch is taken and
                        // this let is skipped, so this bind leaves the text as it was.
                        item.planName?.trim()
                            ?.substringBefore(" ")?.let {
                                helper?.setText(
                                    R.id.tv,
                                    Html.fromHtml("$it <font color='#4DD0C8'>" + item.planGroupNum + "</font>" + " 组")
                                )
                            }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the fetch so event 33 arrives while this screen lives; @Subscribe uses
        // the default posting thread, so the handler touches views on whatever thread posts, and
        // event 33 must be posted on the main thread.
        EventBus.getDefault().register(this)
        childrenId = intent.getLongExtra("intent_children_id", 0)
        recycler_view.layoutManager = LinearLayoutManager(Utils.context)
        recycler_view.adapter = selfConfigAdapter
        recycler_view.addItemDecoration(
            DividerItemDecoration(
                this,
                15f,
                0f, 0f, 0f,
                R.color.bg_color
            )
        )
        // Three columns, matching the left, centre and right pattern in selectAdapter.
        select_recycler_view.layoutManager = GridLayoutManager(Utils.context, 3)
        select_recycler_view.adapter = selectAdapter
        mExercisePlanList.clear()
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val body = SelfConfigBody()
                body.childrenId = childrenId.toInt()
                body.list = mSelectPlanList
                ApiClient.getInstance().userService.upsertExerciseCombosForApp(body)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(object : Consumer<BindChild> {
                        override fun accept(t: BindChild) {
                            // Code null or "2" keeps the screen open; any other code posts event
                            // 31 with the child id and finishes. A non-null msg is toasted in
                            // every case, after finish when that ran.
                            when (t.code) {
                                null, "2" -> {

                                }

                                else -> {
                                    EventBus.getDefault().post(UICallbackEvent(31, childrenId))
                                    finish()
                                }
                            }
                            t.msg?.let {
                                val toast = Toast.makeText(this@SelfConfigActivity, it, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            ResponseHandler.handle(this@SelfConfigActivity, t)
                        }
                    })
            }
        })
        //软键盘显示状态监听
        val mSoftInputUtil = SoftInputUtil(this)
        mSoftInputUtil.setSoftInputListener(window,
            object : SoftInputUtil.SoftInputListener {
                // The submit bar is hidden while the keyboard is shown; onHide brings it back only
                // when the selected list is non-empty.
                override fun onShow() {
                    //输入法开启啦
                    ll_submit.visibility = View.GONE
                }

                override fun onHide() {
                    if (mSelectPlanList.isEmpty()) {
                        ll_submit.visibility = View.GONE
                    } else {
                        ll_submit.visibility = View.VISIBLE
                    }
                }
            }
        )

        // Fetched last, after both adapters and listeners are in place, so the reply has somewhere
        // to land.
        getExercisePlans()
    }

    /**
     * Loads every plan group for childrenId and replaces the list behind selfConfigAdapter; errors
     * go to ResponseHandler.
     */
    fun getExercisePlans() {
        ApiClient.getInstance().userService.getAppAllExercisePlans(childrenId)
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Consumer<List<ExercisePlans>> {
                override fun accept(t: List<ExercisePlans>) {
                    // The list is replaced in place, then groups whose item list is null or empty
                    // are dropped; four groups with one empty give three rows. Iterating t while
                    // removing from mExercisePlanList works because they are different lists, and
                    // remove drops the first equal group.
                    mExercisePlanList.clear()
                    mExercisePlanList.addAll(t)
                    for (bean in t) {
                        if (bean.list.isNullOrEmpty()) {
                            mExercisePlanList.remove(bean)
                        }
                    }
                    selfConfigAdapter.notifyDataSetChanged()
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    ResponseHandler.handle(this@SelfConfigActivity, t)
                }
            })
    }

    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        // Only event 33 is handled; its msg must be a ComboItem or the cast throws.
        when (event.id) {
            33 -> {
                val item = event.msg as ComboItem
                // A null planGroupNum counts as 0. Selected items with at least one group enter the
                // selected list; an event for a plan already listed also passes, so a count of 0
                // removes it.
                if (item.planGroupNum ?: 0 > 0 || mSelectPlanList.any { it.planId == item.planId }) {
                    // Events for items whose select flag is not 1 change nothing, not even the
                    // total.
                    if (item.select == 1) {
                        val item1 = ComboItem()
                        item1.planGroupNum = item.planGroupNum
                        item1.eachGroupNumUnit = item.eachGroupNumUnit
                        item1.editGroupTime = item.editGroupTime
                        item1.gender = item.gender
                        item1.itemLevelCodeName = item.itemLevelCodeName
                        item1.itemName = item.itemName
                        item1.itemOrientationCode = item.itemOrientationCode
                        item1.planDuration = item.planDuration
                        item1.planGroupNum = item.planGroupNum
                        item1.planId = item.planId
                        item1.planName = item.planName
                        item1.playGifTime = item.playGifTime
                        // An entry equal to the copy leaves the list as is. Otherwise the first
                        // entry with the same planId is removed and the copy appended only if its
                        // count is positive, so an updated plan moves to the end. Example: [A(2),
                        // B(3)] with B at 5 gives [A(2), B(5)]; then A at 0 gives [B(5)].
                        if (!mSelectPlanList.contains(item1)) {
                            // An empty list is only reached here with a positive count, since the
                            // planId check above cannot match, so the copy is added directly.
                            if (mSelectPlanList.isEmpty()) {
                                mSelectPlanList.add(item1)
                            } else {
                                loop@ for (planItem in mSelectPlanList) {
                                    if (planItem.planId == item1.planId) {
                                        mSelectPlanList.remove(planItem)
                                        // Breaking right after the remove ends the loop before its
                                        // iterator sees the change and throws
                                        // ConcurrentModificationException.
                                        break@loop
                                    }
                                }
                                if (item1.planGroupNum ?: 0 > 0) mSelectPlanList.add(item1)
                            }
                        }
                        selectAdapter.notifyDataSetChanged()
                        // Recomputed the same way as in the tap handler, so the total follows both
                        // paths.
                        var allDuration = 0f
                        val iterator = mSelectPlanList.iterator()
                        while (iterator.hasNext()) {
                            val bean = iterator.next()
                            allDuration += (bean.editGroupTime?.toFloat() ?: 0f)
                        }
                        tv_total.text = Html.fromHtml(
                            "合计锻炼总时长 <font color='#4DD0C8'>" +
                                    DecimalFormat("0.0").format(allDuration) + "</font> 分钟"
                        )
                        if (mSelectPlanList.isEmpty()) {
                            ll_submit.visibility = View.GONE
                        } else {
                            ll_submit.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so EventBus no longer holds this activity or calls onEvent on its views
        // after destroy.
        EventBus.getDefault().unregister(this)
    }

    override fun attachRetrun(): Boolean {
        return false
    }
}
