/*
 * Helpers for setting TextView text: null-tolerant assignment, masking a character range, and
 * attaching spans to a range. setValue(text, start, end) routes through setReplaceValue with '*'
 * as the mask. setValueBySpan falls back to the plain setValue when its range is invalid.
 */
package com.brivoro.data.utils.extension

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.widget.loading.style.Circle

/**
 * Runs action with the view as both receiver and argument, so a caller can configure several
 * properties in one block.
 */
fun TextView.setValue(action: TextView.(TextView) -> Unit) {
    this.action(this)
}


private fun TextView.setDrawable(letf: Boolean, top: Boolean, right: Boolean, bottom: Boolean) {
    val drawable = Circle()
    drawable.run {
        setBounds(if (letf) 50 else 0, if (top) 50 else 0, if (right) 50 else 0, if (bottom) 50 else 0)
        setColor(resources.getColor(R.color.colorAccent))
    }
    setCompoundDrawables(drawable, null, null, null)
}

private fun TextView.removeDrawable() {
    setCompoundDrawables(null, null, null, null)
}

/*
       * 设置字符 自动判断NUll
       * */
infix fun TextView.setValue(text: String?) {
    // Null and empty input both leave the view showing an empty string.
    this.text = text ?: ""
    when {
        text == null -> {
            this.text = ""
        }
        text?.length == 0 -> {
            this.text = ""
        }
        else -> {
            this.text = text
        }
    }
}

/**
 * Null or empty text leaves the view's current text untouched. Example: "13812345678" with 3 and 6
 * gives "138****5678".
 */
fun TextView.setValue(text: String?, start: Int, end: Int) {
    if (!TextUtils.isEmpty(text))
        this.text = setReplaceValue(text, start, end, '*')
}


/**
 * Replaces the characters from start to end (both inclusive) with replaceStr.
 */
fun TextView.setReplaceValue(text: String?, start: Int, end: Int, replaceStr: Char): String {
    if (TextUtils.isEmpty(text))
        return ""
    // A negative start or an end past the length throws. An end equal to the length is accepted,
    // and masking then stops at the last character. If start is greater than end, nothing is
    // replaced.
    if (start < 0 || end > text!!.length) {
        throw java.lang.IllegalArgumentException("the start arg or end arg is error,fix it")
    }
    val chars = text!!.toCharArray()
    // curr tracks the index of each character as forEach walks the array.
    var curr = -1
    chars.forEach {
        curr++
        if (start <= curr && end >= curr) {
            chars[curr] = replaceStr
        }
    }
    return String(chars)
}

/**
 * Applies every span in what to the range start..end of text.
 */
fun TextView.setValueBySpan(text: String?, start: Int, end: Int, flag: Int, vararg what: Any) {
    if (TextUtils.isEmpty(text))
        return
    if (null == text)
        throw NullPointerException()
    // start == end is accepted, and the span then covers zero characters.
    if (text.length < start || text.length < end || start > end) {
        this.setValue(text)
        Log.e("TextView", "The paran is error ,start position must be before end position")
        return
    }
    // With no spans, the text is set plainly and then set again below as an unstyled
    // SpannableStringBuilder of the same text.
    if (what.isEmpty()) {
        this.setValue(text)
    }
    val mSpannableString = SpannableStringBuilder(text)
    what.forEach {
        // Clickable spans only receive clicks when the view uses LinkMovementMethod, so it is
        // installed as soon as one appears.
        if (it is ClickableSpan) {
            this.movementMethod = LinkMovementMethod.getInstance()
        }
        // Every span in what shares the same start, end and flag.
        mSpannableString.setSpan(it, start, end, flag)
    }
    this.text = mSpannableString
}

/**
 * Applies each entity's span; entities whose start is after their end are skipped.
 */
fun TextView.setValueBySpan(text: String?, vararg spanEntities: SpanEntity) {
    // Null or empty text returns early and leaves the view's text unchanged.
    if (TextUtils.isEmpty(text))
        return
    val mSpannableString = SpannableStringBuilder(text)
    spanEntities.forEach {
        // Each entity carries its own span, range and flag; only start <= end is checked before
        // setSpan.
        if (it.start <= it.end) {
            mSpannableString.setSpan(it.what, it.start, it.end, it.flag)
        }
    }
    this.text = mSpannableString
}
