/*
 * Shows the test projects for one child of the logged-in user, with one tab per child when there
 * is more than one. onCreate shows a ready dialog, wires the adapter, tabs and page manager, then
 * calls initData, which loads the children and builds the tabs. Selecting a tab calls
 * getListByChildrenId, which loads that child's projects and passes them to down; down checks the
 * stored resources, may prompt for an update and hand downList to startService. mChildrenId is the
 * shared notion of the current child, and responses for any other child are dropped. onPause sets
 * refresh so that onResume reloads the current list without repeating the resource check.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.data.TestProject
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.ui.adapter.TestProjectAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.DownloadResourcesDialog
import com.brivoro.data.widget.MyDialog
import kotlinx.android.synthetic.main.activity_corporeity_test.*

import java.io.File

@LayoutResAnnation(R.layout.activity_corporeity_test)
class CorporeityTestActivity : BrivoroActivity() {
    /**
     * Id of the child whose projects are shown. It is seeded from the intent with 0L as the
     * default, and initData treats 0 as "no preset child" and picks the first one. Every list
     * response is compared against it before being applied.
     */
    var mChildrenId:Long?=null
    var mTestProjectAdapter:TestProjectAdapter?=null
    var pageManager: MyPageManager? = null
    private var testReadyDialog: MyDialog? = null
    /**
     * Set by onPause and consumed by onResume. It starts false, so the first resume after creation
     * does not reload.
     */
    private var refresh = false
    /**
     * Resources that need downloading for the current child. down rebuilds it and startService
     * sends it to the service when it runs. A later down call clears and refills this same list.
     */
    private val downList: ArrayList<Resources> = arrayListOf()
    /**
     * Created on first use in startService. Its isShowing check there keeps a second tap from
     * starting another download.
     */
    private val mDownloadResourcesDialog by lazy{
        DownloadResourcesDialog(this)
    }
    override fun attachRetrun(): Boolean {
        return false
    }
    /**
     * Kept in the same order as the tabs, so tab.position indexes straight into it.
     */
    val mChildrenList:ArrayList<ChildrenInfo> = arrayListOf()

    val mTestProject:ArrayList<TestProject> = arrayListOf()
    /**
     * Child ids for which down has already run its resource check. The id is recorded even when
     * nothing was missing, so each child gets at most one update prompt per activity instance.
     */
    private val mShowedDownAlert:MutableList<Long?> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ready dialog appears before any data loads. Touching outside does not close it; only
        // tc_know dismisses it.
        val view = View.inflate(this@CorporeityTestActivity, R.layout.layout_dialog_testready, null)
        testReadyDialog = MyDialog(this@CorporeityTestActivity, R.style.ReadyDialog, view, false)
        testReadyDialog?.setCanceledOnTouchOutside(false)
        testReadyDialog?.show()
        view.findViewById<TextView>(R.id.tc_know).setOnClickListener {
            testReadyDialog?.dismiss()
        }
        this.mChildrenId= intent.getLongExtra("intent_children_id",0L)
        mTestProjectAdapter= TestProjectAdapter(mTestProject)
        mTestProjectAdapter?.openLoadAnimation()
        test_project_recyclerView.layoutManager= LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        test_project_recyclerView.adapter=mTestProjectAdapter
        test_project_recyclerView.isNestedScrollingEnabled = false
        // A tap on tv_test_haveTest opens BeingTestedActivity. Any other child-view tap opens
        // TestPrincipleActivity, which also receives the project's material URL.
        mTestProjectAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if(view.id==R.id.tv_test_haveTest){
                startActivity(Intent(this,BeingTestedActivity::class.java).apply {
                    putExtra("intent_activity_title",mTestProject[position].testName)
                    putExtra("intent_test_id",mTestProject[position].testId)
                    putExtra("intent_children_id",mChildrenId!!)
                })
            }else{
                startActivity(Intent(this,TestPrincipleActivity::class.java).apply {
                    putExtra("intent_activity_title",mTestProject[position].testName)
                    putExtra("intent_test_id",mTestProject[position].testId)
                    putExtra("intent_children_id",mChildrenId!!)
                    putExtra("intent_video_url",mTestProject[position].materialUrl)
                })
            }
        }

        tabLayout_child.setOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            // Restores the unselected look (gray stroke, secondary text). It does not touch the
            // data.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView!!.findViewById<TextView>(R.id.tv_tablayout_child).apply {
                        isSelected = false
                        setTextColor(resources.getColor(R.color.secondary_text))
                        background = resources.getDrawable(R.drawable.drawable_gray_stroke_20)
                    }
            }

            // Applies the selected style and loads the tapped child's projects. The request's id
            // is checked against mChildrenId when the response arrives, so only the most recently
            // selected child's list is applied.
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView!!.findViewById<TextView>(R.id.tv_tablayout_child).apply {
                    isSelected = true
                    setTextColor(resources.getColor(R.color.white))
                    background = resources.getDrawable(R.drawable.drawable_green_solid_corners_20)
                    getListByChildrenId(mChildrenList[tab.position].childrenId)
                    mChildrenId=mChildrenList[tab.position].childrenId
                }
            }

        })
        // The empty-view click and retry share one recovery path: show loading, then rerun
        // initData if no children were ever loaded, otherwise reload the current child's projects.
        pageManager = MyPageManager.init(root_view, object : MyPageListener() {
            /**
             * 当点击空布局时调用
             *
             * @param emptyView
             */
            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                pageManager?.showLoading()
                if (mChildrenList.isEmpty())initData()
                else getListByChildrenId(mChildrenId)
            }

            //点击重试
            override fun onReallyRetry() {
                pageManager?.showLoading()
                if (mChildrenList.isEmpty())initData()
                else getListByChildrenId(mChildrenId)
            }

        })
        initData()

    }

    /**
     * Fetches the children for the logged-in user and rebuilds the tabs. UserManager.getUser()!!
     * throws if no user is set. A tab is then selected, and its listener triggers the project
     * load.
     */
    private fun initData(){
        ApiClient.getInstance().userService.getChildList("${UserManager.getUser()!!.userId}").compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
                // The tab bar is shown only for two or more children. With one child it is hidden,
                // but a tab is still created and selected so the list loads.
                if(it.isNotEmpty()&&it.size>1){
                    tabLayout_child.visibility=View.VISIBLE
                }else{
                    tabLayout_child.visibility=View.GONE
                }
                mChildrenList.clear()
                mChildrenList.addAll(it)
                // Tabs are added with selected=false, so building them fires no selection listener
                // and no load until a tab is selected explicitly below.
                tabLayout_child.removeAllTabs()
                for(i in mChildrenList){
                    val tab = tabLayout_child.newTab()
                    val tabView = LayoutInflater.from(this@CorporeityTestActivity).inflate(R.layout.item_tablayout, null)
                    val mTvTabChild:TextView= tabView.findViewById(R.id.tv_tablayout_child)
                    mTvTabChild.setValue(i.realName)
                    tab.customView=tabView
                    tabLayout_child.addTab(tab,false)
                }
                // One or two children use fixed tabs; three or more scroll.
                if(mChildrenList.size<=2){
                    tabLayout_child.tabMode=TabLayout.MODE_FIXED
                }else{
                    tabLayout_child.tabMode=TabLayout.MODE_SCROLLABLE
                }
                // A non-zero preset id selects its matching tab. For example, id 7 with children
                // [3, 7, 9] selects position 1 after 100 ms. If no child matches, no tab is
                // selected and no list is requested. With id 0, the first child becomes current
                // and tab 0 is selected at once, which fires onTabSelected.
                if( null==mChildrenId||0L!=mChildrenId){//选中某一页
                    var position = 0
                    for (i in mChildrenList){
                        if(i.childrenId==mChildrenId){
                            // The index is copied into a val because the Runnable runs later. If
                            // it read the var position, it would see the value after the loop had
                            // finished counting.
                            val index = position
                            tabLayout_child.postDelayed(Runnable {
                                tabLayout_child.getTabAt(index)?.select()
                            },100)
                        }
                        position++
                    }
                    pageManager?.showContent()
                }else{//否则选择第一页
                    mChildrenId = it[0].childrenId
                    (tabLayout_child.getTabAt(0)) ?.select()
                }

            },{
                // ResponseHandler chooses between the two callbacks. The first shows the error
                // page; the second shows the empty page.
                ResponseHandler.handle(this, {
                    pageManager?.showError()
                    it
                },{
                    pageManager?.showEmpty()
                })

            })
    }
    /**
     * Loads one child's projects with the arguments 1 and 100. If the child is no longer current
     * when the response arrives, the response is ignored. Otherwise the resource check runs first
     * and the list is then replaced.
     */
    private fun getListByChildrenId(childrenId: Long?){
        ApiClient.getInstance().userService.getListByChildrenId(childrenId,1,100).compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
                if (childrenId != mChildrenId) return@subscribe
                down(it)
                mTestProject.clear()
                mTestProject.addAll(it)
                mTestProjectAdapter?.notifyDataSetChanged()
                pageManager?.showContent()
            },{
                ResponseHandler.handle(this, {
                    pageManager?.showError()
                    it
                },{
                    // The empty branch also clears the list, so the previous child's projects do
                    // not stay visible under the empty page.
                    mTestProject.clear()
                    mTestProjectAdapter?.notifyDataSetChanged()
                    pageManager?.showEmpty()
                })
            })
    }

    /**
     * Runs only once per child, tracked in mShowedDownAlert. For each project and its music
     * entries it looks up a stored Resources row by id plus the name derived from the URL. An
     * entry is queued when there is no row or when the row's local file is missing. Duplicates are
     * skipped through Resources equality.
     */
    private fun down(it: List<TestProject>) {

        if(!mShowedDownAlert.contains(mChildrenId)){
            downList.clear()
            val resourcesDao = DaoManager.getInstance()?.daoSession?.resourcesDao
            for(i in it){
                // A null materialId is looked up as 0.
                val resources = resourcesDao?.queryBuilder()
                    ?.where(ResourcesDao.Properties.ResId.eq(i.materialId ?: 0),ResourcesDao.Properties.ResName.eq(StringUtils.getResName(i.materialUrl)))
                    ?.unique()
                if(resources!=null){
                    var file = File(resources.resLocalPath)
                    if(!file.exists()){
                        // A fresh entry carries only the id and URL; its third argument is null.
                        val bean = Resources(i.materialId?.toLong() ?: 0L,i.materialUrl,null)
                        if(!downList.contains(bean))
                            downList.add(bean)
                    }
                }else{
                    val bean =  Resources(i.materialId?.toLong() ?: 0L,i.materialUrl,null)
                    if(!downList.contains(bean))
                        downList.add(bean)
                }
                if(i.musicList!=null)
                    for (j in i.musicList!!){
                        val resources = resourcesDao?.queryBuilder()
                            ?.where(ResourcesDao.Properties.ResId.eq(j.musicId ?: 0),ResourcesDao.Properties.ResName.eq(StringUtils.getResName(j.musicUrl)))
                            ?.unique()
                        if(resources!=null){
                            val file = File(resources.resLocalPath)
                            // Unlike materials, a music entry whose file is missing queues the
                            // existing database row itself rather than a new entry.
                            if(!file.exists() && !downList.contains(resources)){
                                downList.add(resources)
                            }
                        }else{
                            val bean = Resources(j.musicId ?: 0L,j.musicUrl,null)
                            if(!downList.contains(bean))
                                downList.add(bean)
                        }
                    }

            }
            // The prompt appears only when something is missing. Choice 0 leads to the
            // network-type check; any other choice does nothing.
            if(downList.isNotEmpty())
                AlertView.Builder(this)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("否")
                    .setMessage("测试项目数据需要更新")
                    .setDestructive("是")
                    .setOnItemClickListener { o, position ->
                        when(position){
                            0->{
                                val networkConnectionType = NetworkState.getNetorkConnectionType(this)
                                // Network type 0 asks for a second confirmation with the
                                // alert_network_state message before downloading. Every other type
                                // starts the download directly.
                                when(networkConnectionType){
                                    0->{
                                        AlertView.Builder(this)
                                            .setStyle(AlertView.Style.Alert)
                                            .setTitle(resources.getString(R.string.alert_title))
                                            .setCancelText("否")
                                            .setMessage(resources.getString(R.string.alert_network_state))
                                            .setDestructive("是")
                                            .setOnItemClickListener { o, position ->
                                                when(position){
                                                    0->{
                                                        startService()
                                                    }
                                                }
                                            }
                                            .build()
                                            .show()
                                    }
                                    else->{
                                        startService()
                                    }
                                }
                            }
                        }
                    }
                    .build().setCancelableOutside(true).show()
            // The child is recorded whether or not a prompt was shown. The !! throws if
            // mChildrenId is null.
            mShowedDownAlert.add(mChildrenId!!)
        }


    }

    /**
     * Requests the storage read and write permissions. Only when they are granted and the progress
     * dialog is not already showing does it set the total count, show the dialog and start
     * DownLoadService with downList as a parcelable extra. It delegates to the framework's
     * startService(Intent).
     */
    fun startService(){
        rxPermissions.request(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE").subscribe({
            if (it&&!mDownloadResourcesDialog.isShowing) {
                mDownloadResourcesDialog.setTotal(downList.size)
                mDownloadResourcesDialog.show()
                startService(Intent(this@CorporeityTestActivity, DownLoadService::class.java).apply {
                    putParcelableArrayListExtra("intent_resources",downList)//将downList传递给去下载的service
                })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the request, so each pause causes exactly one reload. The
        // same stale-child check applies, and down is not called here.
        if(refresh){
            refresh=false
            mChildrenId?.let { childrenId ->
                ApiClient.getInstance().userService.getListByChildrenId(childrenId,1,100).compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe({
                        if (childrenId != mChildrenId) return@subscribe
                        mTestProject.clear()
                        mTestProject.addAll(it)
                        mTestProjectAdapter?.notifyDataSetChanged()
                        pageManager?.showContent()
                    },{
                        ResponseHandler.handle(this, {
                            pageManager?.showError()
                            it
                        },{
                            mTestProject.clear()
                            mTestProjectAdapter?.notifyDataSetChanged()
                            pageManager?.showEmpty()
                        })
                    })
            }
        }
    }

    /**
     * Any pause, including opening the test screens, marks the list for reload on return.
     */
    override fun onPause() {
        super.onPause()
        refresh=true
    }
}
