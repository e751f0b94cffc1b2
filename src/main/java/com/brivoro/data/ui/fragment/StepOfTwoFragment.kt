/*
 * A form step that collects a child's guardian relation, height and weight, writes the chosen
 * relation code into the host activity's body, and validates the two numeric fields. A picker
 * updates the guardian choice. One shared TextWatcher reshapes whichever of the two fields has
 * focus, so it keeps at most one decimal digit and allows no digit right after a leading zero. An
 * EventBus subscription clears both fields on event id 10; it is registered in onCreate and
 * unregistered in onDestroy. The host calls checkData before it reads the height and weight
 * properties.
 */
package com.brivoro.data.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.brivoro.data.R
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.entitiy.ipickdata.Relation
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.activity.BindingInfoActivity
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.showPickView

import kotlinx.android.synthetic.main.fragment_step_2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.fragment_step_2)
class StepOfTwoFragment : BaseFragment<BindingInfoActivity>() {
    /**
     * The list order fixes the picker indices: index 0 is "01", 1 is "02" and 2 is "03", and
     * mChildGuardianType indexes into this list.
     */
    val mChildGuardianTypeList = arrayListOf(
        Relation("01","孩子本人"),
        Relation("02","孩子妈妈"),
        Relation("03","孩子爸爸"))
    /**
     * The default index 2 selects the entry with id "03" until the user picks another.
     */
    var mChildGuardianType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription outlives the view, which is destroyed before onDestroy, so onEvent can
        // run while the view is gone.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Only the label is shown here; body.relationCode is set after a pick or by a successful
        // checkData.
        tv_child_guardian.text = mChildGuardianTypeList[mChildGuardianType].value
        tv_child_guardian.setOnClickListener {
            showPickView(activity,mChildGuardianTypeList,null,null,null,object : OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // Only one option list is passed to the picker, so options1 is the index into
                    // mChildGuardianTypeList.
                    mChildGuardianType = options1
                    tv_child_guardian.text = mChildGuardianTypeList[mChildGuardianType].value
                    mActivity?.body?.relationCode = mChildGuardianTypeList[mChildGuardianType].id
                }
            })
        }

        // Both fields share one watcher, which tells them apart by the activity's focused view, so
        // text set by code while the focus is elsewhere is not reshaped.
        et_height.addTextChangedListener(mTextWatcher)
        et_weight.addTextChangedListener(mTextWatcher)
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // When neither field has focus, no branch runs and the text stays as typed.
            val getFocus = mActivity.currentFocus
            if (getFocus == et_height){
                if (s.toString().contains(".")) {
                    //只输入小数点时前面补0
                    if (s.toString().trim() == ".") {
                        // Typing a lone "." becomes "0." with the cursor after the point; setText
                        // calls this watcher again, and that pass sees "0." and changes nothing.
                        val ages = "0$s"
                        et_height.setText(ages)
                        et_height.setSelection(2)
                    }
                    //小数点后面只允许输入一位数
                    if (s!!.length - 1 - s.toString().indexOf(".") > 1) {
                        val s2 = s.toString().subSequence(0, s.toString().indexOf(".") + 2)
                        et_height.setText(s2)
                        et_height.setSelection(s2.length)
                    }
                }
                //以0开头时，0后面只允许输入小数点
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length > 1) {
                        // "05" is cut back to "0", while "0.5" is kept because its second
                        // character is the point.
                        if (s.toString().substring(1, 2) != ".") {
                            et_height.setText(s!!.subSequence(0, 1))
                            et_height.setSelection(1)
                            return
                        }
                    }
                }
            } else if (getFocus == et_weight){
                if (s.toString().contains(".")) {
                    //只输入小数点时前面补0
                    if (s.toString().trim() == ".") {
                        // The weight branch repeats the height rules: "." becomes "0.", "60.55"
                        // becomes "60.5" and "07" becomes "0".
                        val ages = "0$s"
                        et_weight.setText(ages)
                        et_weight.setSelection(2)
                    }
                    //小数点后面只允许输入一位数
                    if (s!!.length - 1 - s.toString().indexOf(".") > 1) {
                        val s2 = s.toString().subSequence(0, s.toString().indexOf(".") + 2)
                        et_weight.setText(s2)
                        et_weight.setSelection(s2.length)
                    }
                }
                //以0开头时，0后面只允许输入小数点
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length > 1) {
                        if (s.toString().substring(1, 2) != ".") {
                            et_weight.setText(s!!.subSequence(0, 1))
                            et_weight.setSelection(1)
                            return
                        }
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    @Subscribe
    public fun onEvent(event: UICallbackEvent) {
        // With no view, the synthetic field accessors have nothing to read, so the event is
        // dropped.
        if (view == null) return
        when(event.id){
            10 -> {
                // Clearing calls the watcher, and empty text passes through it unchanged.
                et_height.setText("")
                et_weight.setText("")
            }
        }
    }

    /**
     * Returns false after showing one alert for the first failing field and true otherwise; height
     * must parse within 50 to 250 and weight within 10 to 200, bounds included.
     */
    fun checkData(): Boolean {
        try {
            // Short-circuit order matters: an empty or lone "." height is caught before toFloat,
            // so "." never reaches the parse, and "300" fails because it exceeds 250.
            if (TextUtils.isEmpty(et_height.text) || et_height.text.toString().trim() == "." || et_height.text.toString().trim().toFloat()>250 || et_height.text.toString().trim().toFloat()<50) {
                // Reaching here with real text means the value parsed but is out of range, for
                // example "40", so the range alert is shown instead of the missing-value one.
                if (!TextUtils.isEmpty(et_height.text) && et_height.text.toString().trim() != "."){
                    AlertView.Builder(this.activity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("身高不能超出50CM-250CM")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(OnItemClickListener { o, position ->
                            o.dismiss()
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                    return false
                }
                // Height is empty or only ".", so the field takes focus before the prompt to enter
                // it.
                et_height.requestFocus()
                AlertView.Builder(this.activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage("请输入身高！")
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener(OnItemClickListener { o, position ->
                        o.dismiss()
                    })
                    .build()
                    .setCancelableOutside(true)
                    .show()
                return false
            }

            // Weight nests its range test inside the presence test, so "250" gives the range alert
            // and "" gives the prompt to enter it.
            if (!TextUtils.isEmpty(et_weight.text) && et_weight.text.toString().trim() != "."){
                if (et_weight.text.toString().trim().toFloat()>200 || et_weight.text.toString().trim().toFloat()<10){
                    AlertView.Builder(this.activity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("体重不能超出10kg--200kg")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(OnItemClickListener { o, position ->
                            o.dismiss()
                        })
                        .build()
                        .setCancelableOutside(true)
                        .show()
                    return false
                }
            } else {
                // Missing weight, so the field takes focus before the prompt, as with height.
                et_weight.requestFocus()
                AlertView.Builder(this.activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage("请输入体重！")
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener(OnItemClickListener { o, position ->
                        o.dismiss()
                    })
                    .build()
                    .setCancelableOutside(true)
                    .show()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Writing the code here records the default selection even when the picker was never used.
        mActivity?.body?.relationCode = mChildGuardianTypeList[mChildGuardianType].id
        return true
    }

    /**
     * Returns the trimmed raw text without parsing, so it can be "" or out of range unless
     * checkData returned true first.
     */
    val height: String
        get() = et_height.text.toString().trim()

    val weight: String
        get() = et_weight.text.toString().trim()

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate, so the destroyed fragment stops receiving
        // UICallbackEvent.
        EventBus.getDefault().unregister(this)
    }
}
