/*
 * Puts each string of the list into the textview of an item_textview_train row, one row per
 * string.
 */
package com.brivoro.data.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R

class TextViewAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_textview_train, list) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.textview, item)
    }

}
