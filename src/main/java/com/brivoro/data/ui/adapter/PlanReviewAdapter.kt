/*
 * Binds each PlanReview to an item_review row: the avatar, the reviewer name, an optional school
 * name in parentheses, the count of trainings done, the creation time and the comment text. Every
 * field comes straight from the item with no extra state.
 */
package com.brivoro.data.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.PlanReview
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.utils.extension.setValue

class PlanReviewAdapter(list: MutableList<PlanReview>):
        BaseQuickAdapter<PlanReview, BaseViewHolder>(R.layout.item_review, list){

        override fun convert(helper: BaseViewHolder?, item: PlanReview?) {
                // The ImageView itself is passed as the first argument of loadImage, with the
                // default head portrait as the placeholder.
                helper?.getView<ImageView>(R.id.iv_head)?.let {
                        it.loadImage(it,
                                item?.avatarUrl,
                                R.drawable.ic_default_head_portrait,
                                true) }
                helper?.setText(R.id.tv_name,item?.patriarchName)
                // A null or empty school name leaves the view empty; otherwise the name is wrapped
                // in parentheses, so "X" becomes "(X)".
                helper?.getView<TextView>(R.id.tv_info)?.setValue(if (TextUtils.isEmpty(item?.childrenSchoolName)) "" else "(${item?.childrenSchoolName})")
                // exerciseCount is substituted into plan_trained by getString's format arguments.
                helper?.setText(R.id.tv_plan_trained,String.format(mContext.resources.getString(R.string.plan_trained,item?.exerciseCount)))
                helper?.setText(R.id.tv_review_time,item?.createTime)
                helper?.setText(R.id.tv_review_content,item?.commentDetail)
        }
}
