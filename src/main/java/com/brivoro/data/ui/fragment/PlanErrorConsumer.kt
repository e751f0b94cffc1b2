/*
 * Handles a failed plan load through ResponseHandler.handle with two lambdas. The first shows the
 * error page and returns e. The second marks list as 2, shows the empty-plan view, clears the plan
 * list and its adapter, and ends load-more.
 */
package com.brivoro.data.ui.fragment

import android.view.View
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.brivoro.data.R
import com.brivoro.data.api.setting.ResponseHandler
import io.reactivex.functions.Consumer

internal class PlanErrorConsumer(private val fragment: HomeworkFragment) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        ResponseHandler.handle(fragment.activity!!, {
            fragment.pageManager?.showError()
            e
        }, {
            fragment.list = 2
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_null).visibility =View.VISIBLE
            fragment.pageManager?.showContent()

            fragment.mPlanList.clear()
            fragment.mPlanAdapter?.notifyDataSetChanged()
            fragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMore(500, true, true)
            // The second path also increments isHomework and calls homework with it, as
            // HomeworkErrorConsumer does.
            fragment.isHomework += 1
            fragment.homework(fragment.isHomework)
        })
    }
}
