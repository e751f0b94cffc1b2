/*
 * Renders each PlanPicker as a chip with a green background when isPicked is true and gray
 * otherwise. While binding, it records the picked item in planPicker so callers can read the
 * current choice.
 */
package com.brivoro.data.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.PlanPicker

class PlanPickerAdapter(data: MutableList<PlanPicker>) :
        BaseQuickAdapter<PlanPicker, BaseViewHolder>(R.layout.item_plan_picker, data) {

        /**
         * Assigned only inside convert, so it holds the last picked item bound so far. It is never
         * set back to null here, even when no bound item is picked.
         */
        var planPicker: PlanPicker? = null
                private set

    override fun convert(helper: BaseViewHolder?, item: PlanPicker?) {
        if (item?.isPicked!!) {
            this.planPicker = item
            helper?.getView<TextView>(R.id.tv_plan_type_name)?.background =
                    mContext.getDrawable(R.drawable.drawable_green_solid_corners_20)
        } else {
            helper?.getView<TextView>(R.id.tv_plan_type_name)?.background =
                    mContext.getDrawable(R.drawable.drawable_gray_solid_corners_20)
        }
        helper?.setText(R.id.tv_plan_type_name, item?.itemName)
    }

}
