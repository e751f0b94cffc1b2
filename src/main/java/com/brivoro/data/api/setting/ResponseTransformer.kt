/*
 * Turns a stream of wrapped server responses into a stream of their payloads. handleResult first
 * converts upstream errors into ApiException, then unwraps each response. Any non-success code
 * becomes an error signal that ResponseHandler later acts on.
 */
package com.brivoro.data.api.setting

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

class ResponseTransformer{

    class ErrorResumeFunction<T> : Function<Throwable, ObservableSource<out BaseRespone<T>>> {
        /**
         * Only errors raised before the flatMap pass through here, so errors created by
         * ResponseFunction reach subscribers unchanged.
         */
        override fun apply(throwable: Throwable): ObservableSource<out BaseRespone<T>> {
            return Observable.error(CustomException.handleException(throwable))
        }
    }

    class ResponseFunction<T> : Function<BaseRespone<T>, ObservableSource<T>> {
        override fun apply(tResponse: BaseRespone<T>): ObservableSource<T> {
            val code: Int = tResponse.code
            val msg: String? = tResponse.msg
            if (code == Code.CODE_SUCCESS) { //请求成功
                return when {
                    tResponse.data == null -> {
                        //无数据时返回空对象
                        Observable.just(Any() as T)
                    }
                    else -> {
                        Observable.just(tResponse.data!!)
                    }
                }
            } else if (code >= 40000) {
                // For example, code 40002 becomes NoResultException(40002, msg) and 30005 becomes
                // ApiException(30005, msg). ResponseHandler then calls noData for the first and
                // logs out for the second.
                return Observable.error(NoResultException(code, msg))
            } else {
                return Observable.error(ApiException(code, msg))
            }
        }
    }

    companion object {
        fun <T> handleResult(): ObservableTransformer<BaseRespone<T>, T> {
            return ObservableTransformer { upstream: Observable<BaseRespone<T>> ->
                upstream
                        .onErrorResumeNext(ErrorResumeFunction<T>())
                        .flatMap(ResponseFunction())
            }
        }
    }

}
