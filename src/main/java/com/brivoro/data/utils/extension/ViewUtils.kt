/*
 * Extension overloads that load an image into an ImageView with Glide, from a String url or a Uri,
 * showing a placeholder drawable while the load runs and optionally cropping it to a circle. The
 * overloads differ in what Glide.with receives: a Context, an Activity, a support Fragment or
 * another View's context, and that decides whose lifecycle the request follows. Each short
 * overload fills in the default placeholder and/or isCircle = false and forwards to the full
 * overload for the same host type. That overload builds RequestOptions, applies them to the
 * request builder and calls into(this). Only the Context/String variant takes a radius.
 */
package com.brivoro.data.utils.extension

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.brivoro.data.R

/**
 * 图片加载
 */
fun ImageView.loadImage(ctx: Context, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image, isCircle: Boolean = false, radius: Int = 0) {
    // The url goes to load unchanged, null included, and the request follows the lifecycle Glide
    // derives from ctx.
    val builder = Glide.with(ctx).load(url)
    val options = RequestOptions()
    // defaultImg is a drawable resource id shown in the view until the load finishes.
    options.placeholder(defaultImg)
    if (isCircle) {
        options.circleCrop().autoClone()
    }
    // radius: rounded corners in dp
    if (radius > 0) options.transform(RoundedCorners(ctx.dp2px(radius.toFloat())))
    builder.apply(options)
    // into(this) replaces any earlier Glide request on this view, so a second call with another
    // url supersedes a pending load.
    builder.into(this)
}

/**
 * @context 上下文
 * @url 资源url
 * @defaultImg 默认显示的本地loading图片
 */
fun ImageView.loadImage(context: Context, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image) {
    // Resolves to the Context/String overload above with isCircle false and the default radius 0,
    // so no rounding is applied.
    this.loadImage(context, url, defaultImg, false)
}

/**
 * @context 上下文
 * @url 资源url
 */
fun ImageView.loadImage(context: Context, url: String?, isCircle: Boolean = false) {
    // isCircle passes through; the placeholder is the default and radius stays 0.
    this.loadImage(context, url, R.drawable.drawable_defalut_image, isCircle)
}

/**
 * @context 上下文
 * @url 资源url
 */
fun ImageView.loadImage(context: Context, url: String?) {
    this.loadImage(context, url, R.drawable.drawable_defalut_image, false)
}




/**
 * @ctx 上下文
 * @uri 资源uri
 * @defaultImg 默认显示的本地loading图片
 */
fun ImageView.loadImage(ctx: Context, uri: Uri, defaultImg: Int = R.drawable.drawable_defalut_image, isCircle: Boolean) {

    // Same steps as the url variant, but with no radius option, so only the circle crop is
    // available.
    val builder = Glide.with(ctx).load(uri)
    val options = RequestOptions()
    options.placeholder(defaultImg)

    if (isCircle) {
        options.circleCrop().autoClone()
    }

    builder.apply(options)
    builder.into(this)
}

fun ImageView.loadImage(ctx: Context, uri: Uri) {
    this.loadImage(ctx, uri, R.drawable.drawable_defalut_image, false)
}

fun ImageView.loadImage(ctx: Context, uri: Uri, isCircle: Boolean) {
    this.loadImage(ctx, uri, R.drawable.drawable_defalut_image, isCircle)
}


/**
 * @context 上下文
 * @url 资源url
 */
fun ImageView.loadImage(context: Activity, url: String?, isCircle: Boolean = false) {
    // Activity is more specific than Context, so this resolves to the Activity overload below, not
    // the Context one.
    this.loadImage(context, url, R.drawable.drawable_defalut_image, isCircle)
}

/**
 * @context 上下文
 * @url 资源url
 * @defaultImg 默认显示的本地loading图片
 */
fun ImageView.loadImage(context: Activity, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image, isCircle: Boolean = false) {
    val builder = Glide.with(context).load(url)
    val options = RequestOptions()
    options.placeholder(defaultImg)
    if (isCircle) {
        options.circleCrop().autoClone()
    }
    builder.apply(options)
    builder.into(this)
}

/**
 * @context 上下文
 * @url 资源url
 */
fun ImageView.loadImage(context: Fragment, url: String?) {
    // Resolves to the four-parameter Fragment overload below, with no crop.
    this.loadImage(context, url, R.drawable.drawable_defalut_image, false)
}

/**
 * @context 上下文
 * @url 资源url
 * @defaultImg 默认显示的本地loading图片
 */
fun ImageView.loadImage(context: Fragment, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image) {
    this.loadImage(context, url, defaultImg, false)
}

/**
 * @context 上下文
 * @url 资源url
 */
fun ImageView.loadImage(context: Fragment, url: String?, isCircle: Boolean = false) {
    this.loadImage(context, url, R.drawable.drawable_defalut_image, isCircle)
}

/**
 * @ctx 上下文
 * @url 资源url
 * @defaultImg 默认显示的本地loading图片
 */
fun ImageView.loadImage(ctx: Fragment, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image, isCircle: Boolean = false) {
    // Glide ties requests made with a support Fragment to that fragment's lifecycle.
    val builder = Glide.with(ctx).load(url)
    val options = RequestOptions()
    options.placeholder(defaultImg)
    if (isCircle) {
        options.circleCrop().autoClone()
    }
    builder.apply(options)
    builder.into(this)
}

/**
 * @view ImageView的父view
 * @url 资源url
 */
fun ImageView.loadImage(view: View, url: String?) {
    this.loadImage(view, url, R.drawable.drawable_defalut_image, false)
}

/**
 * @view ImageView的父view
 * @url 资源url
 * @defaultImg 默认显示的本地loading图片
 */
fun ImageView.loadImage(view: View, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image) {
    this.loadImage(view, url, defaultImg, false)
}

/**
 * @view ImageView的父view
 * @url 资源url
 * @isCircle 是否是圆Img
 */
fun ImageView.loadImage(view: View, url: String?, isCircle: Boolean = false) {
    this.loadImage(view, url, R.drawable.drawable_defalut_image, isCircle)
}


/**
 * @view ImageView的父view
 * @url 资源url
 * @defaultImg 默认显示的本地loading图片
 * @isCircle 是否是圆Img
 */
fun ImageView.loadImage(view: View, url: String?, defaultImg: Int = R.drawable.drawable_defalut_image, isCircle: Boolean = false) {
    // Only view.context is used, so the request follows that context's lifecycle, not the given
    // view's; view need not be this ImageView.
    val builder = Glide.with(view.context).load(url)
    val options = RequestOptions()
    options.placeholder(defaultImg)
    if (isCircle) {
        options.circleCrop().autoClone()
    }
    builder.apply(options)
    builder.into(this)
}
