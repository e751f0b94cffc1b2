/*
 * On a failed homework load, clears the loading flag and hands e plus a lambda to
 * ResponseHandler.handle; the lambda hides the homework block, increments isHomework and calls
 * homework with the new count.
 */
package com.brivoro.data.ui.fragment

import android.view.View
import android.widget.RelativeLayout
import com.brivoro.data.R
import com.brivoro.data.api.setting.ResponseHandler
import io.reactivex.functions.Consumer

internal class HomeworkErrorConsumer(private val fragment: HomeworkFragment) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        fragment.isLoadData = false
        ResponseHandler.handle(fragment.activity!!, e,{
            fragment.view!!.findViewById<RelativeLayout>(R.id.rl_homework).visibility = View.GONE
            fragment.isHomework += 1
            fragment.homework(fragment.isHomework)
        })

    }
}
