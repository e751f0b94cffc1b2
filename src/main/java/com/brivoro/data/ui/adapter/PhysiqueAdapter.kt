/*
 * Binds PhysiqueItem results into item_physique rows showing the name, the value joined with its
 * unit, and a level label. The label's color is applied both to the label text and to the oval's
 * GradientDrawable background. getLevel and getLevelColor map the same codes 1 to 3 in the same
 * order, so each label keeps its color.
 */
package com.brivoro.data.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.PhysiqueItem
import com.brivoro.data.utils.extension.setValue

import org.jetbrains.anko.textColor

class PhysiqueAdapter(data: MutableList<PhysiqueItem>) :
        BaseQuickAdapter<PhysiqueItem, BaseViewHolder>(R.layout.item_physique, data) {
    //等级颜色
    private val mLevelColor = arrayOf(Color.parseColor("#82DDB5"), Color.parseColor("#00A0E9"),
            Color.parseColor("#FAA2C8"), Color.parseColor("#999999"))

    override fun convert(helper: BaseViewHolder?, item: PhysiqueItem?) {
        helper?.getView<TextView>(R.id.tv_physique_name)?.setValue(item?.itemName)
        helper?.getView<TextView>(R.id.tv_physique_result)?.setValue(item?.resultValue + item?.resultUnit)
        helper?.getView<TextView>(R.id.tv_phyiscal_level)?.setValue(getLevel(item?.level?.toInt()))
        helper?.getView<TextView>(R.id.tv_phyiscal_level)?.textColor = getLevelColor(item?.level?.toInt())!!
        (helper?.getView<View>(R.id.view_oval)?.background as GradientDrawable).setColor(getLevelColor(item?.level?.toInt())!!)
    }

    /**
     * Levels 1, 2 and 3 map to 优秀, 良好 and 及格. Any other value, null included, stays 不及格.
     */
    private fun getLevel(level: Int?): String {
        var s = "不及格"
        if (level == 1) {
            s = "优秀"
        } else if (level == 2) {
            s = "良好"
        } else if (level == 3) {
            s = "及格"
        }
        return s
    }

    /**
     * Levels 1 to 3 take mLevelColor entries 0 to 2. Any other level, null included, takes the
     * grey fourth entry, which pairs with the 不及格 default in getLevel.
     */
    private fun getLevelColor(level: Int?): Int? {
        return when (level) {
            1 -> mLevelColor[0]
            2 -> mLevelColor[1]
            3 -> mLevelColor[2]
            else -> mLevelColor[3]
        }
    }


}
