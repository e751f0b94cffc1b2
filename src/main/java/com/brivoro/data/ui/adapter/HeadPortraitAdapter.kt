/*
 * Shows avatar URLs as 26dp square thumbnails, capped at six cells. The last visible cell shows a
 * fixed more drawable instead of its URL.
 */
package com.brivoro.data.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.loadImage

class HeadPortraitAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_imageview, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        val imageView = helper?.getView<ImageView>(R.id.imageView)

        val params = imageView?.layoutParams

        params?.width = dp2px(mContext, 26f)
        params?.height = dp2px(mContext, 26f)

        // Position is compared with the capped count. With 8 URLs, cell 5 shows the icon and URLs
        // 6 and 7 are never bound. With 3 URLs, the third is replaced by the icon.
        if (helper?.layoutPosition == itemCount - 1){
            imageView?.loadImage(mContext, null, R.drawable.ic_headportrait_more)
        }else{
            imageView?.loadImage(mContext, item, true)
        }
        // Reassigning layoutParams makes the view apply the new 26dp size.
        imageView?.layoutParams = params
    }

    override fun getItemCount(): Int {
        return if (data.size>=6) 6  else super.getItemCount()
    }
}
