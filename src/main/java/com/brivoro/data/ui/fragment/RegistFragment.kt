/*
 * Runs the sign-up screen inside LoginActivity: it validates the nickname, phone, verification
 * code and the two password fields, requests an SMS code, and submits the registration. Each field
 * gets a live check through addTextCheck, and the register button checks the fields again in a
 * fixed order, stopping at the first failure. A successful code request starts a countdown whose
 * Disposable is kept in mCountDowmDisposable. Editing the phone field, a failed code request and
 * onDestroy all dispose that countdown. A successful registration saves the user and tokens, posts
 * LoginEvent, shows a success alert, and then opens BindingInfoActivity and finishes the host
 * activity.
 */
package com.brivoro.data.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.RegisterBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.user.User
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnDismissListener
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.activity.BindingInfoActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.utils.MD5Digest
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.extension.addTextCheck
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.intervalRange
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_regist.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor

/**
 * The layout comes from the annotation rather than from an inflate call, and activity is typed as
 * LoginActivity through BaseFragment's type parameter.
 */
@LayoutResAnnation(R.layout.fragment_regist)
class RegistFragment : BaseFragment<LoginActivity>() {

    // 验证码发送倒计时的订阅
    var mCountDowmDisposable: Disposable? = null


    /**
     * All listeners are wired here because the synthetic view references such as et_phone can only
     * be used once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // et_nickName
        addTextCheck(et_nickName,iv_nickName_available,
                {
                    // The nickname is valid when it is non-empty after trimming, so a name of only
                    // spaces fails the live check. The register button instead tests the untrimmed
                    // text.
                    var isNext = et_nickName.text.toString().let {
                        it.trim().let {
                            !TextUtils.isEmpty(it)
                        }
                    }
                    isNext
                }
                )
        // et_phone
        addTextCheck(et_phone,iv_phone_available,
                    {
                        // Apart from the validity check, the phone field gets two more lambdas:
                        // one re-enables the send-code view, and the other disables it, restores
                        // its label and cancels any running countdown.
                        ValidatorUtil.isPhone(et_phone.editableText.toString())
                    },
                    {
                        tv_sendValiCode.isClickable = true
                        tv_sendValiCode.isEnabled = true

                    },
                    {
                        tv_sendValiCode.isClickable = false
                        tv_sendValiCode.text = resources.getString(R.string.send_valicode)
                        // Disposing the countdown here means its completion lambda never runs, so
                        // this lambda resets the label itself.
                        mCountDowmDisposable?.dispose()
                    }
                )

        // et_pwd
        addTextCheck(et_pwd,iv_pwd_available,
                {
                    // The password is trimmed before ValidatorUtil.isRightPwd, and the same
                    // trimmed text is later hashed, so leading and trailing spaces never reach the
                    // server.
                    ValidatorUtil.isRightPwd(et_pwd.text.toString().trim())
                }
        )
        // et_repwd
        addTextCheck(et_repwd,iv_repwd_available,
                {
                    // This returns true only when both fields hold the same text, which includes
                    // both being empty. Any mismatch returns false, whether or not the repeat
                    // field is empty.
                    if (TextUtils.equals(et_pwd.text,et_repwd.text)){
                        true
                    }else{
                        if (TextUtils.isEmpty(et_repwd.text)){
                            false
                        }else{
                            false
                        }
                    }

                }
        )
        // 验证码点击发送: 1、验证手机号是否正确  2、跳倒计时
        tv_sendValiCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 验证手机号是否正确
                if (!TextUtils.isEmpty(et_phone.text) && et_phone.text.length == 11 && ValidatorUtil.isPhone(et_phone.editableText.toString())){
                    // The loading dialog is cancelable here, unlike the one shown for
                    // registration.
                    activity.alertLoading(2, isCancelable = true, isFullScreen = true, isBlur = true)
                    // 发送验证码
                    ApiClient.getInstance().commonsService.sendCodeForRegist(et_phone.text.toString().trim())
                            .compose(bindToLifecycle())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(Consumer {
                                // The countdown starts only after the server confirms the code was
                                // sent, so a failed request leaves the view clickable.
                                countDown()
                                activity.dissmissLoading {
                                    Toast.makeText(activity,"验证码已发送，请注意查收!",Toast.LENGTH_SHORT).apply { show() }.show()
                                }

                            }, Consumer { throwable ->
                                activity.dissmissLoading()
                                // On error, the lambda passed to ResponseHandler disposes any
                                // countdown still running.
                                ResponseHandler.handle(activity, throwable) {
                                    mCountDowmDisposable?.dispose()
                                }
                            })
                }else {
                    // 提示错误信息
                    var phoneAlertMsg = if (!TextUtils.isEmpty(et_phone.text.toString().trim())){
                        // The message depends on whether the trimmed phone is empty. For example,
                        // "123" gets alert_phone, while "   " gets alert_null_phone.
                        resources.getString(R.string.alert_phone)
                    }else{
                        resources.getString(R.string.alert_null_phone)
                    }
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage(phoneAlertMsg)
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                }
            }
        })

        // 注册按钮:  1、验证输入是否正确   2、请求注册接口  3、跳转到绑定信息页
        btn_regist.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Validation runs in the order nickname, phone, code, password, repeat. Each
                // failure shows one alert and returns, so only the first problem is reported.
                if (TextUtils.isEmpty(et_nickName.text)){
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage(resources.getString(R.string.alert_null_name))
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                    et_nickName.requestFocus()
                    return
                }

                // Unlike the send-code check, this has no length test and relies only on
                // ValidatorUtil.isPhone on the trimmed text.
                if (TextUtils.isEmpty(et_phone.text) || !ValidatorUtil.isPhone(et_phone.text.toString().trim())){
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage(if (TextUtils.isEmpty(et_phone.text)) resources.getString(R.string.alert_null_phone) else resources.getString(R.string.alert_phone))
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                    et_phone.requestFocus()
                    return
                }

                // The code must have at least 6 characters, so "12345" is rejected and "123456"
                // passes. Longer codes are not rejected here.
                if (TextUtils.isEmpty(et_valiCode.text) || et_valiCode.length() < 6){
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage("验证码不正确！")
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                    et_valiCode.requestFocus()
                    return
                }
                // This failure does not move focus, unlike the other checks.
                if (!ValidatorUtil.isRightPwd(et_pwd.text.toString().trim())){
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage(resources.getString(R.string.alert_pwd))
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                    return
                }
                // The empty test matters only when both fields are empty, because in that case
                // TextUtils.equals alone would pass.
                if (!TextUtils.equals(et_pwd.text,et_repwd.text) || TextUtils.isEmpty(et_repwd.text)){
                    AlertView.Builder(activity)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage(resources.getString(R.string.alert_re_pwd))
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                    et_pwd.requestFocus()
                    return
                }
                // 请求接口
                val body = RegisterBody(code = et_valiCode.text.toString().trim(), nickName = et_nickName.text.toString().trim(), password = MD5Digest.encodeByMD5(et_pwd.text.toString().trim()),
                        passwordRes = MD5Digest.encodeByMD5(et_repwd.text.toString().trim()), phoneNum = et_phone.text.toString().trim())
                // The loading dialog here cannot be cancelled, so the user cannot dismiss it while
                // registration is in flight.
                activity.alertLoading(3, isCancelable = false, isFullScreen = false, isBlur = false)
                // bindToLifecycle ties the request to the fragment,
                // ResponseTransformer.handleResult unwraps the response, and applySchedulers sets
                // the threads, before the User reaches the consumer.
                ApiClient.getInstance().userService.register(body)
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(Consumer<User> { user ->
                            PreferencesManager.putBoolean("sp_user_islogin", true)
                            // These keys store the phone and avatar from the returned User, not
                            // from the form fields.
                            PreferencesManager.putString("sp_user_last_login_phone", user.phoneNum)
                            PreferencesManager.putString("sp_user_last_login_head_portrait", user.avatarUrl)
                            // If oauthToken is null, null is passed for both the token and the
                            // refresh token.
                            PreferencesManager.putString("sp_user_token", user.oauthToken?.token)
                            PreferencesManager.putString("sp_user_refresh_token", user.oauthToken?.refreshToken)
                            // The user is stored and LoginEvent is posted before the loading
                            // dialog closes, so subscribers see the new user first.
                            UserManager.setUser(user)
                            EventBus.getDefault().post(LoginEvent())

                            // The success alert is built inside the dismiss callback, so it
                            // appears only after the loading dialog is gone.
                            activity.dissmissLoading {
                                val alertView = AlertView.Builder(activity)
                                        .setStyle(AlertView.Style.Alert)
                                        .setTitle(resources.getString(R.string.alert_title))
                                        .setMessage(resources.getString(R.string.alert_regist_success))
                                        .setCancelText(null)
                                        .setDestructive(resources.getString(R.string.ok))
                                        .setOnItemClickListener(OnItemClickListener { o, _ -> o.dismiss() })
                                        .build()
                                        .setCancelableOutside(true)
                                        .setOnDismissListener(object :OnDismissListener{
                                            // Navigation happens on dismissal rather than on
                                            // button click, so tapping OK, touching outside and
                                            // the delayed auto-dismiss all lead to
                                            // BindingInfoActivity.
                                            override fun onDismiss(target: Any?) {
                                                // 跳转到绑定信息页
                                                startActivity<BindingInfoActivity>()
                                                // The safe call is needed because activity may
                                                // already be null if the fragment has detached
                                                // before the alert closes.
                                                activity?.finish()
                                            }

                                        })
                                alertView.show()
                                // 延时调用
                                this@RegistFragment.view?.postDelayed(object : Runnable {
                                    override fun run() {
                                        alertView.dismiss()
                                    }

                                }, 1500)

                            }

                        }, Consumer { throwable ->
                            activity.dissmissLoading()
                            // On registration failure, error display is left entirely to
                            // ResponseHandler, and the user stays on the form.
                            ResponseHandler.handle(activity, throwable)
                        })

            }
        })
    }

    /**
     * Disposing the countdown here stops its lambdas from touching tv_sendValiCode after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDowmDisposable?.apply {
            if (!isDisposed){
                dispose()
            }
        }
    }

    /**
     * The returned Disposable is stored in mCountDowmDisposable so the phone lambda, the send
     * error path and onDestroy can cancel it.
     */
    private fun countDown() {
        // The label shows counts minus the tick value. For example, a tick value of 1 gives "59
        // s后重发" and 59 gives "1 s后重发".
        var counts = 60
        // 60秒后，再次发送验证码
        mCountDowmDisposable = intervalRange(60, 1,
                { sec ->
                    tv_sendValiCode.isClickable = false
                    // Each tick sets the view to disabled, grey text and a grey background. The
                    // completion lambda below reverses all of these.
                    tv_sendValiCode.isEnabled = false
                    tv_sendValiCode.text = (counts - sec).toString() + " s后重发"
                    tv_sendValiCode.textColor = resources.getColor(R.color.gray_99)
                    tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_gray_stroke_corners)
                },
                {
                    // When the countdown completes, the view becomes clickable again with the
                    // green style and its original label.
                    tv_sendValiCode.isClickable = true
                    tv_sendValiCode.isEnabled = true
                    tv_sendValiCode.textColor = resources.getColor(R.color.selector_color)
                    tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_green_stroke_corners)
                    tv_sendValiCode.text = resources.getString(R.string.send_valicode)
                })
    }
}
