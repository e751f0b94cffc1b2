/*
 * Supplies an Action with an empty body, run when the dialog countdown completes.
 */
package com.brivoro.data.ui.fragment

import io.reactivex.functions.Action

/**
 * HealthDataFragment 的Lambda
 */
object CountdownCompleteAction: Action {

     override fun run() {

    }

}
