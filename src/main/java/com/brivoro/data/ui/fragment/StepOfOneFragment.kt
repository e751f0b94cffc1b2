/*
 * Collects step one of the binding form: the child's real name, gender, and either an ID card
 * number or a birthday. Each choice is written into the body object from mActivity's getBody().
 * Two toggles switch between the ID-card panel and the no-ID-card panel, and the no-ID path fills
 * birthday from mCalendar with a default gender. checkData validates the name and, in ID mode, the
 * ID card, deriving gender from the card. The fragment is registered with EventBus from onCreate
 * to onDestroy, and an event with id 10 clears both text fields.
 */
package com.brivoro.data.ui.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.brivoro.data.R
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.activity.BindingInfoActivity
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.utils.extension.showPickView
import kotlinx.android.synthetic.main.fragment_step_1.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.textColor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@LayoutResAnnation(R.layout.fragment_step_1)
@SuppressLint("SimpleDateFormat")
class StepOfOneFragment : BaseFragment<BindingInfoActivity>() {

    /**
     * Holds the birthday shown in the no-ID panel; starts at the time the view was created and is
     * replaced by each picker selection.
     */
    private lateinit var mCalendar: Calendar

    /**
     * Set to 0 while the boy image is selected and 1 while the girl image is selected.
     */
    private var mChildSex = 0
    /**
     * In both lists index 0 is the selected image and index 1 the unselected one, so selecting one
     * sex shows its index 0 and the other sex's index 1.
     */
    private val mSexBoyBg = ArrayList<Drawable>()
    private val mSexGirlBg = ArrayList<Drawable>()
    /**
     * True while the ID-card panel is shown; getBirthDay and checkData branch on it.
     */
    private var showInputIdCard = true
    private val mSimpleDateFormat: SimpleDateFormat by lazy {
        // Produces a fixed 11-character label with 4 year digits, then 年, 2 month digits, 月, 2 day
        // digits and 日; setBirthDate's span offsets depend on these positions.
        SimpleDateFormat("yyyy年MM月dd日")
    }
    private val mBirthdayDateFormatAdd: SimpleDateFormat by lazy {
        // Dash-separated form written into the body's birthday field.
        SimpleDateFormat("yyyy-MM-dd")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts until onDestroy, so onEvent can arrive while no view exists.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialised here so the no-ID toggle has a default date before the picker is ever used.
        mCalendar = Calendar.getInstance()

        initView()
        mActivity?.getBody()
    }

    private fun initView() {
        mSexBoyBg.add(resources.getDrawable(R.drawable.bg_boy))
        mSexBoyBg.add(resources.getDrawable(R.drawable.bg_boy_1))
        mSexGirlBg.add(resources.getDrawable(R.drawable.bg_girl))
        mSexGirlBg.add(resources.getDrawable(R.drawable.bg_girl_1))
        // Initial state matches the field defaults: boy selected and the ID-card panel visible.
        mChildSex = 0
        iv_boy.setImageDrawable(mSexBoyBg[0])
        iv_girl.setImageDrawable(mSexGirlBg[1])

        tv_have_idcard.textColor = resources.getColor(R.color.white)
        tv_have_idcard.background =
                resources.getDrawable(R.drawable.drawable_green_solid_corners_20)
        tv_no_idcard.textColor = resources.getColor(R.color.hint_text)
        tv_no_idcard.background =
                resources.getDrawable(R.drawable.drawable_gray_stroke_20)

        rl_div_have_idcard.visibility = View.VISIBLE
        rl_div_no_idcard.visibility = View.GONE


        // Switching back to ID mode clears the body's birthday, so a date chosen in no-ID mode is
        // not sent with an ID card.
        tv_have_idcard.setOnClickListener {
            showInputIdCard = true
            tv_have_idcard.textColor = resources.getColor(R.color.white)
            tv_have_idcard.background =
                    resources.getDrawable(R.drawable.drawable_green_solid_corners_20)
            tv_no_idcard.textColor = resources.getColor(R.color.hint_text)
            tv_no_idcard.background =
                    resources.getDrawable(R.drawable.drawable_gray_stroke_20)

            rl_div_have_idcard.visibility = View.VISIBLE
            mActivity?.getBody()?.birthday = ""
            rl_div_no_idcard.visibility = View.GONE

            mActivity?.getBody()?.haveIdCard = 1
        }

        // Switching to no-ID mode shows and stores the current mCalendar date as the birthday,
        // sets gender to "1" (the same code iv_boy writes) and clears any ID card already copied
        // into the body.
        tv_no_idcard.setOnClickListener {
            showInputIdCard = false
            tv_no_idcard.textColor = resources.getColor(R.color.white)
            tv_no_idcard.background =
                    resources.getDrawable(R.drawable.drawable_green_solid_corners_20)
            tv_have_idcard.textColor = resources.getColor(R.color.hint_text)
            tv_have_idcard.background =
                    resources.getDrawable(R.drawable.drawable_gray_stroke_20)

            rl_div_have_idcard.visibility = View.GONE
            rl_div_no_idcard.visibility = View.VISIBLE

            setBirthDate(mCalendar?.time)
            mActivity?.getBody()?.birthday = mBirthdayDateFormatAdd.format(mCalendar?.time)

            mActivity?.getBody()?.haveIdCard = 0
            mActivity?.getBody()?.gender = "1"
            mActivity?.getBody()?.idCard = ""
        }

        // 选择孩子的性别
        iv_boy.setOnClickListener {
            // Gender codes in the body are "1" for the boy image and "2" for the girl image.
            mChildSex = 0
            (it as ImageView).setImageDrawable(mSexBoyBg[0])
            iv_girl.setImageDrawable(mSexGirlBg[1])

            mActivity?.getBody()?.gender = "1"
        }

        iv_girl.setOnClickListener {
            mChildSex = 1
            (it as ImageView).setImageDrawable(mSexGirlBg[0])
            iv_boy.setImageDrawable(mSexBoyBg[1])

            mActivity?.getBody()?.gender = "2"
        }

        // 选择孩子的生日
        tv_birthday.setOnClickListener {
            // The picked date is kept in mCalendar, so getBirthDay and a later switch to no-ID
            // mode reuse it.
            activity.showPickView(
                null,
                OnTimeSelectListener { date, _ ->
                    mCalendar.time = date
                    setBirthDate(mCalendar.time)
                    mActivity?.getBody()?.birthday =
                            mBirthdayDateFormatAdd.format(mCalendar.time)
                })
        }

        // input name
        et_real_name.addTextChangedListener(object : TextWatcher {
            // Keeps the body's name in step with every edit, trimmed of surrounding spaces.
            override fun afterTextChanged(s: Editable?) {
                mActivity?.getBody()?.name =
                        s.toString().trim()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        et_real_name.requestFocus()
    }

    /**
     * Colours the digits only: with exclusive ends, ranges 0–4, 5–7 and 8–10 cover the year at
     * indexes 0–3, the month at 5–6 and the day at 8–9, leaving 年, 月 and 日 in the default colour.
     */
    private fun setBirthDate(date: Date) {
        tv_birthday.setValueBySpan(
            mSimpleDateFormat.format(date),
            *arrayOf(
                SpanEntity(
                    ForegroundColorSpan(activity.resources.getColor(R.color.colorAccent)),
                    0,
                    4,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                ),
                SpanEntity(
                    ForegroundColorSpan(activity.resources.getColor(R.color.colorAccent)),
                    5,
                    7,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                ),
                SpanEntity(
                    ForegroundColorSpan(activity.resources.getColor(R.color.colorAccent)),
                    8,
                    10,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            )
        )
    }

    /**
     * Returns null in ID mode; otherwise it returns the picked date, or the view-creation time if
     * nothing was picked.
     */
    fun getBirthDay(): Date? {
        return if (showInputIdCard) {
            null
        } else {
            mCalendar.time
        }
    }

    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        // The view check is needed because the synthetic view lookups fail once the view is gone,
        // while the event subscription outlives it.
        if (event.id == 10 && view != null) {
            et_real_name.setText("")
            et_idcard.setText("")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Stops at the first failed check, showing an alert, focusing the offending field and
     * returning false; true means the body now holds the name and, in ID mode, the ID card and
     * gender.
     */
    fun checkData(): Boolean {
        if (TextUtils.isEmpty(et_real_name.text)) {
            AlertView.Builder(activity)
                .setStyle(AlertView.Style.Alert)
                .setTitle(resources.getString(R.string.alert_title))
                .setMessage("请输入真实姓名")
                .setCancelText(null)
                .setDestructive("知道了")
                .setOnItemClickListener(OnItemClickListener { o, _ ->
                    o.dismiss()
                }).build()
                .setCancelableOutside(true)
                .show()

            et_real_name.requestFocus()

            return false
        }

        if (showInputIdCard) {
            if (!TextUtils.isEmpty(et_idcard.text)
                && ValidatorUtil.isIDCard(et_idcard.text.toString().trim())
            ) {

                mActivity?.getBody()?.idCard = et_idcard.text.toString().trim()
                // Reads the second-to-last character of the card text: for text ending "…23" the
                // digit is 2, which is even, so gender becomes "2"; for "…13" the digit is 1, odd,
                // so gender becomes "1".
                if (et_idcard.text.toString()
                        .substring(
                            et_idcard.text.toString().length - 2,
                            et_idcard.text.toString().length - 1
                        ).toInt() % 2 == 0
                ) {
                    mActivity?.getBody()?.gender = "2"
                }else {
                    mActivity?.getBody()?.gender = "1"
                }

            } else {
                AlertView.Builder(activity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage(resources.getString(R.string.alert_idcard))
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener(OnItemClickListener { o, _ ->
                        o.dismiss()
                    }).build()
                    .setCancelableOutside(true)
                    .show()

                et_idcard.requestFocus()

                return false
            }
        }

        // The name is written again here, so the body holds the trimmed field text even if the
        // watcher did not fire.
        mActivity?.getBody()?.name = et_real_name.text.toString().trim()

        return true
    }
}
