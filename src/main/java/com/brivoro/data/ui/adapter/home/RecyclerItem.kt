/*
 * Holds a home list row's view type and returns it from getItemType.
 */
package com.brivoro.data.ui.adapter.home

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Without an argument, type is -404, which matches none of the ITEM_TYPE constants.
 */
class RecyclerItem(
    var type: Int = -404
) : MultiItemEntity {

    companion object {
        const val ITEM_TYPE_TOTAL = 1
        const val ITEM_TYPE_EXERCISE = 2
        const val ITEM_TYPE_TESTSTAT = 3
        const val ITEM_TYPE_BOTTOM = 4
    }

    override fun getItemType(): Int {
        return type
    }

}
