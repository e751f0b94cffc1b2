/*
 * Error consumer for loading plan reviews: it passes the throwable to ResponseHandler with one
 * callback that ends load-more as failed and another that ends it as done with no more data.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.api.setting.ResponseHandler

import io.reactivex.functions.Consumer

internal class PlanReviewsErrorConsumer<T>(val activity: PlanDetailsActivity) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        ResponseHandler.handle(activity, PlanReviewsErrorFinishLoadMore(this, e), PlanReviewsFinishLoadMoreAll(this))
    }
}
