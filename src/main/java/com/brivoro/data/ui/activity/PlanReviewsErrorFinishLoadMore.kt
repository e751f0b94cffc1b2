/*
 * Ends the reviews list's load-more after a 2000 ms delay, marked unsuccessful and not flagged as
 * having no more data, then returns the throwable it was built with.
 */
package com.brivoro.data.ui.activity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.brivoro.data.R

internal class PlanReviewsErrorFinishLoadMore(private val consumer: PlanReviewsErrorConsumer<*>, private val throwable:Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        consumer.activity.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMore(2000, false, false)
        return this.throwable
    }
}
