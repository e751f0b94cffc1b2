/*
 * Shows a service agreement fetched from the server and lets the user toggle an agree/disagree
 * checkbox image. initData sends a CommonInformation request whose codes list holds REGION and
 * passes it through the lifecycle binding, result unwrapping and scheduler transformers. The first
 * returned Agreement's comtent is rendered as HTML, and failures go to ResponseHandler.
 */
package com.brivoro.data.ui.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.Html

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.CommonInformation
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Agreement

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_agreement.*

/**
 * 服务协议页面
 */
@LayoutResAnnation(R.layout.activity_agreement)
class AgreementActivity : BrivoroActivity() {
    // Starts true to match the checked state; each tap on layout_agreement flips it and swaps the
    // icon between ic_agreement_ok and ic_agreement_no.
    private var agreement = true
    private val codes = mutableListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //下划线
        tv_agreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_agreement.paint.isAntiAlias = true

        layout_agreement.setOnClickListener {
            if (agreement) {
                //切换为未同意
                agreement = false
                iv_agreement.setImageResource(R.drawable.ic_agreement_no)
            } else {
                //切换为同意
                agreement = true
                iv_agreement.setImageResource(R.drawable.ic_agreement_ok)
            }
        }

        //获得协议
        initData()
    }

    private fun initData() {
        codes.add("REGION")
        val information = CommonInformation()
        information.codes = codes
        // bindToLifecycle comes first so the subscription ends with the activity's lifecycle
        // before the later transformers and consumers run.
        ApiClient
            .instance
            .commonsService
            .getCommonInformation(information)
            .compose(bindToLifecycle())
            .compose<List<Agreement>>(ResponseTransformer.handleResult<List<Agreement>>())
            .compose<List<Agreement>>(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                Consumer<List<Agreement>> { list ->
                    tv_content.text= Html.fromHtml(list[0].comtent)
                },
                Consumer<Throwable> {
                    ResponseHandler.handle(this@AgreementActivity, it)
                }
            )
    }
}
