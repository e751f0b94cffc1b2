/*
 * Supplies RxJava's computation and I/O schedulers and the Android main-thread scheduler through
 * one lazily created shared instance. It also combines them into a transformer for Observable
 * chains.
 */
package com.brivoro.data.api.schedulers

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider private constructor() : BaseSchedulerProvider {
    override fun computation(): Scheduler {
        return Schedulers.computation()
    }

    override fun io(): Scheduler {
        return Schedulers.io()
    }

    override fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    override fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            // subscribeOn runs the upstream work on the I/O pool, and observeOn delivers every
            // later emission on the main thread, so subscribers can touch views.
            it.subscribeOn(io())
                    .observeOn(ui())
        }
    }

    companion object {
        private var INSTANCE: SchedulerProvider? = null
        val instance: SchedulerProvider
            /**
             * Synchronized so that concurrent first calls cannot each build a separate instance.
             */
            @Synchronized get() {
                if (INSTANCE == null) {
                    INSTANCE = SchedulerProvider()
                }
                return INSTANCE!!
            }
        /**
         * The JVM name instanceOf keeps this function from clashing with the getInstance getter
         * that Java sees for the instance property.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
