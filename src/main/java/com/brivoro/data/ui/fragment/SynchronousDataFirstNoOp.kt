/*
 * A no-argument function object whose invoke body is empty.
 */
package com.brivoro.data.ui.fragment

/**
 * HealthDataFragment 的Lambda
 */
object SynchronousDataFirstNoOp: () -> Unit {

    override fun invoke() {

    }

}
