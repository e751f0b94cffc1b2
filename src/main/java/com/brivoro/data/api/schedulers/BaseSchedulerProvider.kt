/*
 * Abstracts where RxJava work runs, so callers can get schedulers and a standard threading
 * transformer.
 */
package com.brivoro.data.api.schedulers

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

interface BaseSchedulerProvider {
    fun computation(): Scheduler
    fun io(): Scheduler
    fun ui(): Scheduler
    fun <T>  applySchedulers(): ObservableTransformer<T, T>
}
