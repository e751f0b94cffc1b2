/*
 * Lists School items in item_school rows, and each row shows only the school's name.
 */
package com.brivoro.data.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.School

class SearchSchoolAdapter(data: MutableList<School>) :
        BaseQuickAdapter<School, BaseViewHolder>(R.layout.item_school, data) {

    override fun convert(helper: BaseViewHolder?, item: School?) {
        helper?.setText(R.id.tv_school_name, item?.schoolName)
    }
}
