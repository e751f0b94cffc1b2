/*
 * Extension helpers for contexts, fragments and activities that gate actions on a stored login
 * flag, show option and time pickers as bottom dialogs, configure and finish SmartRefreshLayout
 * refresh and load-more, run RxJava countdown timers, and manage one shared loading dialog. The
 * login checks all read the same boolean from the same SharedPreferences file, so they agree with
 * whatever code writes that flag. The loading helpers share the top-level loadingDialog:
 * alertLoading replaces it, dissmissLoading dismisses and clears it, and getLoading returns it, so
 * only the most recently shown dialog can be closed through this file. The remaining helpers cover
 * task state, dp/sp/px conversion, runtime permissions, dialing and the GPS provider check.
 */
package com.brivoro.data.utils.extension

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.view.WheelView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.entitiy.ipickdata.OptionsPick
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.widget.LoadingDialog
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.ctx
import org.jetbrains.anko.support.v4.startActivity

/**
 * Description：扩展方法
 */

var loadingDialog: LoadingDialog? = null

/**
 * 验证用户登录状态，未登录时跳转登录页面
 */
fun Context.checkLoginAndAction() {
    // A missing key counts as logged out because the default is false. Logged-in callers get no
    // callback from this overload.
    val sharedPreferences = this.getSharedPreferences("SP__NAME_USER", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("sp_user_islogin", false)) {
        //去登录页面
        this.startActivity<LoginActivity>()
    }
}

/**
 * 验证用户登录状态并执行操作
 */
fun Context.checkLoginAndAction(loginedAction: () -> Unit) {
    // Reads the same preference file and key as the other checks. If the user is logged out, the
    // login screen opens and loginedAction is never called, not even after a later login.
    val sharedPreferences = getSharedPreferences("SP__NAME_USER", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("sp_user_islogin", false)) {
        //去登录页面
        this.startActivity<LoginActivity>()
    } else {
        //已登录
        loginedAction()
    }
}

/**
 * 验证用户登录状态并执行操作
 */
fun Context.checkLoginAndAction(loginedAction: () -> Unit, unLogin: () -> Unit) {
    // Unlike the two overloads above, this one never opens the login screen. The caller decides
    // what to do through unLogin.
    val sharedPreferences = getSharedPreferences("SP__NAME_USER", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("sp_user_islogin", false)) {
        unLogin()
    } else {
        //已登录
        loginedAction()
    }
}

/**
 * 验证用户登录状态，未登录时跳转登录页面
 */
fun Fragment.checkLoginAndAction() {
    // Same check as the Context version, reached through the fragment's context via Anko's ctx.
    val sharedPreferences = this.ctx.getSharedPreferences("SP__NAME_USER", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("sp_user_islogin", false)) {
        startActivity<LoginActivity>()
    }
}

/**
 * 验证用户登录状态并执行操作
 */
fun Fragment.checkLoginAndAction(loginedAction: () -> Unit) {
    // Exactly one of the two outcomes happens: the login screen opens or loginedAction runs.
    val sharedPreferences = ctx.getSharedPreferences("SP__NAME_USER", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("sp_user_islogin", false)) {
        startActivity<LoginActivity>()
    } else {
        loginedAction()
    }
}

/**
 * 验证用户登录状态并执行操作
 */
fun Fragment.checkLoginAndAction(loginedAction: () -> Unit, unLogin: () -> Unit) {
    // Neither branch navigates; exactly one of the two callbacks runs.
    val sharedPreferences = ctx.getSharedPreferences("SP__NAME_USER", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("sp_user_islogin", false)) {
        unLogin()
    } else {
        loginedAction()
    }
}

/**
 * 弹出选择器显示数据
 */
@Throws(Exception::class)
fun Context.showPickView(options1: List<OptionsPick>?,
                         options2: List<OptionsPick>?,
                         options3: List<OptionsPick>?,
                         onOptionsSelectChangeListener: OnOptionsSelectChangeListener?,
                         onOptionsSelectListener: OnOptionsSelectListener) {
    // Throws when all three lists are null; passing one non-null list is enough to build the
    // picker.
    var mPickOptions: OptionsPickerBuilder? = null
    if (options1 == null && options2 == null && options3 == null) {
        throw IllegalArgumentException("Can't set all null list to show pickview")
    }

    // Several colours are set twice in this chain. The builder keeps the later resource-resolved
    // colour, so the earlier raw R.color calls have no visible effect.
    mPickOptions = OptionsPickerBuilder(this, onOptionsSelectListener)
            .setContentTextSize(20)//设置滚轮文字大小
            .setDividerColor(Color.LTGRAY)//设置分割线的颜色
            .setSelectOptions(0, 1)//默认选中项
            .setBgColor(Color.WHITE)
            .setTextColorCenter(R.color.primary_text)
            .setTitleBgColor(Color.WHITE)
            .setTitleColor(Color.BLUE)
            .setCancelColor(Color.GRAY)
            .isDialog(true)
            .setSubmitColor(resources.getColor(R.color.colorAccent))//确定按钮文字颜色
            .setTextColorCenter(resources.getColor(R.color.primary_text))//设置选中项的颜色
            .setTextColorOut(resources.getColor(R.color.secondary_text))
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setDividerType(WheelView.DividerType.WRAP)
            .isRestoreItem(true)
            .isCenterLabel(false)

    // The change listener is optional and attached only when given. The select listener is
    // required because it goes to the builder's constructor.
    if (onOptionsSelectChangeListener != null) {
        mPickOptions.setOptionsSelectChangeListener(onOptionsSelectChangeListener)
    }

    val mPickOptionsView: OptionsPickerView<OptionsPick> = mPickOptions.build()

    //pickerview 默认位置 Bottom  ,现改为自适应宽
    val mDialog = mPickOptionsView.getDialog()
    // The dialog container gets the full screen width in pixels and sticks to the bottom with no
    // side margins. For example, a 1080-pixel-wide screen gives a 1080-pixel container.
    val screenWidth = getResources().getDisplayMetrics().widthPixels
    if (mDialog != null) {
        val params = FrameLayout.LayoutParams(screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

        params.leftMargin = 0
        params.rightMargin = 0
        val mDialogContainerLayout = mPickOptionsView.dialogContainerLayout
        mDialogContainerLayout.setLayoutParams(params)

        val dialogWindow = mDialog.window
        // The window can be null before the dialog is attached, so the slide animation and bottom
        // gravity are applied only when it exists.
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//设置弹出或关闭时的动画
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
    }
    // setNPicker fills the wheels independently. Each wheel shows its own list whatever is
    // selected in the others.
    mPickOptionsView.setNPicker(options1, options2, options3)
    mPickOptionsView.show()
}

/**
 * 弹出选择器显示数据
 */
fun Context.showPickView(options1: List<OptionsPick>, options2: List<List<OptionsPick>>, options3: List<List<List<OptionsPick>>>, onOptionsSelectListener: OnOptionsSelectListener, onOptionsSelectChangeListener: OnOptionsSelectChangeListener, islinkage: Boolean) {

    // Both listeners are required here and set in the chain, so no null check is needed before
    // build.
    var mPickOptions: OptionsPickerView<Any>? = null
    mPickOptions = OptionsPickerBuilder(this, onOptionsSelectListener)
            .setContentTextSize(20)//设置滚轮文字大小
            .setDividerColor(Color.LTGRAY)//设置分割线的颜色
            .setSelectOptions(0, 1)//默认选中项
            .setBgColor(Color.WHITE)
            .setTextColorCenter(R.color.primary_text)
            .setTitleBgColor(Color.WHITE)
            .setTitleColor(Color.BLUE)
            .setCancelColor(Color.GRAY)
            .isDialog(true)
            .setSubmitColor(resources.getColor(R.color.colorAccent))//确定按钮文字颜色
            .setTextColorCenter(resources.getColor(R.color.primary_text))//设置选中项的颜色
            .setTextColorOut(resources.getColor(R.color.secondary_text))
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setDividerType(WheelView.DividerType.WRAP)
            .isRestoreItem(true)
            .isCenterLabel(false)
            .setOptionsSelectChangeListener(onOptionsSelectChangeListener)
            .build()


    //pickerview 默认位置 Bottom  ,现改为自适应宽
    val mDialog = mPickOptions.getDialog()
    val screenWidth = getResources().getDisplayMetrics().widthPixels
    if (mDialog != null) {
        val params = FrameLayout.LayoutParams(screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

        params.leftMargin = 0
        params.rightMargin = 0
        val mDialogContainerLayout = mPickOptions.dialogContainerLayout
        mDialogContainerLayout.setLayoutParams(params)

        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//设置弹出或关闭时的动画
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
    }
    // With islinkage, setPicker treats options2 and options3 as nested lists indexed by the
    // selections above them, so the wheels cascade. Otherwise setNPicker passes the nested lists
    // as independent wheels.
    if (islinkage) {
        mPickOptions.setPicker(options1, options2, options3)
    } else {
        mPickOptions.setNPicker(options1, options2, options3)
    }
    mPickOptions.show()

}

/**
 * 弹出选择器显示数据
 */
fun Context.showPickView(options: List<OptionsPick>?, onOptionsSelectListener: OnOptionsSelectListener) {
    // Single-column shortcut. A null options list reaches the all-null check and throws
    // IllegalArgumentException.
    showPickView(options, null, null, null, onOptionsSelectListener)
}

/**
 * 弹出时间选择器
 */
fun Context.showPickView(caleander: Calendar?,
                         onTimeSelectListener: OnTimeSelectListener,
                         onDismissListener: OnDismissListener) {
    // Time picker with the same styling as the option pickers but a FILL divider. Its container
    // uses MATCH_PARENT instead of a measured screen width.
    val pickerView = TimePickerBuilder(this, onTimeSelectListener)
            .setContentTextSize(20)
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setBgColor(Color.WHITE)
            .setTextColorCenter(R.color.primary_text)
            .setTitleBgColor(Color.WHITE)
            .setTitleColor(Color.BLUE)
            .setCancelColor(Color.GRAY)
            .isDialog(true)
            .setSubmitColor(resources.getColor(R.color.colorAccent))//确定按钮文字颜色
            .setTextColorCenter(resources.getColor(R.color.primary_text))//设置选中项的颜色
            .setTextColorOut(resources.getColor(R.color.secondary_text))
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setDividerType(WheelView.DividerType.FILL)
            .isCenterLabel(false)
            .build()
    // The dismiss listener is set before show so that a dismissal by any route reaches the caller.
    pickerView.setOnDismissListener(onDismissListener)
    // With a null calendar, the picker keeps whatever date the library starts with.
    if (caleander != null) {
        pickerView.setDate(caleander)
    }

    val pickViewDialog = pickerView.getDialog()
    if (pickViewDialog != null) {
        // MATCH_PARENT fills the dialog horizontally, so no screen-width lookup is needed here.
        val params = FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)


        val dialogContainerLayout = pickerView.getDialogContainerLayout()
        dialogContainerLayout.layoutParams = params

        val dialogWindow = pickViewDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//设置弹出或关闭时的动画
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
    }
    pickerView.show()
}

/**
 * 弹出时间选择器
 */
fun Context.showPickView(caleander: Calendar?,
                         onTimeSelectListener: OnTimeSelectListener) {
    // Same as the overload above, but with no dismiss listener.
    val pickerView = TimePickerBuilder(this, onTimeSelectListener)
            .setContentTextSize(20)
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setBgColor(Color.WHITE)
            .setTextColorCenter(R.color.primary_text)
            .setTitleBgColor(Color.WHITE)
            .setTitleColor(Color.BLUE)
            .setCancelColor(Color.GRAY)
            .isDialog(true)
            .setSubmitColor(resources.getColor(R.color.colorAccent))//确定按钮文字颜色
            .setTextColorCenter(resources.getColor(R.color.primary_text))//设置选中项的颜色
            .setTextColorOut(resources.getColor(R.color.secondary_text))
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setDividerType(WheelView.DividerType.FILL)
            .isCenterLabel(false)
            .build()

    if (caleander != null) {
        pickerView.setDate(caleander)
    }

    val pickViewDialog = pickerView.getDialog()
    if (pickViewDialog != null) {
        val params = FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)


        val dialogContainerLayout = pickerView.getDialogContainerLayout()
        dialogContainerLayout.layoutParams = params

        val dialogWindow = pickViewDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//设置弹出或关闭时的动画
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
    }
    pickerView.show()
}

/**
 * 初始化刷新布局
 */
private fun Context.initRefreshLayout(isAutoRefresh: Boolean, smartRefreshLayout: SmartRefreshLayout, headerRefresh: RefreshHeader?, footer: RefreshFooter?, onRefreshListener: OnRefreshListener?, onLoadMoreListener: OnLoadMoreListener?) {
    // Pull-to-refresh follows isAutoRefresh even when a refresh listener is supplied. The public
    // overloads default it to false, which turns refresh off unless the caller passes true.
    smartRefreshLayout.setEnableRefresh(isAutoRefresh)
    if (headerRefresh != null) {
        smartRefreshLayout.setRefreshHeader(headerRefresh)
    }
    if (onRefreshListener == null) {
        smartRefreshLayout.setEnableRefresh(isAutoRefresh)
    }
    // Without a load-more listener, load-more is switched off and only the refresh listener, if
    // any, is attached. With one, both listeners are set, and the refresh listener may be null
    // there.
    if (onLoadMoreListener == null) {
        smartRefreshLayout.setEnableLoadMore(false)
        if (onRefreshListener != null) {
            smartRefreshLayout.setOnRefreshListener(onRefreshListener)
        }
    } else {
        if (footer != null) {
            smartRefreshLayout.setRefreshFooter(footer)
        }
        if (headerRefresh != null) {
            smartRefreshLayout.setRefreshHeader(headerRefresh)
        }
        smartRefreshLayout.setOnRefreshListener(onRefreshListener)
        smartRefreshLayout.setOnLoadMoreListener(onLoadMoreListener)
    }
}

/**
 * 初始化刷新布局（默认禁用顶部刷新）
 */
fun Context.initRefreshLayout(smartRefreshLayout: SmartRefreshLayout,
                              onLoadMoreListener: OnLoadMoreListener?) {
    // Load-more only: refresh is disabled and no refresh listener is attached.
    initRefreshLayout(false, smartRefreshLayout, null, null, null, onLoadMoreListener)
}

/**
 * 初始化刷新布局（默认禁用顶部刷新）
 */
fun Context.initRefreshLayout(smartRefreshLayout: SmartRefreshLayout,
                              isAutoRefresh: Boolean = false,
                              onRefreshListener: OnRefreshListener,
                              onLoadMoreListener: OnLoadMoreListener?) {
    // The refresh listener is always attached, but refresh stays disabled unless isAutoRefresh is
    // true.
    initRefreshLayout(isAutoRefresh, smartRefreshLayout, null, null, onRefreshListener, onLoadMoreListener)
}

/**
 * 初始化刷新布局
 */
fun Context.initRefreshLayout(smartRefreshLayout: SmartRefreshLayout,
                              isAutoRefresh: Boolean = false,
                              onRefreshListener: OnRefreshListener) {
    // Load-more is always disabled because the load-more listener is null.
    initRefreshLayout(isAutoRefresh, smartRefreshLayout, null, null, onRefreshListener, null)
}

/**
 * 判断状态结束刷新
 */
fun Context.onFinish(smartRefreshLayout: SmartRefreshLayout, success: Boolean) {
    // Only the active operation is finished, after a 1500 ms delay with the given success flag.
    // Any other state is left untouched.
    when (smartRefreshLayout.getState()) {
        RefreshState.Refreshing -> smartRefreshLayout.finishRefresh(1500, success)
        RefreshState.Loading -> smartRefreshLayout.finishLoadMore(1500, success, false)
    }
}

/**
 * 判断状态结束刷新
 */
fun Context.onFinish(smartRefreshLayout: SmartRefreshLayout, success: Boolean, currentSize: Int, pageSize: Int = AppBuildConfig.PAGE_SIZE) {
    when (smartRefreshLayout.getState()) {
        RefreshState.Refreshing -> smartRefreshLayout.finishRefresh(1500, success)
        // A page shorter than pageSize marks no more data, which stops further load-more. For
        // example, with pageSize 20, a page of 7 items gives 20 > 7, so the footer shows the end.
        // A full page of 20 leaves load-more open.
        RefreshState.Loading -> {
            //是否已加载完所有数据
            if (pageSize > currentSize) {
                smartRefreshLayout.finishLoadMore(1500, success, true)
            } else {
                smartRefreshLayout.finishLoadMore(1500, success, false)
            }
        }
    }
}

/**
 * 自定义定时器
 */
fun Context.intervalRange(count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit): Disposable {
    // Emits count + 1 ticks, 0 through count, the first immediately and then one every period
    // seconds. The ticks arrive on the main thread, and onComplete runs after the last one. The
    // caller must dispose the returned Disposable to stop early.
    return Flowable.intervalRange(0, count + 1, 0, period, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Reports remaining time rather than elapsed. For example, count 3 delivers 3, 2,
                // 1, 0.
                onNext.invoke((count - it))
            }
            .doOnComplete {
                onComplete.invoke()
            }.subscribe()
}

/**
 * 自定义定时器
 */
fun Fragment.intervalRange(count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit): Disposable {
    return Flowable.intervalRange(0, count + 1, 0, period, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Unlike the Context version, this passes elapsed ticks, so count 3 delivers 0, 1,
                // 2, 3.
                onNext.invoke(it)
            }
            .doOnComplete {
                onComplete.invoke()
            }.subscribe()
}


fun Context.intervalRangeMS(count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit): Disposable {
    // Same tick sequence in milliseconds. Ticks the main thread cannot take in time are dropped
    // instead of buffered, so onNext may skip values.
    return Flowable.intervalRange(0, count + 1, 0, period, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onNext.invoke(it)
            }
            .doOnComplete {
                onComplete.invoke()
            }.subscribe()
}

/**
 * Fragment twin of the millisecond timer above, also passing elapsed ticks.
 */
fun Fragment.intervalRangeMS(count: Long, period: Long, onNext: (time: Long) -> Unit, onComplete: () -> Unit): Disposable {
    return Flowable.intervalRange(0, count + 1, 0, period, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onNext.invoke(it)
            }
            .doOnComplete {
                onComplete.invoke()
            }.subscribe()
}

/**
 * 加载中显示框
 */
fun Context.alertLoading(isCancel: Boolean, isCancelOutside: Boolean) {
    // Uses load mode 2 and message display off.
    alertLoading(2, false, isCancel, isCancelOutside, null, null)
}

fun Context.alertLoading(loadMode: Int, isShow: Boolean, isCancel: Boolean, isCancelOutside: Boolean) {
    alertLoading(loadMode, isShow, isCancel, isCancelOutside, null, null)
}

fun Context.alertLoading(loadMode: Int, isShow: Boolean, isCancel: Boolean, isCancelOutside: Boolean, showAction: () -> Unit) {
    alertLoading(loadMode, isShow, isCancel, isCancelOutside, showAction, null)
}

fun Context.alertLoading(loadMode: Int, isShow: Boolean, showAction: () -> Unit) {
    alertLoading(loadMode, isShow, false, false, showAction, null)
}

fun Context.alertLoading(loadMode: Int, isShow: Boolean) {
    // Both the back key and an outside touch can cancel the dialog here.
    alertLoading(loadMode, isShow, true, true, null, null)
}

/**
 * One flag controls both back-key and outside cancellation. The window tweaks apply to the dialog
 * that was just created, and only if the call did not return early for a finishing activity.
 */
fun Context.alertLoading(loadMode: Int, isCancelable: Boolean, isFullScreen: Boolean, isBlur: Boolean, isShow: Boolean = true) {
    alertLoading(loadMode, isShow, isCancelable, isCancelable)
    if (isFullScreen) loadingDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // The dialog theme dims what lies behind; without isBlur the screen behind stays clear.
    if (!isBlur) loadingDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
}

/**
 * All the overloads above funnel into this one. The cast below throws ClassCastException unless
 * the receiver is an Activity.
 */
fun Context.alertLoading(loadMode: Int,
                         isShow: Boolean,
                         isCancel: Boolean,
                         isCancelOutside: Boolean,
                         showAction: (() -> Unit)?,
                         dissAction: (() -> Unit)?) {
    // A finishing activity can no longer show a dialog, so the call does nothing.
    if (((this as Activity).isFinishing)) {
        return
    }
    // Each call gets its own counter, so the ticks below report 1, 2, 3 for this dialog only.
    var count = 0
    // Each call dismisses the loadingDialog already held before replacing it.
    // dissmissLoading only reaches the most recent one.
    loadingDialog?.dismiss()
    loadingDialog = LoadingDialog(this)
            .isShowMessage(isShow)
            .setLoadMode(loadMode)
            .setCancel(isCancel)
            .setCancelOutside(isCancelOutside)
            .setOnShow(DialogInterface.OnShowListener {
                // The optional show action runs first. Then three ticks, one second apart and the
                // first immediate, push the counter into the current loadingDialog.
                showAction?.invoke()
                // 显示后每秒更新一次计数，共三次
                Flowable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            count++
                            loadingDialog?.setShowCount(count)
                        }
                        .doOnComplete { }
                        .subscribe()
            })
            .setDissmiss(DialogInterface.OnDismissListener {
                // Runs on any dismissal, including the one at the start of the next alertLoading
                // call.
                dissAction?.invoke()
            })
    // Safe-call is used because the shared field could in principle change, though it was assigned
    // just above.
    loadingDialog?.show()
}

/**
 * 移除加载框
 */
fun Context.dissmissLoading(action: () -> Unit) {
    // The listener is installed before dismissing so that action runs on this dismissal. Clearing
    // the field afterwards makes getLoading return null.
    loadingDialog?.let {
        it.setOnDismissListener({
            action()
        })
        loadingDialog!!.dismiss()
        loadingDialog = null
    }
}

/**
 * 移除加载框
 */
fun Context.dissmissLoading() {
    // Does nothing if no dialog is held. Otherwise it dismisses the dialog and drops the shared
    // reference.
    loadingDialog?.let {
        loadingDialog!!.dismiss()
        loadingDialog = null
    }
}

/**
 * 获取加载框
 */
fun Context.getLoading(): LoadingDialog? {
    // Returns null after dissmissLoading or before any alertLoading call.
    return loadingDialog
}

/**
 * Description：判断应用是否存活：1 位于前台，2 位于后台，0 未运行
 */
fun Context.isAppAlive(): Int {
    //获取ActivityManager
    val activityManager: ActivityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    //获得当前运行的task(任务)
    val taskInfoList: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(20)
    // Index 0 is the most recent task; with no task at all the app is not running. The app counts
    // as in front only when that task's top activity has the package "com.brivoro.data".
    if (taskInfoList.isEmpty()) return 0
    var topName: ComponentName = taskInfoList[0].topActivity
    if (topName.packageName == "com.brivoro.data") {
        return 1
    }

    // Reached only when the first task belongs to another app. Any of the up to 20 listed tasks
    // whose top activity is in this app's package counts as background.
    for (info in taskInfoList) {
        if (info.topActivity.packageName.equals(getPackageName())) {
            return 2
        }
    }
    return 0

}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun Context.dp2px(dpValue: Float): Int {
    val scale = getResources().getDisplayMetrics().density
    // Adding 0.5 before truncation rounds to the nearest pixel for positive values. For example,
    // at density 3.0, 16 dp gives 48.5, which becomes 48.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun Context.px2dp(pxValue: Float): Int {
    val scale = getResources().getDisplayMetrics().density
    // Inverse of dp2px. At density 3.0, 50 px gives 16.67 + 0.5, which becomes 17.
    return (pxValue / scale + 0.5f).toInt()
}


/**
 * 将sp值转换为px值，保证文字大小不变
 *
 * @param sp
 */
fun Context.sp2px(sp: Float): Int {
    // scaledDensity includes the user's font-size setting. So 14 sp at 3.0 becomes 42 px, but it
    // grows if the user enlarges system text.
    val scale = getResources().getDisplayMetrics().scaledDensity
    return (sp * scale + 0.5f).toInt()
}

/**
 * requestEach emits one Permission per requested name, so the callbacks run once for each
 * permission. Three permissions with two granted call award twice and unaward once.
 */
fun Activity.checkPermissions(award: () -> Unit, unaward: () -> Unit, vararg permissions: String) {
    RxPermissions(this)
            .requestEach(*permissions)
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    award()
                } else {
                    unaward()
                }
            }
}

/**
 * A null or empty number only shows a toast. No activity is started.
 */
fun Activity.callPhone(phone: String?) {
    if (phone == null || phone.isEmpty()) {
        Toast.makeText(this, "号码为空", Toast.LENGTH_SHORT).show()
    } else {
        // 使用ACTION_DIAL，这样用户可以选择是否拨打电话，
        // 而且不需要添加权限
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // The dialer opens in its own task. ACTION_DIAL only pre-fills the number, so the call
        // permission is not needed.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}

fun Activity.rxRequestPermissions(permissions: Array<String>, describe: String, onGranted: () -> Unit) {
    // Consumes the first back-key press so the dialog stays up. Other keys, and repeated presses,
    // pass through as unhandled.
    val listener = DialogInterface.OnKeyListener { dialog, i, keyEvent ->
        if (i == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.repeatCount == 0) {
                return@OnKeyListener true
            }
        }
        false
    }
    // The dialog is built up front but shown only on denial. It cannot be cancelled, so the user
    // must pick one of its two buttons.
    val dialog = AlertDialog.Builder(this)
            .setTitle("权限申请")
            .setMessage("$describe" + "为必选项，开通后方可正常使用APP,请在设置中开启。")
            .setOnKeyListener(listener)
            .setCancelable(false)
            .setPositiveButton("去开启", { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                // Opens this app's system settings page and closes the current activity, so
                // returning from settings starts it fresh.
                finish()
            })
            .setNegativeButton("结束", { _, _ ->
                Toast.makeText(this, "$describe" + "权限未开启，不能使用该功能！", Toast.LENGTH_SHORT).show()
                finish()
            })
            .create()

    // request emits a single Boolean that is true only when every listed permission is granted.
    // One denial shows the dialog.
    RxPermissions(this)
            .request(*permissions)
            .subscribe { grand ->
                if (grand) {
                    onGranted()
                } else {
                    dialog.show()
                }
            }
}

/**
 * 判断定位服务是否开启
 *
 * @return true 表示开启
 */
fun Context.isGpsOpen(): Boolean {
    // Only the GPS provider is checked. The result is false when GPS is off, even if network
    // location is enabled.
    var locationManager = this
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // 通过GPS卫星定位
    var gps: Boolean = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
    return gps
}
