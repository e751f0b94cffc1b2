/*
 * Error callback for the first init-data request: it shows the page manager's error state if one
 * exists, hides loading, and returns the original throwable unchanged.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.utils.extension.dissmissLoading

internal class InitDataFirstErrorHandler(private val consumer: InitDataFirstErrorConsumer<*>, private val throwable:Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        consumer.activity.pageManager?.showError()
        dissmissLoading(consumer.activity)
        return throwable
    }

}
