/*
 * Holds a Throwable given at construction and returns that same Throwable on invoke.
 */
package com.brivoro.data.ui.fragment

/**
 * HealthDataFragment 的Lambda
 */
class SynchronousDataErrorProvider(val error: Throwable): () -> Throwable {

    override fun invoke(): Throwable {
        return error
    }

}
