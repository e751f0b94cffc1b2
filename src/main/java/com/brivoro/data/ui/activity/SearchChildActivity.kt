/*
 * Lets a user look up a child by name, optional ID number, birth date and sex, then bind to that
 * child through a relation chosen in a dialog and confirmed with a verification code. Input can
 * arrive pre-filled from intent extras, and a valid ID number typed into its field overrides the
 * birth date and sex using the digits it contains. A search fills mChildrenProfileList, which the
 * result adapter uses directly as its data. Tapping a result loads that child's relations into
 * mRelationAdapter and shows the reused BindChildDialog, which sends a code for the highlighted
 * relation, submits the binding, posts an event and returns to the home screen.
 */
package com.brivoro.data.ui.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.BindChildRelationBody
import com.brivoro.data.api.body.CheckChildrenExistBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ChildProfile
import com.brivoro.data.data.ChildrenAboutRelation
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.entitiy.ipickdata.Sex
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.utils.ActivityManager
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.alertLoading
import com.brivoro.data.utils.extension.dissmissLoading
import com.brivoro.data.utils.extension.intervalRange
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.setValueBySpan
import com.brivoro.data.utils.extension.showPickView
import com.brivoro.data.widget.DividerItemDecoration

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_search_child.*
import kotlinx.android.synthetic.main.layout_dialog_bindchildren.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor

@LayoutResAnnation(R.layout.activity_search_child)
class SearchChildActivity : BrivoroActivity() {

    /**
     * Display format for the birth date label; setBirthDate colours fixed character ranges, so it
     * relies on a four-digit year and two-digit month and day.
     */
    private val mSimpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy年MM月dd日")
    }
    /**
     * Compact form, e.g. 20150307, used to parse the birthday extra and the ID-card digits and to
     * send the birthday to the server.
     */
    private val mBirthdayDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyyMMdd")
    }
    /**
     * Starts at now and moves to the intent birthday when that parses; after onCreate it is the
     * same object as mBirthdayCalandar.
     */
    private lateinit var mCalendar: Calendar
    /**
     * Lazily built, so it is first created in initView; it wraps mChildrenProfileList itself as
     * its data, so search changes that list in place and reassigning the list would detach it from
     * the adapter.
     */
    internal val mChildrenProfileAdapter: ChildrenProfileAdapter by lazy { ChildrenProfileAdapter() }
    /**
     * Starts empty; getRelationList refills its data each time a child is tapped.
     */
    internal val mRelationAdapter: RelationAdapter by lazy { RelationAdapter(ArrayList()) }
    /**
     * Index 0 holds sex code 1 and index 1 holds code 2; the picker and the ID-number parsing both
     * select by index.
     */
    internal val mSexArray = listOf(Sex(1, "男"), Sex(2, "女"))
    internal lateinit var mSex: Sex
    internal var mChildrenProfileList = mutableListOf<ChildProfile>()
    /**
     * Set when a search result is tapped and read when the bind request is built.
     */
    internal var mChooseChildrenProfile: ChildProfile?= null
    /**
     * Shared with mCalendar; the date picker, the ID-number watcher and the search button all read
     * or write this one instance.
     */
    internal lateinit var mBirthdayCalandar: Calendar
    /**
     * Filled only from intent extras; when the name extra is empty, the ID-card and birthday
     * extras are not read and no automatic search runs.
     */
    private var mChildrenName: String? = ""
    private var mChildrenIdCard: String? = ""
    private var mChildrenBirthday: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCalendar = Calendar.getInstance()
        mChildrenName = intent.getStringExtra("intent_children_name")
        if (!TextUtils.isEmpty(mChildrenName)) {
            mChildrenIdCard = intent.getStringExtra("intent_children_idcard")
            mChildrenBirthday = intent.getStringExtra("intent_children_birth")
        }
        // If the birthday cannot be parsed, the exception is swallowed and the calendar keeps the
        // current time.
        if (!TextUtils.isEmpty(mChildrenBirthday)) {
            try {
                mCalendar.time = mBirthdayDateFormat.parse(mChildrenBirthday)
            } catch (e: ParseException) {
            }
        } else
        mCalendar = Calendar.getInstance()
        // Assigns the same instance rather than a copy, so later writes through mBirthdayCalandar
        // also move mCalendar.
        mBirthdayCalandar = mCalendar
        initView()
    }


    private fun initView() {
        // The second-to-last digit of the ID card is odd for male, even for female
        mSex = if (!TextUtils.isEmpty(mChildrenIdCard)) {
            // Takes the second-to-last character; for an 18-character number this is index 16, the
            // same digit the ID-number text watcher reads.
            val mGender = mChildrenIdCard.toString().substring(mChildrenIdCard.toString().length - 2, mChildrenIdCard.toString().length - 1)
            // For example, digit 7 gives 7 % 2 = 1 and selects index 0 (code 1); digit 4 selects
            // index 1 (code 2).
            if (mGender.toInt() % 2 == 0) mSexArray[1] else mSexArray[0]
        } else mSexArray[0]
        // Shows the intent birthday, or today when none was given or parsed.
        val parseDate = mBirthdayCalandar.time
        setBirthDate(parseDate)
        setValue(et_children_name, mChildrenName)
        setValue(et_search_idcard, mChildrenIdCard)
        child_recyclerView.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        child_recyclerView.adapter = mChildrenProfileAdapter
        child_recyclerView.isNestedScrollingEnabled = false
        child_recyclerView
                .addItemDecoration(DividerItemDecoration(this, 0f, 0f, 5f, 0f,R.color.bg_color))
        mChildrenProfileAdapter.openLoadAnimation()
        setValueBySpan(tv_sex, mSex.sexName)
        // The picked index maps straight into mSexArray, so the picker's option order must match
        // the list's order.
        tv_sex.setOnClickListener {
            showPickView(this, mSexArray, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    mSex = mSexArray[options1]
                    setValue(tv_sex, mSex.sexName)
                }
            })
        }
        // Reads the fields and the shared calendar at tap time; the ID has anything at or below '
        // ' trimmed from both ends, and the sex is sent as its numeric code.
        iv_search.setOnClickListener {
            val name = et_children_name.text.toString()
            val idCard = et_search_idcard.text.toString()
            val birthDate = mBirthdayDateFormat.format(mBirthdayCalandar.time)
            search(name, idCard.trim { it <= ' ' }, birthDate, mSex.sex.toString())
        }

        tv_date.setOnClickListener {
            // Disabled while the picker is open so repeated taps cannot open a second one; both
            // selecting a date and dismissing the picker turn it back on.
            tv_date.isClickable = false
            showPickView(this, mBirthdayCalandar, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {
                    tv_date.isClickable = true
                    mBirthdayCalandar.time = date
                    setBirthDate(date)
                }
            }, object : OnDismissListener {
                override fun onDismiss(o: Any?) {
                    tv_date.isClickable = true
                }
            })
        }
        et_search_idcard.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only text that passes isIDCard is parsed, so partial input while typing leaves
                // the date and sex untouched.
                if (ValidatorUtil.isIDCard(s.toString().trim { it <= ' ' })) {
                    // Characters 6 to 13 of the number hold the birth date as yyyyMMdd.
                    val parseDate = mBirthdayDateFormat.parse(s.toString().substring(6, 14))
                    // Index 16 is the gender digit; odd selects index 0 and even selects index 1,
                    // the same rule used in initView.
                    val mGender = s.toString().substring(16, 17)
                    parseDate.let {
                        mBirthdayCalandar.time = it
                        setBirthDate(it)
                    }
                    if (mGender.toInt() % 2 != 0) {
                        mSex = mSexArray[0]
                        setValueBySpan(tv_sex, mSex.sexName)
                    }else{
                        mSex = mSexArray[1]
                        setValueBySpan(tv_sex, mSex.sexName)
                    }
                }
            }
        })
        mChildrenProfileAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The position indexes the shared list that the adapter displays.
                mChooseChildrenProfile = mChildrenProfileList[position]
                getRelationList(mChooseChildrenProfile!!)
            }

        })
        // When the screen was opened with a child's name, a search runs at once with the raw
        // intent values rather than the trimmed field text.
        if (!TextUtils.isEmpty(mChildrenName)){
            search(mChildrenName, mChildrenIdCard, mChildrenBirthday, mSex.sex.toString())
        }
    }

    /**
     * Called at start, after a date is picked and after a valid ID number is typed.
     */
    internal fun setBirthDate(date: Date) {
        tv_date.visibility = View.VISIBLE
        // The spans colour the digit runs of the formatted text: for 2015年03月07日, [0,4) is 2015,
        // [5,7) is 03 and [8,10) is 07, leaving the characters at 4, 7 and 10 uncoloured.
        val spanYear = SpanEntity(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val spanMonth = SpanEntity(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 5, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val spanDay = SpanEntity(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 8, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        setValueBySpan(tv_date, mSimpleDateFormat.format(date), spanYear, spanMonth, spanDay)
    }

    /**
     * A new footer is built each time a search fails; search removes old footers before adding
     * this one.
     */
    internal fun getFooterView(): View {

        val view = LayoutInflater.from(this).inflate(R.layout.item_footer_add_children, null)
        view.findViewById<TextView>(R.id.tv_clik_add).setOnClickListener { _ ->
            AnkoInternals.internalStartActivity(this, BindingInfoActivity::class.java, arrayOf())
            // This activity is finished so returning from BindingInfoActivity does not land back
            // on the search screen.
            finish()
        }
        return view
    }

    /**
     * Validation reads the on-screen fields, not the arguments: an empty name field stops the
     * search, and a non-empty ID field must pass isIDCard, while an empty ID field is allowed.
     */
    private fun search(reanName: String?, idCard: String?, birthday: String?, gender: String?) {
        if (TextUtils.isEmpty(et_children_name.text)) {
            AlertView.Builder(this@SearchChildActivity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage(resources.getString(R.string.alert_null_realname))
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener { view, i ->
                        when (i) {
                            0 -> view.dismiss()
                        }
                    }
                    .build()
                    .setCancelableOutside(true).show()
            et_children_name.requestFocus()
            return
        }

        if (!TextUtils.isEmpty(et_search_idcard.text)) {
            if (!ValidatorUtil.isIDCard(et_search_idcard.text.toString().trim { it <= ' ' })) {
                AlertView.Builder(this@SearchChildActivity)
                        .setStyle(AlertView.Style.Alert)
                        .setTitle(resources.getString(R.string.alert_title))
                        .setMessage(resources.getString(R.string.alert_idcard))
                        .setCancelText(null)
                        .setDestructive(resources.getString(R.string.ok))
                        .setOnItemClickListener { view, i ->
                            when (i) {
                                0 -> view.dismiss()
                            }
                        }
                        .build()
                        .setCancelableOutside(true).show()
                et_search_idcard.requestFocus()
                return
            }
        }
        val body = CheckChildrenExistBody().apply {
            realName = reanName
            this.idCard = idCard
            this.birthday = birthday
            this.gender = gender
        }
        // The loading indicator shown here is dismissed on both the success and the failure path
        // below.
        alertLoading(this, 1, true)
        // The chain is bound to this activity's lifecycle, then results are unwrapped by
        // ResponseTransformer, then threads are set by SchedulerProvider, in that order.
        ApiClient.getInstance().userService
                .checkChildrenInfoExist(body)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    dissmissLoading(this) {
                        // On success the results replace the list contents in place, and any
                        // add-child footer left by an earlier failure is removed.
                        mChildrenProfileList.clear()
                        mChildrenProfileList.addAll(it)
                        mChildrenProfileAdapter.notifyDataSetChanged()
                        mChildrenProfileAdapter.removeAllFooterView()
                    }
                }, {
                    // The predicate dismisses the loading indicator first; the block empties the
                    // list and shows a single footer that leads to BindingInfoActivity.
                    ResponseHandler.handle(this, predicate = { dissmissLoading(this);it }) {
                        mChildrenProfileList.clear()
                        mChildrenProfileAdapter.notifyDataSetChanged()
                        mChildrenProfileAdapter.removeAllFooterView()
                        mChildrenProfileAdapter.addFooterView(getFooterView())
                    }
                })
    }

    /**
     * Created on first need in getRelationList and reused afterwards, so its listeners and item
     * decoration are set up only once.
     */
    private var mBindChildDialog: BindChildDialog? = null

    /**
     * Views are reached through the dialog layout's synthetic references, so setContentView must
     * run before any of them are touched.
     */
    inner class BindChildDialog : Dialog {
        /**
         * Delegates to the two-argument constructor with theme 0, then builds the content; all
         * setup lives in this constructor, so the two-argument one alone yields a dialog with no
         * content.
         */
        constructor(ctx: Context) : this(ctx, 0) {
            setContentView(R.layout.layout_dialog_bindchildren)
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            iv_close.setOnClickListener { dismiss() }
            et_valiCode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Six or more characters make the bind button active; fewer, including an
                    // emptied field, disable it again.
                    if (s != null && s.length >= 6) {
                        btn_bind.setBackgroundResource(R.drawable.drawable_btn_green)
                        btn_bind.isClickable = true
                    }else{
                        btn_bind.setBackgroundResource(R.drawable.drawable_btn_unclick)
                        btn_bind.isClickable = false
                    }
                }
            })
            children_recyclerView.layoutManager = LinearLayoutManager(this@SearchChildActivity, LinearLayout.HORIZONTAL, false)
            children_recyclerView.adapter = mRelationAdapter
            children_recyclerView
                    .addItemDecoration(DividerItemDecoration(this@SearchChildActivity, 0f, 10f, 0f, 5f, R.color.white))
            // Selecting a relation only moves the highlight; the stored position is what the
            // send-code and bind actions read.
            mRelationAdapter.setOnItemClickListener { adapter, view, position ->
                mRelationAdapter.setCurrentPosition(position)
                mRelationAdapter.notifyDataSetChanged()
            }


            tv_sendValiCode.setOnClickListener {
                // Both the relation code and patriarchId come from the highlighted relation, and
                // patriarchId is asserted non-null.
                ApiClient.getInstance().commonsService.sendCodeForBindChildren(mRelationAdapter.getCurrentItem().relationCode, mRelationAdapter.getCurrentItem().patriarchId!!)
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe({
                            // Once the code is sent, the first callback locks the button and
                            // writes the current count into its label on each tick; the second
                            // restores the original text, colours and clickability.
                            intervalRange(ctx, 60, 1, {
                                tv_sendValiCode.text = "${it}s后重发"
                                tv_sendValiCode.textColor = resources.getColor(R.color.gray_99)
                                tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_gray_stroke_corners)
                                tv_sendValiCode.isClickable = false
                                tv_sendValiCode.isFocusable = false
                            }, {
                                tv_sendValiCode.text = resources.getString(R.string.send_valicode)
                                tv_sendValiCode.textColor = resources.getColor(R.color.selector_color)
                                tv_sendValiCode.background = resources.getDrawable(R.drawable.drawable_click_green_stroke_corners)
                                tv_sendValiCode.isClickable = true
                                tv_sendValiCode.isFocusable = true
                            })
                        }, {
                            ResponseHandler.handle(ctx, it)
                        })
            }

            btn_bind.setOnClickListener {
                // childrenId comes from the result last tapped, while the parent and relation code
                // come from the highlighted relation; the entered code is trimmed.
                val body = BindChildRelationBody().apply {
                    childrenId = mChooseChildrenProfile?.childrenId
                    parentId = mRelationAdapter.getCurrentItem().patriarchId
                    relationCode = mRelationAdapter.getCurrentItem().relationCode
                    code = et_valiCode.text.toString().trim()
                }
                alertLoading(this@SearchChildActivity, 3, true, false, false)
                ApiClient.getInstance().userService.bindChildByRelation(body)
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe({
                            // On success the loading indicator is closed, a UICallbackEvent with
                            // code 3 is posted, and ActivityManager pops back to the home screen.
                            dissmissLoading(this@SearchChildActivity)
                            EventBus.getDefault().post(UICallbackEvent(3,""))
                            ActivityManager.getInstance().popHome()
                        }, {
                            dissmissLoading(this@SearchChildActivity)
                            ResponseHandler.handle(ctx, it)
                        })
            }
            // The button starts disabled until the text watcher sees six characters.
            btn_bind.isClickable = false
        }

        constructor(ctx: Context, themesId: Int) : super(ctx, themesId)
    }


    /**
     * Backed by mChildrenProfileList itself; convert shows a default school label when schoolName
     * is null.
     */
    inner class ChildrenProfileAdapter : BaseQuickAdapter<ChildProfile,BaseViewHolder>(R.layout.item_search_children,mChildrenProfileList) {
        override fun convert(helper: BaseViewHolder?, item: ChildProfile?) {
            // Gender "1" shows the male icon; any other value, including null, shows the female
            // icon.
            helper?.setImageResource(R.id.iv_gender,if (item?.gender == "1") R.drawable.ic_male else R.drawable.ic_female)
            helper?.setText(R.id.tv_children_name,item?.realName)
            helper?.setText(R.id.tv_children_info,String.format(resources.getString(R.string.children_search_info),item?.age,item?.cityName,item?.schoolName ?: "未知学校"))
        }
    }

    inner class RelationAdapter constructor(data: List<ChildrenAboutRelation>)
        : BaseQuickAdapter<ChildrenAboutRelation, BaseViewHolder>(R.layout.item_about_ralation, data) {

        /**
         * Index into getData() of the highlighted relation; getRelationList resets it to 0 after
         * refilling.
         */
        var currentPostion: Int = 0

        /**
         * Expects a non-empty list, since it indexes data directly.
         */
        fun getCurrentItem(): ChildrenAboutRelation {
            return getData()[currentPostion]
        }

        fun setCurrentPosition(position: Int) {
            currentPostion = position
        }

        override fun convert(helper: BaseViewHolder?, item: ChildrenAboutRelation?) {
            item?.run {
                // Each row compares its layout position with currentPostion, so after a click a
                // full notifyDataSetChanged is what moves the highlight.
                if (helper != null && currentPostion == helper.layoutPosition) helper.setBackgroundRes(R.id.item_rootview, R.drawable.drawable_green_solid_corners_15) else helper?.setBackgroundRes(R.id.item_rootview, R.drawable.drawable_btn_unclick_corners_15)
                helper?.setText(R.id.tv_relation, relationName)
                helper?.setText(R.id.tv_phone, phoneNo)
            }
        }

        override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
            super.onBindViewHolder(viewHolder, i)
        }
    }

    /**
     * A child already flagged with myChild "1" gets an alert and no request; otherwise the
     * relations for this child and the logged-in user's patriarchId are fetched.
     */
    private fun getRelationList(childrenProfile: ChildProfile) {
        if (TextUtils.equals("1", childrenProfile.myChild)) {
            AlertView.Builder(this@SearchChildActivity)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage(resources.getString(R.string.alert_bind_child))
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener { view, i ->
                        when(i) {
                            0 -> view.dismiss()
                        }
                    }
                    .build()
                    .setCancelableOutside(true).show()
            return
        }
        ApiClient.getInstance().userService
                .getChildrenRelation(childrenProfile.childrenId, UserManager.getUser()?.patriarchId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    // The dialog is shown before its data is filled; notifyDataSetChanged then
                    // redraws it with the new relations and the first one highlighted.
                    if (mBindChildDialog == null) {
                        mBindChildDialog = BindChildDialog(this)
                    }
                    mBindChildDialog?.show()
                    mRelationAdapter.data.clear()
                    mRelationAdapter.data.addAll(it)
                    mRelationAdapter.setCurrentPosition(0)
                    mRelationAdapter.notifyDataSetChanged()
                }, {
                    ResponseHandler.handle(this, it)
                })
    }

}
