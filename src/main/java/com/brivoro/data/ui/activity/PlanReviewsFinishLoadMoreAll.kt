/*
 * Ends the reviews list's load-more after 2000 ms, marked successful, and flags that there is no
 * more data to load.
 */
package com.brivoro.data.ui.activity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.brivoro.data.R

internal class PlanReviewsFinishLoadMoreAll(private val consumer: PlanReviewsErrorConsumer<*>) : () -> Unit {
    override fun invoke() {
        consumer.activity.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMore(2000, true, true)
    }
}
