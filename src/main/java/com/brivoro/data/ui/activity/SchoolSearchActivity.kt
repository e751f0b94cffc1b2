/*
 * Lets the user search schools by keyword and school type, shows the results in a list, and
 * returns the choice to the calling screen. The city id and starting type come from the intent
 * extras. The search runs on start, on the search icon, and after a new type is picked; each run
 * replaces the contents of the list the adapter shows. Tapping a row returns that school and the
 * current type as RESULT_OK.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.SchoolDataManager
import com.brivoro.data.data.School
import com.brivoro.data.entitiy.ipickdata.SchoolType
import com.brivoro.data.ui.adapter.SearchSchoolAdapter
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.showPickView
import com.brivoro.data.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_school_search.*

/**
 * 学校選択画面
 */
@LayoutResAnnation(R.layout.activity_school_search)
class SchoolSearchActivity : BrivoroActivity() {
    // Built over mList itself, so changing mList and calling notifyDataSetChanged refreshes the
    // rows.
    var mAdapter: SearchSchoolAdapter? = null

    private val mSchoolDataManager: SchoolDataManager by lazy { SchoolDataManager(this) }

    // The adapter holds this exact list, so getSchools refills it in place and never reassigns it.
    var mList = mutableListOf<School>()
    var mCityId: Long? = 0
    // The current filter; when null the request sends no type id.
    var mSchoolType: SchoolType? = null

    // The picker's selected index is used directly as an index into this list.
    private var mSchoolTypeList: List<SchoolType>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mCityId = intent.getLongExtra("intent_city_id", 0)


        mSchoolType = intent.getParcelableExtra("intent_school_type")
        tv_schoolType.text = mSchoolType?.name

        mAdapter = SearchSchoolAdapter(mList)

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        children_recyclerView.layoutManager = mLayoutManager
        children_recyclerView.addItemDecoration(DividerItemDecoration(this))
        children_recyclerView.adapter = mAdapter
        mAdapter?.openLoadAnimation()

        iv_search.setOnClickListener {
            getSchools()
        }

        // Loaded here, before any tap on tv_schoolType, because the picker reads this list.
        mSchoolTypeList = mSchoolDataManager.getSchoolTypeList()


        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = Intent()
            // position is valid for mList because the adapter displays that same list.
            data.putExtra("intent_school", mList[position])
            data.putExtra("intent_school_type", mSchoolType)
            setResult(Activity.RESULT_OK, data)
            finish()

        }


        tv_schoolType.setOnClickListener {
            this.showPickView(mSchoolTypeList, null, null, null, OnOptionsSelectListener { options1, option2, options3, v ->
                mSchoolType = mSchoolTypeList?.get(options1)
                tv_schoolType.setValue(mSchoolType?.name)

                getSchools()

            })
        }


        tv_other.setOnClickListener {

            // Returns an empty intent, so the caller receives no school.
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()

        }


        // The first load uses an empty keyword and the type from the intent.
        getSchools()
    }


    fun getSchools() {
        val keyword: String
        // Empty text becomes ""; other text is trimmed, so "  North High " becomes "North High".
        if (TextUtils.isEmpty(et_searchSchool.text)) {
            keyword = ""
        } else {
            keyword = et_searchSchool.text.toString().trim()
        }

        // Errors go to ResponseHandler with an empty callback, so a failed search leaves the old
        // results on screen.
        ApiClient.getInstance().commonsService.getSchoolList(null, keyword, mSchoolType?.typeId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({ list ->

                    mList.clear()
                    // Clearing first means an empty result empties the list.
                    mList.addAll(list)

                    mAdapter?.notifyDataSetChanged()

                }, { throwable ->
                    ResponseHandler.handle(this, throwable) {
                    }
                })
    }


}
