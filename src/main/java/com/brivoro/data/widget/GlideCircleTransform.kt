/*
 * Glide transformation that crops the centered square of an image and paints it as a filled
 * circle, optionally ringed by a stroke border. The one-argument constructor leaves the border
 * paint null, so only the circle is drawn. The three-argument constructor converts the width from
 * dp to px and prepares a stroke paint. transform ignores the requested output size and sizes the
 * result from the source.
 */
package com.brivoro.data.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.brivoro.data.utils.extension.dp2px

import java.security.MessageDigest

/**
 * desc: 圆形图片
 */

class GlideCircleTransform(var context: Context) : BitmapTransformation() {
    private var mBorderPaint: Paint? = null
    /**
     * Still used to shrink the crop when no border paint exists.
     */
    private var mBorderWidth = 6f
    private var mBorderColor: Int? = null

    constructor(context: Context, borderWidth: Float, borderColor: Int) : this(context) {
        this.mBorderWidth = dp2px(context, borderWidth).toFloat()
        mBorderPaint = Paint()
        mBorderPaint?.isDither = true
        mBorderPaint?.isAntiAlias = true
        mBorderPaint?.color = borderColor
        mBorderPaint?.style = Paint.Style.STROKE
        // The stroke width equals the border width, so a stroke centered at radius r minus half
        // the width ends exactly at the circle's edge.
        mBorderPaint?.strokeWidth = this.mBorderWidth
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return circleCrop(pool, toTransform)
    }

    private fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null
        // Example with a 100x80 source and the default width of 6: size is 80, result is 80 - 3 =
        // 77, x is (100-77)/2 = 11 and y is (80-77)/2 = 1.
        val size = Math.min(source.width, source.height).toFloat()
        val result = (size - mBorderWidth / 2).toInt()
        val x = (source.width - result) / 2
        val y = (source.height - result) / 2
        val squared = Bitmap.createBitmap(source, x, y, result, result)
        // A pooled bitmap of the exact size is reused when available; otherwise a new ARGB_8888
        // bitmap is created.
        var bitmap = pool.get(result, result, Bitmap.Config.ARGB_8888)
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(result, result, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // CLAMP shading places the square at the canvas origin, so the circle centered at (r, r)
        // with radius r samples the whole square.
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val r = result / 2f;
        canvas.drawCircle(r, r, r, paint)
        mBorderPaint?.let {
            // Insetting the radius by half the stroke keeps the whole ring inside the bitmap.
            canvas.drawCircle(r, r, r - mBorderWidth / 2, it)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
}
