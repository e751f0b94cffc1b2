/*
 * Supplies a RecyclerView item decoration, built on Y_DividerItemDecoration, that draws the same
 * four side lines around every item. Their widths and color come from mutable fields. The
 * secondary constructors only preset those fields after the primary one runs. getDivider reads the
 * fields on every call, so changes made after construction affect later calls.
 */
package com.brivoro.data.widget

import android.content.Context

import com.brivoro.data.R
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class DividerItemDecoration(var ctx: Context) : Y_DividerItemDecoration(ctx) {

    /**
     * A color resource id, resolved to an actual color with resources.getColor on each getDivider
     * call.
     */
    var dividerColorId = R.color.divider

    /**
     * By default only a 0.6 line is drawn on top, because the other three sides start at zero
     * width.
     */
    var dividerTop = 0.6f
    var dividerRight = 0.0f
    var dividerBottom = 0.0f
    var dividerLeft = 0.0f

    constructor(ctx: Context, top: Float, right: Float, bottom: Float, left: Float) : this(ctx) {
        this.dividerTop = top
        this.dividerRight = right
        this.dividerBottom = bottom
        this.dividerLeft = left
    }

    constructor(ctx: Context, top: Float, right: Float, bottom: Float, left: Float, colorResId: Int) : this(ctx) {
        this.dividerTop = top
        this.dividerRight = right
        this.dividerBottom = bottom
        this.dividerLeft = left
        this.dividerColorId = colorResId
    }

    /**
     * itemPosition is ignored, so every item gets an identical divider. All four sides are enabled
     * even when their width is zero.
     */
    override fun getDivider(itemPosition: Int): Y_Divider {
        val builder = Y_DividerBuilder()
        val divider = builder.setBottomSideLine(true, ctx.resources.getColor(dividerColorId), dividerBottom, 0f, 0f)
                .setRightSideLine(true, ctx.resources.getColor(dividerColorId), dividerRight, 0f, 0f)
                .setTopSideLine(true, ctx.resources.getColor(dividerColorId), dividerTop, 0f, 0f)
                .setLeftSideLine(true, ctx.resources.getColor(dividerColorId), dividerLeft, 0f, 0f)
                .create()
        return divider
    }
}
