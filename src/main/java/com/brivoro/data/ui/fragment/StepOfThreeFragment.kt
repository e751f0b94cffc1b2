/*
 * Collects province, city, school type, grade, class and school for a binding form, and writes the
 * chosen ids into the host activity's body. Location data arrives over EventBus in
 * onLocationEvent, which sets the current province and city and fills the province and city lists.
 * Picking a province asks LocationDataManager for that province, and its cities come back through
 * the same event. School types, grades and classes come from SchoolDataManager, while the school
 * itself comes back from SchoolSearchActivity in onActivityResult. checkData must pass before the
 * form's location and type ids are final.
 */
package com.brivoro.data.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.LocationDataManager
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.SchoolDataManager
import com.brivoro.data.data.City
import com.brivoro.data.data.Province
import com.brivoro.data.data.School
import com.brivoro.data.entitiy.ipickdata.Classes
import com.brivoro.data.entitiy.ipickdata.Grade
import com.brivoro.data.entitiy.ipickdata.SchoolType
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.ui.activity.BindingInfoActivity
import com.brivoro.data.ui.activity.SchoolSearchActivity
import com.brivoro.data.utils.events.LocationDataEvent
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.showPickView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 绑定个人信息第三页
 */
@LayoutResAnnation(R.layout.fragment_step_3)
class StepOfThreeFragment : BaseFragment<BindingInfoActivity>() {
    /**
     * Lazy, and first read in onCreate, so activity!! is read only once the fragment has a host.
     */
    private val mSchoolDataManager by lazy { SchoolDataManager(activity!!) }
    /**
     * Filled only from the first event that carries a province list, because later lists are
     * skipped while this one is non-empty.
     */
    var mProvinceList: MutableList<Province> = ArrayList()
    /**
     * Replaced on every location event. An event without a city list leaves it empty, and the city
     * picker then does nothing.
     */
    var mCityList: MutableList<City> = ArrayList()
    /**
     * Loaded once in onCreate and used only as the source of the school-type picker.
     */
    var mSchoolTypeList: MutableList<SchoolType>? = ArrayList()
    /**
     * Grade and class lists belong to the current school type and are reloaded whenever that type
     * changes.
     */
    var mGradeList: MutableList<Grade>? = ArrayList()
    var mClassesList: MutableList<Classes>? = ArrayList()
    /**
     * Current selections. checkData requires mCurrentProvince and mCity, and the school click
     * requires a mSchoolType whose typeId is not 0.
     */
    var mCurrentProvince: Province? = null
    var mCity: City? = null
    var mSchoolType: SchoolType? = null
    var mGrade: Grade? = null
    var mClasses: Classes? = null
    var mSchool: School? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays registered until onDestroy, so events can arrive while the view is null; the view
        // lookups in the handlers are null-safe for that reason.
        EventBus.getDefault().register(this)
        // Loaded before the view exists, so the type picker has its list as soon as initView binds
        // it.
        mSchoolTypeList = mSchoolDataManager.getSchoolTypeList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PreferencesManager().setName("SP__NAME_USER").init()
        // initView uses view!! on each TextView, so it can only run once the view has been
        // created.
        initView()
    }

    @Subscribe
    fun onLocationEvent(event: LocationDataEvent) {
        //位置返回
        event.location?.let { location ->
            mCurrentProvince = location.province
            // Only the province id is copied to body here. The city id reaches body through the
            // city picker or checkData.
            mCity = location.city
            view?.findViewById<TextView>(R.id.tv_province)?.let { setValue(it, location.province?.provinceName) }
            view?.findViewById<TextView>(R.id.tv_city)?.let { setValue(it, location.city?.cityName) }
            mActivity?.body?.provinceId = location.province?.provinceId
        }
        event.provinceList?.let { provinceList ->
            if (mProvinceList.isEmpty()) {
                // Keeps the first list. For example, a later event with a shorter list leaves the
                // original entries in place.
                mProvinceList.addAll(provinceList)
            }
        }
        //城市列表返回
        mCityList.clear()
        event.cityList?.let { cityList ->
            mCityList.addAll(cityList)
        }
    }

    /**
     * Id 10 drops the school choices, with the school's label and id, and reruns initView, which
     * restores the first school type with its first grade and class and rebinds the click listeners.
     */
    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        when (event.id) {
            10 -> {
                // Returns before view!! below when the view has already been destroyed.
                if (view == null) return
                mSchoolType = null
                mGrade = null
                mClasses = null
                mSchool = null
                mActivity?.body?.schoolId = 0
                view!!.findViewById<TextView>(R.id.tv_schoolName).text = ""
                // Besides restoring the defaults, initView sets new click listeners that replace
                // the old ones.
                initView()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val school: School = data.getParcelableExtra("intent_school")
            val type: SchoolType = data.getParcelableExtra("intent_school_type")
            // Grades and classes are reset only when the returned type differs. For example, with
            // current typeId 2 and returned typeId 2, only the school name below changes and the
            // user's grade and class stay.
            if (mSchoolType == null || mSchoolType!!.typeId != type?.typeId) {
                mSchoolType = type
                mGradeList = mSchoolDataManager.getGradleList(mSchoolType?.typeId)
                mClassesList = mSchoolDataManager.getClassesList(mSchoolType?.typeId)
                view?.findViewById<TextView>(R.id.tv_schoolType)!!.text =
                    mSchoolType?.name
                mActivity?.body?.schoolType = "${type?.typeId}"
                // The first grade and class become the defaults, the same as when a type is chosen
                // in the picker.
                mGrade = mGradeList?.get(0)
                mClasses = mClassesList?.get(0)
                mGrade?.let { mActivity?.body?.grade = it.gradeId }
                mClasses?.let { mActivity?.body?.childrenClass = it.classId }
                view?.findViewById<TextView>(R.id.tv_grade)!!.text =
                    mGrade?.name
                view?.findViewById<TextView>(R.id.tv_class)!!.text =
                    mClasses?.name
            }
            // The returned school sets the label, mSchool and body.schoolId together.
            if (school != null) {
                view?.findViewById<TextView>(R.id.tv_schoolName)!!.text =
                    school.schoolName
                mSchool = school
                mActivity?.body?.schoolId = school.schoolId
            }
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // Location is requested again each time the fragment becomes visible, and the results
        // arrive through onLocationEvent.
        if (isVisible) {
            //开始定位
            LocationDataManager.getInstance().init(context as BrivoroActivity)
            LocationDataManager.getLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // Defaults to the type at index 0, with grade and class index 0 of that type. The labels
        // are filled from these values.
        mSchoolType = mSchoolDataManager.getSchoolType(0)
        mGradeList = mSchoolDataManager.getGradleList(mSchoolType?.typeId)
        mClassesList = mSchoolDataManager.getClassesList(mSchoolType?.typeId)
        mGrade = mSchoolDataManager.getGrade(mSchoolType?.typeId, 0)
        mClasses = mSchoolDataManager.getClasses(mSchoolType?.typeId, 0)
        view?.findViewById<TextView>(R.id.tv_schoolType)!!.text =
            mSchoolType?.name
        view?.findViewById<TextView>(R.id.tv_grade)!!.text =
            mGrade?.name
        view?.findViewById<TextView>(R.id.tv_class)!!.text =
            mClasses?.name
        //学校类型
        view?.findViewById<TextView>(R.id.tv_schoolType)!!.setOnClickListener {
            // A single-level picker: the three nulls leave the second and third option lists
            // empty.
            showPickView(activity!!, mSchoolTypeList, null, null, null, object :
                OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    // Picking the type already set returns at once, keeping grade, class and
                    // school.
                    if (mSchoolType?.typeId == mSchoolTypeList?.get(options1)?.typeId) {
                        return
                    }
                    mSchoolType = mSchoolTypeList?.get(options1)
                    mGradeList = mSchoolDataManager.getGradleList(mSchoolType?.typeId)
                    mClassesList =
                        mSchoolDataManager.getClassesList(mSchoolType?.typeId)
                    // A new type drops the school, because the school was searched for under the
                    // old type. Its label is cleared at the end of this block.
                    mSchool = null
                    mActivity?.body?.schoolId = 0
                    mSchoolType?.let {
                        mActivity?.body?.schoolType = "${it.typeId}"
                    }
                    view?.findViewById<TextView>(R.id.tv_schoolType)!!.text =
                        mSchoolType?.name
                    mGrade = mGradeList?.get(0)
                    mClasses = mClassesList?.get(0)
                    mGrade?.let { mActivity?.body?.grade = it.gradeId }
                    mClasses?.let { mActivity?.body?.childrenClass = it.classId }
                    view?.findViewById<TextView>(R.id.tv_grade)!!.text =
                        mGrade?.name
                    view?.findViewById<TextView>(R.id.tv_class)!!.text =
                        mClasses?.name
                    view?.findViewById<TextView>(R.id.tv_schoolName)!!.text = ""
                }

            }
            )
        }
        //年级
        view?.findViewById<TextView>(R.id.tv_grade)!!.setOnClickListener {
            // The grade picker opens only after a school type is set.
            if (mSchoolType != null) {
                showPickView(activity!!, mGradeList, object :
                    OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        options1: Int,
                        option2: Int,
                        options3: Int,
                        v: View?
                    ) {
                        // options1 is the index in mGradeList, and the gradeId is copied to body
                        // at once.
                        mGrade = mGradeList?.get(options1)
                        mActivity?.body?.grade = mGrade!!.gradeId
                        view?.findViewById<TextView>(R.id.tv_grade)!!.text =
                            mGrade?.name
                    }

                }
                )
            }
        }
        //班级
        view?.findViewById<TextView>(R.id.tv_class)!!.setOnClickListener {
            // The class picker is gated on a grade being chosen, not on the school type.
            if (mGrade != null) {
                showPickView(activity!!, mClassesList, object :
                    OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        options1: Int,
                        option2: Int,
                        options3: Int,
                        v: View?
                    ) {
                        mClasses = mClassesList?.get(options1)
                        mActivity?.body?.let { it.childrenClass = mClasses!!.classId }
                        view?.findViewById<TextView>(R.id.tv_class)!!.text =
                            mClasses?.name
                    }

                }
                )
            }
        }
        //省份
        view?.findViewById<TextView>(R.id.tv_province)!!.setOnClickListener {
            // Does nothing until a location event has supplied provinces.
            if (mProvinceList.isEmpty()) {
                return@setOnClickListener
            }
            showPickView(activity!!, mProvinceList, null, null, null, object :
                OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    // body.provinceId is not updated here; checkData copies it from
                    // mCurrentProvince later.
                    mCurrentProvince = mProvinceList[options1]
                    // The city list for this province comes back through onLocationEvent; mCity is
                    // cleared here.
                    mCity = null
                    view?.findViewById<TextView>(R.id.tv_city)!!.text = ""
                    // Asks for the chosen province's data, whose city list replaces mCityList in
                    // onLocationEvent.
                    LocationDataManager.getLocation(mCurrentProvince)
                }
            }
            )
        }
        //城市
        view?.findViewById<TextView>(R.id.tv_city)!!.setOnClickListener {
            // Stays empty until a location event brings a city list.
            if (mCityList.isEmpty()) {
                return@setOnClickListener
            }
            showPickView(activity!!, mCityList, null, null, null, object :
                OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    mCity = mCityList[options1]
                    mCity?.let {
                        // Unlike the province picker, this copies the city id to body immediately.
                        mActivity?.body?.let { body -> body.cityId = it.cityId }
                        view?.findViewById<TextView>(R.id.tv_city)!!.text =
                            mCity?.cityName
                    }
                }
            }
            )
        }
        //学校
        view?.findViewById<TextView>(R.id.tv_schoolName)!!.setOnClickListener {
            // A typeId of 0 is treated the same as having no type.
            if (mSchoolType == null || mSchoolType?.typeId == 0) {
                AlertView.Builder(activity!!).setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setMessage("请先选择学校类型")
                    .setCancelText(null)
                    .setDestructive(resources.getString(R.string.ok))
                    .setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: AlertView, position: Int) {
                            view.dismiss()
                        }
                    })
                    .build()
                    .setCancelableOutside(true)
                    .show()
            } else {
                val intent = Intent(activity, SchoolSearchActivity::class.java)
                // The city id is passed as null when no city has been picked yet.
                intent.putExtra("intent_city_id", mCity?.cityId)
                intent.putExtra("intent_school_type", mSchoolType)
                // onActivityResult checks only resultCode and data, not this request code 1.
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * Returns false, changing nothing, when province or city is missing. Otherwise it writes the
     * province id, city id and school type to body and returns true. Grade, class and school are
     * not checked.
     */
    fun checkData(): Boolean {
        if (mCurrentProvince == null) {
            return false
        }
        if (mCity == null) {
            return false
        }
        mActivity?.body?.provinceId = mCurrentProvince!!.provinceId
        mActivity?.body?.cityId = mCity!!.cityId
        // For example, typeId 3 is written as "3", and no type chosen is written as "0".
        mActivity?.body?.schoolType = if (mSchoolType != null) {
            "${mSchoolType?.typeId}"
        } else {
            "0"
        }
        return true
    }
}
