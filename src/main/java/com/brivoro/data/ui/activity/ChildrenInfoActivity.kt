/*
 * Shows one child's profile, lets the user edit height and weight, keeps a BMI gauge in step with
 * the input and submits the changes. onCreate reads the child id from the intent and sets up the
 * relation list and the retry page. It then starts two independent requests: getChildrenInfo fills
 * mChildrenInfo and drives setView, and getChildrenRelation fills the relation adapter. Height and
 * weight travel as integers in tenths of cm and kg, and BMI in hundredths, so the screen shows
 * them divided down and submit scales them back up. Typing goes through mTextWatcher, which
 * normalises the text, recomputes mBmiValue and moves the gauge through calculateBmi. The activity
 * stays registered on the default EventBus from onCreate until onDestroy.
 */
package com.brivoro.data.ui.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.LocationDataManager
import com.brivoro.data.context.SchoolDataManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ChildrenAboutRelation
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.data.City
import com.brivoro.data.data.Province
import com.brivoro.data.entitiy.ipickdata.SchoolType
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.adapter.ChildrenAboutRelationAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.events.LocationDataEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.widget.DividerItemDecoration

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.activity_children_info.*

import org.apache.commons.lang.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.activity_children_info)
class ChildrenInfoActivity : BrivoroActivity() {
    /**
     * Child id sent to every request; onCreate sets it to null when the intent has no id.
     */
    var mChildreId: Long? = 0
    /**
     * Current BMI in real units, rounded to two places (for example 16.67). It is written by
     * setView and by the text watcher, and read by submit, which turns it back into hundredths.
     */
    var mBmiValue: Float = 0.toFloat()
    /**
     * Last server response. It stays null until initData succeeds, and setView draws nothing while
     * it is null.
     */
    var mChildrenInfo: ChildrenInfo? = null
    private var mProvince: Province? = null
    private var mCity: City? = null
    private var mPagerManager: MyPageManager? = null
    /**
     * Filled only by onLocationEvent: provinces are added once, and cities are replaced on every
     * event.
     */
    private val mProvinceList = mutableListOf<Province>()
    private val mCityList = mutableListOf<City>()
    private var mAdapter: ChildrenAboutRelationAdapter? = null
    private val mAboutRelationList = mutableListOf<ChildrenAboutRelation>()

    private val mSchoolDataManager: SchoolDataManager by lazy { SchoolDataManager(this) }
    private var mSchoolTypeList: List<SchoolType>? = listOf()
    /**
     * Set by the first setView that has data. After that, onResume no longer redraws the form, so
     * it does not overwrite what the user has typed with the server values.
     */
    private var mViewFilled = false
    /**
     * The layout listener calculateBmi has registered but that has not yet run. It is kept so a
     * newer call can remove it first and only one tag placement stays pending.
     */
    private var mBmiLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any request starts, so onEvent and onLocationEvent can receive posts
        // from here on; onDestroy unregisters.
        EventBus.getDefault().register(this)
        val title = intent.getStringExtra("intent_activity_title")
        setTitle(String.format(resources.getString(R.string.title_activity_children_info), title))
        // -1 means no child id was passed
        mChildreId = if (intent.getLongExtra("intent_children_id", -1) == -1L) null else intent.getLongExtra("intent_children_id", -1)

        mAdapter = ChildrenAboutRelationAdapter(mAboutRelationList)
        relation_recyclerView.layoutManager = LinearLayoutManager(this@ChildrenInfoActivity, LinearLayoutManager.VERTICAL, false)
        relation_recyclerView.adapter = mAdapter
        relation_recyclerView.addItemDecoration(DividerItemDecoration(this@ChildrenInfoActivity, 10f, 10f, 0f, 10f, R.color.white))

        // Both retry paths, the error view and the empty view, show loading and reissue only the
        // child info request. The relation list is not reloaded.
        mPagerManager = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onReallyRetry() {
                mPagerManager?.showLoading()
                initData()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                mPagerManager?.showLoading()
                initData()
            }
        })
        // Read once here; setView resolves the school type name against the same manager.
        mSchoolTypeList = mSchoolDataManager.getSchoolTypeList()

        // init must run before getLocation. Results come back as LocationDataEvent through
        // onLocationEvent.
        LocationDataManager.getInstance().init(this)
        LocationDataManager.getLocation()

        // The relation request and the info request run independently, and either one may finish
        // first.
        getChildAbloutRetion()
        initData()
        initListener()
    }

    private fun initListener() {
        btn_submit.setOnClickListener {
            updateAndAddChildren()
        }

        // One watcher serves both fields. It tells them apart by which view has focus.
        et_children_height.addTextChangedListener(mTextWatcher)
        et_children_weight.addTextChangedListener(mTextWatcher)
    }

    /**
     * Fetches the child with the current id. On success it stores the result, renders the form and
     * switches the page to content; on failure it reports the error and shows the error page.
     */
    private fun initData() {
        ApiClient.getInstance().getUserService()
                .getChildrenInfo(mChildreId)
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ result ->
                    mChildrenInfo = result
                    // Provisional value: setView, called right after, recomputes it with
                    // BigDecimal rounding to two places.
                    mBmiValue = (result?.bmi ?: 0) / 100f
                    setView()
                    mPagerManager?.showContent()

                }, { throwable ->
                    ResponseHandler.handle(this, throwable)
                    mPagerManager?.showError()
                })
    }


    /**
     * This renders on resume only until the view has been filled once. Before the first response
     * arrives, mChildrenInfo is null and nothing is drawn.
     */
    override fun onResume() {
        super.onResume()
        // The first resume usually comes before the response, so this mostly matters when the
        // activity resumes after the data has already arrived.
        if (!mViewFilled) setView()
    }

    /**
     * Copies mChildrenInfo into the form and the gauge. It also rebinds the two edit buttons on
     * every call.
     */
    private fun setView() {
        if (null != mChildrenInfo) {
            mViewFilled = true
            // A null gender is treated as "1", so it shows the boy image.
            if (StringUtils.containsIgnoreCase(mChildrenInfo?.gender
                            ?: "1", "1")) {
                loadImage(iv_children_photo, this, null, R.drawable.bg_chilren_boy)

            } else {
                loadImage(iv_children_photo, this, null, R.drawable.bg_chilren_girl)
            }

            //名字
            et_children_name.setText(mChildrenInfo?.realName ?: "")
            // Height and weight are stored in tenths: a stored 1205 is shown as 120.5.
            et_children_idcard.setText(mChildrenInfo?.registerCode)

            //身高、体重
            val height: String? = mChildrenInfo?.height?.let { (it.toDouble() / 10f).toString() }
            val weight: String? = mChildrenInfo?.weight?.let { (it.toDouble() / 10f).toString() }
            et_children_height.setValue(height)
            et_children_weight.setValue(weight)

            // Makes the height field focusable, puts the caret at the end and opens the soft
            // keyboard for it.
            tv_edit_height.setOnClickListener { v ->
                et_children_height.isFocusable = true
                et_children_height.isFocusableInTouchMode = true
                et_children_height.requestFocus()
                et_children_height.setSelection(et_children_height.text.length)
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput((et_children_height), 0)
            }

            // Same steps as the height button, for the weight field.
            tv_edit_weight.setOnClickListener { v ->
                et_children_weight.isFocusable = true
                et_children_weight.isFocusableInTouchMode = true
                et_children_weight.requestFocus()
                et_children_weight.setSelection(et_children_weight.text.length)
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput((et_children_weight), 0)
            }

            //设置hint
            et_children_height.hint = "请输入身高"
            et_children_weight.hint = "请输入体重"

            //BMI
            mBmiValue = BigDecimal(mChildrenInfo?.bmi ?: 0).divide(BigDecimal(100), 2, BigDecimal.ROUND_HALF_DOWN).toFloat()
            calculateBmi(mBmiValue)
            tv_schoolName.setValue(mChildrenInfo?.schoolName)
            // With no school type the prompt string is shown. Otherwise the numeric type is looked
            // up by id in mSchoolDataManager.
            tv_schoolType.setValue(if (mChildrenInfo?.schoolType == null) resources.getString(R.string.choose_schoolType) else mSchoolDataManager.getSchoolType(mChildrenInfo!!.schoolType!!.toInt())?.name)

            // INVISIBLE rather than GONE keeps the row's space in the layout when there is no
            // class.
            if (null == mChildrenInfo?.childrenClass) {
                ll_grade_class.visibility = View.INVISIBLE
            } else {
                //年级
                ll_grade_class.visibility = View.VISIBLE
                tv_grade.setValue(getGrade(mChildrenInfo?.grade))
                tv_class.setValue(getClasses(mChildrenInfo?.childrenClass))
            }

        }
    }


    /**
     * Loads the child's relations for the current parent and appends them to the adapter list. The
     * section is shown only when the result is non-empty; on an empty result or an error it is
     * hidden.
     */
    private fun getChildAbloutRetion() {
        ApiClient.getInstance().getUserService()
                .getChildrenRelation(mChildreId, UserManager.getUser()?.patriarchId)
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ result ->
                    if (result.isNotEmpty()) {
                        // Appends without clearing, so the list relies on this request running
                        // once, from onCreate.
                        mAboutRelationList.addAll(result)
                        mAdapter?.notifyDataSetChanged()
                        ll_about.visibility = View.VISIBLE
                    } else {
                        ll_about.visibility = View.GONE
                    }

                }, { throwable ->
                    ResponseHandler.handle(this, throwable)
                    ll_about.visibility = View.GONE
                })
    }

    private fun unbindChildren() {
        AlertView.Builder(this)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(resources.getString(R.string.alert_title))
                .setMessage("从您的孩子列表中移除该孩子,是否继续？")
                .setCancelText(resources.getString(R.string.cancel))
                .setDestructive(resources.getString(R.string.ok))
                .setOnItemClickListener(OnItemClickListener { view, position ->
                    if (position != AlertView.CANCELPOSITION) {
                        if (position == 0) {
                            alertLoading(this, false, false)
                            ApiClient.getInstance().getUserService()
                                    .unbindChildren(mChildreId, UserManager.getUser()?.userId)
                                    .compose(this.bindToLifecycle())
                                    .compose(ResponseTransformer.handleResult())
                                    .compose(SchedulerProvider.getInstance().applySchedulers())
                                    .subscribe({ result ->
                                        dissmissLoading(this)
                                        val mChildrens = UserManager.getUser()?.childrenes
                                        mChildrens?.let {
                                            mChildrens.forEachIndexed { index, children ->
                                                if (null != mChildrenInfo && mChildrenInfo?.childrenId == children.childrenId) {
                                                    mChildrens.drop(index)
                                                }
                                            }
                                        }
                                        EventBus.getDefault().post(UICallbackEvent(3, ""))
                                        finish()

                                    }, { throwable ->
                                        dissmissLoading(this)
                                        ResponseHandler.handle(this, throwable)
                                    })


                        }
                    }
                }).build().setCancelableOutside(true).show()
    }


    /**
     * 修改绑定的孩子信息信息
     */
    private fun updateAndAddChildren() {
        // Checks run in order: empty height, empty weight, height outside 50–250, weight outside
        // 10–200. The first check that fails shows one alert and returns before any request is
        // sent.
        try {
            if (TextUtils.isEmpty(et_children_height.text.toString().trim()))  //显示身高信息
            {
                AlertView.Builder(this)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage(resources.getString(R.string.children_height_hint))
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(OnItemClickListener { view, position -> view.dismiss() }).build().setCancelableOutside(true).show()
                return
            } else if (TextUtils.isEmpty(et_children_weight.text.toString().trim()))  //显示体重信息
            {
                AlertView.Builder(this)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage(resources.getString(R.string.children_weight_hint))
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(OnItemClickListener { view, position -> view.dismiss() }).build().setCancelableOutside(true).show()
                return
            }

            //判断身高,体重是否符合合理范围
            if (et_children_height.text.toString().trim().toFloat() > 250f || et_children_height.text.toString().trim().toFloat() < 50f) {
                AlertView.Builder(this)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("身高不能超出50CM-250CM")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(OnItemClickListener { view, position -> view.dismiss() }).build().setCancelableOutside(true).show()
                return
            } else if (et_children_weight.text.toString().trim().toFloat() > 200f || et_children_weight.text.toString().trim().toFloat() < 10f) {
                AlertView.Builder(this)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage("体重不能超出10kg--200kg")
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener(OnItemClickListener { view, position -> view.dismiss() }).build().setCancelableOutside(true).show()
                return
            }
            // The fields are known to be non-empty at this point, so these lambdas parse the typed
            // text.
            val heightBD: () -> BigDecimal = {
                (if (!TextUtils.isEmpty(et_children_height.text)) BigDecimal(et_children_height.text.toString().trim()) else BigDecimal((mChildrenInfo?.height
                        ?: 0) / 10))
            }

            val weightBD: () -> BigDecimal = {
                (if (!TextUtils.isEmpty(et_children_weight.text)) BigDecimal(et_children_weight.text.toString().trim()) else BigDecimal((mChildrenInfo?.weight
                        ?: 0) / 10))
            }


            // Converts back to tenths with HALF_UP: 120.45 becomes 1204.5, which rounds to 1205.
            val height = heightBD().multiply(BigDecimal(10)).setScale(0, RoundingMode.HALF_UP).toInt()
            val weight = weightBD().multiply(BigDecimal(10)).setScale(0, RoundingMode.HALF_UP).toInt()
            // Goes through toString so the float's binary expansion does not leak in: 16.67f gives
            // "16.67", times 100 is 1667.
            val bmi = BigDecimal(mBmiValue.toString()).multiply(BigDecimal(100)).toInt()
            // Shows the loading dialog before the request. Both the success path and the error
            // path dismiss it.
            alertLoading(this@ChildrenInfoActivity, 3, true, false, false)
            val params = mapOf<String, Any?>(
                    "bmi" to bmi,
                    "childId" to mChildreId,
                    "patriarchId" to UserManager.getUser()?.userId,
                    "height" to height,
                    "weight" to weight
            )
            ApiClient.getInstance().getUserService()
                    .updateChildInfo(params)
                    .compose(this.bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe({ t ->
                        dissmissLoading(this@ChildrenInfoActivity) {
                            // A result of "0" means the server refused the update as a duplicate.
                            // The screen stays open so the user can change the values.
                            if ("0" == t) {
                                val toast = Toast.makeText(this@ChildrenInfoActivity, "孩子信息重复，无法修改!", Toast.LENGTH_SHORT)
                                toast.show()
                                toast.show()

                            } else {
                                val toast = Toast.makeText(this@ChildrenInfoActivity, "更新成功！", Toast.LENGTH_SHORT)
                                toast.show()
                                toast.show()
                                // Id 3 is the same event onEvent handles. Posting it closes other
                                // listeners and this activity, which is still registered.
                                EventBus.getDefault().post(UICallbackEvent(3, null))
                                finish()

                            }
                        }

                    }, { e ->
                        ResponseHandler.handle(this@ChildrenInfoActivity, e)
                        dissmissLoading(this@ChildrenInfoActivity)
                    })
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * 计算BMI值
     */
    fun calculateBmi(bmi: Float) {
        //BMI滚动
        mBmiLayoutListener?.let { rl_bmi.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        // Places the gauge tag only after rl_bmi and the value label have been measured, because
        // their widths are needed.
        mBmiLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Places the tag once, on the next layout; setting its params asks for another layout.
            mBmiLayoutListener?.let { rl_bmi.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            mBmiLayoutListener = null
            val bmiWidth = rl_bmi.width
            val bmiTagWidth = ll_bmi_value.width
            val tagParams = v_tag_postion.layoutParams as RelativeLayout.LayoutParams
            val valueParams = ll_bmi_value.layoutParams as RelativeLayout.LayoutParams


            // The gauge scale runs from 0 to 80. Anything above 80 pins the tag 1dp inside the
            // right edge and right-aligns the label, with the label text fixed at "80".
            if (bmi > 80) {
                tagParams.setMargins(bmiWidth - dp2px(this, 1f), dp2px(this, 20f), 0, 0)
                valueParams.setMargins(bmiWidth - bmiTagWidth, 0, 0, 0)
                tv_bmi_value.text = "80"
            } else if (bmi in 0f..80f) {
                //80分
                val left = BigDecimal(bmi.toString()).divide(BigDecimal(80)).setScale(2, BigDecimal.ROUND_HALF_DOWN).let {
                    BigDecimal(bmiWidth).multiply(it).toInt()
                }
                tagParams.setMargins(left, dp2px(this, 20f), 0, 0)
                // Centres the value label over the tag. Near 0 the left margin can go negative by
                // up to half the label's width.
                valueParams.setMargins(left - bmiTagWidth / 2, 0, 0, 0)
                tv_bmi_value.text = bmi.toString()

            }

            // A negative bmi matches neither branch, so the params are reassigned unchanged and
            // the text is not updated.
            v_tag_postion.layoutParams = tagParams
            ll_bmi_value.layoutParams = valueParams

        }.also { rl_bmi.viewTreeObserver.addOnGlobalLayoutListener(it) }
        // Forces a layout pass so the listener runs even when nothing else on the screen changes.
        rl_bmi.requestLayout()


    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        // Id 3 is the "child changed" signal; this activity's own submit also posts it.
        if (event.id == 3) {
            finish()
        }
    }

    @Subscribe
    fun onLocationEvent(event: LocationDataEvent) {
        // Province and city are shown only when the event carries a location.
        event.location?.let {
            mProvince = event.location?.province
            mCity = event.location?.city
            tv_province.setValue(event.location?.province?.provinceName)
            tv_city.setValue(event.location?.city?.cityName)
        }

        event.provinceList?.let {
            // The province list is taken only while it is empty, so later events cannot replace
            // it.
            if (mProvinceList.isEmpty()) {
                mProvinceList.addAll(it)
            }
        }
        // Cities are cleared on every event, even one without a city list, so such an event leaves
        // the list empty.
        mCityList.clear()
        event.cityList?.let { mCityList.addAll(it) }
    }

    /**
     * Maps 1–12 to the names for six primary years, three junior years and three senior years. Any
     * other value, including null, gives an empty string.
     */
    fun getGrade(grade: Int?): String = when (grade) {
        1 -> "一年级"
        2 -> "二年级"
        3 -> "三年级"
        4 -> "四年级"
        5 -> "五年级"
        6 -> "六年级"
        7 -> "初一"
        8 -> "初二"
        9 -> "初三"
        10 -> "高一"
        11 -> "高二"
        12 -> "高三"
        else -> ""

    }

    /**
     * Builds the class name digit by digit. For 15 the split gives ["", "1", "5", ""], so index 2
     * is "5" and the result is the character for ten, then five, then the class suffix. For 23,
     * the first digit is followed by ten because the builder has length 1 and classes is at least
     * 20, and then three is added.
     */
    fun getClasses(classes: Int?): String {
        val builder = StringBuilder()
        val mapNumber = mapOf<Int, String>(
                1 to "一",
                2 to "二",
                3 to "三",
                4 to "四",
                5 to "五",
                6 to "六",
                7 to "七",
                8 to "八",
                9 to "九")
        val numberList = classes.toString().split("")
        when (classes) {
            10 -> {
                builder.append("十")
            }
            in 11 until 20 -> {
                builder.append("十").append(mapNumber[numberList[2].toInt()].toString())
            }
            else -> {
                numberList.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        // a "0" digit has no entry and adds nothing
                        builder.append(mapNumber[it.toInt()] ?: "")
                        if (null != classes && builder.length == 1 && classes >= 20) builder.append("十")
                    }
                }
            }
        }
        builder.append("班")


        return builder.toString()
    }


    /**
     * The same watcher is attached to both fields. Every branch checks focus first, so text set
     * from code while neither field is focused is left alone.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val currentFocus = currentFocus
            if (currentFocus === et_children_height) {
                if (s.toString().contains(".")) {
                    // A lone "." becomes "0." with the caret after it.
                    if (s.toString().trim().substring(0) == ".") {
                        et_children_height.setText("0$s")
                        et_children_height.setSelection(2)

                    }

                    // Keeps one decimal place: "12.34" becomes "12.3". setText runs the watcher
                    // again on the shortened text.
                    if (s!!.length - 1 - s.toString().indexOf(".") > 1) {
                        val sequence = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2)
                        et_children_height.setText(sequence)
                        et_children_height.setSelection(sequence.length)
                    }

                }
                // A leading zero not followed by "." is cut back to "0", so "05" becomes "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length > 1) {
                    if (s.toString().substring(1, 2) != ".") {
                        et_children_height.setText(s!!.subSequence(0,
                                1))
                        et_children_height.setSelection(1)
                        return
                    }
                }

            } else if (currentFocus === et_children_weight) {
                // Same normalisation as the height branch, applied to the weight field.
                if (s.toString().contains(".")) {
                    if (s.toString().trim().substring(0) == ".") {
                        et_children_weight.setText("0$s")
                        et_children_weight.setSelection(2)

                    }

                    if (s!!.length - 1 - s.toString().indexOf(".") > 1) {
                        val sequence = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2)
                        et_children_weight.setText(sequence)
                        et_children_weight.setSelection(sequence.length)
                    }

                }
                if (s.toString().startsWith("0")
                        && s.toString().trim().length > 1) {
                    if (s.toString().substring(1, 2) != ".") {
                        et_children_weight.setText(s!!.subSequence(0,
                                1))
                        et_children_weight.setSelection(1)
                        return
                    }
                }
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Recomputes BMI after each edit, but only when one of the two fields has focus and both
        // fields hold values at or under their upper limits (250 and 200). Otherwise the gauge
        // keeps its last value.
        override fun afterTextChanged(s: Editable?) {
            var heightBD: () -> BigDecimal
            var weightBD: () -> BigDecimal
            val currentFocus = currentFocus
            if (currentFocus === et_children_height || currentFocus === et_children_weight) {
                if (TextUtils.isEmpty(et_children_height.text) || et_children_height.text.toString().toFloat() > 250f) return
                if (TextUtils.isEmpty(et_children_weight.text) || et_children_weight.text.toString().toFloat() > 200f) return

                // Lambdas re-read the field on each call. Text that is only "." falls back to the
                // stored value in tenths divided by 10, using integer division.
                heightBD = { (if (!TextUtils.isEmpty(et_children_height.text)) et_children_height.text.toString().trim() else null).let { if (it == null || TextUtils.isEmpty(it) || ("." == it)) BigDecimal((mChildrenInfo?.height ?: 0) / 10) else BigDecimal(it) } }
                weightBD = { (if (!TextUtils.isEmpty(et_children_weight.text)) et_children_weight.text.toString().trim() else null).let { if (it == null || TextUtils.isEmpty(it) || ("." == it)) BigDecimal((mChildrenInfo?.weight ?: 0) / 10) else BigDecimal(it) } }


                // A zero height or weight sets BMI to 0, which puts the tag at the left end of the
                // gauge.
                if (0f == heightBD().toFloat() || 0f == weightBD().toFloat()) {
                    mBmiValue = 0f
                    calculateBmi(mBmiValue)
                    return
                }

                mBmiValue = if (heightBD() == BigDecimal(0)) {
                    BigDecimal(0).toFloat()
                } else {
                    // Height in cm squared divided by 10000 gives m², and weight is divided by
                    // that to two places with HALF_DOWN. For example, 24 kg at 120 cm gives 14400
                    // / 10000 = 1.44 and 24 / 1.44 = 16.666…, which becomes 16.67.
                    weightBD().divide(heightBD().pow(2).divide(BigDecimal(10000)), 2, BigDecimal.ROUND_HALF_DOWN).toFloat()
                }
                calculateBmi(mBmiValue)
            }
        }
    }


}
