package com.brivoro.data.api.setting

import com.brivoro.data.context.PreferencesManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored login token (sp_user_token) with every request in the "token" header; no
 * header while logged out.
 */
class MyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = PreferencesManager.getString("sp_user_token")
        if (token.isNullOrEmpty()) {
            return chain.proceed(chain.request())
        }
        return chain.proceed(chain.request().newBuilder().header("token", token).build())
    }
}
