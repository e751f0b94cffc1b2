/*
 * Hub screen for a child's training that routes to the self exercise, teacher recommendation and
 * self configuration screens, passing on the child id it received in each intent. On open it shows
 * a loading dialog and asks userService for the child's existing combo list, and the teacher entry
 * is shown only when the response's dataStatus is "1". It also listens on the default EventBus
 * from onCreate to onDestroy and closes itself on a UICallbackEvent with id 31.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.ExistCombo
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_autonomous.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 自主训练页
 */
@LayoutResAnnation(R.layout.activity_autonomous)
class AutonomousTrainActivity : BrivoroActivity() {
    private var childrenId: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this@AutonomousTrainActivity)
        // Defaults to 0 when the extra is absent, and that 0 is then passed unchanged to all three
        // child screens and to getExistComboList.
        childrenId = intent.getLongExtra("intent_children_id", 0L)
        //自主练习
        ll_self_exercise.setOnClickListener {
            val intent = Intent(this@AutonomousTrainActivity, SelfExerciseActivity::class.java)
            intent.putExtra("intent_children_id", childrenId)
            startActivity(intent)
        }
        //老师推荐
        ll_teacher.setOnClickListener {
            val intent = Intent(this@AutonomousTrainActivity, TeacherRecommendActivity::class.java)
            intent.putExtra("intent_children_id", childrenId)
            startActivity(intent)
        }
        //自主配置
        ll_self_config.setOnClickListener {
            val intent = Intent(this@AutonomousTrainActivity, SelfConfigActivity::class.java)
            intent.putExtra("intent_children_id", childrenId)
            startActivity(intent)
        }

        // The loading dialog is dismissed in both the success consumer and the error consumer, so
        // every outcome of the request clears it.
        alertLoading(true, true)
        ApiClient.instance.userService
            .getExistComboList(childrenId)
            .compose(bindToLifecycle())
            .compose<ExistCombo>(ResponseTransformer.handleResult<ExistCombo>())
            .compose<ExistCombo>(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                Consumer<ExistCombo> { combo ->
                    dissmissLoading()
                    // TextUtils.equals accepts a null dataStatus; null, like any value other than
                    // "1", falls to the else branch and hides the teacher entry.
                    if (TextUtils.equals(combo.dataStatus,"1")){
                        //有老师推荐 属性
                        ll_teacher.visibility = View.VISIBLE
                    }else{
                        //没有老师推荐
                        ll_teacher.visibility = View.GONE
                    }

                },
                Consumer<Throwable> {
                    //发生异常
                    dissmissLoading()
                    ResponseHandler.handle(this@AutonomousTrainActivity, it)
                }
            )

    }

    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            // Other ids fall through to the empty branch and leave the screen open.
            31 -> {
                finish()
            }
            else -> {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@AutonomousTrainActivity)
    }

}
