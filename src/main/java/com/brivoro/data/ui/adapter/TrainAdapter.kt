/*
 * Binds each TrainData to an item_train row, showing its group number and picking a status icon,
 * label and text color from item.status.
 */
package com.brivoro.data.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.TrainData

class TrainAdapter(data: MutableList<TrainData>) : BaseQuickAdapter<TrainData, BaseViewHolder>(R.layout.item_train,data) {

    /**
     * helper is nullable; when it is null, every ?. call is skipped and the row stays unchanged.
     */
    override fun convert(helper: BaseViewHolder?, item: TrainData) {
        // For example, group 3 is shown as 第3组.
        helper?.setText(R.id.tv_train_group, "第${item.group}组")

        // Status 1 and 2 share dark #434343 text. Any other value, including unknown codes, falls
        // to the pending branch with gray #B8B8B8 text.
        if (item.status == 1) {
            // Each branch sets the icon, both colors and the text, so a recycled row never keeps a
            // previous item's state.
            helper?.getView<ImageView>(R.id.iv_status)?.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_item_training))
            helper?.setTextColor(R.id.tv_train_group, Color.parseColor("#434343"))
            helper?.setTextColor(R.id.tv_status, Color.parseColor("#434343"))
            helper?.setText(R.id.tv_status, "训练中")
        } else if (item.status == 2) {
            helper?.getView<ImageView>(R.id.iv_status)?.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_item_completed))
            helper?.setTextColor(R.id.tv_train_group, Color.parseColor("#434343"))
            helper?.setTextColor(R.id.tv_status, Color.parseColor("#434343"))
            helper?.setText(R.id.tv_status, "已完成")
        } else {
            helper?.getView<ImageView>(R.id.iv_status)?.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_item_pending))
            helper?.setTextColor(R.id.tv_train_group, Color.parseColor("#B8B8B8"))
            helper?.setTextColor(R.id.tv_status, Color.parseColor("#B8B8B8"))
            helper?.setText(R.id.tv_status, "未完成")
        }
    }
}
