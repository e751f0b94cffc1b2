/*
 * Binds each combo row. It shows a selected or unselected icon from the combo's select flag and a
 * title numbered by the combo's position in the activity's list. It fills a nested list with the
 * combo's items, and the nested list gets a fresh adapter and a TeacherComboItemClickListener for
 * the item being bound, so clicks anywhere in the row toggle that combo.
 */
package com.brivoro.data.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.Combo
import com.brivoro.data.ui.adapter.ItemTeacherAdapter

class TeacherRecommendAdapter(val activity : TeacherRecommendActivity,layoutResId: Int, data: MutableList<Combo>?) : BaseQuickAdapter<Combo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: Combo?) {

        // A null item or null select counts as unselected.
        if (item?.select ?: 0 == 1) {
            helper?.setImageResource(R.id.iv_select,R.drawable.ic_agreement_ok)
        }else{
            helper?.setImageResource(R.id.iv_select,R.drawable.ic_agreement_no)
        }

        // The number is the index in the activity's list plus one, so the first combo reads 1.
        helper?.setText(R.id.tv_combo_seat, "考核内容${activity.mVenuesSeatList.indexOf(item)+1}")

        val itemRRecyclerView = helper?.getView<RecyclerView>(R.id.item_recycler_view)

        // The layout manager is set once per view. A reused view gets a new nested adapter and
        // listener for its current item.
        if (itemRRecyclerView?.adapter == null){

            // When the combo has no item list the adapter is null and no click listener is
            // attached.
            val itemTeacherAdapter = item?.list?.let { ItemTeacherAdapter(it) }

            // Only the first bind of a view sets the layout manager.
            itemRRecyclerView?.layoutManager = LinearLayoutManager(activity)
            itemRRecyclerView?.adapter = itemTeacherAdapter

            itemTeacherAdapter?.setOnItemClickListener(TeacherComboItemClickListener(this,item!!))

        }else{
            // Reused views skip the layout manager but still get a new adapter for the current
            // item.
            val itemTeacherAdapter = item?.list?.let { ItemTeacherAdapter(it) }
            itemRRecyclerView.adapter = itemTeacherAdapter
            itemTeacherAdapter?.setOnItemClickListener(TeacherComboItemClickListener(this,item!!))
        }
    }


}
