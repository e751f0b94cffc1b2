package com.brivoro.data.ui.fragment

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ChildrenWristbandSleepRequestBody
import com.brivoro.data.api.body.SleepBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.utils.extension.setValue
import io.reactivex.functions.Consumer
import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout

class HealthDataFragment : Fragment() {

    private inner class SleepUploadErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            Log.i("睡眠数据", "孩子晚上的睡眠数据上传异常")

            ResponseHandler.handle(activity!!, { t }, {})
        }

    }

    private inner class ChildrenWristbandDayTotalFailure(private val t: Throwable) : () -> Throwable {
        override fun invoke(): Throwable {
            return t
        }
    }

    private inner class ChildrenWristbandDayListErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            ResponseHandler.handle(activity!!, {
                // The refresh is finished as unsuccessful after 300 ms.
                view!!.findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout).finishRefresh(300, false)
                t
            }, {
                // Load-more is finished as successful and flagged as having no more data.
                view!!.findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout).finishLoadMore(300, true, true)
            })
        }
    }

    private inner class ChildrenListErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            // Cleared before handling so the flag resets on failure as it does on success.
            isLoadData = false

            ResponseHandler.handle(activity!!, {
                // An empty result or a null value does not switch the page to its error state; the
                // tab strip is hidden in every case.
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

    private class ChildrenWristbandDayTotalNoop : () -> Unit {
        override fun invoke() {

        }
    }

    private inner class HistogramErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {

            ResponseHandler.handle(activity!!, t, {
                // Both horizontal refresh layouts are completed after 300 ms, whichever chart was
                // refreshing.
                view!!.findViewById<HorizontalRefreshLayout>(R.id.SportHorizontalRefreshLayout).postDelayed({
                    view!!.findViewById<HorizontalRefreshLayout>(R.id.SportHorizontalRefreshLayout).onRefreshComplete()
                }, 300)
                view!!.findViewById<HorizontalRefreshLayout>(R.id.SleepHorizontalRefreshLayout).postDelayed({
                    view!!.findViewById<HorizontalRefreshLayout>(R.id.SleepHorizontalRefreshLayout).onRefreshComplete()
                }, 300)
            })
        }
    }

    private object SleepUploadLogger : Consumer<Any> {

        override fun accept(t: Any) {
            Log.i("睡眠数据", "孩子晚上的睡眠数据上传成功")
        }

    }

    private inner class SynchronousDataErrorHandler(private val body: SleepBody) : Consumer<Throwable> {

        override fun accept(t: Throwable) {

            ResponseHandler.handle(activity!!, {
                val contentView = layoutInflater.inflate(R.layout.popupwindow_health, null)
                val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                // Shown at the bottom, 120 px up. The window is focusable, and only the confirm
                // button dismisses it.
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 120)
                contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { popupWindow.dismiss() }

                t
            }, SynchronousDataFirstNoOp)
        }
    }

    private inner class ChildrenListConsumer : Consumer<List<ChildrenInfo>> {
        override fun accept(t: List<ChildrenInfo>) {

            isLoadData = false

            // Zero or one child leaves nothing to switch between, so the tab strip is hidden.
            if (t.isNullOrEmpty() || t.size <= 1) {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.GONE
            } else {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).visibility = View.VISIBLE
            }

            mChildrenList.clear()
            mChildrenList.addAll(t)

            // Up to two tabs fill the width in fixed mode; three or more scroll.
            if (mChildrenList.size <= 2) {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).tabMode = TabLayout.MODE_FIXED
            } else {
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).tabMode = TabLayout.MODE_SCROLLABLE
            }

            // Find the position of the currently selected child
            var index = 0

            // If the stored child id is absent from the new list, mCurrentChildrenItem keeps its
            // earlier position.
            for (info in mChildrenList) {
                if (mChildId == info.childrenId) {
                    mCurrentChildrenItem = index

                    break
                }
                index++
            }

            index = mCurrentChildrenItem

            view!!.findViewById<TabLayout>(R.id.tabLayout_child).removeAllTabs()

            var i = 0

            mChildrenList.forEach {
                val tab = view!!.findViewById<TabLayout>(R.id.tabLayout_child).newTab()
                val customView = LayoutInflater.from(mActivity).inflate(R.layout.item_tablayout, null)

                val textView = customView.findViewById<TextView>(R.id.tv_name)
                textView.setValue(it.realName)
                tab.customView = customView

                // Tabs are added unselected; selection happens once, after the delay below.
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).addTab(tab, false)

                // The id is re-read from the list at the chosen position, so mChildId always
                // matches the tab that gets selected.
                if (i == index) {
                    mChildId = it.childrenId
                }

                i++
            }

            mCurrentChildrenItem = index

            // The 100 ms delay lets the freshly added tabs attach before selecting. getTabAt gives
            // null for a position past the new list, and then nothing is selected.
            view!!.findViewById<TabLayout>(R.id.tabLayout_child).postDelayed({
                view!!.findViewById<TabLayout>(R.id.tabLayout_child).getTabAt(mCurrentChildrenItem)?.select()
            }, 100)

            pageManager?.showContent()
        }
    }

    private inner class BodyFromWristUtilsTask(private val body: ChildrenWristbandSleepRequestBody) : Runnable {

        override fun run() {
            // The outcome is only logged. Failures go to ResponseHandler with no UI changes.
            ApiClient.instance.userService
                    .sendChildNightSleepData(body)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe(SleepUploadLogger, SleepUploadErrorHandler())
        }

    }

}
