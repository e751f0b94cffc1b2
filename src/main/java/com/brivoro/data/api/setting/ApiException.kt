package com.brivoro.data.api.setting

/**
 * A failed request with its code (server code or one of the local codes in Code).
 */
class ApiException(val code: Int, message: String?) : Exception(message)
