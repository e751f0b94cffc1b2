/*
 * Shows each contact of a child as one text row in the form "label:phone", where the label comes
 * from the relation code.
 */
package com.brivoro.data.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.ChildrenAboutRelation
import org.apache.commons.lang.StringUtils

class ChildrenAboutRelationAdapter(data: List<ChildrenAboutRelation>) :
    BaseQuickAdapter<ChildrenAboutRelation, BaseViewHolder>(R.layout.item_textview, data) {

    override fun convert(helper: BaseViewHolder?, item: ChildrenAboutRelation?) {
        // containsAny matches characters, so "1" is tested before "2". For example, "12" gives the
        // first label, and a code with neither digit, including null, gets the last label.
        val relation =
            if (StringUtils.containsAny(item?.relationCode, "1")) {
                "孩子本人"
            } else if (StringUtils.containsAny(item?.relationCode, "2")) {
                "孩子妈妈"
            } else {
                "孩子爸爸"
            }
        helper?.setText(R.id.textview, "${relation}:${item?.phoneNo}")
    }
}
