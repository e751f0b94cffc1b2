/*
 * Turns errors from API calls into feedback for the user. Each throwable is checked by type:
 * empty-result cases call the caller's noData callback, known ApiException codes show a short
 * centred toast, and an authentication failure logs the user out. The overloads without noData
 * pass an empty lambda, and those taking a lambda invoke it first, so every overload ends in the
 * three-argument handle. A null context suppresses toasts and navigation, but not the logout
 * steps.
 */
package com.brivoro.data.api.setting

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.Toast

import com.brivoro.data.MainActivity
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.ui.activity.SplashActivity
import com.brivoro.data.utils.ActivityManager
import com.brivoro.data.utils.events.LogoutEvent

import org.greenrobot.eventbus.EventBus

class ResponseHandler {
    companion object {

        /**
         * predicate is invoked only to obtain the throwable, which is then dispatched like the
         * overload below.
         */
        fun handle(ctx: Context, predicate: () -> Throwable, noData: () -> Unit) {
            val ex = predicate.invoke()
            handle(ctx, ex, noData)
        }

        /**
         * A throwable that is none of the three handled types, or an ApiException code with no
         * branch here, such as CODE_UNKNOWN or LOCAL_PARSE_ERROR, is dropped without feedback.
         */
        fun handle(ctx: Context?, ex: Throwable?, noData: () -> Unit) {
            if (ex == null) return
            when (ex) {
                is NullResultException -> noData()
                is NoResultException -> {
                    // CODE_NULL_DATA goes to noData instead of a toast. For example, code 40005
                    // with message "x" toasts "x", while code 40002 calls noData.
                    if (ex.resultCode == Code.CODE_NULL_DATA) {
                        noData()
                    } else {
                        val msg = ex.message
                        // A NoResultException without a message, or a missing context, shows
                        // nothing.
                        if (msg != null && ctx != null) {
                            val toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
                            toast.show()
                            toast?.setGravity(Gravity.CENTER, 0, 0)
                        }
                    }
                }
                is ApiException -> {
                    // These codes come from CustomException for local failures, or from
                    // ResponseTransformer for server codes below 40000 other than success. For
                    // example, a response with code 20000 ends in the busy toast.
                    when (ex.code) {
                        Code.LOCAL_NETWORK_ERROR -> {
                            if (ctx != null) {
                                val toast = Toast.makeText(ctx, "当前无网络,请检查设备网络！", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.setGravity(Gravity.CENTER, 0, 0)
                            }
                        }
                        Code.LOCAL_SOCKETTIMEOUT -> {
                            if (ctx != null) {
                                val toast = Toast.makeText(ctx, "请求超时，请检查设备网络状态！", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.setGravity(Gravity.CENTER, 0, 0)
                            }
                        }
                        Code.CODE_SERVER_BUSY -> {
                            if (ctx != null) {
                                val toast = Toast.makeText(ctx, "服务繁忙,请稍后重试...", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.setGravity(Gravity.CENTER, 0, 0)
                            }
                        }
                        Code.CODE_SERVICE_ERROR -> {
                            if (ctx != null) {
                                val toast = Toast.makeText(ctx, "网络异常,请稍后重试...", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.setGravity(Gravity.CENTER, 0, 0)
                            }
                        }
                        Code.CODE_SERVICE_TIMEOUT -> {
                            if (ctx != null) {
                                val toast = Toast.makeText(ctx, "连接超时,请稍后重试...", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.setGravity(Gravity.CENTER, 0, 0)
                            }
                        }
                        // An unresolved host gets the same no-network text as a refused
                        // connection.
                        Code.NETWORK_UNKNOW -> {
                            if (ctx != null) {
                                val toast = Toast.makeText(ctx, "当前无网络,请检查设备网络！", Toast.LENGTH_SHORT)
                                toast.show()
                                toast?.setGravity(Gravity.CENTER, 0, 0)
                            }
                        }
                        // The session is torn down before any UI step, so the preferences are
                        // cleared and the event is posted even when the context is null.
                        Code.CODE_DIGEST_AUTH_FAILED -> {
                            // Opens the preferences under the user file name before the puts below
                            // clear the login flag and token.
                            PreferencesManager(ctx).setName("SP__NAME_USER").init()
                            PreferencesManager.putBoolean("sp_user_islogin", false)
                            PreferencesManager.putString("sp_user_token", "")
                            // Subscribers on the default EventBus learn of the logout.
                            EventBus.getDefault().post(LogoutEvent())
                            //退出登录
                            if (ctx != null) {
                                // Unless the caller is the home screen itself, a started home
                                // screen is removed through ActivityManager.
                                if (ctx !is HomeActivity) {
                                    if (ActivityManager.getInstance().HomeIsStart()) {
                                        ActivityManager.getInstance().popHome()
                                    }
                                }
                                // MainActivity and SplashActivity get no login screen from here,
                                // and every other context opens LoginActivity with start mode -1.
                                if (ctx !is MainActivity && ctx !is SplashActivity) {
                                    val intent = Intent(ctx, LoginActivity::class.java)
                                    intent.putExtra("intent_activity_start_mode", -1)
                                    if (ctx != null) {
                                        ctx.startActivity(intent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * These overloads are for callers with no empty state to show, so noData is an empty
         * lambda.
         */
        fun handle(ctx: Context, action: () -> Throwable) {
            handle(ctx, action.invoke()) {}
        }

        fun handle(ctx: Context, ex: Throwable?) {
            handle(ctx, ex){}
        }
    }
}
