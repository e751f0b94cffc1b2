/*
 * Error consumer for the second init-data request: it passes the throwable to ResponseHandler with
 * an error callback that shows the error page and a callback that only hides loading.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.api.setting.ResponseHandler

import io.reactivex.functions.Consumer

internal class InitDataSecondErrorConsumer<T>(val activity: PlanDetailsActivity) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        ResponseHandler.handle(activity, InitDataSecondErrorHandler(this, e), InitDataSecondDismissLoading(this))
    }
}
