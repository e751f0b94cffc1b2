/*
 * On each tick, advances the fragment's count and pushes the new value to the loading dialog, if
 * there is one.
 */
package com.brivoro.data.ui.fragment

import io.reactivex.functions.Consumer

/**
 * HealthDataFragment 的Consumer
 */
class CountdownTickConsumer(val listener: CountdownOnShowListener)
    : Consumer<Long> {


    override fun accept(t: Long): Unit{
            // count is never reset here, so repeated showings keep adding to it.
            listener.healthFragment.count += 1
            listener.healthFragment.loadingDialog?.setShowCount(listener.healthFragment.count)
        }

}
