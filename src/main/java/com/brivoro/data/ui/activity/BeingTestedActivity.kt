/*
 * Runs one test session for a child: it loads the test's tabs from the server, downloads any music
 * those tabs need, builds one pager page per tab, collects per-tab results and submits them all.
 * Control runs from onCreate to initData to down. down either calls initView at once, or starts
 * DownLoadService and waits for the ID_DOWN_FINISH event on EventBus before calling initView.
 * sendFragmentData and UICallbackEvent ids 7, 8 and 9 fill mTestList, orderIndex and itemRange and
 * set start. The submit button reads that shared state to refuse, jump to a page, or send the
 * results and open TestResultActivity.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.TestList
import com.brivoro.data.api.body.TestResultBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.Tab
import com.brivoro.data.data.TestAllInfo
import com.brivoro.data.data.TestResultId
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.ui.fragment.Test1Fragment
import com.brivoro.data.ui.fragment.Test2Fragment
import com.brivoro.data.ui.fragment.Test3Fragment
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.widget.DownloadResourcesDialog
import com.brivoro.data.widget.OnDownloadListener

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_being_tested.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.audioManager

/*
* desc : 测试页面
*/

@LayoutResAnnation(R.layout.activity_being_tested)
class BeingTestedActivity : BrivoroActivity() {
    //页面标题
    var mTitle: String? = null
    //测试id
    var mTestId:Int? = null
    //孩子ID
    var mChildId: Long? = null
    //页面管理器
    private var mPagerManger: MyPageManager? = null
    //Tab数量
    private var tabCount:Int = 0
    //Tab数据
    private var mTestAllInfoTab: MutableList<Tab> = ArrayList()
    //Tab名称集合
    private var tabNameList:MutableList<String> = ArrayList()
    //片段集合
    private var fragments:MutableList<Fragment> = ArrayList()
    //TestList传递数据集合
    val mTestList: MutableList<TestList> = ArrayList()
    //所有项目序号与已测试项目序号
    var orderIndexAll:MutableList<Int> = ArrayList()
    /**
     * Order indexes of every entry passed to sendFragmentData, appended again on each call so
     * values repeat; only membership matters, through retainAll at submit time.
     */
    var orderIndex:MutableList<Int> = ArrayList()
    //记录数据范围有误的页面
    val itemRange: MutableList<Int> = ArrayList()
    //记录是否允许提交成绩
    var start:Boolean = true
    //记录是否下载完成
    var downloaded:Boolean = true


    /**
     * Reads the intent extras, where a missing test or child id becomes 0, and registers with
     * EventBus so onEvent receives download and page events. It then wires the download dialog and
     * the page manager and starts loading with initData. The registration here must stay paired
     * with the unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置媒体音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, AudioManager.FLAG_PLAY_SOUND);
        //注册事件
        EventBus.getDefault().register(this)
        //获取传值
        mTitle = intent.getStringExtra("intent_activity_title")
        mTestId = intent.getIntExtra("intent_test_id",0)
        mChildId = intent.getLongExtra("intent_children_id", 0)
        //设置标题
        setTitle(mTitle)
        /*监听下载对话框对下载状态的监听*/
        mDownloadResourcesDialog.setListener(object :OnDownloadListener{
            override fun onFinish() {
                // With downloaded true, onBackPressed and interceptorBack ask for confirmation
                // before leaving.
                downloaded = true
            }

            override fun onFailTask(failTask: ArrayList<Resources>, dialog: Dialog) {
                // While false, back presses leave without the give-up confirmation.
                downloaded = false
                AlertView.Builder(this@BeingTestedActivity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage(resources.getString(R.string.alert_down_fail))
                        .setCancelText("否").setDestructive("是").
                        setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView?, position: Int) {
                                // Position 0 is the destructive 是 button and retries only the
                                // failed resources through downFail; the cancel button 否 closes
                                // the activity.
                                if (position != AlertView.CANCELPOSITION){
                                    when(position) {
                                        0 -> {
                                            downFail(failTask)
                                        }
                                    }
                                }else{
                                    finish()
                                }
                            }
                        }).build().setCancelableOutside(false).show()
            }
        })
        val layoutView: LinearLayout = findViewById(R.id.root_view)
        // The page manager wraps root_view and switches it between loading, content and error
        // states.
        mPagerManger = MyPageManager.init(layoutView, true, object : MyPageListener() {
            // Both the retry and the empty-view click return to the loading state and repeat the
            // whole request; initData clears mTestAllInfoTab and downList on success, so a retry
            // does not stack them.
            override fun onReallyRetry() {
                mPagerManger?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                mPagerManger?.showLoading()
                initData()

            }
        })
        //初始化数据
        initData()
    }

    /**
     * 如果负责资源下载失败，显示对话框
     */
    fun downFail(downList:ArrayList<Resources>){
        when{
            // showNetWorkStatusAlert is evaluated first. When it returns true its branch is empty,
            // and the retry goes on only through the listener passed in: position 0 requests
            // storage permission and restarts the download, and cancel closes the activity.
            // Otherwise a connection type of -1 shows the error page, and any other type goes
            // straight to the permission request.
            NetworkState.showNetWorkStatusAlert(this,false,object : OnItemClickListener{
                override fun onItemClick(o: AlertView?, position: Int) {
                    if (position != AlertView.CANCELPOSITION){
                        when(position) {
                            0 -> {
                                //下载dialog取哟啊啊取得权限后再加载数据
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
                                    override fun accept(aBoolean: Boolean) {
                                        // When permission is denied nothing starts and the screen
                                        // stays as it is.
                                        if (aBoolean) {
                                            //开启下载服务
                                            val intent = Intent(this@BeingTestedActivity, DownLoadService::class.java)
                                            // downList here is the parameter, which shadows the
                                            // field, so the service receives only the failed
                                            // resources.
                                            intent.putParcelableArrayListExtra("intent_resources", downList)
                                            startService(intent)
                                            //Dialog
                                            mDownloadResourcesDialog.show()
                                        }
                                    }
                                })
                            }
                        }
                    }else{
                        finish()
                    }
                }
            }) ->{
            }

            NetworkState.getNetorkConnectionType(this) == -1 -> {
                //如果都不能使用
                mPagerManger?.showError()
            }
            else -> {
                //下载dialog取哟啊啊取得权限后再加载数据
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
                    override fun accept(aBoolean: Boolean) {
                        if (aBoolean) {
                            //开启下载服务
                            val intent = Intent(this@BeingTestedActivity, DownLoadService::class.java)
                            // Same path as the listener branch: the failed resources are handed to
                            // the service and the progress dialog is shown.
                            intent.putParcelableArrayListExtra("intent_resources", downList)
                            startService(intent)
                            //Dialog
                            mDownloadResourcesDialog.show()
                        }
                    }
                })
            }
        }
    }


    /**
     * 下载对话框
     */
    private val mDownloadResourcesDialog: DownloadResourcesDialog by lazy {
        // Created lazily on first use; the setListener call in onCreate is that first use, before
        // any download can show it.
        DownloadResourcesDialog(this@BeingTestedActivity)
    }

    /**
     * 下载列表
     */
    private val downList:MutableList<Resources> = ArrayList()


    /**
     * 初始化数据
     */
    private fun initData(){
        /*网络获取是数据*/
        ApiClient.getInstance().userService.getTestAllInfoByTestId(mTestId.toString())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    // Runs after the response passes ResponseTransformer.handleResult and the
                    // schedulers from applySchedulers; bindToLifecycle ties the request to this
                    // activity. Clearing first keeps a retried load from stacking tabs and
                    // resources.
                    mTestAllInfoTab.clear()
                    downList.clear()
                    // tabCount later sets the pager's offscreen page limit.
                    tabCount = it.tabCount
                    down(it)
                    mPagerManger?.showContent()
                }, {
                    // On failure the error page offers a retry that calls initData again;
                    // ResponseHandler handles the error itself.
                    mPagerManger?.showError()
                    ResponseHandler.handle(this,it)
                })

        /*放弃测试*/
        tv_give_up.setOnClickListener{
            // The give-up listener is set again on every initData call, replacing the previous
            // one. Only the destructive button at position 0 closes the activity; cancel just
            // dismisses.
            AlertView.Builder(this@BeingTestedActivity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("取消")
                    .setMessage("如果放弃会丢失当前成绩，确定放弃么？")
                    .setDestructive("确定放弃")
                    .setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(o: AlertView?, position: Int) {
                            if (position != AlertView.CANCELPOSITION){
                                when(position) {
                                    0 -> {
                                        finish()
                                    }
                                }
                            }
                        }
                    }).build().show()
        }
    }


    /**
     * 下载
     */
    private fun down(testAllInfo: TestAllInfo){
        // When tabList is null nothing below runs, so neither a download nor initView happens.
        // Every tab is kept in mTestAllInfoTab, but only tabs whose containMusic is "1" are
        // checked for a local copy of their music.
        testAllInfo.tabList?.let {
            //添加数据
            mTestAllInfoTab.addAll(it)
            //循环遍历所有资源
            it.forEach block@{
                data ->
                //如果包含音乐
                if (data.containMusic.equals("1")){
                    //查询本地数据库，如果没有则加入下载列表
                    val resources: Resources? = DaoManager.getInstance()?.daoSession?.resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(data.musicId ?: 0), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(data.containMusicUrl)))?.unique()
                    //判断resources是否为空
                    when {
                        // A resource is queued in two cases. The database may have no row matching
                        // its musicId (0 when null) and the file name from getResName, or the row
                        // may exist while its resLocalPath file is gone.
                        resources != null -> {
                            //如果本地文件不存在，添加
                            if (!File(resources.resLocalPath).exists()){
                                val mResources = Resources(data.musicId?.toLong() ?: 0L, data.containMusicUrl,null)
                                // contains uses Resources equality, so a resource equal to one
                                // already queued is skipped.
                                if (!downList.contains(mResources)) {
                                    downList.add(mResources)
                                }
                            }
                            //如果文件存在不做任何处理
                        }
                        else -> {
                            //查询为空，添加到下载列表
                            val mResources = Resources(data.musicId?.toLong() ?: 0L, data.containMusicUrl,null)
                            if (!downList.contains(mResources)) {
                                downList.add(mResources)
                            }
                        }
                    }
                }
            }

            //判断下载列表是否大于0
            when {
                // A non-empty queue defers initView until onEvent receives ID_DOWN_FINISH; with
                // nothing to download the pages are built at once.
                !downList.isEmpty() -> {
                    //判断是否为移动网络
                    when {
                        // On mobile data the user must confirm first, and 否 closes the activity;
                        // any other connection type starts the download without asking.
                        NetworkState.getNetorkConnectionType(this) == ConnectivityManager.TYPE_MOBILE -> {
                            //弹出联网提示
                            AlertView.Builder(this@BeingTestedActivity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage(resources.getString(R.string.alert_network_state))
                                    .setCancelText("否").setDestructive("是").
                                    setOnItemClickListener(object : OnItemClickListener {
                                        override fun onItemClick(o: AlertView?, position: Int) {
                                            if (position != AlertView.CANCELPOSITION){
                                                when(position) {
                                                    0 -> {
                                                        //开启下载服务
                                                        val intent = Intent(this@BeingTestedActivity, DownLoadService::class.java)
                                                        // The cast holds because downList is created as an
                                                        // ArrayList.
                                                        intent.putParcelableArrayListExtra("intent_resources", downList as ArrayList<Resources>)
                                                        startService(intent)
                                                        //Dialog
                                                        mDownloadResourcesDialog.setTotal(downList.size)
                                                        mDownloadResourcesDialog.show()
                                                    }
                                                }
                                            }else{
                                                finish()
                                            }
                                        }
                                    }).build().show()
                        }
                        else -> {
                            //开启下载服务
                            val intent = Intent(this@BeingTestedActivity, DownLoadService::class.java)
                            intent.putParcelableArrayListExtra("intent_resources", downList as ArrayList<Resources>)
                            startService(intent)
                            //Dialog
                            mDownloadResourcesDialog.setTotal(downList.size)
                            mDownloadResourcesDialog.show()
                        }
                    }
                }
                else -> {
                    //初始化View
                    initView()
                }
            }
        }
    }



    /**
     * 初始化View
     */
    private fun initView(){
        /**
         * 设置Tab，以及对应fragment
         */
        mTestAllInfoTab.forEach {
            // The !! operators mean any tab without tabName or orderIndex throws
            // NullPointerException here. Types "1", "2" and "3" pick Test1Fragment, Test2Fragment
            // or Test3Fragment, each given the Tab under intent_test_tab. A tab of any other type
            // adds a name and an order index but no page.
            tabNameList.add(it.tabName!!)
            //添加所有项目序号
            orderIndexAll.add(it.orderIndex!!.toInt())
            //添加片段
            if (it.tabType == "1"){
                val bundle : Bundle = Bundle()
                val mTest1Fragment = Test1Fragment()
                bundle.putParcelable("intent_test_tab", it)
                mTest1Fragment.arguments = bundle
                fragments.add(mTest1Fragment)
            }
            if (it.tabType == "2"){
                val bundle : Bundle = Bundle()
                val mTest2Fragment = Test2Fragment()
                bundle.putParcelable("intent_test_tab", it)
                mTest2Fragment.arguments = bundle
                fragments.add(mTest2Fragment)
            }
            if (it.tabType == "3"){
                val bundle : Bundle = Bundle()
                val mTest3Fragment = Test3Fragment()
                bundle.putParcelable("intent_test_tab", it)
                mTest3Fragment.arguments = bundle
                fragments.add(mTest3Fragment)
            }
        }
        //如果只有一个数据
        when {
            // With exactly one tab the tab strip is hidden; its page still shows in the pager.
            mTestAllInfoTab.size == 1 -> {
                //隐藏TabLayout
                test_tablayout.visibility = View.GONE
            }
        }
        //设置片段
        test_viewpager.adapter = MyAdapter(supportFragmentManager, fragments)
        // A limit of tabCount - 1 keeps every page alive when tabCount equals the page count, so
        // entered values survive switching tabs. For example, tabCount 4 gives a limit of 3 and
        // all four pages stay attached.
        test_viewpager.offscreenPageLimit= tabCount - 1
        test_tablayout.setViewPager(test_viewpager)

        /**
         * 提交成绩
         */
        tv_submit.setOnClickListener {
            // Does nothing while start is false; event id 9 with message "1" sets it true, and any
            // other message sets it false.
            when{
                start ->{
                    //已测试项目
                    val checkData: ArrayList<Int> = ArrayList(orderIndexAll)
                    //求出交集
                    checkData.retainAll(orderIndex)
                    //移除已测试项目
                    orderIndexAll.removeAll(checkData)
                    //判断情况
                    when{
                        // Example: orderIndexAll [1, 2, 3] and orderIndex [1, 3, 3] give checkData
                        // [1, 3], which leaves orderIndexAll as [2]. orderIndexAll keeps that
                        // reduced content afterwards, so a later press checks only the remaining
                        // indexes. Untested pages are reported before range errors.
                        orderIndexAll.isNotEmpty() &&orderIndexAll.size != 0 || itemRange.isNotEmpty() && itemRange.size != 0->{
                            when{
                                orderIndexAll.isNotEmpty() &&orderIndexAll.size != 0->{
                                    // bubble limits the jump to the first remaining index. Indexes
                                    // are treated as 1-based, so index 2 selects page position 1.
                                    var bubble = 0
                                    //存在未测试项目
                                    val toast = Toast.makeText(this@BeingTestedActivity,"您还有未测试项目",Toast.LENGTH_SHORT)
                                    toast.show()
                                    //跳转至第一项
                                    toast.show()
                                    orderIndexAll.forEach {
                                        if (bubble == 0){
                                            test_viewpager.currentItem = it - 1
                                        }
                                        ++ bubble
                                    }
                                }
                                // Reached only when no untested index remains. itemRange holds
                                // page positions, not order indexes, and after the loop the pager
                                // rests on the last one recorded.
                                !itemRange.isEmpty() && itemRange.size != 0->{
                                    val toast = Toast.makeText(this@BeingTestedActivity,"该项数据范围有误",Toast.LENGTH_SHORT)
                                    toast.show()
                                    //跳转至出错项
                                    toast.show()
                                    itemRange.forEach {
                                        test_viewpager.currentItem = it
                                    }
                                }
                            }
                        }
                        else->{
                            //发送成绩
                            val body = TestResultBody()
                            // childId and parentId are converted with toInt; parentId is null when
                            // UserManager has no user.
                            body.testId = mTestId
                            body.childId = mChildId?.toInt()
                            body.parentId = UserManager.getUser()?.patriarchId?.toInt()
                            // mTestList holds one entry per testTabId, as sendFragmentData keeps
                            // it.
                            body.list = mTestList
                            ApiClient.getInstance().userService.addTestResult(body)
                                    .compose(this@BeingTestedActivity.bindToLifecycle())
                                    .compose(ResponseTransformer.handleResult())
                                    .compose(SchedulerProvider.getInstance().applySchedulers())
                                    .subscribe(Consumer<TestResultId> {
                                        // On success the result screen gets the title, test mode,
                                        // child id, returned result id and test id, and this
                                        // activity finishes so back does not return to a submitted
                                        // test.
                                        val intent:Intent = Intent(this@BeingTestedActivity,TestResultActivity::class.java)
                                        intent.putExtra("intent_activity_title",mTitle)
                                        intent.putExtra("intent_test_result_mode",TestResultActivity.MODE_TEST)
                                        intent.putExtra("intent_children_id",mChildId)
                                        intent.putExtra("intent_test_result_id",it.testResultId)
                                        intent.putExtra("intent_test_id",mTestId)
                                        startActivity(intent)
                                        finish()
                                    },  Consumer<Throwable> {
                                        // A failed submit leaves all collected data in place, so
                                        // pressing submit again resends the same results.
                                        ResponseHandler.handle(this,it)
                                    })
                        }
                    }
                }
                else->{

                }
            }
        }
    }


    /**
     * 传递片段数据至Activity
     */
    fun  sendFragmentData(test: TestList ){
        // Adds test, then removes every entry with the same testTabId, including the one just
        // added, then adds it once more. The list ends with one entry per tab and the newest last;
        // for example, entries for tabs [A, B] plus a new A give [B, A].
        mTestList.add(test)
        //移除同一Tab的旧数据
        val iterator = mTestList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().testTabId == test.testTabId){
                iterator.remove()
            }
        }
        mTestList.add(test)

        //循环列表添加
        mTestList.forEach {
            // Every entry's orderIndex is appended on each call, so orderIndex repeats values. For
            // example, a call for order index 1 and then one for index 2 leave it as [1, 1, 2].
            it.orderIndex?.let { it.toInt() }?.let { it1 -> orderIndex.add(it1) }
        }
    }


    /**
     * 事件回调
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent){
        // No threadMode is given, so EventBus calls this on the posting thread.
        when(event.id){
            //是否允许提交
            9 ->{
                start = event.msg.toString() == "1"
            }
            //当前页数据范围有误
            7 ->{
                val toast = Toast.makeText(this@BeingTestedActivity,event.msg.toString(),Toast.LENGTH_SHORT)
                toast.show()
                // Adding, removing every copy and adding again leaves the current page position in
                // itemRange exactly once.
                itemRange.add(test_viewpager.currentItem)
                val iterator = itemRange.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() == test_viewpager.currentItem){
                        iterator.remove()
                    }
                }

                itemRange.add(test_viewpager.currentItem)
            }
            //当前页数据范围恢复正常
            8 ->{
                // Kotlin's remove takes the element, so this removes the value equal to the
                // current page position, not the entry at that index.
                itemRange.remove(test_viewpager.currentItem)
            }
            //资源下载完成
            UICallbackEvent.ID_DOWN_FINISH ->{
                // Builds the pages once the download service reports completion.
                initView()
            }
        }
    }



    /**
     * 反注册事件
     */
    override fun onDestroy() {
        super.onDestroy()
        //反注册事件
        EventBus.getDefault().unregister(this)
    }

    /**
     * 重写返回方法
     */
    override fun onBackPressed() {
        when{
            // After a failed download, back leaves at once. Otherwise, including when no download
            // ever ran, it asks first, and the destructive button at position 0 calls the
            // inherited back handler rather than this override.
            !downloaded ->{
                super.onBackPressed()
            }
            else ->{
                AlertView.Builder(this@BeingTestedActivity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title))
                        .setCancelText("取消")
                        .setMessage("如果放弃会丢失当前成绩，确定放弃吗？")
                        .setDestructive("确定放弃")
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView?, position: Int) {
                                if (position != AlertView.CANCELPOSITION){
                                    when(position) {
                                        0 -> {
                                            super@BeingTestedActivity.onBackPressed()
                                        }
                                    }
                                }
                            }
                        }).build().show()
            }
        }
    }

    /**
     * Returns false unconditionally; the base class decides what that means.
     */
    override fun attachRetrun(): Boolean {
        return false
    }

    override fun interceptorBack(): Boolean {
        return when{
            !downloaded ->{
                // super.onBackPressed calls the base class handler directly, not this class's
                // onBackPressed override. Both branches return false.
                super.onBackPressed()
                false
            }
            else ->{
                AlertView.Builder(this@BeingTestedActivity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title))
                        .setCancelText("取消")
                        .setMessage("如果放弃会丢失当前成绩，确定放弃吗？")
                        .setDestructive("确定放弃")
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView?, position: Int) {
                                if (position != AlertView.CANCELPOSITION){
                                    when(position) {
                                        0 -> {
                                            super@BeingTestedActivity.onBackPressed()
                                        }
                                    }
                                }
                            }
                        }).build().show()
                false
            }
        }
    }


    /**
     * 适配器
     */
    private inner class MyAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
            FragmentStatePagerAdapter(fm) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int) = fragments[position]
        /**
         * Titles come from the outer tabNameList by position, matching the order in which initView
         * filled it.
         */
        override fun getPageTitle(position: Int): CharSequence = tabNameList[position]
        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * all pages are rebuilt.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

}
