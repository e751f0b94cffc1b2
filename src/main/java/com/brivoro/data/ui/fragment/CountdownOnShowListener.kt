/*
 * Starts a short counter when the loading dialog is shown and hands each tick to
 * CountdownTickConsumer on the main thread.
 */
package com.brivoro.data.ui.fragment

import android.content.DialogInterface

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * HealthDataFragment 的OnShowListener
 */
class CountdownOnShowListener(val healthFragment: HealthDataFragment)
    : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // Emits 0, 1 and 2, the first at once and then one per second, and then completes, so the
        // fragment's count rises by three for each showing.
        Flowable.intervalRange(
            0, 3, 0, 1, TimeUnit.SECONDS
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(CountdownTickConsumer(this))
            .doOnComplete(CountdownCompleteAction).subscribe()
    }

}
