/*
 * Passes submit errors to the shared ResponseHandler, using the activity as context.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.api.setting.ResponseHandler

import io.reactivex.functions.Consumer

internal class TeacherSubmitErrorConsumer(private val listener: TeacherSubmitClickListener) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ResponseHandler.handle(listener.activity, e)
    }
}
