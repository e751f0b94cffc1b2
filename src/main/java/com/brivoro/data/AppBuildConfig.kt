/*
 * Keeps app-wide settings as companion fields reached as AppBuildConfig.NAME; all but DEBUG are
 * vars and can change at runtime.
 */
package com.brivoro.data

class AppBuildConfig {
    companion object {
        val DEBUG = false
        //数据接口
        var BASE_URL ="https://data-lb.example/"
        //数据存储根目录
        var BASE_DIRRECTORY = "brivoro"
        //分页条数
        var PAGE_SIZE = 10
        /**
         * H5地址
         */
        //正式地址
        var BASE_H5 = "https://patriarch.example/static/data/page/"
        //闪退日志记录
        var CRASH_LOG = true


    }
}
