/*
 * A PopupWindow that lists PopupMenuItem entries in a vertical RecyclerView and reports the tapped
 * entry to an OnMenuItemListener before dismissing itself. The caller, the window and the inner
 * adapter share one item list by reference. The adapter shows only entries whose isVisible is
 * true, so added items or changed flags appear once the adapter is notified. Only the constructors
 * that take a context build the content view. The listener may be set at any time because a click
 * reads it when it happens.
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

class MenuPopupWindow : PopupWindow {

    private var mItems: MutableList<PopupMenuItem> = mutableListOf()

    private var mOnMenuItemListener: OnMenuItemListener? = null

    private var mContext: Context? = null
    private var recycler: RecyclerView? = null
    private var mAdapter: MenuItemAdapter? = null


    /**
     * Builds no content; the other constructors chain to it and then call init.
     */
    constructor()

    constructor(context: Context?, items: MutableList<PopupMenuItem>) : this() {
        this.mContext = context
        // The caller's list is kept as is, not copied; the adapter skips hidden items and leaves
        // them in it.
        this.mItems = items
        // init must run after mItems is assigned because the adapter it creates is constructed
        // with mItems; running it earlier would bind the empty default list.
        init()
    }

    constructor(context: Context?, items: MutableList<PopupMenuItem>, onMenuItemListener: OnMenuItemListener) : this(context, items) {
        this.mOnMenuItemListener = onMenuItemListener
    }

    private fun init() {
        // The context must be non-null here; this cast and the !! calls below throw otherwise.
        val inflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val menuView = inflater.inflate(R.layout.layout_menu, null)
        this.contentView = menuView
        this.isOutsideTouchable = true
        this.isFocusable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        val color = mContext?.resources?.getColor(R.color.menu)!!
        this.setBackgroundDrawable(ColorDrawable(color))

        // recycler
        recycler = menuView.findViewById(R.id.recycler)
        mAdapter = MenuItemAdapter()
        recycler?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        recycler?.adapter = mAdapter
        recycler?.addItemDecoration(DividerItemDecoration(mContext!!, 1f, 0f, 0f, 0f, R.color.menu_divider))
        mAdapter?.notifyDataSetChanged()
        // position counts only visible rows, and getItem maps it the same way: with items [A
        // hidden, B, C], position 0 gives B. The window closes even when no listener is set.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mAdapter?.getItem(position)?.let { mOnMenuItemListener?.onItemSelect(it) }
            dismiss()
        }

    }

    /**
     * Because the list is shared, this also appends to the list the caller passed in.
     */
    fun addMenuItem(menuItem: PopupMenuItem) {
        // This adds to the list the adapter holds, then notifies the adapter.
        this.mItems?.add(menuItem)
        mAdapter?.notifyDataSetChanged()

    }

    fun setOnMenuItemListener(onMenuItemListener: OnMenuItemListener) {
        this.mOnMenuItemListener = onMenuItemListener
    }

    //  =========================================  MenuItemListener  ========================================
    interface OnMenuItemListener {
        fun onItemSelect(item: PopupMenuItem)
    }


    inner class MenuItemAdapter : BaseQuickAdapter<PopupMenuItem, BaseViewHolder>(R.layout.layout_menu_item, mItems) {


        override fun convert(helper: BaseViewHolder?, item: PopupMenuItem?) {
            if (item?.icon == null || item?.icon == 0) {
                // Rows are recycled, so the icon is hidden or shown again on every bind; an icon
                // of null or 0 means no icon.
                helper?.getView<ImageView>(R.id.menu_icon)?.visibility = View.GONE
            } else {
                helper?.setVisible(R.id.menu_icon, true)
                helper?.getView<ImageView>(R.id.menu_icon)?.setImageDrawable(mContext?.resources?.getDrawable(item?.icon!!))
            }
            if (item != null) {
                helper?.setText(R.id.menu_title, item.title)
            }
        }


        // Counts only visible items; the backing list is left intact
        override fun getItemCount(): Int {
            // Example: three items with one hidden gives a count of 2.
            var count = 0
            for (item in mItems!!) {
                if (item.isVisible)
                    count++
            }
            // Hidden items stay in the shared list, so making them visible later brings them back.
            return count
        }

        /**
         * Filters on every call; a position past the visible count returns null, and the click
         * handler then skips the listener.
         */
        override fun getItem(position: Int): PopupMenuItem? {
            return mItems.filter { it.isVisible }.getOrNull(position)
        }


    }

}
