/*
 * Shows a child's paged history of either test or exercise records, with the mode and the child
 * taken from the starting intent. onCreate sets the title, attaches the adapter for that mode,
 * wires pull-to-refresh and load-more to initData, and registers a page manager for the loading,
 * empty and error states. initData requests the page in pageIndex. On success it replaces or
 * appends adapter data. On failure it sets mLastLoadFailed, so the next load-more asks for the
 * same page again.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ExerciseHisBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.ExerciseHisRecord
import com.brivoro.data.data.TestHisRecord
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.ui.adapter.ExerciseHisRecordAdapter
import com.brivoro.data.ui.adapter.TestHisRecordAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.utils.extension.onFinish
import com.brivoro.data.widget.DividerItemDecoration

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_historyic_record.*

/**
 * 历史记录列表
 *
 */
@LayoutResAnnation(R.layout.activity_historyic_record)
class HistoryicRecordActivity : BrivoroActivity() {
    // Replaced in onCreate by the intent extra, which defaults to 0. With 0, neither when branch
    // matches, so no title is set, the exercise adapter is attached and initData sends no request.
    private var mMode = MODE_TEST
    // Must be assigned in onCreate before initData runs, because both request branches read
    // childrenId from it.
    private lateinit var mChildren: UserCenterChildrenInfo


    // Only the adapter that matches mMode is attached to the list; both start with an empty
    // mutable list that later pages are appended to.
    private val mTestAdapter: TestHisRecordAdapter by lazy {
        TestHisRecordAdapter(mutableListOf())
    }
    private val mExerciseAdapter: ExerciseHisRecordAdapter by lazy {
        ExerciseHisRecordAdapter(mutableListOf())
    }
    // The 1-based page to request next. Refresh resets it to 1, and page 1 clears the adapter's
    // data instead of appending.
    var pageIndex = 1
    // Set when the last request failed, so the next load-more asks for the same page again.
    private var mLastLoadFailed = false

    // Nullable and assigned only after the first initData call has been made, so every use goes
    // through a safe call.
    var pageManager: MyPageManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        mMode = intent.getIntExtra("intent_activity_start_mode", 0)
        mChildren = intent.getParcelableExtra<UserCenterChildrenInfo>("intent_children")

        when (mMode) {

            MODE_TEST -> {
                val title = String.format(getString(R.string.title_activity_historyic_record), mChildren.realName, "测试")
                setTitle(title)
            }
            MODE_EXERCISE -> {
                val title = String.format(getString(R.string.title_activity_historyic_record), mChildren.realName, "训练")
                setTitle(title)
            }

        }
        val context = this

        children_recyclerView.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        // Any mode other than MODE_TEST, including the default 0, gets the exercise adapter.
        children_recyclerView.adapter = if (mMode == MODE_TEST) mTestAdapter else mExerciseAdapter
        children_recyclerView.addItemDecoration(DividerItemDecoration(context, 2f + 0.5f, 0f, 2f + 0.5f, 0f, R.color.bg_color))
        // Example: page 3 fails, so the flag is set. The next load-more skips the increment and
        // asks for page 3 again; once a request succeeds, increments resume.
        initRefreshLayout(smartrefreshlayout, false,
                OnRefreshListener {
                    pageIndex = 1
                    initData()
                },
                OnLoadMoreListener {
                    // Pages are 1-based; load-more moves to the next page before requesting it,
                    // unless the last request failed.
                    if (!mLastLoadFailed) pageIndex++
                    initData()
                })
        // initData is also called directly, so page 1 is requested without waiting for any refresh
        // callback.
        smartrefreshlayout.autoRefresh()
        initData()


        pageManager = MyPageManager.init(root_view, object : MyPageListener() {

            // Retries the current pageIndex without changing it, after switching the page manager
            // to its loading view.
            override fun onReallyRetry() {
                pageManager?.showLoading()
                initData()

            }

            // Tapping the empty view reloads the same page as a retry does.
            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                pageManager?.showLoading()
                initData()

            }


        })

    }


    // Both branches handle results in the same way and differ only in the service call and the
    // record type. The subscription is bound to the activity lifecycle and runs on the schedulers
    // from SchedulerProvider.
    private fun initData() {


        when (mMode) {

            MODE_TEST -> {
                // The test history call passes the page size explicitly, while the exercise call
                // below passes only the child id and the page.
                ApiClient.instance.userService.getTestHisList(mChildren.childrenId, pageIndex, AppBuildConfig.PAGE_SIZE).compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult<List<TestHisRecord>>())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(Consumer<List<TestHisRecord>> { list ->


                            if (pageIndex == 1) {
                                // Only a first-page load discards earlier rows, so refresh
                                // replaces the list and load-more extends it.
                                mTestAdapter.data.clear()
                            }
                            mTestAdapter.data.addAll(list)
                            mTestAdapter.notifyDataSetChanged()
                            // Clearing the flag lets the next load-more move on to the following
                            // page.
                            mLastLoadFailed = false
                            // The record count is passed on, so onFinish can use the size of this
                            // page when it ends the refresh or load-more state.
                            onFinish(smartrefreshlayout, true, list!!.size)
                            pageManager?.showContent()


                        }, Consumer { throwable ->

                            ResponseHandler.handle(this, {
                                // A NoResultException carrying CODE_NULL_DATA means no data rather
                                // than a failure, so the error view is skipped for it; every other
                                // failure shows it.
                                if (throwable is NoResultException) {
                                    //如果是没内容code，则不用显示错误
                                    if (throwable.resultCode != Code.CODE_NULL_DATA) {
                                        pageManager?.showError()
                                    }
                                } else {
                                    pageManager?.showError()
                                }
                                // Recorded before the refresh state ends, so the load-more
                                // listener does not advance past the failed page.
                                mLastLoadFailed = true
                                onFinish(smartrefreshlayout, false)
                                throwable

                            }, {
                        // In this second block, the empty view replaces the list only when the
                        // first page was requested; on later pages the rows already loaded stay
                        // visible.
                        if (pageIndex <= 1) {
                            pageManager?.showEmpty()
                        }
                        // Ends load-more after 300 ms, marked successful with no more data.
                        smartrefreshlayout.finishLoadMore(300, true, true)
                    })


                })

            }
            MODE_EXERCISE -> {
                // The request body holds the child id and the page; no page size is sent.
                ApiClient.instance.userService.getExerciseHisList(ExerciseHisBody(mChildren.childrenId, pageIndex))

                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult<List<ExerciseHisRecord>>())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(Consumer<List<ExerciseHisRecord>> { list ->


                            if (pageIndex == 1) {
                                // Same first-page reset as in the test branch, applied to the
                                // exercise adapter.
                                mExerciseAdapter.data?.clear()
                            }
                            mExerciseAdapter.data.addAll(list)
                            mExerciseAdapter.notifyDataSetChanged()
                            mLastLoadFailed = false
                            onFinish(smartrefreshlayout, true, list!!.size)

                            pageManager?.showContent()


                        }, Consumer { throwable ->

                            ResponseHandler.handle(this, {
                                // Same error handling as the test branch: a CODE_NULL_DATA result
                                // does not show the error view.
                                if (throwable is NoResultException) {
                                    //如果是没内容code，则不用显示错误
                                    if (throwable.resultCode != Code.CODE_NULL_DATA) {
                                        pageManager?.showError()
                                    }
                                } else {
                                    pageManager?.showError()
                                }
                                mLastLoadFailed = true
                                onFinish(smartrefreshlayout, false)
                                throwable

                            }, {
                        // The empty view is shown only for the first page, as in the test branch.
                        if (pageIndex <= 1) {
                            pageManager?.showEmpty()
                        }
                        smartrefreshlayout.finishLoadMore(300, true, true)
                    })


                })

            }

        }
    }

    // The values read from the intent extra to choose which history is shown; any other value
    // matches neither mode.
    companion object {
        const val MODE_TEST = 1
        const val MODE_EXERCISE = 2

    }
}
