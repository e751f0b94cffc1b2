/*
 * Edits one of three user fields (nickname, bound phone number or password), picked by an integer
 * extra read in onCreate and matched against the companion constants. initView shows only the
 * inputs for that mode and wires one next button whose handler branches on the same mode. Password
 * mode is split further into two steps tracked by mStep: the old password is checked with the
 * server first, then the new one is submitted. Every request goes through ApiClient, is tied to
 * the activity lifecycle, unwrapped by ResponseTransformer and run on SchedulerProvider
 * schedulers; nickname and phone success update UserManager.user, post a UserInfoChangedEvent and
 * finish. Phone mode also sends a verification code and runs a countdown on the send button.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.CheckOldPwdBody
import com.brivoro.data.api.body.NewPwdBody
import com.brivoro.data.api.body.UpdatePhoneBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.utils.MD5Digest
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.UserInfoChangedEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.intervalRange
import com.brivoro.data.utils.extension.setValue
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_user_info_edit.*
import org.greenrobot.eventbus.EventBus

@LayoutResAnnation(R.layout.activity_user_info_edit)
class UserInfoEditActivity : BrivoroActivity() {

    /**
     * Holds one of START_NICKNAME, START_PHONE or START_PWD. Any other value, including the
     * default 0, matches no branch in initView or the next handler, so no visibility is set and
     * the next button does nothing.
     */
    private var mStartMode: Int = 0 // 开启页面方式

    /**
     * Used only in START_PWD. 0 means the old password is not yet verified; 1 means the server
     * accepted it and the new-password fields are shown. It moves from 0 to 1 only in the
     * checkOldPassword success callback and never goes back.
     */
    private var mStep = 0

    /**
     * Handle of the running countdown set by countDown. Each successful code send replaces it, and
     * the send-code error path disposes whatever it still points to.
     */
    private var mCountDownDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preferences store is configured here, before initView wires the handlers that later
        // call PreferencesManager.putString on phone-update success.
        PreferencesManager()
            .setName("SP__NAME_USER")
            .init()

        // A missing extra gives 0, which matches no mode. A missing title extra gives null for the
        // title.
        mStartMode = intent.getIntExtra("intent_activity_start_mode", 0)
        title = intent.getStringExtra("intent_activity_title")
        initView()
    }

    /**
     * Visibility is set per mode first, then listeners are attached. The phone watcher and
     * send-code listener are attached in every mode, although only START_PHONE shows the phone
     * section.
     */
    private fun initView() {
        when (mStartMode) {
            START_NICKNAME -> {
                et_nickName.visibility = View.VISIBLE
                // Prefills the current nickname so the user edits it rather than retyping it.
                et_nickName.setValue(UserManager.user?.nickName)
                et_original_pwd.visibility = View.GONE
                div_ll_fix_password.visibility = View.GONE
                div_ll_fix_phone.visibility = View.GONE
            }
            START_PHONE -> {
                et_nickName.visibility = View.GONE
                et_original_pwd.visibility = View.GONE
                div_ll_fix_password.visibility = View.GONE
                div_ll_fix_phone.visibility = View.VISIBLE
                // The send-code button starts hidden; the watcher below reveals it only once the
                // typed number passes ValidatorUtil.isPhone.
                tv_sendValiCode.visibility = View.GONE
            }
            START_PWD -> {
                // Resets the step so the password flow always begins with the old-password check.
                mStep = 0
                et_nickName.visibility = View.GONE
                et_original_pwd.visibility = View.VISIBLE
                et_original_pwd.setHint(R.string.user_old_password)
                div_ll_fix_password.visibility = View.GONE
                div_ll_fix_phone.visibility = View.GONE
                btn_next.setText(R.string.next_step)
            }
        }

        /**
         * 监听手机号码输入
         */
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, so the button tracks validity live. For example, deleting one
            // digit of a valid number hides it again, and retyping the digit shows it.
            override fun afterTextChanged(s: Editable?) {
                if (ValidatorUtil.isPhone(s.toString())) {
                    tv_sendValiCode.visibility = View.VISIBLE
                } else {
                    tv_sendValiCode.visibility = View.GONE
                }
            }
        })

        // 发送验证码
        tv_sendValiCode.setOnClickListener {
            // An empty field only moves focus, with no alert. A non-empty but invalid number
            // (checked after trimming) shows an alert and also moves focus.
            if (TextUtils.isEmpty(et_phone.text)) {
                et_phone.requestFocus()
                return@setOnClickListener
            }
            if (!ValidatorUtil.isPhone(et_phone.text.toString().trim())) {
                AlertView
                    .Builder(this@UserInfoEditActivity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage(resources.getString(R.string.alert_phone))
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener { o, position -> o.dismiss() }
                    .build()
                    .setCancelableOutside(true)
                    .show()
                et_phone.requestFocus()
                return@setOnClickListener
            }

            // Clicks are blocked before the request so repeated taps cannot send duplicate codes.
            // They are restored by the error callback below or by the countdown's completion
            // callback.
            tv_sendValiCode.isClickable = false

            // bindUntilEvent(DESTROY) ends the stream when the activity is destroyed, so neither
            // callback runs against a destroyed screen. The result is then unwrapped and moved
            // onto the provider's schedulers.
            ApiClient.getInstance().getCommonsService()
                .sendCodeForPhone(et_phone.text.toString().trim())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                    { any ->
                        countDown()
                    },
                    { throwable ->
                        tv_sendValiCode.isClickable = true
                        ResponseHandler.handle(this@UserInfoEditActivity, throwable)
                        // Stops any countdown left over from an earlier successful send, so it
                        // cannot re-enable or relabel the button.
                        mCountDownDisposable?.dispose()
                    }
                )

        }

        // 下一步
        btn_next.setOnClickListener {
            when (mStartMode) {
                START_NICKNAME -> {
                    // An empty nickname returns silently, with no alert.
                    if (TextUtils.isEmpty(et_nickName.text)) return@setOnClickListener
                    // The request is built and subscribed inside the block passed to alertLoading,
                    // not directly in this handler.
                    alertLoading(this, 3, true) {
                        val nickName = et_nickName.text.toString().trim()
                        // The !! throws if there is no current user or it has no patriarchId.
                        ApiClient.getInstance().getUserService()
                            .updateNickName(UserManager.user?.patriarchId!!, nickName)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(
                                { any ->
                                    UserManager.user?.nickName = et_nickName.text.toString().trim()
                                    // The stored nickname is updated before dismissal. The event
                                    // post and finish run inside the block given to
                                    // dissmissLoading, so listeners receive the already-updated
                                    // value.
                                    dissmissLoading(this@UserInfoEditActivity) {
                                        EventBus.getDefault().post(
                                            UserInfoChangedEvent(
                                                UserInfoEditActivity.START_NICKNAME,
                                                UserManager.user?.nickName
                                            )
                                        )
                                        finish()
                                    }
                                },
                                { throwable ->
                                    ResponseHandler.handle(this@UserInfoEditActivity) {
                                        dissmissLoading(this@UserInfoEditActivity)
                                        throwable
                                    }
                                }
                            )
                    }
                }
                START_PHONE -> {
                    // Checks run in order: empty phone, phone format, empty password, password
                    // rule. The first failure alerts and returns. The verification code itself is
                    // not checked locally; it is sent as typed, trimmed.
                    if (TextUtils.isEmpty(et_phone.text)) {
                        AlertView
                            .Builder(this)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setDestructive(resources.getString(R.string.known))
                            .setMessage(resources.getString(R.string.alert_null_phone))
                            .setOnItemClickListener { o, position -> o.dismiss() }
                            .build()
                            .setCancelableOutside(true)
                            .show()
                        et_phone.requestFocus()
                        return@setOnClickListener
                    }
                    if (!ValidatorUtil.isPhone(et_phone.text.toString().trim())) {
                        AlertView
                            .Builder(this)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setDestructive(resources.getString(R.string.known))
                            .setMessage(resources.getString(R.string.alert_phone))
                            .build()
                            .setCancelableOutside(true)
                            .show()
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(et_pwd.text)) {
                        AlertView
                            .Builder(this)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setDestructive(resources.getString(R.string.known))
                            .setMessage(resources.getString(R.string.alert_null_pwd))
                            .build()
                            .setCancelableOutside(true)
                            .show()
                        et_pwd.requestFocus()
                        return@setOnClickListener
                    }
                    if (!ValidatorUtil.isRightPwd(et_pwd.text.toString())) {
                        AlertView
                            .Builder(this)
                            .setStyle(AlertView.Style.Alert)
                            .setTitle(resources.getString(R.string.alert_title))
                            .setDestructive(resources.getString(R.string.known))
                            .setMessage(resources.getString(R.string.alert_pwd))
                            .build()
                            .setCancelableOutside(true)
                            .show()
                        return@setOnClickListener
                    }
                    // 修改手机号码
                    val body =
                        UpdatePhoneBody(
                            et_valiCode.text.toString().trim(),
                            MD5Digest.encodeByMD5(et_pwd.text.toString().trim())!!,
                            UserManager.user?.patriarchId!!,
                            et_phone.text.toString().trim()
                        )

                    // Unlike the nickname path, alertLoading takes five arguments here, and the
                    // request starts right after the call rather than inside a block.
                    alertLoading(this, 3, true, false, false)
                    ApiClient.getInstance().getUserService()
                        .updateBindPhone(body)
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(
                            { any ->
                                dissmissLoading(this@UserInfoEditActivity) {
                                    // Stores the new number as the last login phone, so the saved
                                    // value follows the rebinding.
                                    PreferencesManager.putString(
                                        "sp_user_last_login_phone",
                                        et_phone.text.toString().trim()
                                    )
                                    UserManager.user?.phoneNum =
                                        et_phone.text.toString().trim()
                                    EventBus.getDefault().post(
                                        UserInfoChangedEvent(
                                            UserInfoEditActivity.START_PHONE,
                                            UserManager.user?.phoneNum
                                        )
                                    )
                                    finish()
                                }
                            },
                            { throwable ->
                                ResponseHandler.handle(this@UserInfoEditActivity) {
                                    dissmissLoading(this@UserInfoEditActivity)
                                    throwable
                                }
                            }
                        )
                }
                START_PWD -> {
                    // Each tap on next runs only the step held in mStep. The button label changes
                    // with it, from next step to commit.
                    when (mStep) {
                        0 -> {
                            if (TextUtils.isEmpty(et_original_pwd.text)) {
                                AlertView
                                    .Builder(this@UserInfoEditActivity)
                                    .setStyle(AlertView.Style.Alert)
                                    .setTitle(resources.getString(R.string.alert_title))
                                    .setMessage(resources.getString(R.string.alert_old_pwd))
                                    .setCancelText(null)
                                    .setDestructive(resources.getString(R.string.ok))
                                    .setOnItemClickListener { o, position -> o.dismiss() }
                                    .build()
                                    .setCancelableOutside(true)
                                    .show()
                                return@setOnClickListener
                            } else {
                                // The old password stays in et_original_pwd after the field is
                                // hidden; step 1 reads it again from there to build NewPwdBody.
                                val originalPwd = et_original_pwd.text.toString().trim()
                                alertLoading(this@UserInfoEditActivity, 3, false)

                                // Unlike the other bodies, this one takes the MD5 result and
                                // patriarchId without !!, so either may go into the body as null.
                                val body =
                                    CheckOldPwdBody(
                                        MD5Digest.encodeByMD5(originalPwd),
                                        UserManager.user?.patriarchId
                                    )

                                ApiClient.getInstance().getUserService()
                                    .checkOldPassword(body)
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .compose(ResponseTransformer.handleResult())
                                    .compose(SchedulerProvider.getInstance().applySchedulers())
                                    .subscribe(
                                        { jsonObject ->
                                            dissmissLoading(this@UserInfoEditActivity) {
                                                // Switches to step 1 only after the server accepts
                                                // the old password. The old-password field is
                                                // hidden, the new-password section is shown, and the
                                                // button becomes commit.
                                                et_original_pwd.visibility = View.GONE
                                                div_ll_fix_password.visibility = View.VISIBLE
                                                btn_next.text =
                                                        resources.getString(R.string.commit)
                                                mStep = 1
                                            }
                                        },
                                        { throwable ->
                                            ResponseHandler.handle(this@UserInfoEditActivity) {
                                                dissmissLoading(this@UserInfoEditActivity)
                                                throwable
                                            }
                                        }
                                    )
                            }
                        }
                        1 -> {
                            // Both new fields must pass isRightPwd on their trimmed text before
                            // equality is even checked.
                            if (!ValidatorUtil.isRightPwd(et_new_pwd.text.toString().trim())
                                || !ValidatorUtil.isRightPwd(et_renew_pwd.text.toString().trim())
                            ) {
                                AlertView
                                    .Builder(this@UserInfoEditActivity)
                                    .setStyle(AlertView.Style.Alert)
                                    .setTitle(resources.getString(R.string.alert_title))
                                    .setDestructive(resources.getString(R.string.known))
                                    .setMessage(resources.getString(R.string.alert_pwd))
                                    .build()
                                    .setCancelableOutside(true)
                                    .show()
                                return@setOnClickListener
                            }
                            // The comparison uses trimmed text, so "abc123 " and "abc123" count as
                            // equal.
                            if (!TextUtils.equals(et_new_pwd.text.toString()
                                    .trim(), et_renew_pwd.text.toString().trim())
                            ) {
                                AlertView
                                    .Builder(this@UserInfoEditActivity)
                                    .setStyle(AlertView.Style.Alert)
                                    .setTitle(resources.getString(R.string.alert_title))
                                    .setDestructive(resources.getString(R.string.known))
                                    .setMessage(resources.getString(R.string.alert_re_pwd))
                                    .build()
                                    .setCancelableOutside(true)
                                    .show()
                                return@setOnClickListener
                            } else {
                                val body =
                                    NewPwdBody()
                                body.newPassWord =
                                        MD5Digest.encodeByMD5(et_new_pwd.text.toString().trim())!!
                                // Both old and new passwords are sent as MD5 hashes; the old one
                                // comes from the hidden step-0 field.
                                body.oldPassWord =
                                        MD5Digest.encodeByMD5(et_original_pwd.text.toString()
                                            .trim())!!
                                body.patriarchId = UserManager.user?.patriarchId!!
                                alertLoading(this@UserInfoEditActivity, 3, false)
                                ApiClient.getInstance().getUserService()
                                    .updatePassword(body)
                                    .compose(bindToLifecycle())
                                    .compose(ResponseTransformer.handleResult())
                                    .compose(SchedulerProvider.getInstance().applySchedulers())
                                    .subscribe(
                                        { jsonObject ->
                                            dissmissLoading(this@UserInfoEditActivity) {
                                                // On success the screen simply finishes. No
                                                // UserInfoChangedEvent is posted and
                                                // UserManager.user is not touched.
                                                finish()
                                            }
                                        },
                                        { throwable ->
                                            dissmissLoading(this@UserInfoEditActivity)
                                            ResponseHandler.handle(this@UserInfoEditActivity,
                                                throwable)
                                        }
                                    )
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These values are the expected contents of the intent_activity_start_mode extra. They are
         * also the type passed in each UserInfoChangedEvent posted here.
         */
        const val START_NICKNAME = 1
        const val START_PHONE = 2
        const val START_PWD = 3
    }

    /**
     * Exposes the countdown handle so other code can read it.
     */
    fun getMCountDownDisposable(): Disposable? {
        return mCountDownDisposable
    }

    /**
     * Replaces the handle without disposing the previous one.
     */
    fun setMCountDownDisposable(mCountDownDisposable: Disposable?) {
        this.mCountDownDisposable = mCountDownDisposable
    }

    /**
     * Called only from the send-code success callback. The handle from intervalRange is stored, so
     * a later send failure can dispose it. The first callback runs per emitted value and the
     * second at completion.
     */
    private fun countDown() {
        mCountDownDisposable = intervalRange(this, 60, 1,
            { aLong ->
                tv_sendValiCode.isClickable = false
                tv_sendValiCode.isEnabled = false
                // Shows the emitted value with an "s" suffix while the button stays both
                // unclickable and disabled.
                tv_sendValiCode.text = "$aLong" + "s"
            },
            {
                // At completion the button is clickable and enabled again, with its retry label,
                // so a new code can be requested.
                tv_sendValiCode.isClickable = true
                tv_sendValiCode.isEnabled = true
                tv_sendValiCode.text = "重新获取验证码"
            }
        )
    }
}
