/*
 * Shows a horizontal, scaled gallery of the user's children above a pager that holds one
 * HomeChildrenFragment per child, and keeps the two in step. Gallery selection sets the pager
 * page, and touches on the pager are also fed to the gallery. initData loads the child list
 * through checkLoginAndAction and the user service, then rebuilds both shared lists in place. The
 * error path and the other checkLoginAndAction branch show a single page with no child. EventBus
 * events trigger reloads, scrolls and a one-page guide overlay, and onResume and visibility
 * changes trigger reloads too.
 */
package com.brivoro.data.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.AlphaAnimation
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.brivoro.data.PushAgentManager
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.FragmentAdapter
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.adapter.ChildrenGalleryAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.LogoutEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.checkLoginAndAction
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.widget.layoutmanager.PageSnapHelper
import com.brivoro.data.widget.layoutmanager.ScaleLayoutManager
import com.brivoro.data.widget.layoutmanager.ViewPagerLayoutManager
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.fragment_home)
class HomeFragment : BaseFragment<HomeActivity>() {

    /**
     * Set true in onResume and false in onPause, so a visibility change while the fragment is
     * paused does not start a load.
     */
    private var isOnResume: Boolean = false
    /**
     * Overlap guard for initData: it is set before subscribing and reset in the success, error and
     * completion callbacks. If it stayed true, every later load would return early.
     */
    var isRequestData: Boolean=false
    /**
     * Only the first load that finishes, on success or on the placeholder error path, posts
     * UICallbackEvent 11. The other checkLoginAndAction branch clears this flag without posting.
     */
    var isFirstRequest: Boolean=true
    lateinit var mChildrenAdapter: ChildrenGalleryAdapter
    private var scaleLayoutManager: ScaleLayoutManager? = null
    var pagerSnapHelper: PageSnapHelper? = null
    lateinit var mFragmentAdapter: FragmentAdapter

    /**
     * The gallery adapter wraps this same instance, so it is cleared and refilled in place rather
     * than replaced. After a successful load, index i here matches page i in mFragmentList.
     */
    var mChildrenList:MutableList<UserCenterChildrenInfo> = mutableListOf()
    var mFragmentList:MutableList<Fragment> = mutableListOf()

    var pageManager: MyPageManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Built only once and kept across view recreation. Items shrink to at least 0.82 scale,
        // and the negative item space is passed as is.
        if (scaleLayoutManager == null) {
            scaleLayoutManager = ScaleLayoutManager(requireActivity(), requireActivity().dp2px(10.0f))
            scaleLayoutManager?.setMinScale(0.82f)
            scaleLayoutManager?.setItemSpace(-30)
            scaleLayoutManager?.setMoveSpeed(1.2f)
        }
        pagerSnapHelper = PageSnapHelper()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created over the shared list, so later notifyDataSetChanged calls show
        // whatever initData left in it.
        mChildrenAdapter= ChildrenGalleryAdapter(mChildrenList)
        recycler.layoutManager = scaleLayoutManager
        recycler.adapter=mChildrenAdapter
        mFragmentAdapter=FragmentAdapter(childFragmentManager,mFragmentList)

        viewpager.adapter=mFragmentAdapter
        // The limit is read from the adapter's count once, when the view is created.
        viewpager.offscreenPageLimit=mFragmentAdapter.count

        scaleLayoutManager?.setOnPageChangeListener(object : ViewPagerLayoutManager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // The position indexes mChildrenList, so the pager page and the child id posted with
            // event 15 both follow the gallery's selection.
            override fun onPageSelected(position: Int) {
                viewpager.currentItem=position
                EventBus.getDefault().post(UICallbackEvent(15, mChildrenList[position].childrenId))
            }

        })
        // forward pager touches to the gallery
        viewpager.setOnTouchListener { v, event ->
            recycler.onTouchEvent(event)
            // The same touch is passed to the gallery, and returning false lets the ViewPager
            // still handle it, so one drag moves both views.
            false
        }

        // page state manager
        pageManager = MyPageManager.init(root_view, object : MyPageListener() {
            // A retry or an empty-view click shows loading again and reruns the same load.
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
        // onResume runs right after this and calls initData again. If this request is still in
        // flight, isRequestData makes that second call return early.
        pageManager?.showLoading()
        initData()
    }


    /**
     * Runs the first lambda through checkLoginAndAction, otherwise the second. Each path leaves
     * mChildrenList and mFragmentList consistent with the adapters and ends with pageManager
     * showing content or an error.
     */
    private fun initData() {
        checkLoginAndAction(this,
                {
                    //防止重复发送
                    if (isRequestData){
                        return@checkLoginAndAction
                    }
                    // Set before subscribing, so a call from onResume, visibility, login or an
                    // event arriving meanwhile is dropped.
                    isRequestData=true
                    ApiClient.getInstance().userService
                            .getMyChildrenInfoListV2(UserManager.user?.patriarchId)
                            .compose(bindToLifecycle())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe({ data: List<UserCenterChildrenInfo>? ->
                                isRequestData=false
                                // Both lists are emptied and rebuilt, so every successful load
                                // creates new page fragments, each carrying its child as the
                                // "intent_children" parcelable.
                                mChildrenList.clear()
                                mFragmentList.clear()
                                mChildrenList.addAll(data!!)
                                if (data!!.isNotEmpty()){
                                    recycler.visibility=View.VISIBLE
                                }else{
                                    recycler.visibility=View.GONE
                                }
                                    for (temp in data) {
                                        var mFragment = HomeChildrenFragment()
                                        var bundle = Bundle()
                                        bundle.putParcelable("intent_children", temp)
                                        mFragment.arguments = bundle
                                        mFragmentList.add(mFragment)

                                        // Push tags use each child's schoolId and are only added
                                        // once "sp_settings_run_first" reads false. A missing key
                                        // defaults to true, so nothing is tagged then.
                                        if (!PreferencesManager.getBoolean("sp_settings_run_first", true)) {
                                            PushAgentManager.getInstance(requireActivity()).addTag(temp.schoolId.toString())
                                        }
                                    }

                                // This overrides the visibility set above. The gallery is hidden
                                // only when there is exactly one child: two children show it, and
                                // an empty list also leaves it visible.
                                recycler.visibility = if (data.size == 1) View.GONE else View.VISIBLE
                                // Pages are handed over only after the loop fills the list, then
                                // the gallery is refreshed and the snap helper is attached to the
                                // recycler.
                                mFragmentAdapter.setFragments(mFragmentList)
                                mChildrenAdapter.notifyDataSetChanged()
                                pagerSnapHelper?.attachToRecyclerView(recycler)
                                pageManager?.showContent()

                                if (isFirstRequest){
                                    EventBus.getDefault().post(UICallbackEvent(11, mChildrenList))
                                }
                                isFirstRequest=false
                            },
                                    { error: Throwable ->
                                        isRequestData=false
                                        // ResponseHandler.handle gets two lambdas. The first shows
                                        // the error state and empties both views. The second swaps
                                        // in a single page with no child.
                                        ResponseHandler.handle(requireActivity(),
                                                {   /** show error state and clear list data */
                                                    pageManager?.showError()
                                                    mChildrenList.clear()
                                                    mFragmentList.clear()
                                                    mChildrenAdapter.notifyDataSetChanged()
                                                    mFragmentAdapter.setFragments(mFragmentList)
                                                    error
                                                },
                                                {   /** otherwise show a single placeholder fragment */
                                                    // The placeholder HomeChildrenFragment has no
                                                    // arguments and the gallery is hidden, so exactly
                                                    // one page is shown.
                                                    recycler.visibility = View.GONE
                                                    mChildrenList.clear()
                                                    mFragmentList.clear()
                                                    mChildrenAdapter.notifyDataSetChanged()
                                                    var mFragment = HomeChildrenFragment()
                                                    mFragmentList.add(mFragment)
                                                    mFragmentAdapter.setFragments(mFragmentList)
                                                    pageManager?.showContent()

                                                    if (isFirstRequest){
                                                        EventBus.getDefault().post(UICallbackEvent(11, null))
                                                    }
                                                    isFirstRequest=false

                                                }
                                        )
                                    }, {
                                        // bindToLifecycle ends a request cut off by a pause
                                        // with no answer; later loads must still run.
                                        isRequestData=false
                                    })
                }, {
                // This branch resets both flags, hides the gallery and rebuilds the pager with one
                // page that has no arguments. The page index is reset to 0 so the pager shows that
                // page.
                isRequestData=false
                isFirstRequest =false
                pageManager?.showContent()
                recycler.visibility = View.GONE
                if (mFragmentList.size>0){
                    mFragmentList.clear()
                }
                val mFragment = HomeChildrenFragment()
                mFragmentList.add(mFragment)
                mFragmentAdapter.setFragments(mFragmentList)
                mChildrenAdapter.notifyDataSetChanged()
                viewpager.currentItem=0
        }
        )
    }

    /**
     * Reloads on every resume, subject to the isRequestData guard.
     */
    override fun onResume() {
        super.onResume()
        isOnResume = true
        initData()
    }

    override fun onPause() {
        super.onPause()
        isOnResume = false
    }

    /**
     * Reloads only when the fragment is both resumed and visible.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isOnResume && isVisible) {
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so events stop after destruction.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: LoginEvent) {
        initData()
    }


    @Subscribe
    fun onEvent(event: LogoutEvent) {
        // Both lists are emptied and the pager gets a single page with no arguments. The gallery
        // is hidden rather than refreshed.
        mFragmentList.clear()
        mChildrenList.clear()

        pageManager?.showContent()
        recycler.visibility = View.GONE
        mFragmentList.add(HomeChildrenFragment())
        mFragmentAdapter.setFragments(mFragmentList)
    }

    @Subscribe
    fun onEvent(mainEvent: UICallbackEvent) {
        // Only the ids handled below have an effect, and any other id is ignored.
        when (mainEvent.id) {
            3 -> {
                initData()
            }
            12 -> {
                // Posting the scroll lets it run after any pending layout of the scroll view.
                scrollview.post {
                    scrollview.smoothScrollTo(0, 0)
                }
            }
            14 -> {
                // The message is cast to Long. The first child whose id matches moves the gallery,
                // re-attaches the snap helper and sets the same pager page. If no child matches,
                // nothing happens.
                val childrenId = mainEvent.msg as Long
                for ((index, info) in mChildrenList.withIndex()) {
                    if (childrenId == info.childrenId) {
                        scaleLayoutManager?.scrollToPosition(index)
                        pagerSnapHelper?.attachToRecyclerView(recycler)
                        viewpager.currentItem = index
                        return
                    }
                }
            }
            23 -> {
                scrollview.post {
                    scrollview.scrollTo(0, 400)
                }
            }
            24 -> {
                scrollview.post {
                    scrollview.fullScroll(View.FOCUS_DOWN)
                }
            }
            // The guide is shown only while the gallery is visible, one second after the event. It
            // highlights the gallery's first child view at that moment.
            25 ->{
                if (recycler.visibility==View.VISIBLE){
                    scrollview.postDelayed(Runnable {
                        //引导页
                        val enterAnimation = AlphaAnimation(0f, 1f)
                        // Both fades last 600 ms, and fillAfter keeps the final alpha once each
                        // animation ends.
                        enterAnimation.duration = 600
                        enterAnimation.fillAfter = true

                        val exitAnimation = AlphaAnimation(1f, 0f)
                        exitAnimation.duration = 600
                        exitAnimation.fillAfter = true
                        NewbieGuide.with(this)
                                .setLabel("grid_view_guide")
                                .alwaysShow(true)//总是显示
                                .addGuidePage(GuidePage.newInstance()
                                        .addHighLight(recycler.getChildAt(0))
                                        .setLayoutRes(R.layout.view_guide_home_child_sliding, R.id.iv_next)
                                        .setOnLayoutInflatedListener(OnLayoutInflatedListener { view: View, controller: Controller ->
                                            view.findViewById<View>(R.id.iv_next).setOnClickListener(View.OnClickListener {
                                                // The iv_next button is the way out, since taps
                                                // elsewhere do not cancel the guide. It removes the
                                                // guide, scrolls to y 400 and posts event 26.
                                                controller.remove()
                                                scrollview.post {
                                                    scrollview.scrollTo(0, 400)
                                                }
                                                EventBus.getDefault().post(UICallbackEvent(26, ""))
                                            })
                                        })
                                        .setEverywhereCancelable(false)
                                        .setEnterAnimation(enterAnimation)
                                        .setExitAnimation(exitAnimation))
                                .show()

                    }, 1000)
                }
            }
            else -> {}
        }
    }


}
