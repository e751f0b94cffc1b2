/*
 * Shows a list of menu entries in a popup sized to its content, built from a caller-supplied list
 * of PopuMenuItem. The constructors store the context and the list, then init inflates the layout
 * and wires a vertical RecyclerView to the inner adapter. The adapter reads the same list the
 * popup holds and skips items whose isVisible is false, so after adding items or changing
 * visibility the adapter must be notified to refresh. A tap turns the visible position into its
 * item, passes that item to the listener and dismisses the popup.
 */
package com.brivoro.data.utils.menu

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.widget.DividerItemDecoration

class MenuPopuWindow : PopupWindow {

    private var recycler: RecyclerView? = null
    private var mAdapter: MenuItemAdapter? = null
    private var mItems: MutableList<PopuMenuItem> = ArrayList()
    private var mContext: Context? = null
    private var mOnMenuItemListener: OnMenuItemListener? = null

    constructor() : super()
    /**
     * Keeps the caller's list by reference, so later changes to that list, including those made by
     * addMenuItem, are what the adapter shows.
     */
    constructor(context: Context?, items: MutableList<PopuMenuItem>) : this() {
        mContext = context
        mItems = items
        init()
    }

    /**
     * init runs in the delegated constructor before the listener is assigned. This still works
     * because the click handler reads mOnMenuItemListener only when an item is tapped.
     */
    constructor(context: Context?, items: MutableList<PopuMenuItem>, onMenuItemListener: OnMenuItemListener) : this(context, items) {
        mOnMenuItemListener = onMenuItemListener
    }

    private fun init() {
        // A null context makes this cast fail, so the popup needs a non-null context.
        val inflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_menu, null)
        contentView = view
        isOutsideTouchable = true
        isFocusable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val menu = mContext?.resources?.getColor(R.color.menu)!!
        val colorDrawable = ColorDrawable(menu)
        setBackgroundDrawable(colorDrawable)

        recycler = view.findViewById(R.id.menu) as RecyclerView?
        mAdapter = MenuItemAdapter()
        recycler?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        recycler?.adapter = mAdapter
        recycler?.addItemDecoration(DividerItemDecoration(mContext!!, 1f, 0f, 0f, 0f, R.color.menu_divider))
        mAdapter?.notifyDataSetChanged()
        mAdapter?.setOnItemClickListener { adapter, view1, position ->
            mOnMenuItemListener?.onItemSelect(mAdapter?.getItem(position))
            dismiss()
        }
    }

    inner class MenuItemAdapter : BaseQuickAdapter<PopuMenuItem, BaseViewHolder>(R.layout.layout_menu_item, mItems) {

        override fun convert(helper: BaseViewHolder?, item: PopuMenuItem?) {
            val icon = item?.icon
            // Both null and 0 mean there is no icon, so the image view is removed from the row.
            if (icon == null || icon == 0) {
                helper?.getView<ImageView>(R.id.menu_icon)?.visibility = View.GONE
            } else {
                helper?.setVisible(R.id.menu_icon, true)
                helper?.getView<ImageView>(R.id.menu_icon)?.let {
                    val res = mContext?.resources
                    val drawable = res?.getDrawable(icon)
                    it.setImageDrawable(drawable)
                }
            }
            item?.let {
                val titleId = it.title
                helper?.setText(R.id.menu_title, titleId)
            }
        }

        // Counts only visible items; the backing list is left intact
        override fun getItemCount(): Int {
            var count = 0
            for (item in mItems) {
                if (item.isVisible) {
                    count++
                }
            }
            // Hidden items stay in the shared list, so making them visible later brings them back.
            return count
        }

        override fun getItem(position: Int): PopuMenuItem? {
            // Maps a position among the visible items to its item. With A visible, B hidden and C
            // visible, position 1 gives C, and positions past the end give null.
            return mItems.filter { it.isVisible }.getOrNull(position)
        }
    }

    /**
     * The adapter is notified of the change.
     */
    fun addMenuItem(menuItem: PopuMenuItem) {
        // The new item appears only if its isVisible is true.
        mItems.add(menuItem)
        mAdapter?.notifyDataSetChanged()
    }

    fun setOnMenuItemListener(onMenuItemListener: OnMenuItemListener) {
        mOnMenuItemListener = onMenuItemListener
    }

    interface OnMenuItemListener {
        fun onItemSelect(item: PopuMenuItem?)
    }

}
