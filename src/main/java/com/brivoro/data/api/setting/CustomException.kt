/*
 * Converts any throwable from a request into an ApiException whose code marks the kind of failure
 * and keeps the original message. ResponseTransformer applies it to upstream errors, and
 * ResponseHandler later picks its feedback by that code.
 */
package com.brivoro.data.api.setting

import android.net.ParseException

import com.fasterxml.jackson.core.JsonParseException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.json.JSONException

object CustomException {
    fun handleException(e: Throwable): ApiException {
        // The first matching branch wins, so subclasses of the listed exceptions map like their
        // parent. Anything unmatched becomes CODE_UNKNOWN, for which ResponseHandler shows
        // nothing.
        return when (e) {
            is JsonParseException, is JSONException, is ParseException -> {
                ApiException(Code.LOCAL_PARSE_ERROR, e.message)
            }
            is ConnectException -> {
                ApiException(Code.LOCAL_NETWORK_ERROR, e.message)
            }
            is SocketTimeoutException -> {
                ApiException(Code.LOCAL_SOCKETTIMEOUT, e.message)
            }
            is UnknownHostException -> {
                ApiException(Code.NETWORK_UNKNOW, e.message)
            }
            else -> {
                ApiException(Code.CODE_UNKNOWN, e.message)
            }
        }
    }
}
