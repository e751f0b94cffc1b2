/*
 * Shows one child's test results as a list, with a school name and test time above it. onCreate
 * reads the child id, wires the RecyclerView to the shared mList through PhysiqueAdapter, and sets
 * up MyPageManager before the first initData call. initData fetches the result, appends its items
 * to mList and refreshes the adapter. The page manager switches between loading, content, empty
 * and error views, and its retry and empty-click callbacks call initData again.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.NullResultException
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Physique
import com.brivoro.data.data.PhysiqueItem
import com.brivoro.data.ui.adapter.PhysiqueAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.DividerItemDecoration

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_nsphs.*

@LayoutResAnnation(R.layout.activity_nsphs)
class NsphsActivity : BrivoroActivity() {
    // Read from the "intent_children_id" extra. If the extra is absent it is 0L, and that value is
    // still sent to the request.
    private var mChildrenId: Long? = null
    private var mPageManager: MyPageManager? = null
    // The adapter holds this same list, so any change here must be followed by a notify call on
    // mAdapter.
    private val mList = mutableListOf<PhysiqueItem>()
    private var mAdapter: PhysiqueAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mChildrenId = intent.getLongExtra("intent_children_id", 0L)
        mAdapter = PhysiqueAdapter(mList)
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = mAdapter
        recycler.addItemDecoration(DividerItemDecoration(this, 20F, 0F, 0F, 0F, R.color.item_color))
        // Both retry paths show loading first and then call initData again. The page manager is
        // created before the first request, so its error and empty views are ready when the
        // callbacks fire.
        mPageManager = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onReallyRetry() {
                mPageManager?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                mPageManager?.showLoading()
                initData()
            }
        })
        initData()
    }


    // The lifecycle binding lets the request stop with the activity. handleResult unwraps the
    // response and can raise the exceptions checked below. The schedulers decide where the
    // callbacks run, which touch views.
    private fun initData() {
        ApiClient.getInstance().userService.getSchoolTestResult(mChildrenId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(Consumer<Physique> {
                    mPageManager?.showContent()
                    // Items are appended, not swapped in. A null resutList leaves the list as it
                    // was.
                    it.resutList?.let { it1 -> mList.addAll(it1) }

                    // Only an existValue of "1" shows the real school name. "0", any other value
                    // or null falls back to the same placeholder text, and testTime below follows
                    // the same rule.
                    val schoolName = when (it.existValue) {
                        "0" -> "暂未查到相关数据"
                        "1" -> it.schoolMame
                        else -> "暂未查到相关数据"
                    }
                    val testTime = when (it.existValue) {
                        "0" -> "未知"
                        "1" -> it.testDate
                        else -> "未知"
                    }
                    // Each string resource is used as a format pattern, and the chosen value is
                    // put into it.
                    tv_psphs_result.setValue(String.format(resources.getString(R.string.home_nsphs_result), schoolName))
                    tv_nsphs_time.setValue(String.format(resources.getString(R.string.home_nsphs_time), testTime))
                    mAdapter?.notifyDataSetChanged()
                }, Consumer<Throwable> {
                    // Both exceptions come from handleResult and mean there is no usable data, so
                    // they show the empty view. Any other failure, such as a network error, shows
                    // the error view with retry.
                    if (it is NullResultException || it is NoResultException) {
                        mPageManager?.showEmpty()
                    } else {
                        mPageManager?.showError()
                    }
                })
    }


}
