/*
 * Top-level wrappers that forward each call to the matching extension function, passing the
 * receiver as the first argument. Each body is a single delegation and adds no checks of its own,
 * except the listener choice in the list picker overload. Defaults, null handling and threading
 * come from the extensions. Overloads are told apart only by parameter types and counts.
 */
package com.brivoro.data.utils.extension

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.entitiy.ipickdata.OptionsPick

import java.util.Calendar

/**
 * 函数形式：扩展方法的接收者作为第一个参数传入，如 dp2px(context, 8f)。
 * (In their own file: in the files of the extensions they would have the same JVM signatures.)
 */
fun alertLoading(ctx: Context, cancelable: Boolean, cancelOutside: Boolean) = ctx.alertLoading(cancelable, cancelOutside)
/**
 * Told apart from the three-argument form above by an Int loadMode in place of the first Boolean.
 */
fun alertLoading(ctx: Context, loadMode: Int, isShow: Boolean) = ctx.alertLoading(loadMode, isShow)
fun alertLoading(ctx: Context, loadMode: Int, isShow: Boolean, showAction: () -> Unit) = ctx.alertLoading(loadMode, isShow, showAction)
fun alertLoading(ctx: Context, loadMode: Int, isShow: Boolean, isCancel: Boolean, isCancelOutside: Boolean) = ctx.alertLoading(loadMode, isShow, isCancel, isCancelOutside)
fun dissmissLoading(ctx: Context) = ctx.dissmissLoading()
fun dissmissLoading(ctx: Context, action: () -> Unit) = ctx.dissmissLoading(action)
/**
 * Up to three option levels; any level and the change listener may be null and pass on unchanged.
 */
fun showPickView(ctx: Context, options1: List<OptionsPick>?, options2: List<OptionsPick>?, options3: List<OptionsPick>?, onOptionsSelectChangeListener: OnOptionsSelectChangeListener?, onOptionsSelectListener: OnOptionsSelectListener) = ctx.showPickView(options1, options2, options3, onOptionsSelectChangeListener, onOptionsSelectListener)
/**
 * The two listeners are alternatives. options1Listener wins when both are given and pvOptions is
 * used otherwise. When both are null, the !! throws NullPointerException before any picker is
 * built.
 */
fun showPickView(ctx: Context, options: List<OptionsPick>?, options1Listener: OnOptionsSelectListener? = null, pvOptions: OnOptionsSelectListener? = null) = ctx.showPickView(options, (options1Listener ?: pvOptions)!!)
/**
 * A null Calendar is passed on as is; its meaning is left to the extension.
 */
fun showPickView(ctx: Context, caleander: Calendar?, onTimeSelectListener: OnTimeSelectListener) = ctx.showPickView(caleander, onTimeSelectListener)
fun showPickView(ctx: Context, caleander: Calendar?, onTimeSelectListener: OnTimeSelectListener, onDismissListener: OnDismissListener) = ctx.showPickView(caleander, onTimeSelectListener, onDismissListener)
/**
 * The Context and Fragment overloads reach separate extensions, one on each receiver type.
 */
fun checkLoginAndAction(ctx: Context, loginedAction: () -> Unit, unLogin: () -> Unit) = ctx.checkLoginAndAction(loginedAction, unLogin)
fun checkLoginAndAction(fragment: Fragment, loginedAction: () -> Unit, unLogin: () -> Unit) = fragment.checkLoginAndAction(loginedAction, unLogin)
/**
 * Load-more only. The next two set up refresh only, or refresh and load-more, with isAutoRefresh
 * passed through.
 */
fun initRefreshLayout(ctx: Context, smartRefreshLayout: SmartRefreshLayout, onLoadMoreListener: OnLoadMoreListener?) = ctx.initRefreshLayout(smartRefreshLayout, onLoadMoreListener)
fun initRefreshLayout(ctx: Context, smartRefreshLayout: SmartRefreshLayout, isAutoRefresh: Boolean, onRefreshListener: OnRefreshListener) = ctx.initRefreshLayout(smartRefreshLayout, isAutoRefresh, onRefreshListener)
fun initRefreshLayout(ctx: Context, smartRefreshLayout: SmartRefreshLayout, isAutoRefresh: Boolean, onRefreshListener: OnRefreshListener, onLoadMoreListener: OnLoadMoreListener?) = ctx.initRefreshLayout(smartRefreshLayout, isAutoRefresh, onRefreshListener, onLoadMoreListener)
fun onFinish(ctx: Context, smartRefreshLayout: SmartRefreshLayout, success: Boolean) = ctx.onFinish(smartRefreshLayout, success)
/**
 * Adds currentSize to the two-argument form and passes it on unchanged.
 */
fun onFinish(ctx: Context, smartRefreshLayout: SmartRefreshLayout, success: Boolean, currentSize: Int) = ctx.onFinish(smartRefreshLayout, success, currentSize)
/**
 * intervalRange and intervalRangeMS take the same arguments and differ only in the extension they
 * call.
 */
fun intervalRange(ctx: Context, count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit) = ctx.intervalRange(count, period, onNext, onComplete)
fun intervalRange(fragment: Fragment, count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit) = fragment.intervalRange(count, period, onNext, onComplete)
fun intervalRangeMS(ctx: Context, count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit) = ctx.intervalRangeMS(count, period, onNext, onComplete)
fun intervalRangeMS(fragment: Fragment, count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit) = fragment.intervalRangeMS(count, period, onNext, onComplete)
fun isAppAlive(ctx: Context) = ctx.isAppAlive()
fun isGpsOpen(ctx: Context) = ctx.isGpsOpen()
/**
 * Returns whatever the extension returns; the type is inferred from it.
 */
fun dp2px(ctx: Context, dpValue: Float) = ctx.dp2px(dpValue)
fun sp2px(ctx: Context, sp: Float) = ctx.sp2px(sp)
/**
 * icon may be null here but not in the five-argument overload below.
 */
fun addTextCheck(editText: EditText, icon: ImageView?, checkAction: () -> Boolean) = editText.addTextCheck(icon, checkAction)
fun addTextCheck(editText: EditText, icon: ImageView, checkAction: () -> Boolean, passAction: () -> Unit, unpassAction: () -> Unit) = editText.addTextCheck(icon, checkAction, passAction, unpassAction)
fun setValue(textView: TextView, text: String?) = textView.setValue(text)
/**
 * The spread operator passes the vararg array on as separate SpanEntity arguments, not as one
 * array.
 */
fun setValueBySpan(textView: TextView, text: String?, vararg spanEntities: SpanEntity) = textView.setValueBySpan(text, *spanEntities)
/**
 * The wrapper declares its own default of false for isCircle and always passes a value on, so the
 * extension's default is never used from here.
 */
fun loadImage(imageView: ImageView, ctx: Context, url: String?, defaultImg: Int, isCircle: Boolean = false) = imageView.loadImage(ctx, url, defaultImg, isCircle)
