/*
 * Fills one row per WristbandDay with the date as month and day, the sleep start and end clock
 * times, and the total sleep as hours and minutes. Missing or negative values are shown as "-".
 */
package com.brivoro.data.ui.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.WristbandDay
import java.text.SimpleDateFormat

class SleepAdapter(data: MutableList<WristbandDay>) : BaseQuickAdapter<WristbandDay, BaseViewHolder>(R.layout.item_sleep, data) {

    override fun convert(helper: BaseViewHolder?, item: WristbandDay?) {
        // monitorDate must match "yyyy-MM-dd" to parse; tofs then prints it without leading zeros,
        // so "2021-03-05" becomes "3月5日".
        val todf = SimpleDateFormat("yyyy-MM-dd")
        val tofs = SimpleDateFormat("M月d日")
        helper?.setText(R.id.tv_today,tofs.format(todf.parse(item?.monitorDate)))//日期
        if (TextUtils.isEmpty(item?.startSleepTime)){
            helper?.setText(R.id.tv_falling,"-")//入睡
        }else{
            // substring(11,16) takes the HH:mm part of a "yyyy-MM-dd HH:mm…" style timestamp.
            helper?.setText(R.id.tv_falling,item?.startSleepTime?.substring(11,16))//入睡
        }
        if (TextUtils.isEmpty(item?.endSleepTime)){
            helper?.setText(R.id.tv_wake,"-")//醒来
        }else{
            helper?.setText(R.id.tv_wake,item?.endSleepTime?.substring(11,16))//醒来
        }
        // sleepTimeAll is in minutes; null counts as 0 only for the comparisons below.
        val b = item?.sleepTimeAll ?: 0
        if (b > 60){
            // Over 60 minutes splits into hours and remainder, so 135 gives "2h15m".
            helper?.setText(R.id.tv_sleep_time,"${b/60}h${b-(b/60*60)}m")//睡眠
        }else{
            if (b == 60){
                helper?.setText(R.id.tv_sleep_time,"1h0m")//睡眠
            }else{
                // From here b is below 60. A null value shows "-", 0 to 59 show plain minutes, and
                // negative values show "-".
                if (item?.sleepTimeAll == null){
                    helper?.setText(R.id.tv_sleep_time,"-")//睡眠
                }else{
                    if ((item.sleepTimeAll ?: 0) >= 0){
                        helper?.setText(R.id.tv_sleep_time,"${item.sleepTimeAll}m")//睡眠
                    }else{
                        helper?.setText(R.id.tv_sleep_time,"-")//睡眠
                    }
                }
            }
        }
    }

}
