/*
 * Shows LocModel entries in a RecyclerView with two row styles. Rows whose viewType equals LOCTYPE
 * use the location layout and icon, and any other viewType uses the history layout.
 * getItemViewType picks the type from each model, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills the holder according to its class. Both holders read the listener
 * only when a row is tapped, so setOnClickListener can be called after the holders exist.
 */
package com.brivoro.data.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.data.LocModel

class LocAdapter(items: MutableList<LocModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val LOCTYPE = 0;
        const val HISTYPE = 1;
    }

    /**
     * Holds the same list object passed to the constructor, so the caller's later changes appear
     * after a notify call.
     */
    private var list: MutableList<LocModel> = ArrayList()
    /**
     * Null until setOnClickListener is called, and taps before then do nothing.
     */
    private var onClick: OnClick? = null

    init {
        list = items
    }

    override fun getItemViewType(position: Int): Int {
        // Any viewType other than LOCTYPE maps to HISTYPE, so onCreateViewHolder only receives
        // these two values.
        return if (list[position].viewType == LOCTYPE) LOCTYPE else HISTYPE
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOCTYPE) {
            return LocViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_locadapter, parent, false))
        } else if (viewType == HISTYPE) {
            return HisViewHoler(LayoutInflater.from(parent.context).inflate(R.layout.item_hisadapter, parent, false))
        }
        return HisViewHoler(LayoutInflater.from(parent.context).inflate(R.layout.item_hisadapter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LocViewHolder) {
            var model = list[position]
            holder.img.setBackgroundResource(R.drawable.ic_loc)
            holder.title.text = model.title
            holder.content.text = model.content
            // Location rows hide the divider under the last row of the list.
            if (position == list.size - 1) {
                holder.line.visibility = View.INVISIBLE
            } else {
                holder.line.visibility = View.VISIBLE
            }

        } else if (holder is HisViewHoler) {
            var model = list[position]
            holder.img.setBackgroundResource(R.drawable.ic_hisloc)
            holder.title.text = model.title
            holder.content.text = model.content
            // History rows hide the divider at position 0 instead.
            if (position == 0) {
                holder.line.visibility = View.INVISIBLE
            } else {
                holder.line.visibility = View.VISIBLE
            }
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    inner class LocViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<ImageView>(R.id.img_item)
        val title = itemView.findViewById<TextView>(R.id.tv_itemtitle)
        val content = itemView.findViewById<TextView>(R.id.tv_itemcontent)
        val line = itemView.findViewById<TextView>(R.id.line_item_locadapter)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // adapterPosition is read when the tap happens, so it reflects the row's
                    // current place in the adapter and not its position at binding.
                    onClick?.OnItemClick(itemView, adapterPosition)
                }

            })
        }
    }

    inner class HisViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<ImageView>(R.id.img_itemhis)
        val title = itemView.findViewById<TextView>(R.id.tv_itemtitlehis)
        val content = itemView.findViewById<TextView>(R.id.tv_itemcontenthis)
        val line = itemView.findViewById<TextView>(R.id.line_item_hislocadapter)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    onClick?.OnItemClick(itemView, adapterPosition)
                }

            })
        }
    }

    /**
     * Callback for row taps, receiving the tapped row view and its adapter position. The same
     * callback serves both row styles.
     */
    interface OnClick {
        fun OnItemClick(view: View, position: Int)
    }

    fun setOnClickListener(click: OnClick) {
        this.onClick = click

    }
}
