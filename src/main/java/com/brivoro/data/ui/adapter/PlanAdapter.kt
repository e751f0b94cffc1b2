/*
 * Binds each Plan to an item_plan row: it loads the plan photo, fills the text fields, shows or
 * hides two marker icons and picks a completion badge. The duration line is built by formatting an
 * HTML fragment into the test_test_min string resource. Html.fromHtml then renders it, so the
 * number inside the big tags appears enlarged. Which duration form is used depends on playGifTime.
 */
package com.brivoro.data.ui.adapter

import android.text.Html
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.Plan
import com.brivoro.data.utils.extension.loadImage
import java.text.DecimalFormat

class PlanAdapter(data: MutableList<Plan>) :
        BaseQuickAdapter<Plan, BaseViewHolder>(R.layout.item_plan, data) {

    override fun convert(helper: BaseViewHolder?, item: Plan?) {
        helper?.getView<ImageView>(R.id.iv_plan_pic)!!.loadImage(
                helper?.itemView?.context!!,
                item?.planPhoto,
                R.drawable.bg_default_load_smaller,
                false
        )
        helper?.setText(R.id.tv_plan_info, item?.itemOrientationName)
        helper?.setText(R.id.tv_plan_info2, item?.planName)
        helper?.setText(R.id.tv_plan_levelName, item?.itemLevelName)
        // A null participationCount is shown as "0" rather than as empty text.
        helper?.setText(R.id.tv_plan_number, (item?.participationCount ?: 0).toString())
        // Each marker icon is visible only when its flag string is exactly "1". A null flag
        // compares unequal in TextUtils.equals, so the icon is hidden.
        helper?.setVisible(R.id.iv_plan_needtool, TextUtils.equals("1", item?.isNeedTool))
        helper?.setVisible(R.id.iv_plan_default, TextUtils.equals("1", item?.isDefaultPlan))
        // A null or zero playGifTime selects the plain planDuration form; any other value switches
        // to the group form.
        if (item?.playGifTime == null || item.playGifTime == 0) {
            helper?.setText(R.id.tv_plan_time,
                    Html.fromHtml(String.format(mContext.resources.getString(R.string.test_test_min),
                            "<font><big> ${item?.planDuration} </big></font>")))
        } else {
            // playGifTime is divided by 60000 to give minutes with two decimals, so 90000 becomes
            // "1.50". planGroupNum supplies the group count.
            helper?.setText(R.id.tv_plan_time,
                    Html.fromHtml(String.format(mContext.resources.getString(R.string.test_test_min),
                            "训练<font><big> ${item.planGroupNum} </big></font> 组，单组<font><big> ${DecimalFormat("0.00").format(item.playGifTime / 60000f)} </big></font>")))
        }
        //是否完成 1 完成，2是未完成 3 或为空表示没填写
        if (TextUtils.equals("1", item?.isCompleted))
            // Every branch sets the badge. Any value other than "1" or "2", including null, clears
            // it, so a recycled row does not keep an earlier item's image.
            helper?.getView<ImageView>(R.id.iv_plan_completed)!!.setImageDrawable(mContext.resources.getDrawable(R.drawable.bg_plan_completed))
        else if (TextUtils.equals("2", item?.isCompleted))
            helper?.getView<ImageView>(R.id.iv_plan_completed)!!.setImageDrawable(mContext.resources.getDrawable(R.drawable.bg_plan_uncompleted))
        else
            helper?.getView<ImageView>(R.id.iv_plan_completed)!!.setImageDrawable(null)
    }

}
