/*
 * Turns a stream of wrapped API responses into a stream of their payloads. handleResult builds a
 * transformer that first converts any upstream error through CustomException.handleException, then
 * unwraps each response by its status code. A success code with data emits the data. A success
 * code with null data, a code of 40000 or more, and any other code each end the stream with its
 * own exception type.
 */
package com.brivoro.data.api.setting

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

internal class ResponseTransformer2 {
    internal class ErrorResumeFunction<T> : Function<Throwable, ObservableSource<out BaseRespone<T>>> {
        @Throws(Exception::class)
        override fun apply(throwable: Throwable): ObservableSource<out BaseRespone<T>> {
            return Observable.error(CustomException.handleException(throwable))
        }
    }

    internal class ResponseFunction<T> : Function<BaseRespone<T>, ObservableSource<T>> {
        @Throws(Exception::class)
        override fun apply(tResponse: BaseRespone<T>): ObservableSource<T> {
            val status = tResponse.code
            val message = tResponse.msg
            // The success check runs first. After that, a non-success code such as 40001 gives
            // NoResultException, and one such as 500 gives ApiException, each carrying the code
            // and message.
            return if (status == Code.CODE_SUCCESS) {
                if (tResponse.data == null) {
                    Observable.error(NullResultException())
                } else Observable.just(tResponse.data!!)
            } else if (status >= 40000) {
                Observable.error(NoResultException(status, message))
            } else
                Observable.error(ApiException(status, message))
        }
    }

    companion object {
        fun <T> handleResult(): ObservableTransformer<BaseRespone<T>, T> {
            return ObservableTransformer { upstream ->
                upstream
                    .onErrorResumeNext(ErrorResumeFunction())
                    .flatMap(ResponseFunction())
            }
        }
    }
}
