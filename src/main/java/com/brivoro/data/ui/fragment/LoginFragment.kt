/*
 * Runs the login screen. onCreate starts a fetch of a customer service number and opens a named
 * preference store. Once the view exists, onViewCreated attaches validity checks to the phone and
 * password fields, fills in the last phone used to log in, and requests that phone's avatar. The
 * login button checks, in order, agreement consent on the host activity, the phone format and a
 * non-empty password. It then sends an MD5-hashed password with device details. On success it
 * stores tokens and flags, sets the user, finishes the activity and posts events. Avatar results
 * reach the UI only as UICallbackEvent code 2 posts on EventBus.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.brivoro.data.PushAgentManager
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.LoginBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.Code
import com.brivoro.data.api.setting.NoResultException
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.api.setting.ResponseTransformer2
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.ui.activity.ForgetPassWordActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.utils.APKVersionUtils
import com.brivoro.data.utils.MD5Digest
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.addTextCheck
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.setValue
import com.trello.rxlifecycle2.android.FragmentEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity

/**
 * The layout comes from this annotation, and onViewCreated looks up every widget in it by id.
 */
@LayoutResAnnation(R.layout.fragment_login)
class LoginFragment : BaseFragment<LoginActivity>() {
 
    /**
     * Set only when getPhone succeeds, so it stays null until then and after a failed request.
     */
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fetch result is only stored in a field, so starting it before the view exists is
        // harmless; the next line opens the store that later PreferencesManager reads and writes
        // in this fragment go through.
        getPhone()
        //打开默认存储配置文件
        PreferencesManager(this).setName("SP__NAME_USER").init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //下划线
        this.view!!.findViewById<TextView>(R.id.tv_forgotPwd).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        //抗锯齿
        this.view!!.findViewById<TextView>(R.id.tv_forgotPwd).paint.isAntiAlias = true

        //密码编辑
        this.view!!.findViewById<EditText>(R.id.et_pwd).addTextCheck(this.view!!.findViewById(R.id.iv_pwd_available), {
            //密码是否可用
            !TextUtils.isEmpty(this.view!!.findViewById<EditText>(R.id.et_pwd).text.toString().trim())
        })
        //手机号码编辑
        this.view!!.findViewById<EditText>(R.id.et_phone).addTextCheck(this.view!!.findViewById(R.id.iv_phone_available), {
            //手机号码是否可用
            ValidatorUtil.isPhone(this.view!!.findViewById<EditText>(R.id.et_phone).editableText.toString())
        }) {
            //获取登录用户头像
            if (userVisibleHint) getLoginUserHeadPortrait(this.view!!.findViewById<EditText>(R.id.et_phone)
                .text.toString().trim())
        }
        // The avatar is requested directly here rather than left to the phone watcher, because
        // that watcher fetches only while userVisibleHint is true.
        if (!TextUtils.isEmpty(PreferencesManager.getString("sp_user_last_login_phone"))) {
            //设置最后一个登录的手机号码
            this.view!!.findViewById<EditText>(R.id.et_phone).setValue(PreferencesManager.getString(
                "sp_user_last_login_phone"))
            getLoginUserHeadPortrait(PreferencesManager.getString("sp_user_last_login_phone"))
        }

        //呼叫客服
        this.view!!.findViewById<TextView>(R.id.tv_call).setOnClickListener {

            // With phone still null, this builds "tel:" with no number, so the dialer opens empty.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}"))
            startActivity(intent)
        }

        //忘记密码
        this.view!!.findViewById<TextView>(R.id.tv_forgotPwd).setOnClickListener {
            // Anko's fragment helper builds the intent from the activity type alone, with no
            // extras.
            startActivity<ForgetPassWordActivity>()
        }

        //登录
        this.view!!.findViewById<TextView>(R.id.btn_login).setOnClickListener {
            // The cast assumes the host is LoginActivity; any other host throws ClassCastException
            // on the first tap.
            if (!(requireActivity() as LoginActivity).getCheckHasSelect()) {
                Toast.makeText(requireActivity(), "请同意“用户协议”和“隐私政策”", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            //验证手机号码
            if (!ValidatorUtil.isPhone(this.view!!.findViewById<EditText>(R.id.et_phone).text.toString())) {
                // The message depends on why the phone is invalid: an empty field gives
                // alert_null_phone, while text such as "123" gives alert_phone.
                AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage(if (TextUtils.isEmpty(this.view!!.findViewById<EditText>(R.id.et_phone)
                            .text)) resources.getString(R.string.alert_null_phone) else resources.getString(R.string.alert_phone))
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener { o, _ -> o.dismiss() }
                    .build()
                    .setCancelableOutside(true)
                    .show()
                // Focus returns to the phone field so the user can correct it before tapping
                // again.
                this.view!!.findViewById<EditText>(R.id.et_phone).requestFocus()
                return@setOnClickListener
            }

            // Only emptiness is checked, and on the raw text; the hash below is built from the
            // trimmed text.
            if (TextUtils.isEmpty(this.view!!.findViewById<EditText>(R.id.et_pwd).text)) {
                AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage(resources.getString(R.string.alert_null_pwd))
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener { o, _ -> o.dismiss() }
                    .build()
                    .setCancelableOutside(true)
                    .show()
                return@setOnClickListener
            }

            // Only the MD5 hex of the trimmed password leaves the device; the plain text never
            // goes into LoginBody.
            val pwdMd5 = MD5Digest.encodeByMD5(this.view!!.findViewById<EditText>(R.id.et_pwd).text.toString().trim())
            // The arguments are positional: version name, brand, stored device token (or "" if
            // none was saved), the literal "1", model, password hash, OS version and the trimmed
            // phone.
            val userLoginBodyApp =
                LoginBody(APKVersionUtils.getVersionName(activity),
                    APKVersionUtils.deviceBrand,
                    PreferencesManager.getString("sp_device_token",""), "1",
                    APKVersionUtils.systemModel, pwdMd5,
                    APKVersionUtils.systemVersion,
                    this.view!!.findViewById<EditText>(R.id.et_phone).text.toString()
                        .trim())

            // Both subscribe lambdas below dismiss this dialog, so every outcome that reaches them
            // clears it.
            activity.alertLoading(false, false)
            // bindToLifecycle is composed first, so the request is cut off when the fragment
            // reaches its matching lifecycle event; schedulers are applied last.
            ApiClient.getInstance().userService

                .login(userLoginBodyApp)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ user ->
                    //重置tag
                    if (!PreferencesManager.getBoolean("sp_settings_run_first", true)) {
                        // Tags are reset only when sp_settings_run_first is stored as false; a
                        // missing key defaults to true and skips the reset.
                        PushAgentManager.getInstance(activity).resetTagAndAdd()
                    }
                    // The !! throws if oauthToken or either token is null, so none of the later
                    // saves, the finish or the events run.
                    PreferencesManager.putString("sp_user_token",
                        user.oauthToken?.token!!)
                    PreferencesManager.putString("sp_user_refresh_token",
                        user.oauthToken?.refreshToken!!)
                    // Written together with the two tokens so that the login flag and the
                    // credentials agree.
                    PreferencesManager.putBoolean("sp_user_islogin", true)
                    //保存最后的登录手机
                    PreferencesManager.putString("sp_user_last_login_phone", user.phoneNum)
                    //保存引导
                    PreferencesManager.putString("sp_user_guide_status", user.guideStatus)
                    // Both new-guide flags are set true again on every successful login, not only
                    // the first.
                    PreferencesManager.putBoolean("sp_new_guide_home", true)
                    PreferencesManager.putBoolean("sp_new_guide_mine", true)

                    //设置user的信息
                    UserManager.setUser(user)
                    // The toast, the finish and the event posts all use activity, so they run
                    // before the loading dialog is dismissed.
                    Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show()
                    //关闭页面
                    activity?.finish()

                    //登录成功
                    EventBus.getDefault().post(LoginEvent())
                    //修改UI
                    EventBus.getDefault().post(UICallbackEvent(5, ""))
                    // Dismissed last, after the host activity has already been asked to finish.
                    activity.dissmissLoading()
                }
                    , { error ->
                        activity.dissmissLoading()
                        // A NoResultException with CODE_NULL_DATA is dropped silently; other codes
                        // show an alert only when the message is non-empty.
                        if (error is NoResultException) {
                            if (error.resultCode != Code.CODE_NULL_DATA) {
                                if (!TextUtils.isEmpty(error.message)) {
                                    AlertView.Builder(activity)
                                        .setStyle(AlertView.Style.Alert)
                                        .setTitle(resources.getString(R.string.alert_title))
                                        .setMessage(error.message)
                                        .setCancelText(null)
                                        .setDestructive(resources.getString(R.string.ok))
                                        .setOnItemClickListener { o, _ -> o.dismiss() }
                                        .build()
                                        .setCancelableOutside(true)
                                        .show()
                                }
                            }
                        } else {
                            // Every other error type goes to the shared handler with the activity
                            // as context.
                            ResponseHandler.handle(activity, error)
                        }
                    })

        }
    }

    /**
     * 获取客服电话
     */
    private fun getPhone() {
        // Requested once per onCreate; a failure leaves phone unchanged and goes to
        // ResponseHandler.
        ApiClient.getInstance().commonsService.getPhone()
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({ phone ->
                this.phone = phone
            }, { error ->
                ResponseHandler.handle(activity, error)
            })
    }


    /**
     * 获取登录用户头像
     */
    private fun getLoginUserHeadPortrait(phone: String?) {
        // A null phone is sent as an empty string. The chain is bound until DESTROY rather than to
        // the matching lifecycle event, and it unwraps with ResponseTransformer2 instead of
        // ResponseTransformer.
        ApiClient.getInstance().userService.getLoginHeadPortrait(phone ?: "")
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .compose(ResponseTransformer2.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe({
                // Success posts code 2 with the result; the lambda passed to ResponseHandler posts
                // code 2 with an empty string, which the comment there calls an empty avatar.
                EventBus.getDefault().post(UICallbackEvent(2, it))
            }, { error ->
                ResponseHandler.handle(activity, error) {
                    //登录头像为空
                    EventBus.getDefault().post(UICallbackEvent(2, ""))
                }
            })
    }

}
