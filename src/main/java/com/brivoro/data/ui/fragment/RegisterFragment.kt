/*
 * Registration screen hosted by LoginActivity. It checks a nickname, phone number, SMS code and
 * password pair, requests the SMS code, and submits a register call. onCreate fetches a contact
 * number for the call link, and onViewCreated sets up live field checks and click handlers.
 * Requesting a code starts a countdown held in mCountDownDisposable; an invalid phone edit, a send
 * failure or onDestroy disposes it. A successful register stores login state and tokens, sets
 * UserManager, posts a LoginEvent, then shows a dialog whose dismissal finishes the activity.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.brivoro.data.PushAgentManager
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
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.utils.APKVersionUtils
import com.brivoro.data.utils.MD5Digest
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.LoginEvent
import com.brivoro.data.utils.extension.addTextCheck
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.intervalRange
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_register2.*
import org.greenrobot.eventbus.EventBus

@LayoutResAnnation(R.layout.fragment_register2)
class RegisterFragment : BaseFragment<LoginActivity>() {

    /**
     * Handle of the resend countdown started by countDown(). It stays null until the first code is
     * sent, so every dispose call on it is null-safe.
     */
    private  var mCountDownDisposable: Disposable?=null


    /**
     * Contact number from getPhone(). It stays null if that request has not finished or has
     * failed.
     */
    private var phone: String? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched here rather than in onViewCreated, so the number can arrive before the user taps
        // tv_call.
        getPhone()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each addTextCheck pairs an input with its status icon and a lambda that decides whether
        // the current text is acceptable.
        addTextCheck(et_nickName, iv_nickName_available)
        {  !TextUtils.isEmpty(et_nickName.text.toString().trim()) }
        //判断手机号是否可用
        addTextCheck(et_phone,iv_phone_available, { ValidatorUtil.isPhone(et_phone.editableText.toString()) }
                ,{tv_sendValiCode.isClickable = true
                    // When the phone becomes valid, the send button becomes usable again.
                    tv_sendValiCode.isEnabled =  true },{
            tv_sendValiCode.isClickable = false
            tv_sendValiCode.text = resources.getString(R.string.send_valicode)
            // When the phone becomes invalid, the button is locked and relabelled, and any running
            // countdown is cancelled so it cannot re-enable the button later.
            mCountDownDisposable?.dispose()
        })

        // Password rules live in ValidatorUtil.isRightPwd, the same check the submit handler
        // repeats.
        addTextCheck(et_pwd,iv_pwd_available)
        { ValidatorUtil.isRightPwd(et_pwd.text.toString().trim()) }

        // The confirm field is accepted only when it matches et_pwd exactly and is not empty, so
        // two empty fields do not count as a match.
        addTextCheck(et_repwd, iv_repwd_available)
        { TextUtils.equals(et_pwd.text,et_repwd.text) && !TextUtils.isEmpty(et_repwd.text) }


        tv_sendValiCode.setOnClickListener {
            // Sending needs a nickname and an 11-character phone that also passes isPhone. For
            // example, a 10-digit entry fails here and falls through to the phone alert in the
            // last branch.
            if (TextUtils.isEmpty(et_nickName.text).not() && TextUtils.isEmpty(et_phone.text).not() && et_phone.text.length == 11 &&ValidatorUtil.isPhone(et_phone.editableText.toString())) {
                alertLoading(activity, 2, true, true, true)
                // The nickname is sent with the phone number, which is why an empty nickname
                // blocks the request.
                ApiClient.getInstance().commonsService.sendSmsForNewPatriarch(et_phone.text.toString().trim(), et_nickName.text.toString().trim())
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe({
                            // The countdown starts before the loading dialog closes. The success
                            // toast runs in the callback given to dissmissLoading.
                            countDown()
                            dissmissLoading(activity){
                                 Toast.makeText(activity, "验证码已发送，请注意查收!", Toast.LENGTH_SHORT).show()
                            }
                        },{e -> dissmissLoading(activity)
                            ResponseHandler.handle(activity,e){
                                // On failure, any countdown is disposed so the button is not left
                                // locked after a failed send.
                                mCountDownDisposable?.dispose()
                            }
                        })
            } else if(TextUtils.isEmpty(et_nickName.text)){
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage("用户名称不能为空！").setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()
                // Focus moves to the empty nickname field so the user can type straight away.
                et_nickName.requestFocus()
            }else{
                // An empty phone and a malformed phone get different alert messages.
                var message = if (TextUtils.isEmpty(et_phone.text.toString().trim()))
                    resources.getString(R.string.alert_null_phone)
                else resources.getString(R.string.alert_phone)
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage(message).setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()
            }
        }


        //提交注册
        btn_regist.setOnClickListener {
            //检查协议是否选中
            if (!(requireActivity() as LoginActivity).getCheckHasSelect()){
                // The agreement checkbox belongs to the host activity. Registration stops here
                // before any field is checked.
                Toast.makeText(requireActivity(),"请同意“用户协议”和“隐私政策”",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            //验证昵称
            if (TextUtils.isEmpty(et_nickName.text))
            {
                // Submit checks the fields in a fixed order: nickname, phone, SMS code, password,
                // confirmation. It stops at the first failure and shows one alert.
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage("用户名称不能为空！").setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()
                et_nickName.requestFocus()
                return@setOnClickListener
            }
            //验证手机
            if (TextUtils.isEmpty(et_phone.text)
                    || !ValidatorUtil.isPhone(et_phone.text.toString().trim()))
            {
                var message = if (TextUtils.isEmpty(et_phone.text))
                    resources.getString(R.string.alert_null_phone)
                else resources.getString(R.string.alert_phone)
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage(message).setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()

                et_phone.requestFocus()
                return@setOnClickListener
            }
            //验证验证码
            if (TextUtils.isEmpty(et_valiCode.text) || et_valiCode.length() < 6)
            {
                // Only the length is checked locally. Fewer than 6 characters is rejected, and the
                // code's correctness is left to the server.
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage("验证码不正确！").setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()
                et_valiCode.requestFocus()
                return@setOnClickListener
            }
            val pwd = et_pwd.text.toString().trim()
            // The trimmed password is checked, and the same trimmed value is hashed below.
            if (!ValidatorUtil.isRightPwd(pwd))
            {
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage(resources.getString(R.string.alert_pwd)).setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()
                return@setOnClickListener
            }
            // Uses the non-short-circuit or, so both conditions are always evaluated. Either a
            // mismatch or an empty confirmation rejects the submit.
            if(!TextUtils.equals(et_pwd.text,et_repwd.text) or TextUtils.isEmpty(et_repwd.text)) {
                AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle(resources.getString(R.string.alert_title)).setMessage(resources.getString(R.string.alert_re_pwd)).setCancelText(null).setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                        .build().setCancelableOutside(true).show()
                et_pwd.requestFocus()
                return@setOnClickListener
            }

            val code = et_valiCode.text.toString().trim()
            val nickName = et_nickName.text.toString().trim()
            val phoneNum = et_phone.text.toString().trim()
            // Both the password and the confirmation are sent as MD5 digests, never as plain text.
            val pwdMd5= MD5Digest.encodeByMD5(pwd)
            val rePwdMd5 = MD5Digest.encodeByMD5(et_repwd.text.toString().trim())

            val clientVersion = APKVersionUtils.getVersionName(activity) //当前版本号
            val clientProducer = APKVersionUtils.getDeviceBrand() //手机品牌
            // Falls back to an empty string when no push device token has been saved.
            val deviceToken = PreferencesManager.getString("sp_device_token","") //推送的设备ID
            val clientOs = "1" //手机系统
            val clientModel = APKVersionUtils.getSystemModel() //手机型号
            val osVersion = APKVersionUtils.getSystemVersion() //手机系统的版本
            // The argument order must match RegisterBody's constructor parameters.
            val body = RegisterBody(clientVersion,clientProducer,code,deviceToken,clientOs,clientModel,nickName,pwdMd5,rePwdMd5,phoneNum,osVersion)
            // Unlike the send-code request, this loading dialog is shown with all three flags
            // false.
            alertLoading(activity, 3, false, false, false)
            ApiClient.getInstance().userService.userBundlintRegister(body)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe({user ->
                        if(!PreferencesManager.getBoolean("sp_settings_run_first",true))
                        {
                            // Push tags are reset only when sp_settings_run_first is stored as
                            // false. If the key is absent, the default true skips the reset.
                            PushAgentManager.getInstance(activity).resetTagAndAdd()
                        }

                        // Login state and both tokens are saved before UserManager and the
                        // LoginEvent. Null oauthToken fields are stored as null.
                        PreferencesManager.putBoolean("sp_user_islogin", true)
                        PreferencesManager.putString("sp_user_last_login_phone",user.phoneNum)
                        PreferencesManager.putString("sp_user_last_login_head_portrait",user.avatarUrl)
                        PreferencesManager.putString("sp_user_token", user.oauthToken?.token)
                        PreferencesManager.putString("sp_user_refresh_token", user.oauthToken?.refreshToken)
                        UserManager.setUser(user)
                        // Notifies other EventBus subscribers that a login happened, with type 1.
                        EventBus.getDefault().post(LoginEvent(type = 1))
                        dissmissLoading(activity){
                            // The dismiss listener finishes the host activity. Closing the dialog
                            // by the OK button, by tapping outside or by the timer below all end
                            // the screen.
                            var alertView = AlertView.Builder(activity).setStyle(AlertView.Style.Alert)
                                    .setTitle(resources.getString(R.string.alert_title)).setMessage("绑定成功").setCancelText(null).setDestructive(resources.getString(R.string.ok))
                                    .setOnItemClickListener { dialogInterface, i -> dialogInterface.dismiss() }
                                    .build().setCancelableOutside(true)
                                    .setOnDismissListener { activity?.finish() }
                            alertView.show()
                            // The dialog closes itself after 1500 ms. It is posted on the
                            // fragment's view, so nothing runs if the view is already gone.
                            this@RegisterFragment.view?.postDelayed({
                                alertView.dismiss()}, 1500)
                        }
                    },{e ->
                        dissmissLoading(activity)
                        ResponseHandler.handle(activity,e)})
        }

        tv_call.setOnClickListener {
            // With no fetched number the URI is just "tel:", so the dialer opens without a number.
            // ACTION_DIAL only opens the dialer and does not place the call.
            var intent =  Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}"))
            startActivity(intent)
        }

    }


    /**
     * The result is stored in phone for tv_call. Errors go to ResponseHandler and leave phone
     * unchanged.
     */
    private fun getPhone(){
        ApiClient.getInstance().commonsService.getPhone()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    phone = it
                },{
                    ResponseHandler.handle(activity,it)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also disposes the countdown here, so its callbacks cannot touch views after the fragment
        // is destroyed.
        mCountDownDisposable?.let { if (!it.isDisposed) it.dispose() }
    }

    private fun  countDown(){
        // count is both the number of ticks requested from intervalRange and the base of the
        // label. For example, when it is 15 the label reads "45 s后重发".
        val count = 60
        mCountDownDisposable =   intervalRange(this, count.toLong(), 1, {
            // Each tick keeps the button locked and grey while showing the remaining seconds.
            tv_sendValiCode.isClickable = false
            tv_sendValiCode.isEnabled = false
            tv_sendValiCode.text = ((count - it).toString() + " s后重发")
            tv_sendValiCode.setTextColor(resources.getColor(R.color.gray_99))
            tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_gray_stroke_corners)
        }, {
            // When the countdown completes, the green style is restored and the original send
            // label comes back.
            tv_sendValiCode.isClickable = true
            tv_sendValiCode.isEnabled = true
            tv_sendValiCode.setTextColor(resources.getColor(R.color.selector_color))
            tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_green_stroke_corners)
            tv_sendValiCode.text = resources.getString(R.string.send_valicode)
        })
    }

}
