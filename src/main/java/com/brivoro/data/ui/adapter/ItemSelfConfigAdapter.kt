/*
 * Binds each combo item to an editable row and writes the typed group count back into the
 * adapter's data list. convert shows the selection icon, the plan name's first word, the per-group
 * description and any saved estimate, then attaches a TextWatcher to the group field.
 * onTextChanged pulls the field back to 1-10. afterTextChanged computes minutes as playGifTime
 * times groups over 60000 and stores planGroupNum and editGroupTime on the matching item. It then
 * posts a UICallbackEvent with code 33 carrying that item over EventBus.
 */
package com.brivoro.data.ui.adapter

import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.ComboItem
import com.brivoro.data.utils.events.UICallbackEvent

import java.text.DecimalFormat
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

class ItemSelfConfigAdapter(data: MutableList<ComboItem>) :
    BaseQuickAdapter<ComboItem, BaseViewHolder>(R.layout.item_self_config, data) {

    override fun convert(helper: BaseViewHolder?, item: ComboItem?) {
        // Rows are kept out of recycling, so a watcher added below is not carried over to a holder
        // bound to another item.
        helper?.setIsRecyclable(false)

        if (item?.select == 1) {
            helper?.setImageResource(R.id.iv_select, R.drawable.ic_agreement_ok)
        } else {
            helper?.setImageResource(R.id.iv_select, R.drawable.ic_agreement_no)
        }
        // Only the text before the first space of the trimmed name is shown, e.g. "Plank hold"
        // shows "Plank".
        item?.planName?.let {
            if (it.trim().indexOf(" ") == -1) {
                helper?.setText(R.id.tv_name, it.trim())
            } else {
                helper?.setText(
                    R.id.tv_name, it.trim()
                        .substring(0, it.trim().indexOf(" "))
                )
            }

        }

        // Per-group time is playGifTime in ms shown as minutes with one decimal, e.g. 30000 gives
        // 0.5.
        helper?.setText(
            R.id.tv_group_desc,
            "单组${item?.eachGroupNum}${item?.eachGroupNumUnit}丨${DecimalFormat("0.0").format(
                item?.playGifTime?.div(60000f)
            )}分钟"
        )
        // A zero group count shows an empty field instead of 0.
        if (item?.planGroupNum == 0) {
            helper?.setText(R.id.et_group, "")
        } else {
            helper?.setText(R.id.et_group, "${item?.planGroupNum}")
        }
        // Without a saved estimate a dash placeholder is shown; otherwise the stored string is
        // shown enlarged and colored through HTML.
        if (TextUtils.isEmpty(item?.editGroupTime)) {
            helper?.setText(R.id.tv_total_time, "预估 - 分钟")
        } else {
            helper?.setText(
                R.id.tv_total_time,
                Html.fromHtml("预估 <font color='#4DD0C8'><big>${item?.editGroupTime}</big></font> 分钟")
            )
        }

        // The setText calls inside this watcher edit the same field, so they re-enter it before
        // the current callback finishes.
        helper?.getView<EditText>(R.id.et_group)?.addTextChangedListener(object : TextWatcher {
            // Holds the field's text whenever it was exactly one character before an edit. Typing
            // "3" after "5" stores "5", which onTextChanged restores when "53" is rejected.
            private var outStr = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                val str = s.toString()
                if (str.length == 1) {
                    outStr = str
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                if (!TextUtils.isEmpty(str)) {
                    // Only 1 to 10 is accepted. Longer text outside that range is replaced by
                    // outStr ("10" for "100") with the cursor after it. That setText runs this
                    // watcher again.
                    val matcher = Pattern.compile("^([1-9]|10)$")
                        .matcher(str)
                    if (matcher.find()) {
                    } else {
                        // Out of range: restore the last single-character value, or 10 for "100"
                        if ("" != str && str.length > 1) {
                            val restored = if (str == "100") "10" else outStr
                            helper?.setText(R.id.et_group, restored)
                            helper?.getView<EditText>(R.id.et_group)?.setSelection(restored.length)
                        }
                    }
                }
            }

            // Runs for the typed text and again for any text the watcher itself sets, and s still
            // holds the text of the edit being reported.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (!TextUtils.isEmpty(str)) {
                    // A value of 0 clears the field. The rest of this call still runs with "0" and
                    // lands in the dash branch.
                    if (str.toInt() <= 0) {
                        helper?.setText(R.id.et_group, "")
                    }
                }
                // "100" is stored as 10 groups, and any other two-character value except "10"
                // keeps only its first digit. Everything else is used as typed. For example,
                // playGifTime 30000 with 4 groups gives 30000*4/60000 = 2.0 minutes.
                if (!TextUtils.isEmpty(str) && str != "0") {
                    if (str == "100") {
                        mContext?.let {
                            var mToast = Toast.makeText(it, "锻炼组数不能超过10组", Toast.LENGTH_SHORT)
                            mToast.show()
                            mToast?.setGravity(Gravity.CENTER, 0, 0)
                        }
                        helper?.setText(
                            R.id.tv_total_time,
                            Html.fromHtml("预估 <font color='#4DD0C8'><big>${
                                DecimalFormat("0.0").format(
                                    (item?.playGifTime ?: 0) * "10".toFloat() / 60000f
                                )
                            }</big></font> 分钟")
                        )
                        // indexOf finds the item by equality, so the first equal entry in data
                        // receives the new count and estimate.
                        data[data.indexOf(item)].planGroupNum = "10".toInt()
                        data[data.indexOf(item)].editGroupTime =
                            DecimalFormat("0.0").format(
                                (item?.playGifTime ?: 0) * "10".toFloat() / 60000f
                            ).toString()
                    } else if (str != "10" && str.length == 2) {
                        mContext?.let {
                            var mToast = Toast.makeText(it, "锻炼组数不能超过10组", Toast.LENGTH_SHORT)
                            mToast.show()
                            mToast?.setGravity(Gravity.CENTER, 0, 0)
                        }
                        // The first digit stands in for the rejected two-digit entry, matching
                        // what onTextChanged restored in most cases.
                        val subStr = str.substring(0, 1)
                        helper?.setText(
                            R.id.tv_total_time,
                            Html.fromHtml(
                                "预估 <font color='#4DD0C8'><big>${DecimalFormat("0.0").format(
                                    (item?.playGifTime ?: 0) * subStr.toFloat() / 60000f
                                )}</big></font> 分钟"
                            )
                        )
                        data[data.indexOf(item)].planGroupNum = subStr.toInt()
                        data[data.indexOf(item)].editGroupTime =
                            DecimalFormat("0.0").format((item?.playGifTime ?: 0) * subStr.toFloat() / 60000f).toString()
                    } else {
                        helper?.setText(
                            R.id.tv_total_time,
                            Html.fromHtml(
                                "预估 <font color='#4DD0C8'><big>${DecimalFormat("0.0").format(
                                    (item?.playGifTime ?: 0) * str.toFloat() / 60000f
                                )}</big></font> 分钟"
                            )
                        )
                        data[data.indexOf(item)].planGroupNum = str.toInt()
                        data[data.indexOf(item)].editGroupTime =
                            DecimalFormat("0.0").format((item?.playGifTime ?: 0) * str.toFloat() / 60000f).toString()
                    }
                } else {
                    // Empty text or "0" stores nothing on the item and only resets the estimate to
                    // the dash placeholder.
                    helper?.setText(R.id.tv_total_time, "预估 - 分钟")
                }
                // Posted after every edit, including ones that stored nothing, so listeners
                // receive code 33 with the item's current values.
                EventBus.getDefault().post(
                    UICallbackEvent(
                        33,
                        data[data.indexOf(item)]
                    )
                )
            }
        })
    }
}
