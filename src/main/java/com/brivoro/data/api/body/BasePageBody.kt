/*
 * Request body carrying a page number, starting at 1, and a page size.
 */
package com.brivoro.data.api.body

import com.brivoro.data.AppBuildConfig

open class BasePageBody @JvmOverloads constructor(
    //请求的页码
    var pageNumber: Int = 1,
    //一次性拿多少条数据
    var theNumber: Int = AppBuildConfig.PAGE_SIZE
)
