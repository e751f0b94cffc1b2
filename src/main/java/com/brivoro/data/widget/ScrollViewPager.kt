/*
 * Keeps ViewPager's paging but sets its own height from the tallest child instead of from the
 * parent's height spec.
 */
package com.brivoro.data.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * ViewPager whose height wraps its tallest child.
 */
class ScrollViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = childCount
        var maxHeight = 0
        for (i in 0 until count) {
            val v = getChildAt(i)
            // Each child is measured with an UNSPECIFIED height to get its natural size. For
            // children of 120 and 300 px, the pager gets exactly 300; with no children it gets 0.
            v.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = v.measuredHeight
            if (h > maxHeight)
                maxHeight = h
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY))
    }
}
