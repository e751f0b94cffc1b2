/*
 * Collects one child's registration data on a single form and submits it to the server as a bind
 * request. The pickers, the gender icons, the birthday picker and the school search result each
 * write straight into the shared mBindChildBody as the user acts, while the text fields are read
 * only when save is tapped. Save checks the inputs in a fixed order and stops at the first failure
 * with an alert and focus on that field; otherwise it converts height and weight to tenths,
 * derives a BMI value and sends the body. The school search screen is started for a result, and
 * its OK or cancel outcome switches the form between a chosen school and a typed one.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.BindChildBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.SchoolDataManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.BindChild
import com.brivoro.data.data.School
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.entitiy.ipickdata.Relation
import com.brivoro.data.entitiy.ipickdata.SchoolType
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.utils.extension.showPickView

import io.reactivex.functions.Consumer

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_binding_info.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

//填写报名信息：添加孩子的时候检测input
@LayoutResAnnation(R.layout.activity_binding_info)
class BindingInfoActivity : BrivoroActivity() {
    /**
     * School picked on the search screen; it is set back to null when the school type changes, so
     * a school of the old type is not kept.
     */
    var mSchool: School? = null
    /**
     * Currently chosen school type; it starts as entry 0 of the manager's list and must have a
     * non-zero typeId before the school search can open.
     */
    var mSchoolType: SchoolType? = null
    /**
     * The single request body that every handler fills in and that save sends; it is never
     * reassigned in this class, so the null-safe calls on it all reach this one object.
     */
    var mBindChildBody: BindChildBody? = BindChildBody()
    /** The same body under the names the step fragments use: body (StepOfTwo/Three), getBody() (StepOfOne). */
    @get:JvmName("body")
    val body: BindChildBody? get() = mBindChildBody
    fun getBody() = mBindChildBody
    /**
     * Lazy, so it is built only when onCreate first reads it, once the activity exists to be
     * passed in.
     */
    private val mSchoolDataManager by lazy { SchoolDataManager(this) }
    /**
     * Options for the school type picker, replaced in onCreate by the manager's list; the picker
     * index i maps straight into it.
     */
    var mSchoolTypeList: List<SchoolType>? = arrayListOf()
    /**
     * Holds the birthday; it is assigned in onCreate before any click handler can run, so the
     * birthday picker always finds it set.
     */
    lateinit var mCalendar: Calendar
    /**
     * Guardian relations offered by the picker; the id ("01" to "03") goes into relationCode and
     * the value is the text shown.
     */
    val mChildGuardianTypeList = arrayListOf(
            Relation("01", "孩子本人"),
            Relation("02", "孩子妈妈"),
            Relation("03", "孩子爸爸"))

    /**
     * Index into mChildGuardianTypeList, not a relation code; the default 2 selects the third
     * entry, whose id is "03".
     */
    var mChildGuardianType: Int = 2
    /**
     * Index 0 is shown on the tapped gender icon and index 1 on the other icon; the girl list uses
     * the same layout.
     */
    private val mSexBoyBg: ArrayList<Drawable> = arrayListOf()
    private val mSexGirlBg: ArrayList<Drawable> = arrayListOf()

    /**
     * Display format for the birthday text; its fixed digit widths give the span offsets used in
     * setBirthDate.
     */
    private val mSimpleDateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy年MM月dd日") }
    /**
     * Format of the birthday sent in the body, for example "2015-06-01".
     */
    val mBirthdayDateFormatAdd: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }

    /**
     * Fills the form defaults, then wires every control; the default steps must come first because
     * the handlers read mSchoolTypeList, mCalendar and the drawable lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type list and the default type both come from the manager; index 0 is taken as the
        // starting type.
        mSchoolTypeList = mSchoolDataManager.getSchoolTypeList()
        mSchoolType = mSchoolDataManager.getSchoolType(0)
        tv_schoolType.text = mSchoolType?.name
        tv_child_guardian.text = mChildGuardianTypeList[mChildGuardianType].value
        // The birthday starts as the current date, both on screen and in the body, so the body has
        // a birthday even if the picker is never opened.
        mCalendar = Calendar.getInstance()
        setBirthDate(mCalendar.time)
        mBindChildBody?.birthday = mBirthdayDateFormatAdd.format(mCalendar.time)
        // The order of these adds fixes what indices 0 and 1 mean in the gender click handlers.
        mSexBoyBg.add(resources.getDrawable(R.drawable.bg_boy))
        mSexBoyBg.add(resources.getDrawable(R.drawable.bg_boy_1))
        mSexGirlBg.add(resources.getDrawable(R.drawable.bg_girl))
        mSexGirlBg.add(resources.getDrawable(R.drawable.bg_girl_1))
        // One watcher serves both fields and tells them apart through currentFocus.
        et_height.addTextChangedListener(mTextWatcher)
        et_weight.addTextChangedListener(mTextWatcher)

        // The range passed runs from the help string's length minus 5 to its length minus 1; for a
        // 20-character string that is 15 to 19.
        tv_help.setValueBySpan(resources.getString(R.string.binding_help), resources.getString(R.string.binding_help).length - 5, resources.getString(R.string.binding_help).length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, ForegroundColorSpan(resources.getColor((R.color.colorAccent))), object : ClickableSpan() {
            // Underlines the clickable part on top of the color span.
            override fun updateDrawState(ds: TextPaint?) {
                ds?.isUnderlineText = true
            }

            override fun onClick(widget: View?) {

            }
        })
        // Choosing a different school type resets the school in both the screen and the body,
        // since a school picked under the old type no longer matches.
        tv_schoolType.setOnClickListener {
            showPickView(this, mSchoolTypeList, null, null, null, object : OnOptionsSelectListener {
                override fun onOptionsSelect(i: Int, i1: Int, i2: Int, view: View?) {
                    // Picking the type already selected does nothing, so an existing school choice
                    // survives.
                    if (mSchoolType?.typeId == mSchoolTypeList?.get(i)?.typeId) return
                    mSchoolType = mSchoolTypeList?.get(i)
                    mSchool = null
                    mBindChildBody?.schoolId = 0
                    mBindChildBody?.schoolName = ""
                    mSchoolType?.let {
                        mBindChildBody?.schoolType = it.typeId.toString()
                    }
                    tv_schoolType.text = mSchoolType?.name
                    tv_schoolName.text = ""

                }
            })
        }


        tv_schoolName.setOnClickListener {
            // A null type or one with typeId 0 blocks the search and shows an alert asking for the
            // school type first.
            if (mSchoolType == null || mSchoolType?.typeId == 0) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("请先选择学校类型")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
            } else {
                val schoolSearchIntent = Intent(this, SchoolSearchActivity::class.java)
                schoolSearchIntent.putExtra("intent_school_type", mSchoolType)
                // Request code 1; onActivityResult reacts to the result code only, not to this
                // request code.
                startActivityForResult(schoolSearchIntent, 1)
            }

        }
        // The picker's first index selects the relation; the label and the body's relationCode are
        // updated together.
        tv_child_guardian.setOnClickListener {
            showPickView(this, mChildGuardianTypeList, null, null, null, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {

                    mChildGuardianType = options1
                    tv_child_guardian.text = mChildGuardianTypeList[mChildGuardianType].value
                    mBindChildBody?.relationCode = mChildGuardianTypeList[mChildGuardianType].id
                }
            })
        }
        // Tapping an icon shows drawable 0 on it and drawable 1 on the other icon, and stores
        // gender "1" for boy or "2" for girl.
        iv_boy.setOnClickListener {
            (it as ImageView).setImageDrawable(mSexBoyBg[0])
            iv_girl.setImageDrawable(mSexGirlBg[1])
            mBindChildBody?.gender = "1"
        }
        iv_girl.setOnClickListener {
            (it as ImageView).setImageDrawable(mSexGirlBg[0])
            iv_boy.setImageDrawable(mSexBoyBg[1])
            mBindChildBody?.gender = "2"
        }
        // The picked date replaces the calendar time, then the screen text and the body birthday
        // are both rebuilt from it.
        tv_birthday.setOnClickListener {

            showPickView(this, null, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    mCalendar.time = date
                    setBirthDate(mCalendar.time)
                    mBindChildBody?.birthday = mBirthdayDateFormatAdd.format(mCalendar.time)
                }
            })
        }
        tv_cancel.setOnClickListener {
            finish()
        }
        // Checks run top to bottom and stop at the first failure, showing an alert and focusing
        // that field; only when all pass is the body completed and sent.
        tv_save.setOnClickListener {
            // The typed school name is required only when the school label reads "其他" (other),
            // which the cancel path of the search result sets.
            if (tv_schoolName.text == "其他" && TextUtils.isEmpty(et_schoolName.text)) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("请输入孩子的学校")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_schoolName.requestFocus()
            } else if (TextUtils.isEmpty(et_student_number.text)) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("请输入学籍号")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_student_number.requestFocus()
            } else if (TextUtils.isEmpty(et_real_name.text)) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("请输入真实姓名")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_real_name.requestFocus()
            } else if (TextUtils.isEmpty(et_height.text) || (et_height.text.toString().trim() == ".")) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("请输入身高！")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_height.requestFocus()
            } else if (et_height.text.toString().trim().toFloat() > 250 || et_height.text.toString().trim().toFloat() < 50) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("身高不能超出50CM-250CM")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_height.requestFocus()
            } else if (TextUtils.isEmpty(et_weight.text) || (et_weight.text.toString().trim() == ".")) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("请输入体重！")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_weight.requestFocus()
            } else if (et_weight.text.toString().trim().toFloat() > 200 || et_weight.text.toString().trim().toFloat() < 10) {
                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("体重不能超出10kg--200kg")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(alertView: AlertView, position: Int) {
                                alertView.dismiss()
                            }
                        }).build().setCancelableOutside(true).show()
                et_weight.requestFocus()
            } else {
                // The weight (kg) and the height (cm) are both scaled to 2 decimals.
                val weight = BigDecimal(et_weight.text.toString().trim()).setScale(2, RoundingMode.HALF_UP)
                val height = BigDecimal(et_height.text.toString().trim()).setScale(2, RoundingMode.HALF_UP)
                // BMI is weight over height in metres squared: cm squared divided by 10000 gives
                // square metres, and that division always ends exactly, so it needs no rounding
                // mode. Example: 30.00 kg and 140.00 cm give 19600.0000 / 10000 = 1.9600, and
                // 30.00 / 1.9600 = 15.31 after HALF_UP to 2 places.
                val bmi = weight.divide(height.pow(2).divide(BigDecimal(10000)), 2, RoundingMode.HALF_UP)
                val bmiAdd100 = bmi.multiply(BigDecimal(100))
                // BMI is sent as an integer of hundredths, so 15.31 becomes 1531.
                mBindChildBody?.bmi = bmiAdd100.setScale(0, RoundingMode.HALF_UP).toInt()
                mBindChildBody?.childName = et_real_name.text.toString().trim()
                // Needs a logged-in user: the !! throws if getUser returns null, and its userId is
                // converted with toInt().
                mBindChildBody?.patriarchId = UserManager.getUser()!!.userId.toInt()
                mBindChildBody?.registerCode = et_student_number.text.toString().trim()
                // The relation code is written again here because the picker sets it only when
                // used; without this the default index 2 would never be written by this screen.
                mBindChildBody?.relationCode = mChildGuardianTypeList[mChildGuardianType].id
                //学校名称input检测--
                if (tv_schoolName.text == "其他") {
                    // Only in manual mode does the typed name overwrite schoolName; otherwise the
                    // name from the search result stays.
                    mBindChildBody?.schoolName = et_schoolName.text.toString().trim()
                }
                // With no type chosen, "0" is sent as the school type.
                mBindChildBody?.schoolType = if (mSchoolType != null) {
                    mSchoolType?.typeId.toString()
                } else {
                    "0"
                }
                // Height and weight go to the server as integer tenths, rounded HALF_UP: 140.55 cm
                // becomes 1406 and 30.25 kg becomes 303.
                mBindChildBody?.height = height.multiply(BigDecimal(10)).setScale(0, RoundingMode.HALF_UP).toInt()
                mBindChildBody?.weight = weight.multiply(BigDecimal(10)).setScale(0, RoundingMode.HALF_UP).toInt()
                // A non-cancelable loading dialog blocks further taps while the request runs; both
                // the success and the error consumer dismiss it.
                alertLoading(this, cancelable = false, cancelOutside = false)
                // The stream is tied to the activity lifecycle first, then passed through
                // ResponseTransformer.handleResult and the provider's schedulers before
                // subscribing.
                ApiClient.instance.userService.bindChild(mBindChildBody)
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult<BindChild>())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(Consumer {
                            dissmissLoading(this)
                            // A non-null code other than "2" is taken as success: event 22 is
                            // posted on the EventBus and the user is asked whether to add another
                            // child.
                            if (it.code != null && it.code != "2") {
                                EventBus.getDefault().post(UICallbackEvent(22, null))
                                AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                                        .setTitle(resources.getString(R.string.alert_title))
                                        .setCancelText("取消")
                                        .setMessage("添加成功，是否继续添加其他孩子信息？")
                                        .setDestructive("继续")
                                        .setOnItemClickListener(object : OnItemClickListener {
                                            override fun onItemClick(alertView: AlertView, position: Int) {
                                                // The cancel item closes the screen. 0 opens a fresh copy of this
                                                // screen and closes the current one, so the next
                                                // child starts with an empty form.
                                                when (position) {
                                                    AlertView.CANCELPOSITION -> finish()
                                                    0 -> {
                                                        startActivity<BindingInfoActivity>()
                                                        finish()
                                                    }
                                                }
                                            }

                                        }).build().show()
                            }
                            // Any server message is toasted whatever the code, on the success path
                            // too.
                            it.msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
                        }, Consumer {
                            // Errors close the loading dialog and are passed to ResponseHandler
                            // with this activity.
                            dissmissLoading(this)
                            ResponseHandler.handle(this, it)
                        })
            }
        }
    }

    /**
     * Limits height and weight input while typing: a leading "." gets a "0" in front, at most one
     * digit after the point is kept, and a leading zero may only be followed by "."; each rewrite
     * calls setText, which runs this watcher again on text that then passes the checks unchanged.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Acts only on the field holding focus; text set while neither field is focused passes
        // through unchanged.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            when (currentFocus) {

                et_height -> {
                    if (s.toString().contains(".")) {
                        // substring(0) is the whole trimmed text, so this fires only when the
                        // field holds exactly "."; it becomes "0." with the cursor after the
                        // point.
                        if (s.toString().trim().substring(0) == ".") {
                            val string = "0" + s
                            et_height.setText(string)
                            et_height.setSelection(2)
                        }

                        // Counts the characters after the point; more than one means a second
                        // decimal was typed, so the text is cut to one decimal, for example
                        // "12.34" becomes "12.3".
                        if (s!!.length - 1 - s.toString().indexOf(".") > 1) {
                            val string = s.toString().subSequence(0, s.toString().indexOf(".") + 2)
                            et_height.setText(string)
                            et_height.setSelection(string.length)
                        }
                    }
                    if (s.toString().startsWith("0")) {
                        // A leading zero followed by anything other than "." is cut back to "0",
                        // so "05" becomes "0" while "0.5" is kept.
                        if (s.toString().trim().length > 1 && s.toString().substring(1, 2) != ".") {
                            et_height.setText(s!!.subSequence(0, 1))
                            et_height.setSelection(1)
                        }
                    }

                }
                // Same rules as the height branch, applied to the weight field.
                et_weight -> {
                    if (s.toString().contains(".")) {
                        if (s.toString().trim().substring(0) == ".") {
                            val string = "0" + s
                            et_weight.setText(string)
                            et_weight.setSelection(2)
                        }

                        if (s!!.length - 1 - s.toString().indexOf(".") > 1) {
                            val string = s.toString().subSequence(0, s.toString().indexOf(".") + 2)
                            et_weight.setText(string)
                            et_weight.setSelection(string.length)
                        }
                    }

                    if (s.toString().startsWith("0")) {
                        if (s.toString().trim().length > 1 && s.toString().substring(1, 2) != ".") {
                            et_weight.setText(s!!.subSequence(0, 1))
                            et_weight.setSelection(1)
                        }
                    }
                }
            }
        }
    }

    /**
     * The search screen's outcome sets the school mode: OK fills in the chosen school and hides
     * the typed-name and gender rows, while cancel switches to typed entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            et_schoolName.visibility = View.GONE
            tv_sex.visibility = View.GONE
            ll_sex.visibility = View.GONE
            // Gender is cleared in this mode, where the gender row is hidden and cannot be set.
            mBindChildBody?.gender = ""
            if (data != null) {
                var mCurrentSchool: School = data.getParcelableExtra("intent_school")
                var tempSchoolType: SchoolType = data.getParcelableExtra("intent_school_type")
                // When the returned type differs from the current one, the local type, its label
                // and the body's schoolType are all updated to match.
                if (mSchoolType?.typeId != tempSchoolType.typeId) {
                    mSchoolType = tempSchoolType
                    tv_schoolType.text = mSchoolType?.name
                    mBindChildBody?.schoolType = tempSchoolType.typeId.toString()
                }
                tv_schoolName.text = mCurrentSchool.schoolName
                mSchool = mCurrentSchool
                // schoolId is converted with toInt() before it goes into the body.
                mBindChildBody?.schoolId = mCurrentSchool.schoolId.toInt()
                mBindChildBody?.schoolName = mCurrentSchool.schoolName

            }


        } else if (resultCode == Activity.RESULT_CANCELED) {
            //手动输入学校名称
            et_schoolName.visibility = View.VISIBLE
            // Typed-entry mode shows the gender row again and defaults the body's gender to "1",
            // the value the boy icon stores.
            tv_sex.visibility = View.VISIBLE
            ll_sex.visibility = View.VISIBLE
            // The "其他" label set here is what the save checks compare against to require the typed
            // school name.
            tv_schoolName.text = "其他"
            mBindChildBody?.gender = "1"
            mBindChildBody?.schoolId = 0
        }


    }


    /**
     * Shows the date as year, month and day, with the digits in the accent color.
     */
    fun setBirthDate(date: Date) {
        // The ranges follow "yyyy年MM月dd日": for "2015年06月01日", 0 to 4 covers the year digits, 5 to
        // 7 the month and 8 to 10 the day, leaving the unit characters uncolored.
        val spanEntity0 = SpanEntity(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val spanEntity1 = SpanEntity(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 5, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val spanEntity2 = SpanEntity(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 8, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_birthday.setValueBySpan(mSimpleDateFormat.format(date), spanEntity0, spanEntity1, spanEntity2)
    }

}
