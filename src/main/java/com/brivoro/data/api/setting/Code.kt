/*
 * Holds the integer result codes shared by the API layer. The 1000-range codes and CODE_UNKNOWN
 * are assigned by CustomException. ResponseTransformer sends any non-success server code of 40000
 * or more, such as CODE_NULL_DATA, to NoResultException.
 */
package com.brivoro.data.api.setting

class Code {

    companion object {
        const val LOCAL_NETWORK_ERROR = 1001 //无网络
        const val LOCAL_SOCKETTIMEOUT = 1003 //网络超时

        const val CODE_SERVICE_ERROR = 20001 //服务器异常
        const val CODE_SERVICE_TIMEOUT = 20002 //服务器超时
        const val CODE_UNKNOWN = 20004 //未知错误
        const val CODE_NULL_DATA = 40002 //空数据

        const val LOCAL_PARSE_ERROR = 1000 //解析错误
        const val NETWORK_UNKNOW = 1002 //未知网络错误

        const val CODE_SERVER_BUSY = 20000 //服务器繁忙
        const val CODE_DIGEST_AUTH_FAILED = 30005 //认证失败，需重新登录

        const val CODE_SUCCESS: Int = 10000 //服务器返回成功
    }
}
