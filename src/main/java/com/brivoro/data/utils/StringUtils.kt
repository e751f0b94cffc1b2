/*
 * Reduces a URL to its final name without extension: "a/b.png" gives "b".
 */
package com.brivoro.data.utils

class StringUtils {

    companion object {

        /**
         * 获取文件名，不带类型
         */
        fun getResName(resUrl: String?) = resUrl?.substringAfterLast("/")?.substringBeforeLast(".")
    }
}
