/*
 * Binds one child's summary card: name, gender icon, age with BMI, and score and plan count as
 * coloured HTML text. It also sets a wristband status block. The history and not-bound buttons are
 * registered as child clicks, so the adapter's child-click listener handles them rather than this
 * class. The wristband block appears only for wristbandType "2", and the connected label depends
 * on matching the child's id against the id stored under "sp_bluetooth".
 */
package com.brivoro.data.ui.adapter

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.data.UserCenterChildrenInfo
import java.math.BigDecimal
import java.math.RoundingMode
import org.apache.commons.lang.StringUtils

class ChildrenAdapter(data: List<UserCenterChildrenInfo>) :
    BaseQuickAdapter<UserCenterChildrenInfo, BaseViewHolder>(R.layout.item_children, data) {

    override fun convert(helper: BaseViewHolder?, item: UserCenterChildrenInfo?) {
        helper?.setText(R.id.tv_children_name, item?.realName ?: "")
        // Any gender other than "1", including a null item, shows the female icon.
        helper?.setImageResource(
            R.id.iv_child_gender,
            if (item?.gender == "1") R.drawable.ic_male else R.drawable.ic_female
        )
        // The stored bmi is divided by 100 and rounded half-up to two places, so 1530 shows as
        // "15.30". A null item shows "0.00".
        val bmi: BigDecimal = (if (item != null) BigDecimal(item.bmi) else BigDecimal(0))
            .divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
        helper?.setText(
            R.id.tv_chilidren_age_bmi,
            java.lang.String.format(
                mContext.resources.getString(R.string.children_age_bmi),
                item?.childrenAge,
                bmi.toPlainString()
            )
        )//"年龄：6岁   BMI：15.3"
        // The score is wrapped in a coloured, enlarged font tag and rendered by Html.fromHtml. The
        // format string needs one slot for it, and a null score prints as "null".
        helper?.setText(
            R.id.tv_children_score, Html.fromHtml(
                java.lang.String.format(
                    mContext.resources.getString(R.string.children_score),
                    "<font color='#FDC54A'><big> " + item?.score + "分</big></font>"
                )
            )
        )
        helper?.setText(
            R.id.tv_child_planCount, Html.fromHtml(
                java.lang.String.format(
                    mContext.resources.getString(R.string.children_planCount),
                    "<font color='#A088D4'><big> " + item?.planCount + " </big></font>"
                )
            )
        )
        // Taps on these three views go to the adapter's item-child-click listener, together with
        // their position.
        helper?.addOnClickListener(R.id.tv_children_history_test)
            ?.addOnClickListener(R.id.tv_children_history_exercise)
            ?.addOnClickListener(R.id.tv_children_notbind)
        // The equality check proves item is non-null, so the branches below use item without a
        // null check.
        if (item?.wristbandType == "2") {
            // No device id means the wristband is unbound: only the not-bound button is shown.
            if (StringUtils.isEmpty(item.wristbandDeviceId)) {
                helper?.getView<LinearLayout>(R.id.ll_childisbind)?.visibility = View.VISIBLE
                helper?.getView<TextView>(R.id.tv_children_notbind)?.visibility = View.VISIBLE
                helper?.getView<TextView>(R.id.tv_children_isbind)?.visibility = View.GONE
                helper?.getView<TextView>(R.id.tv_strapname)?.visibility = View.GONE
                // Views are recycled, so the name is cleared to stop an earlier row's device id
                // from showing here.
                helper?.getView<TextView>(R.id.tv_strapname)?.text = ""
                helper?.getView<TextView>(R.id.tv_strapisconnected)?.visibility = View.GONE
            } else {
                helper?.getView<LinearLayout>(R.id.ll_childisbind)?.visibility = View.VISIBLE
                helper?.getView<TextView>(R.id.tv_children_notbind)?.visibility = View.GONE
                helper?.getView<TextView>(R.id.tv_children_isbind)?.visibility = View.VISIBLE
                helper?.getView<TextView>(R.id.tv_strapname)?.visibility = View.VISIBLE
                helper?.getView<TextView>(R.id.tv_strapname)?.text = item.wristbandDeviceId
                // When nothing is stored, -1 is compared, so the connected label stays hidden
                // unless the child's id is -1.
                if (item.childrenId == PreferencesManager.getLong("sp_bluetooth", -1)) {
                    helper?.getView<TextView>(R.id.tv_strapisconnected)?.visibility = View.VISIBLE
                } else {
                    helper?.getView<TextView>(R.id.tv_strapisconnected)?.visibility = View.GONE
                }
            }
        } else {
            // Other wristband types hide the whole block and reset every view, because this row
            // may reuse views from a type "2" row.
            helper?.getView<LinearLayout>(R.id.ll_childisbind)?.visibility = View.GONE
            helper?.getView<TextView>(R.id.tv_children_notbind)?.visibility = View.GONE
            helper?.getView<TextView>(R.id.tv_children_isbind)?.visibility = View.GONE
            helper?.getView<TextView>(R.id.tv_strapname)?.visibility = View.GONE
            helper?.getView<TextView>(R.id.tv_strapname)?.text = ""
            helper?.getView<TextView>(R.id.tv_strapisconnected)?.visibility = View.GONE
        }
    }
}
