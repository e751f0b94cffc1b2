/*
 * Loads the signed-in user's children, shows one tab per child, and for the selected child fetches
 * 30 days of wristband data from ApiClient: a paged day list for the sport and sleep panels and a
 * separately paged list for the two bar charts. A Bluetooth path links a band by address through
 * connectService and WristGattCallback. The callback switches on notifications, sorts incoming
 * packets by length into the day, HRV and sleep fields, and each new packet starts its upload
 * through getSteps, getHeartBeats or getChildNightSleepData. Link outcomes return as
 * package-restricted broadcasts to BluetoothStateReceiver, which is registered in onViewCreated
 * and unregistered in onDestroyView, where the GATT link is also closed. The GATT callbacks post
 * to mMainHandler before touching fragment state.
 */
package com.brivoro.data.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.huichenghe.bleControl.Ble.BleDataforSyn
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ChildrenWristbandHeartRequest
import com.brivoro.data.api.body.ChildrenWristbandSleepRequestBody
import com.brivoro.data.api.body.SleepBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.data.WristbandDay
import com.brivoro.data.interfaces.WristInterface
import com.brivoro.data.model.BleSleepModel
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.BrowserActivity
import com.brivoro.data.ui.adapter.SleepAdapter
import com.brivoro.data.ui.adapter.SleepHistogramAdapter
import com.brivoro.data.ui.adapter.SportAdapter
import com.brivoro.data.ui.adapter.SportHistogramAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.BleDayDateDealUtils
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.LoadingDialog
import com.brivoro.data.widget.WristFailDialog
import io.reactivex.functions.Consumer
import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout
import xiao.free.horizontalrefreshlayout.RefreshCallBack
import xiao.free.horizontalrefreshlayout.refreshhead.LoadingRefreshHeader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * The health tab: one tab per child; for a child whose wristband is bound, the band is searched
 * for and linked over Bluetooth (HealthTabSelectedListener, BluetoothStateReceiver), its packets
 * are uploaded, and the steps and sleep of the last 30 days are shown as lists and bar charts.
 */
@LayoutResAnnation(R.layout.fragment_health_data)
class HealthDataFragment : BaseFragment<HomeActivity>() {

    /**
     * Replaced as a whole by ChildrenListConsumer; tab positions and mCurrentChildrenItem are
     * indexes into this list.
     */
    val mChildrenList: MutableList<ChildrenInfo> = ArrayList()
    /**
     * The child that the list requests and the band uploads are sent for; it stays 0 until
     * ChildrenListConsumer picks a child, and uploads narrow it with toInt().
     */
    var mChildId: Long = 0
    /**
     * Position of the selected child's tab; ChildrenListConsumer keeps it in range of the new
     * list, or resets it to 0.
     */
    var mCurrentChildrenItem = 0
    /**
     * Stops getChildrenList from starting a second request while one is in flight; both
     * ChildrenListConsumer and ChildrenListErrorHandler clear it.
     */
    var isLoadData = false
    /**
     * Switches fl_health between the loading, content and error views; its retry and empty-view
     * callbacks both rerun initData.
     */
    var pageManager: MyPageManager? = null

    /**
     * The bound band's device name and MAC address; found devices are matched against them.
     */
    var NAME: String? = null
    /**
     * connectService uppercases this before checkBluetoothAddress, so a lower-case MAC is
     * accepted.
     */
    var ADDR: String? = null
    var bondBonded = false
    var bluetoothLink = false
    var braceletBind = false
    /**
     * Mirrors the last value passed to onFragmentVisibleChange.
     */
    var isHealthVisible = false
    /**
     * The one live GATT client; connectService closes the previous one before opening another, and
     * onDestroyView closes it and sets it to null.
     */
    var gat: BluetoothGatt? = null

    /**
     * Set once in onViewCreated; every query reuses them, so the 30-day window does not move while
     * the view lives.
     */
    var startDay: Date? = null
    var endDay: Date? = null
    /**
     * One-based page of the day list; the success handler replaces mDayList when it is 1 and
     * appends otherwise.
     */
    var pageIndex = 1
    /**
     * Page counter for the charts, kept apart from pageIndex so paging the charts does not disturb
     * the day list.
     */
    var histogramPageIndex = 1

    /**
     * Seconds the search dialog has been shown, counted by CountdownTickConsumer.
     */
    var count = 0
    /**
     * Created on first use in connectService and reused after that, so its listeners are attached
     * only once.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Shared by the sport and sleep adapters, so one fetch refreshes both panels.
     */
    private val mDayList: MutableList<WristbandDay> = ArrayList()
    /**
     * Shared by both chart adapters and re-sorted by monitorDate after every page, so older pages
     * land in front of the days already shown.
     */
    private val mHistogramList: MutableList<WristbandDay> = ArrayList()
    private var mSportAdapter: SportAdapter? = null
    private var mSleepAdapter: SleepAdapter? = null
    private var mSportHistogramAdapter: SportHistogramAdapter? = null
    private var mSleepHistogramAdapter: SleepHistogramAdapter? = null
    private val mBluetoothStateReceiver = BluetoothStateReceiver(this)
    /**
     * GATT callbacks arrive off the main thread; they post here before reading or writing views
     * and fields.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * The band's last packets of each kind, told apart by the lengths BleDayDateDealUtils reads:
     * day totals 32 bytes, HRV 27 bytes (date and 24 hours), sleep 40 bytes (date and 144 slots).
     */
    private var mDayPacket: ByteArray? = null
    private var mHRVPacket: ByteArray? = null
    private var mSleepPacket: ByteArray? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The queries cover the 30 days up to today.
        endDay = Date()
        // 29 × 86,400,000 = 2,505,600,000 ms back from now, so the range covers today plus the 29
        // days before it. The L suffix keeps the product in Long, because the value is larger than
        // Int.MAX_VALUE (2,147,483,647).
        startDay = Date(endDay!!.time - 29L * 24 * 60 * 60 * 1000)
        // Shown with dots; the API requests format the same dates with dashes through DAY_FORMAT.
        view.findViewById<TextView>(R.id.tv_data_time).text =
                SimpleDateFormat("yyyy.MM.dd").format(startDay) + " - " + SimpleDateFormat("yyyy.MM.dd").format(endDay)

        view.findViewById<TabLayout>(R.id.tabLayout_child).addOnTabSelectedListener(HealthTabSelectedListener(this))

        mSportAdapter = SportAdapter(mDayList)
        mSleepAdapter = SleepAdapter(mDayList)
        mSportHistogramAdapter = SportHistogramAdapter(mHistogramList)
        mSleepHistogramAdapter = SleepHistogramAdapter(mHistogramList)
        // All four lists share the same setup; only the two charts scroll horizontally.
        initList(view.findViewById(R.id.rv_sport), mSportAdapter!!, LinearLayoutManager.VERTICAL)
        initList(view.findViewById(R.id.rv_sleep), mSleepAdapter!!, LinearLayoutManager.VERTICAL)
        initList(view.findViewById(R.id.rv_sport_histogram), mSportHistogramAdapter!!, LinearLayoutManager.HORIZONTAL)
        initList(view.findViewById(R.id.rv_sleep_histogram), mSleepHistogramAdapter!!, LinearLayoutManager.HORIZONTAL)

        // Pull down reloads the day list from its first page, pull up loads the next page.
        view.findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the response handler clear mDayList before adding the first
                // page.
                pageIndex = 1
                getChildrenWristbandDayList(mChildId, startDay ?: Date(), endDay ?: Date())
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The counter goes up before the request, and the response handler appends
                // whenever it is above 1.
                pageIndex++
                getChildrenWristbandDayList(mChildId, startDay ?: Date(), endDay ?: Date())
            }
        })
        // Pulling a chart from the left loads older days, from the right reloads the newest.
        for (id in intArrayOf(R.id.SportHorizontalRefreshLayout, R.id.SleepHorizontalRefreshLayout)) {
            // Both charts share the same callback logic and the one histogramPageIndex, so pulling
            // either chart pages both.
            val layout = view.findViewById<HorizontalRefreshLayout>(id)
            layout.setRefreshHeader(LoadingRefreshHeader(mActivity), 0)
            layout.setRefreshCallback(object : RefreshCallBack {
                override fun onLeftRefreshing() {
                    histogramPageIndex++
                    getHistogramList(mChildId, startDay ?: Date(), endDay ?: Date())
                }

                override fun onRightRefreshing() {
                    histogramPageIndex = 1
                    getHistogramList(mChildId, startDay ?: Date(), endDay ?: Date())
                }
            })
        }

        view.findViewById<TextView>(R.id.tv_sport).setOnClickListener { showPanel(true) }
        view.findViewById<TextView>(R.id.tv_sleep).setOnClickListener { showPanel(false) }
        // Relinks with the stored NAME and ADDR; connectService returns at once if ADDR is null or
        // not a valid MAC.
        view.findViewById<RelativeLayout>(R.id.rl_bracelet_link).setOnClickListener { connectService(NAME, ADDR) }

        // Both retry paths show the loading view and then call initData, the same as a visibility
        // change.
        pageManager = MyPageManager.init(view.findViewById(R.id.fl_health), object : MyPageListener() {
            override fun onReallyRetry() {
                this@HealthDataFragment.pageManager?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                this@HealthDataFragment.pageManager?.showLoading()
                initData()
            }
        })

        // The two custom actions come from WristGattCallback.broadcast, which sets this app's
        // package on the Intent. The two system actions report adapter state changes and found
        // devices.
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(ACTION_CONNECTED)
        filter.addAction(ACTION_CONNECT_FAILED)
        // Level 33 is the first API level that accepts the export flag; on it,
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mActivity.registerReceiver(mBluetoothStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mActivity.registerReceiver(mBluetoothStateReceiver, filter)
        }
    }

    override fun onDestroyView() {
        // Matches the registration in onViewCreated; the receiver is registered on the activity,
        // so it would outlive this view if it were not removed here.
        mActivity.unregisterReceiver(mBluetoothStateReceiver)
        gat?.close()
        gat = null
        super.onDestroyView()
    }

    /**
     * The children are reloaded each time the tab is shown; selecting a child's tab starts its band.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        // Each time the fragment becomes visible, the page returns to the loading view and the
        // children are fetched again.
        super.onFragmentVisibleChange(isVisible)
        isHealthVisible = isVisible
        if (isVisible) {
            pageManager?.showLoading()
            initData()
        }
    }

    private fun initData() {
        // The first block loads the children. The second block hides the tabs, shows
        // ll_health_null, empties mChildrenList and ends the loading view through showContent.
        checkLoginAndAction({
            getChildrenList()
        }) {
            requireView().findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_health_null).visibility = View.VISIBLE
            mChildrenList.clear()
            pageManager?.showContent()
        }
    }

    private fun getChildrenList() {
        if (isLoadData) return
        isLoadData = true
        // This request is built in the same way as every request in this class: it is bound to the
        // lifecycle, the result is unwrapped by ResponseTransformer, and the schedulers are
        // applied before subscribing.
        ApiClient.instance.userService.getChildList(UserManager.getUser()?.userId.toString())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(ChildrenListConsumer(), ChildrenListErrorHandler())
    }

    private fun initList(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, orientation: Int) {
        recyclerView.layoutManager = LinearLayoutManager(mActivity, orientation, false)
        recyclerView.adapter = adapter
        // With nested scrolling off, the RecyclerView does not handle nested scroll events itself.
        recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * Shows the sport or the sleep panel, styling the two headings as HealthTabSelectedListener does.
     */
    private fun showPanel(sport: Boolean) {
        // The selected heading gets a larger size, dark text and the highlight background; the
        // other gets a smaller size, grey text and the plain background.
        val selected = requireView().findViewById<TextView>(if (sport) R.id.tv_sport else R.id.tv_sleep)
        val other = requireView().findViewById<TextView>(if (sport) R.id.tv_sleep else R.id.tv_sport)
        requireView().findViewById<LinearLayout>(R.id.ll_sport).visibility = if (sport) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_sleep).visibility = if (sport) View.GONE else View.VISIBLE
        selected.textSize = 20f
        other.textSize = 15f
        selected.setTextColor(Color.parseColor("#0C0C0C"))
        other.setTextColor(Color.parseColor("#8F8F8F"))
        selected.setBackgroundResource(R.drawable.drawable_health_text)
        other.setBackgroundResource(R.color.bg_color)
    }

    /**
     * Links the band at addr over GATT; the search dialog shows until a device is found or the link
     * fails. The result comes back to BluetoothStateReceiver as a broadcast.
     */
    fun connectService(name: String?, addr: String?) {
        // If the address is null or malformed, the method returns before any dialog is shown or
        // any link is opened.
        if (addr == null || !BluetoothAdapter.checkBluetoothAddress(addr.uppercase())) return
        Log.i("手环", "连接手环 $name $addr")
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mActivity).setOnShow(CountdownOnShowListener(this)).setDissmiss(DismissNoOpListener)
        }
        // A retry while the dialog is already on screen leaves it showing and does not show it a
        // second time.
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
        // The old client is closed and the old packets are cleared first, so packets from an
        // earlier band or child are never uploaded under the current mChildId.
        gat?.close()
        mDayPacket = null
        mHRVPacket = null
        mSleepPacket = null
        // autoConnect is false, so this makes a direct connection attempt; the result arrives in
        // WristGattCallback.onConnectionStateChange.
        gat = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr.uppercase())
                .connectGatt(mActivity, false, WristGattCallback())
    }

    /**
     * Once the band's clock is set, later sends report to SetTimeArgsCallback, which ignores them.
     */
    fun setTimeArgs() {
        // Only the send callback is replaced here; nothing is sent from this method.
        BleDataforSyn.getSynInstance().setDataSendCallback(SetTimeArgsCallback())
    }

    /**
     * Uploads the night's sleep from the band's last sleep packet.
     */
    fun getChildNightSleepData() {
        val packet = mSleepPacket ?: return
        // The interface has to be set before getSleepValue, because the parsed result is handed to
        // SleepDataInterface.getData, which builds and sends the upload.
        val utils = BleDayDateDealUtils.getInstance()
        utils.setWristInterface(SleepDataInterface())
        utils.getSleepValue(packet)
    }

    /**
     * Sends today's steps from the band's last day packet.
     */
    fun getSteps() {
        val packet = mDayPacket ?: return
        // getValue gives null for a packet of another day.
        val day = BleDayDateDealUtils.getInstance().getValue(packet) ?: return
        // The steps are sent in a SleepBody; only the child, the date and the step count are
        // filled in.
        val body = SleepBody(childrenId = mChildId.toInt(), monitorDate = day.date, step = day.steps)
        ApiClient.instance.userService
                .queryChildrenWristbandDayLast(body)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer { Log.i("手环", "步数同步成功") }, SynchronousDataErrorHandler(body))
    }

    /**
     * Uploads the 24 hourly values of the band's last HRV packet.
     */
    fun getHeartBeats() {
        val packet = mHRVPacket ?: return
        val model = BleDayDateDealUtils.getInstance().getHRVValue(packet)
        // The band sends each value as a signed byte.
        val h = model.data.map { listOf((it.hrv and 0xff).toString()) }
        val body = ChildrenWristbandHeartRequest(childrenId = mChildId.toInt(), monitorDate = model.date,
                heart1 = h[0], heart2 = h[1], heart3 = h[2], heart4 = h[3], heart5 = h[4], heart6 = h[5],
                heart7 = h[6], heart8 = h[7], heart9 = h[8], heart10 = h[9], heart11 = h[10], heart12 = h[11],
                heart13 = h[12], heart14 = h[13], heart15 = h[14], heart16 = h[15], heart17 = h[16], heart18 = h[17],
                heart19 = h[18], heart20 = h[19], heart21 = h[20], heart22 = h[21], heart23 = h[22], heart24 = h[23])
        ApiClient.instance.userService
                .submitHeartBeats(body)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer { Log.i("手环", "心率上传成功") }, Consumer<Throwable> { t ->
                    ResponseHandler.handle(activity!!, SynchronousDataErrorProvider(t), SynchronousDataSecondNoOp)
                })
    }

    /**
     * Puts the 30-day averages and totals into the panel headings; a null field is shown as 0. For
     * example, a sleepTimeAllAverage of 455 minutes is shown as 7h35m.
     */
    fun getChildrenWristbandDayTotal(childId: Long, start: Date, end: Date) {
        ApiClient.instance.userService
                .queryChildrenWristbandDayTotal(childId.toString(), DAY_FORMAT.format(start), DAY_FORMAT.format(end))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer { total ->
                    requireView().findViewById<TextView>(R.id.tv_sport_total).text =
                            "日均步数 ${total.stepAverage ?: 0}  累计步数 ${total.stepTotal ?: 0}"
                    val sleep = total.sleepTimeAllAverage ?: 0
                    requireView().findViewById<TextView>(R.id.tv_sleep_total).text =
                            "日均睡眠 ${sleep / 60}h${sleep % 60}m"
                }, Consumer<Throwable> { t ->
                    ResponseHandler.handle(activity!!, ChildrenWristbandDayTotalFailure(t), ChildrenWristbandDayTotalNoop())
                })
    }

    /**
     * One page (pageIndex) of the day rows under the sport and sleep panels.
     */
    fun getChildrenWristbandDayList(childId: Long, start: Date, end: Date) {
        ApiClient.instance.userService
                .queryChildrenWristbandDayList(childId.toString(), DAY_FORMAT.format(start), DAY_FORMAT.format(end), pageIndex)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer { list ->
                    val layout = requireView().findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout)
                    // pageIndex is read when the response arrives, not when the request was made.
                    if (pageIndex == 1) {
                        mDayList.clear()
                        layout.finishRefresh(300, true)
                    }
                    mDayList.addAll(list)
                    mSportAdapter?.notifyDataSetChanged()
                    mSleepAdapter?.notifyDataSetChanged()
                    // A page shorter than AppBuildConfig.PAGE_SIZE marks the list as having no
                    // more data, so further pull-ups stop loading.
                    layout.finishLoadMore(300, true, list.size < AppBuildConfig.PAGE_SIZE)
                }, ChildrenWristbandDayListErrorHandler())
    }

    /**
     * One page (histogramPageIndex) of days for the two bar charts, drawn oldest to newest.
     */
    fun getHistogramList(childId: Long, start: Date, end: Date) {
        ApiClient.instance.userService
                .queryChildrenWristbandDayList(childId.toString(), DAY_FORMAT.format(start), DAY_FORMAT.format(end), histogramPageIndex)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer { list ->
                    if (histogramPageIndex == 1) {
                        mHistogramList.clear()
                    }
                    mHistogramList.addAll(list)
                    // Appending first and then sorting lets an older page from a left pull join
                    // the days already loaded in date order.
                    mHistogramList.sortBy { it.monitorDate }
                    mSportHistogramAdapter?.notifyDataSetChanged()
                    mSleepHistogramAdapter?.notifyDataSetChanged()
                    requireView().findViewById<HorizontalRefreshLayout>(R.id.SportHorizontalRefreshLayout).onRefreshComplete()
                    requireView().findViewById<HorizontalRefreshLayout>(R.id.SleepHorizontalRefreshLayout).onRefreshComplete()
                    // The first page scrolls to today.
                    if (histogramPageIndex == 1 && mHistogramList.isNotEmpty()) {
                        // Scrolls to the newest day, which is last after the sort; with 30 days
                        // that is position 29.
                        requireView().findViewById<RecyclerView>(R.id.rv_sport_histogram).scrollToPosition(mHistogramList.size - 1)
                        requireView().findViewById<RecyclerView>(R.id.rv_sleep_histogram).scrollToPosition(mHistogramList.size - 1)
                    }
                }, HistogramErrorHandler())
    }

    /**
     * The band could not be linked: retry, or open the wristband help page.
     */
    fun showDialogWristFail() {
        // Closes the search dialog first, and shows rl_bracelet_link so the user can tap it to
        // relink later.
        loadingDialog?.dismiss()
        requireView().findViewById<RelativeLayout>(R.id.rl_bracelet_link).visibility = View.VISIBLE
        val dialog = WristFailDialog(mActivity)
        dialog.setOnclickListener(View.OnClickListener { v ->
            dialog.dismiss()
            // Only tv_retry relinks; any other click that reaches this listener opens the help
            // page.
            if (v.id == R.id.tv_retry) {
                connectService(NAME, ADDR)
            } else {
                val intent = Intent(context, BrowserActivity::class.java)
                // The help page is the BASE_H5 address with braceletHelp.html appended, opened in
                // BrowserActivity.
                intent.putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "braceletHelp.html")
                intent.putExtra("intent_activity_title", "手环帮助")
                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * Turns the parsed sleep into the upload body: slots are 10 minutes, sleep starts at the first
     * light or deep slot.
     */
    private inner class SleepDataInterface : WristInterface {
        override fun getData(ojb: BleSleepModel): BleSleepModel {
            // For example, 30 deep slots and 24 light slots give sleepTimeAll = 540 minutes,
            // sleepTimeDepth = 300 and sleepTimeShallow = 240. A start time of "1:30" is padded to
            // "01:30", giving "<date> 01:30:00". If there is no light or deep slot, the start time
            // is an empty string.
            val start = ojb.data.firstOrNull { it.sleepType == 1 || it.sleepType == 2 }
            val body = ChildrenWristbandSleepRequestBody(
                    childrenId = mChildId.toInt(),
                    monitorDate = ojb.date,
                    sleepTimeAll = (ojb.deepSleepTime + ojb.lightSleepTime) * 10,
                    sleepTimeDepth = ojb.deepSleepTime * 10,
                    sleepTimeShallow = ojb.lightSleepTime * 10,
                    startSleepTime = if (start == null) "" else ojb.date + " " + start.time.padStart(5, '0') + ":00")
            // run() only subscribes to the upload, so getData returns while the request is still
            // running.
            BodyFromWristUtilsTask(body).run()
            return ojb
        }
    }

    /**
     * Links the band and switches on its notifications; the outcome is broadcast on the main thread
     * to BluetoothStateReceiver, and each packet the band sends is kept and handed on.
     */
    private inner class WristGattCallback : BluetoothGattCallback() {
        /**
         * Descriptors waiting to be written, filled in onServicesDiscovered and drained one at a
         * time by writeNextConfig.
         */
        private val mPendingConfigs: MutableList<BluetoothGattDescriptor> = ArrayList()
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered only once the link is up; onServicesDiscovered then
                // switches on the notifications.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && status != BluetoothGatt.GATT_SUCCESS) {
                // A disconnect() asked for by the app ends with GATT_SUCCESS and is not a failure.
                broadcast(ACTION_CONNECT_FAILED)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_CONNECT_FAILED)
                return
            }
            for (service in gatt.services) {
                for (characteristic in service.characteristics) {
                    // A characteristic that supports notify but has no CLIENT_CONFIG descriptor is
                    // still switched on locally, but nothing is queued for it.
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                        gatt.setCharacteristicNotification(characteristic, true)
                        // The band itself starts notifying once its client configuration is written.
                        val config = characteristic.getDescriptor(CLIENT_CONFIG) ?: continue
                        config.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        mPendingConfigs.add(config)
                    }
                }
            }
            // Only the first write is started here; ACTION_CONNECTED goes out right after that,
            // before the rest of the queue has drained.
            writeNextConfig(gatt)
            // Posted before the broadcast, so on the main thread the dialog closes before the
            // receiver sees ACTION_CONNECTED.
            mMainHandler.post { loadingDialog?.dismiss() }
            broadcast(ACTION_CONNECTED)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // The next write starts whatever status this one ended with, so a failed write does
            // not stop the queue.
            writeNextConfig(gatt)
        }

        // One descriptor write may be pending at a time; the next starts when the last completes.
        private fun writeNextConfig(gatt: BluetoothGatt) {
            while (mPendingConfigs.isNotEmpty()) {
                // writeDescriptor returns false when a write cannot start; the loop then tries the
                // next descriptor, so a rejected one is dropped rather than blocking the rest. For
                // example, with [A, B, C]: A starts and the method returns; A's callback starts B;
                // B's callback starts C.
                if (gatt.writeDescriptor(mPendingConfigs.removeAt(0))) return
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value ?: return
            // Storing the packet and uploading it both happen on the main thread, the same thread
            // as connectService, which clears these fields.
            mMainHandler.post {
                // Packets of any other length are ignored; for example, a 27-byte packet is taken
                // as HRV and uploaded through getHeartBeats.
                when (value.size) {
                    32 -> {
                        mDayPacket = value
                        getSteps()
                    }
                    27 -> {
                        mHRVPacket = value
                        getHeartBeats()
                    }
                    40 -> {
                        mSleepPacket = value
                        getChildNightSleepData()
                    }
                }
            }
        }

        private fun broadcast(action: String) {
            // setPackage limits delivery to this app. Posting keeps the broadcasts in the same
            // main-thread order as the dialog changes.
            mMainHandler.post { mActivity.sendBroadcast(Intent(action).setPackage(mActivity.packageName)) }
        }
    }

    companion object {
        /** Sent when the band is linked and notifying, read by BluetoothStateReceiver. */
        const val ACTION_CONNECTED = "device_connecte_and_notify_ok"
        /**
         * Sent from WristGattCallback when services cannot be discovered, or when the link drops
         * with a status other than GATT_SUCCESS.
         */
        const val ACTION_CONNECT_FAILED = "device_connect_failed"
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * One shared instance for the API date strings, for example "yyyy-MM-dd" for the query
         * ranges.
         */
        private val DAY_FORMAT = SimpleDateFormat("yyyy-MM-dd")
    }

    /**
     * The Throwable is handed to ResponseHandler inside a lambda that returns it, together with an
     * empty second block.
     */
    private inner class SleepUploadErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            Log.i("睡眠数据", "孩子晚上的睡眠数据上传异常")

            ResponseHandler.handle(activity!!, { t }, {})
        }

    }

    /**
     * A function object that returns the stored Throwable; getChildrenWristbandDayTotal passes it
     * as the first block to ResponseHandler.
     */
    private inner class ChildrenWristbandDayTotalFailure(private val t: Throwable) : () -> Throwable {
        override fun invoke(): Throwable {
            return t
        }
    }

    /**
     * The first block ends the pull-down as failed and returns t. The second ends the pull-up and
     * marks that there is no more data. Both use view!!, so the fragment view must still exist
     * when they run.
     */
    private inner class ChildrenWristbandDayListErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            ResponseHandler.handle(activity!!, {
                view!!.findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout).finishRefresh(300, false)
                t
            }, {
                view!!.findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout).finishLoadMore(300, true, true)
            })
        }
    }

    /**
     * isLoadData is cleared first, so a retry from pageManager can start a new request. A
     * NoResultException or a NullPointerException hides the tabs but does not switch to the error
     * view.
     */
    private inner class ChildrenListErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            isLoadData = false

            ResponseHandler.handle(activity!!, {
                if (t !is NoResultException && t !is NullPointerException) {
                    pageManager?.showError()
                }
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.GONE
                t
            }, {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.GONE
            })
        }
    }

    /**
     * An empty second block for ResponseHandler, used by getChildrenWristbandDayTotal.
     */
    private class ChildrenWristbandDayTotalNoop : () -> Unit {
        override fun invoke() {

        }
    }

    /**
     * Unlike the other handlers, this one passes t itself. Its block ends both chart refreshes
     * after 300 ms; inside the delay, view? skips the views if they are already gone.
     */
    private inner class HistogramErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {

            ResponseHandler.handle(activity!!, t, {
                view!!.findViewById<HorizontalRefreshLayout>(R.id.SportHorizontalRefreshLayout).postDelayed({
                    view?.findViewById<HorizontalRefreshLayout>(R.id.SportHorizontalRefreshLayout)?.onRefreshComplete()
                }, 300)
                view!!.findViewById<HorizontalRefreshLayout>(R.id.SleepHorizontalRefreshLayout).postDelayed({
                    view?.findViewById<HorizontalRefreshLayout>(R.id.SleepHorizontalRefreshLayout)?.onRefreshComplete()
                }, 300)
            })
        }
    }

    /**
     * Stateless, so this one object serves every sleep upload.
     */
    private object SleepUploadLogger : Consumer<Any> {

        override fun accept(t: Any) {
            Log.i("睡眠数据", "孩子晚上的睡眠数据上传成功")
        }

    }

    /**
     * The popup is focusable and shows 120 px above the bottom of the fragment view; tv_confirm
     * closes it.
     */
    private inner class SynchronousDataErrorHandler(private val body: SleepBody) : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            ResponseHandler.handle(activity!!, {
                val contentView = layoutInflater.inflate(R.layout.popupwindow_health, null)
                val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 120)
                contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { popupWindow.dismiss() }

                t
            }, SynchronousDataFirstNoOp)
        }
    }

    /**
     * Rebuilds the child tabs from the new list and selects one, which also sets mChildId for
     * every later request.
     */
    private inner class ChildrenListConsumer : Consumer<List<ChildrenInfo>> {
        override fun accept(t: List<ChildrenInfo>) {

            isLoadData = false

            // The tab bar shows only when there are two or more children; with one child, that
            // child's tab is still built and selected while the bar stays hidden.
            if (t.isNullOrEmpty() || t.size <= 1) {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.GONE
            } else {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.VISIBLE
            }

            mChildrenList.clear()
            mChildrenList.addAll(t)

            // One or two tabs fill the width; three or more scroll.
            if (mChildrenList.size <= 2) {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).tabMode = TabLayout.MODE_FIXED
            } else {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).tabMode = TabLayout.MODE_SCROLLABLE
            }

            // Find the position of the currently selected child
            var index = 0

            // If the stored child id is absent from the new list, mCurrentChildrenItem keeps its
            // earlier position while that is within the new list; otherwise the first child is used.
            for (info in mChildrenList) {
                if (mChildId == info.childrenId) {
                    mCurrentChildrenItem = index

                    break
                }
                index++
            }

            // For example, if the stored id belongs to the third child, this gives index 2. If the
            // id is missing, mCurrentChildrenItem is 3 and the new list has 2 children, the index
            // falls back to 0.
            index = if (mCurrentChildrenItem < mChildrenList.size) mCurrentChildrenItem else 0

            // The old tabs are cleared first, so a reload never leaves duplicates; new tabs are
            // added unselected, so adding them triggers no selection.
            view!!.findViewById<TabLayout>(R.id.tabLayout_child).removeAllTabs()

            var i = 0

            mChildrenList.forEach {
                val tab = view!!.findViewById<TabLayout>(R.id.tabLayout_child).newTab()
                val customView = LayoutInflater.from(mActivity).inflate(R.layout.item_tablayout, null)

                val textView = customView.findViewById<TextView>(R.id.tv_children_name)
                textView.setValue(it.realName)
                tab.customView = customView

                view!!.findViewById<TabLayout>(R.id.tabLayout_child).addTab(tab, false)

                if (i == index) {
                    // The child at the chosen index becomes mChildId before its tab is selected.
                    mChildId = it.childrenId
                }

                i++
            }

            mCurrentChildrenItem = index

            // The 100 ms delay lets the freshly added tabs attach before selecting.
            view!!.findViewById<TabLayout>(R.id.tabLayout_child).postDelayed({
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).getTabAt(mCurrentChildrenItem)?.select()
            }, 100)

            // The content view is shown at once; the tab is selected 100 ms later by the posted
            // call.
            pageManager?.showContent()
        }
    }

    /**
     * Wraps one sleep upload; run() subscribes and returns without waiting for the response.
     */
    private inner class BodyFromWristUtilsTask(private val body: ChildrenWristbandSleepRequestBody) : Runnable {

        override fun run() {
            ApiClient.instance.userService
                    .sendChildNightSleepData(body)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe(SleepUploadLogger, SleepUploadErrorHandler())
        }

    }

}
