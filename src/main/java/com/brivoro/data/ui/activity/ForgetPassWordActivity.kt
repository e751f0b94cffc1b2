/*
 * Runs a two-step password reset: the user enters a phone number and an SMS code, then a new
 * password twice. The code panel and the password panel share the screen, and initView switches
 * between them with visibility. A valid phone number enables the send-code button, and a
 * successful send starts a 60-second countdown held in mCountDownDisposable. The confirm button
 * checks the code with the server and then shows the password panel. The finish button sends the
 * code, the phone and the MD5-hashed passwords to updatePassword, and every request is bound to
 * the activity lifecycle.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jaeger.library.StatusBarUtil
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ResetUserPwdBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.utils.MD5Digest
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.extension.addTextCheck
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.widget.GlideCircleTransform

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_forget.*

@LayoutResAnnation(R.layout.activity_forget)
class ForgetPassWordActivity : BrivoroActivity() {

    // Set only by countDown. It is disposed when the phone number stops validating and in
    // onDestroy, which stops the ticks from touching the button.
    var mCountDownDisposable: Disposable? = null// 发送验证码count down


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the status bar fully translucent (alpha 0) and offsets view_need_offset so the
        // header content is pushed below it.
        StatusBarUtil.setTranslucentForImageView(this, 0, view_need_offset)
        initView()
    }

    // Wires every view listener once. The screen opens in the code step, and the only way to reach
    // the password step is a successful server check of the code.
    private fun initView() {
        //头像圆角
        val options = RequestOptions()
                .placeholder(R.drawable.ic_default_head_portrait)
                .circleCrop()
                .autoClone()
                .transform(GlideCircleTransform(this@ForgetPassWordActivity, 2F, resources.getColor(R.color.white)))
        // Draws the default portrait cropped to a circle. GlideCircleTransform adds a white ring
        // of width 2F around it.
        Glide.with(this@ForgetPassWordActivity)
                .load(R.drawable.ic_default_head_portrait)
                .apply(options)
                .into(iv_head_portrait)

        // Starts in the code step. The password panel appears only after checkValiCodeForPassword
        // succeeds.
        ll_div_fix_password.visibility = View.GONE
        ll_div_valicode.visibility = View.VISIBLE

        //手机号码验证
        et_phone.addTextCheck(iv_phone_available, {
            // addTextCheck gets the validator for the indicator icon and then two callbacks. The
            // first callback runs when the check passes and the second when it fails.
            ValidatorUtil.isPhone(et_phone.editableText.toString())
        }, {//验证成功后
            // Resets the label to the send-code string, because a cancelled countdown can leave a
            // stale "N s后重发" label on the button.
            tv_sendValiCode.visibility = View.VISIBLE
            tv_sendValiCode.isClickable = true
            tv_sendValiCode.isEnabled = true
            tv_sendValiCode.setTextColor(resources.getColor(R.color.selector_color))
            tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_green_stroke_corners)
            tv_sendValiCode.text = resources.getString(R.string.send_valicode)

        }, {//验证失败后
            // Disables sending while the number is invalid. For example, if the user deletes a
            // digit mid-countdown, the countdown is cancelled below and the gray "42 s后重发" label
            // stays until the number becomes valid again.
            tv_sendValiCode.isClickable = false
            tv_sendValiCode.isEnabled = false
            tv_sendValiCode.isClickable = false
            tv_sendValiCode.setTextColor(resources.getColor(R.color.gray_99))
            tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_gray_stroke_corners)

            //取消上一次的倒计时
            if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) {
                mCountDownDisposable!!.dispose()
            }
        })

        //密码验证
        et_pwd.addTextCheck(iv_pwd_available, {
            // Only format is checked per field here. Whether the two passwords match is checked
            // only when btn_commit_newpassword is pressed.
            ValidatorUtil.isRightPwd(et_pwd.text.toString())
        })
        //密码验证
        et_repwd.addTextCheck(iv_repwd_available, {
            ValidatorUtil.isRightPwd(et_repwd.text.toString())
        })

        //返回上一级
        iv_return.setOnClickListener {
            // finish() follows onBackPressed() so the activity closes even if a base class
            // overrides back handling.
            onBackPressed()
            finish()
        }

        //发送验证码
        tv_sendValiCode.setOnClickListener {
            //判断手机
            if (!TextUtils.isEmpty(et_phone.text)) {
                // The outer emptiness test uses the raw text, but this test uses the trimmed text.
                // So an input of only spaces passes the outer test and is judged here.
                if (ValidatorUtil.isPhone(et_phone.text.toString()
                                .trim())) {
                    // Transformers run in order: they tie the request to the lifecycle, unwrap the
                    // server result into success or error, and then apply the thread schedulers.
                    // The countdown starts only after the server accepts the request.
                    ApiClient
                            .getInstance().commonsService
                            .sendCodeForPassword(et_phone.text.toString().trim())
                            .compose(bindToLifecycle())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(
                                    {//成功
                                        countDown()
                                    },
                                    { t: Throwable? ->
                                        if (t is NoResultException) {
                                            // A NoResultException carrying CODE_NULL_DATA is
                                            // ignored silently. Other result codes show the server
                                            // message in an alert only when it is non-empty, and
                                            // any other error goes to ResponseHandler.
                                            if (t.resultCode != Code.CODE_NULL_DATA) {
                                                if (!TextUtils.isEmpty(t.message)) {
                                                    AlertView.Builder(this@ForgetPassWordActivity)
                                                            .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                                                            .setTitle(resources.getString(R.string.alert_title))
                                                            .setMessage(t.message)
                                                            .setCancelText(null)
                                                            .setDestructive(resources.getString(R.string.ok))
                                                            .setOnItemClickListener(object : OnItemClickListener {
                                                                override fun onItemClick(o: AlertView, position: Int) {
                                                                    o.dismiss()
                                                                }
                                                            })
                                                            .build()
                                                            .setCancelableOutside(true)
                                                            .show()
                                                }
                                            }
                                        } else if (t != null) {
                                            ResponseHandler.handle(this@ForgetPassWordActivity, t)
                                        }
                                    })



                } else {
                    // Reached with non-empty raw text that fails isPhone. For "   " the raw text
                    // is not empty, so the alert_phone message is shown rather than
                    // alert_null_phone.
                    AlertView.Builder(this@ForgetPassWordActivity)
                            .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setMessage(if (TextUtils.isEmpty(et_phone.text)) resources.getString(R.string.alert_null_phone) else resources.getString(R.string.alert_phone))
                            .setCancelText(null)
                            .setDestructive(resources.getString(R.string.ok))
                            .setOnItemClickListener(object : OnItemClickListener {
                                override fun onItemClick(o: AlertView, position: Int) {
                                    o.dismiss()
                                }
                            })
                            .build()
                            .setCancelableOutside(true)
                            .show()
                    et_phone.requestFocus()
                }
            } else {
                // This branch runs only when the field is empty, so the message condition always
                // picks alert_null_phone here.
                AlertView.Builder(this@ForgetPassWordActivity)
                        .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage(if (TextUtils.isEmpty(et_phone.text)) resources.getString(R.string.alert_null_phone) else resources.getString(R.string.alert_phone))
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView, position: Int) {
                                o.dismiss()
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                et_phone.requestFocus()
            }
        }

        //确定
        btn_commit_valicode.setOnClickListener {
            // The empty if-body lets a valid number fall through to the code check. An invalid
            // number shows an alert, focuses the field and returns.
            if (ValidatorUtil.isPhone(et_phone.text.toString()
                            .trim())) {
            } else {
                AlertView.Builder(this@ForgetPassWordActivity)
                        .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage(if (TextUtils.isEmpty(et_phone.text)) resources.getString(R.string.alert_null_phone) else resources.getString(R.string.alert_phone))
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView, position: Int) {
                                o.dismiss()
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                et_phone.requestFocus()
                return@setOnClickListener
            }
            // The length is measured on untrimmed text, but the code is trimmed before sending.
            // For example, "12345 " has length 6 and passes here, but "12345" is what the server
            // receives.
            if (TextUtils.isEmpty(et_valiCode.text) || et_valiCode.text.length != 6) {
                AlertView.Builder(this@ForgetPassWordActivity)
                        .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("验证码不正确")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView, position: Int) {
                                o.dismiss()
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                et_valiCode.requestFocus()
                return@setOnClickListener
            }
            // The phone and code stay in their fields after success. The reset request below reads
            // them again, so the hidden code panel still supplies them.
            ApiClient
                    .getInstance().userService
                    .checkValiCodeForPassword(et_phone.text.toString().trim(), et_valiCode.text.toString().trim())
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(
                            {//success
                                //显示重设密码界面
                                ll_div_fix_password.visibility = View.VISIBLE
                                // Swaps the panels only on success. On failure the user stays on
                                // the code step.
                                ll_div_valicode.visibility = View.GONE
                            },
                            {
                                // Every failure of the code check, including empty-result errors,
                                // goes to ResponseHandler. The send-code path filters those errors
                                // first.
                                t: Throwable ->
                                ResponseHandler.handle(this@ForgetPassWordActivity, t)
                            }
                    )

        }
        //完成
        btn_commit_newpassword.setOnClickListener {
            // The comparison is on untrimmed text, but hashing below trims. So "abc " and "abc"
            // are rejected as different even though both would hash the same.
            if (TextUtils.isEmpty(et_pwd.text) || TextUtils.isEmpty(et_repwd.text) || !TextUtils.equals(et_pwd.text, et_repwd.text)) {
                AlertView.Builder(this@ForgetPassWordActivity)
                        .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("新密码不一致,请重新输入!")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(o: AlertView, position: Int) {
                                o.dismiss()
                            }
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()

            } else {
                // Argument order is code, hashed password, hashed confirmation, phone. Both
                // passwords are trimmed before MD5Digest.encodeByMD5, so only hashes are sent.
                val body = ResetUserPwdBody(et_valiCode.text.toString().trim(),
                        MD5Digest.encodeByMD5(et_pwd.text.toString().trim()),
                        MD5Digest.encodeByMD5(et_repwd.text.toString().trim()),
                        et_phone.text.toString().trim())
                // The loading dialog is shown before the request starts. Both the success and
                // error callbacks dismiss it.
                alertLoading(this@ForgetPassWordActivity, false, false)
                ApiClient
                        .getInstance().userService
                        .updatePassword(body)
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(
                                {
                                    // The result dialog is shown from dissmissLoading's callback,
                                    // so it appears after the loading dialog is gone.
                                    dissmissLoading(this@ForgetPassWordActivity, {
                                        AlertView.Builder(this@ForgetPassWordActivity)
                                                .setStyle(com.brivoro.data.library.alertview.AlertView.Style.Alert)
                                                .setTitle(resources.getString(R.string.alert_title))
                                                .setDestructive("去登录")
                                                .setMessage("密码重置成功!")
                                                .setOnItemClickListener(object : OnItemClickListener {
                                                    override fun onItemClick(o: AlertView, position: Int) {
                                                        // The dialog cannot be dismissed by tapping outside
                                                        // it. Its single button finishes this activity to
                                                        // return to the previous screen.
                                                        finish()
                                                    }
                                                })
                                                .build()
                                                .setCancelableOutside(false)
                                                .show(500)
                                    })

                                },
                                { t: Throwable ->
                                    dissmissLoading(this@ForgetPassWordActivity)
                                    // The loading dialog is dismissed before error handling, so
                                    // any alert from ResponseHandler is not covered by it.
                                    ResponseHandler.handle(this@ForgetPassWordActivity, t)
                                }
                        )
            }
        }
    }

    // 倒计时
    fun countDown() {

        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first value at once and then
        // one per second. The label reads "60 s" down to "0 s", and the observable completes just
        // after the 0 label. Observing on the main thread is required because both callbacks
        // change views.
        mCountDownDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The button is disabled again on every tick, so the pass callback cannot
                    // leave it clickable mid-countdown if the phone field re-validates.
                    tv_sendValiCode.isClickable = false
                    tv_sendValiCode.isEnabled = false
                    tv_sendValiCode.text = (60 - it).toString() + " s后重发"
                    tv_sendValiCode.setTextColor(resources.getColor(R.color.gray_99))
                    tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_gray_stroke_corners)
                }
                .doOnComplete {
                    // Restores the enabled green send-code style. This runs only on natural
                    // completion, not when the countdown is disposed.
                    tv_sendValiCode.isClickable = true
                    tv_sendValiCode.isEnabled = true
                    tv_sendValiCode.setTextColor(resources.getColor(R.color.selector_color))
                    tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_green_stroke_corners)
                    tv_sendValiCode.text = resources.getString(R.string.send_valicode)
                }
                .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops pending ticks from updating tv_sendValiCode after the activity is
        // destroyed.
        if (mCountDownDisposable != null) {
            mCountDownDisposable!!.dispose()
        }
    }


}
