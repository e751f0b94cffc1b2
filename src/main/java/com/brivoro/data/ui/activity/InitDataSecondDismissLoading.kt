/*
 * A callback that InitDataSecondErrorConsumer hands to ResponseHandler; it only hides the
 * activity's loading indicator.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.utils.extension.dissmissLoading

internal class InitDataSecondDismissLoading(private val consumer: InitDataSecondErrorConsumer<*>) : () -> Unit {

    override fun invoke() {
        dissmissLoading(consumer.activity)
    }
}
