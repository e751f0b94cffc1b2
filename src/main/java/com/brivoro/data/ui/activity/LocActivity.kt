/*
 * Lets the user pick a place: it lists saved history rows for the city shown in the label,
 * replaces them with AMap input tips as the user types, and returns the chosen place's title and
 * coordinates as the activity result. The city label is set first from the launching intent, then
 * by String events from EventBus, which is registered in onCreate and unregistered in onDestroy.
 * One mutable list backs the adapter. Loading history reassigns that list and builds a new
 * adapter, while tip results clear and refill it in place. Tapping a row saves it to the LocModel
 * table, reusing the id of a stored row with the same content.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.brivoro.data.R
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.LocModel
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.LocModelDao
import com.brivoro.data.ui.adapter.LocAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.activity_loc)
class LocActivity : BrivoroActivity(), TextWatcher, Inputtips.InputtipsListener, View.OnClickListener {


    /**
     * Overwritten from the trimmed label text before each tip query.
     */
    private var city = "北京"
    private var list: MutableList<LocModel> = mutableListOf()
    private var keyWord = ""
    private var adapter: LocAdapter? = null
    private var mKeywordText: AutoCompleteTextView? = null
    private var recyclerView: RecyclerView? = null
    private var tv_city: TextView? = null
    private var img_clear: ImageView? = null
    /**
     * True while history rows are shown and false while tip rows are shown; initUi starts with
     * false.
     */
    private var reverseLayout = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets getEvent receive String events, and it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        initUi()
        // Order matters: getDatas fills the city label before initHisData queries history by that
        // label's text.
        getDatas()
        initHisData()
    }


    private fun initUi() {
        img_clear = findViewById(R.id.img_clear_loc)
        img_clear!!.setOnClickListener(this)
        tv_city = findViewById<TextView>(R.id.tv_cityname_loc)
        tv_city!!.setOnClickListener(this)
        recyclerView = findViewById<RecyclerView>(R.id.inputlist)
        mKeywordText = findViewById<View>(R.id.input_edittext) as AutoCompleteTextView
        mKeywordText!!.addTextChangedListener(this)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, reverseLayout)
        recyclerView!!.layoutManager = manager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
    }

    @Subscribe
    fun getEvent(s: String) {
        // A non-empty string becomes the city and reloads history for it. An empty one only shows
        // a toast and keeps the current city.
        if (s.isNotEmpty() && s != "") {
            tv_city!!.text = s
            initHisData()
        } else {
            val toast = Toast.makeText(this, "你选择城市为空，请重新选择", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun getDatas() {
        // The "city" extra sets the initial label. An empty value leaves the label unchanged and
        // shows a toast.
        val stringExtra: String = intent.getStringExtra("city");
        if (stringExtra.isNotEmpty()) {
            tv_city!!.text = stringExtra
        } else {
            val toast = Toast.makeText(this, "你选择城市为空，请重新选择", Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    private fun initHisData() {

        // Loads every saved LocModel whose City column equals the trimmed label text, as a new
        // mutable list.
        this.list = DaoManager.getInstance()?.getDaoSession()?.getLocModelDao()
                ?.queryBuilder()?.where(LocModelDao.Properties.City.eq(tv_city?.text.toString().trim()))
                ?.list()!!.toMutableList()
        //数据转换
        val locList = mutableListOf<LocModel>()
        run {
            for (locModel in list) {
                // viewType 1 marks history rows for the adapter, while tip rows use 0.
                locModel.viewType = 1//历史数据
                locList.add(locModel)
            }
        }
        this.list.clear()
        this.list.addAll(locList)
        adapter = LocAdapter(list!!)
        reverseLayout = true
        // History rows use reverseLayout true and search results use false.
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, reverseLayout)
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter
        adapter!!.setOnClickListener(object : LocAdapter.OnClick {
            override fun OnItemClick(view: View, position: Int) {
                //有就把改天时间更旧旧数据原有的ID为自己就好了，没有插入即可
                val locModelDao = DaoManager.getInstance()?.getDaoSession()?.getLocModelDao()
                val locModel = this@LocActivity.list[position]
                val lochis = locModelDao?.queryBuilder()?.where(LocModelDao.Properties.Content.eq(locModel.content))
                        ?.list()
                locModel.viewType = 1//历史数据

                // A stored row with the same content lends its id, so save updates that row
                // instead of inserting a duplicate. For example, a tip whose content matches
                // stored row 7 overwrites row 7 with the current city and coordinates.
                if (lochis!!.isNotEmpty()) {
                    locModel.id = lochis[0].id
                }
                // The current label is stored as the city, so the row shows up in that city's
                // history.
                locModel.city = tv_city?.text.toString().trim()
                locModelDao?.save(locModel)
                val intent = Intent()
                intent.putExtra("intent_address", locModel.title)
                intent.putExtra("intent_latitude", locModel.latitude)
                intent.putExtra("intent_longitude", locModel.longitude)
                // Title, latitude and longitude go back as Strings under these three keys.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        });
    }

    override fun afterTextChanged(s: Editable) {
        adapter?.notifyDataSetChanged()
        // The clear icon is visible only while the field holds text.
        if (s.isNotEmpty() && s.toString() != "") {
            img_clear?.visibility = View.VISIBLE
        } else {
            img_clear?.visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // The predicate trims every character up to and including space, so control characters are
        // stripped too.
        val keyStr = s.toString().trim { it <= ' ' }
        val cityStr = tv_city!!.text.toString().trim { it <= ' ' }
        //检索城市
        city = cityStr
        // Every text change fires a new asynchronous query, and its results arrive in
        // onGetInputtips.
        val query = InputtipsQuery(keyStr, city)
        query.cityLimit = true
        val inputTips = Inputtips(this, query)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()
    }

    //回调函数
    override fun onGetInputtips(tipList: List<Tip>, rCode: Int) {
        // Only rCode 1000 is treated as a result. Any other code is shown as a toast and leaves
        // the list untouched.
        if (rCode == 1000) {
            list!!.clear()
            if (tipList.isEmpty()) {
                adapter?.notifyDataSetChanged()
                return
            }
            var i = 0
            val size = tipList.size
            while (i < size) {
                val tip = tipList[i]
                // Tips without a point are skipped because the result needs coordinates.
                if (tip.point == null) {
                    i++
                    continue
                }
                val model = LocModel()
                model.title = tip.name
                // Content falls back to the name when the address is empty, and content is the key
                // used to match history rows on click.
                model.content = if (tip.address.isNotEmpty()) tip.address else tip.name
                model.viewType = 0//搜索
                model.longitude = tip.point.longitude.toString()
                model.latitude = tip.point.latitude.toString()
                list!!.add(model)
                i++
            }
            reverseLayout = false
            // Tip rows go back to a non-reversed layout, unlike history rows.
            recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, reverseLayout)
            adapter!!.notifyDataSetChanged()
        } else {
            val toast = Toast.makeText(this, rCode.toString(), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.img_clear_loc -> {
                // Setting empty text also fires onTextChanged, which requests tips for an empty
                // keyword. initHisData then rebuilds the history list.
                mKeywordText!!.setText("")
                initHisData()
            }
            // The picked city is not read from this activity's result. The label changes only
            // through getEvent.
            R.id.tv_cityname_loc -> startActivity(Intent(this, CityPickActivity::class.java))
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate so this activity stops receiving events.
        EventBus.getDefault().unregister(this)
    }
}
