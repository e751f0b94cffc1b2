/*
 * Binds Message items into item_message rows showing title, content, an optional image with a
 * placeholder, a green dot on unread titles, and a relative time. convert builds the time label by
 * parsing serviceTime with dateFormat and comparing its day of year against today's.
 * notifyDataSetChangedByMessage marks a matching message as read in place and refreshes only that
 * row.
 */
package com.brivoro.data.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.Message
import com.brivoro.data.utils.extension.loadImage

import java.text.SimpleDateFormat
import java.util.Calendar

class MessageAdapter(data: List<Message>) :
        BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message, data) {
    /**
     * Created on first use and shared by every row. serviceTime must follow this pattern, because
     * parse throws a ParseException otherwise.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
    override fun convert(helper: BaseViewHolder?, item: Message?) {

        //标题
        helper?.setText(R.id.tv_title, item?.title)
        //描述
        helper?.setText(R.id.tv_content, item?.content)

        //图片
        if (TextUtils.isEmpty(item?.imgUrl)) {
            helper?.getView<ImageView>(R.id.iv_image)?.visibility = View.GONE
        } else
            helper?.getView<ImageView>(R.id.iv_image)?.let {
                it.visibility = View.VISIBLE
                it.loadImage(mContext, item?.imgUrl, R.drawable.img_default, false, 12)

            }

        //小绿点
        if (item?.readStatus == 1) {
            // A readStatus of 1 means read, so the drawable is cleared. Any other value, including
            // null, puts the green dot at the title's left.
            helper?.getView<TextView>(R.id.tv_title)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else
            helper?.getView<TextView>(R.id.tv_title)?.setCompoundDrawablesWithIntrinsicBounds(
                    mContext.resources.getDrawable(R.drawable.drawable_green_point), null, null, null)


        //时间 今天 , 昨天 ,完整时间
        val calendar = Calendar.getInstance()
        val currDay = calendar[Calendar.DAY_OF_YEAR]
        val currYear = calendar[Calendar.YEAR]
        // An empty or null serviceTime is shown as it is and is not parsed.
        if (TextUtils.isEmpty(item?.serviceTime))
            helper?.setText(R.id.tv_time, item?.serviceTime)
        else {
            calendar.time = dateFormat.parse(item?.serviceTime)
            val serviceaDay = calendar[Calendar.DAY_OF_YEAR]
            val serviceaYear = calendar[Calendar.YEAR]
            val timeLists = item?.serviceTime?.split(" ")
            // Splitting the part after the space on colons gives hour, minute and second, and only
            // the first two are shown.
            val times = timeLists?.get(1)?.split(":")

            // Within the same year, the label follows the day difference. A difference of 0 gives
            // 今天 with HH:mm, and 1 gives 昨天, so a time of 08:05 on the previous day shows 昨天
            // 08:05. Any other difference, or a different year, shows the full string.
            when (if (currYear == serviceaYear) currDay - serviceaDay else -1) {
                0 -> helper?.setText(R.id.tv_time, "今天  " + "${times?.get(0)}:${times?.get(1)}")
                1 -> helper?.setText(R.id.tv_time, "昨天   " + "${times?.get(0)}:${times?.get(1)}")
                else -> helper?.setText(R.id.tv_time, item?.serviceTime)
            }
        }
    }

    fun notifyDataSetChangedByMessage(msg: Message?) {
        for ((index, it) in data.withIndex()) {
            // A null pushId never matches, and only the first matching message is updated.
            if (msg?.pushId == it.pushId && it.pushId != null) {
                it.readStatus = 1
                notifyItemChanged(index)
                break
            }
        }

    }


}
