/*
 * Another no-argument function object whose invoke does nothing.
 */
package com.brivoro.data.ui.fragment

/**
 * HealthDataFragment 的Lambda
 */
object SynchronousDataSecondNoOp: () -> Unit {

    override fun invoke() {

    }

}
