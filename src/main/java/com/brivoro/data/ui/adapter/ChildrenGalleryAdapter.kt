/*
 * Shows each child as a coloured gallery card. convert fills in the name, the age and the
 * gender-specific portrait and icon. onBindViewHolder runs the library bind and then tags the item
 * view with its position. It also colours the card from a five-colour cycle, so neighbouring cards
 * differ.
 */
package com.brivoro.data.ui.adapter

import android.support.v7.widget.CardView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.gallery.CardAdapterHelper

/**
 * desc   : 儿童列表
 */
class ChildrenGalleryAdapter(data: MutableList<UserCenterChildrenInfo>) :
        BaseQuickAdapter<UserCenterChildrenInfo, BaseViewHolder>(R.layout.item_gallery_children, data) {

    /**
     * Card colours, picked by position % 5. For example, position 7 gives index 2, which is
     * purple, and positions 0 and 5 are both yellow.
     */
    private val bgArray = arrayOf(R.color.yellow, R.color.pink, R.color.purple, R.color.green, R.color.blue_light)

    private val galleryHelper: CardAdapterHelper by lazy {
        CardAdapterHelper()
    }

    override fun convert(helper: BaseViewHolder?, item: UserCenterChildrenInfo?) {
        val childrenName = helper?.getView<TextView>(R.id.tv_children_name)!!
        val childrenAge = helper?.getView<TextView>(R.id.tv_children_age)
        if (item != null) {
            childrenAge?.setValue(item.childrenAge.toString())
            childrenName.setValue(item.realName)
            val layoutParams = (childrenAge?.layoutParams) as FrameLayout.LayoutParams
            // A one-digit age gets a 10dp top margin and an age of 10 or more gets 20dp. The
            // layout params must be FrameLayout.LayoutParams, or the cast throws.
            if (item.childrenAge < 10) {
                layoutParams.topMargin = dp2px(mContext, 10f)
                childrenAge.layoutParams = layoutParams
            } else {
                layoutParams.topMargin = dp2px(mContext, 20f)
                childrenAge.layoutParams = layoutParams
            }
            // Only gender "1" picks the boy portrait and the male icon. Any other value, null
            // included, picks the girl assets.
            if ("1" == item.gender) {
                helper.getView<ImageView>(R.id.iv_children_head_portrait)!!.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_child_boy))
                childrenName?.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.resources.getDrawable(R.drawable.ic_male_1), null)
            } else {
                helper.getView<ImageView>(R.id.iv_children_head_portrait)!!.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_child_girl))
                childrenName?.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.resources.getDrawable(R.drawable.ic_female_1), null)
            }
        }
    }

    /**
     * Only calls the library's view holder creation and adds no behaviour.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        return baseViewHolder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The item view carries its adapter position as its tag, so code holding only the view can
        // find the item.
        holder.itemView.tag = position
        val cardView: CardView = holder.getView(R.id.cardView)
        cardView?.setCardBackgroundColor(mContext.resources.getColor(bgArray[position % 5]))
    }
}
