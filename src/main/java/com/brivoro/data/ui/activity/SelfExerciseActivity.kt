/*
 * Lets the user fill in and submit a self-chosen exercise record for one child. onCreate pre-fills
 * the four fields (item, address, time slot, type) from intent extras when they are present. It
 * then wires each text view to a picker, or to a location lookup, that overwrites the matching
 * fields. Item and type options load asynchronously through pickViewData, while time slots come
 * from a fixed list and the address returns through onActivityResult. Submit copies the fields
 * into a SelfExerciseBody, posts it, and on a qualifying response code broadcasts an event and
 * closes the screen.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.SelfExerciseBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ExerciseItem
import com.brivoro.data.entitiy.ipickdata.Relation
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.isGpsOpen
import com.brivoro.data.utils.extension.showPickView

import kotlinx.android.synthetic.main.activity_self_exercise.*

import org.greenrobot.eventbus.EventBus

@LayoutResAnnation(R.layout.activity_self_exercise)
class SelfExerciseActivity : BrivoroActivity(){
    /**
     * Options for the content picker. The list starts empty and is filled by pickViewData once
     * getExerciseItemList responds.
     */
    var mRelationContent: MutableList<ExerciseItem> = ArrayList()
    /**
     * Twenty-four fixed one-hour slots, of which only value is read. The last slot wraps to 00:00.
     * The "HH:MM  -  HH:MM" layout of each value is what the submit handler slices by character
     * position.
     */
    val mRelationTime = arrayListOf(
            Relation("01", "00:00  -  01:00"),
            Relation("02", "01:00  -  02:00"),
            Relation("03", "02:00  -  03:00"),
            Relation("04", "03:00  -  04:00"),
            Relation("05", "04:00  -  05:00"),
            Relation("06", "05:00  -  06:00"),
            Relation("07", "06:00  -  07:00"),
            Relation("08", "07:00  -  08:00"),
            Relation("09", "08:00  -  09:00"),
            Relation("10", "09:00  -  10:00"),
            Relation("11", "10:00  -  11:00"),
            Relation("12", "11:00  -  12:00"),
            Relation("13", "12:00  -  13:00"),
            Relation("14", "13:00  -  14:00"),
            Relation("15", "14:00  -  15:00"),
            Relation("16", "15:00  -  16:00"),
            Relation("17", "16:00  -  17:00"),
            Relation("18", "17:00  -  18:00"),
            Relation("19", "18:00  -  19:00"),
            Relation("20", "19:00  -  20:00"),
            Relation("21", "20:00  -  21:00"),
            Relation("22", "21:00  -  22:00"),
            Relation("23", "22:00  -  23:00"),
            Relation("24", "23:00  -  00:00"))
    /**
     * Options for the type picker, filled by pickViewData in the same way as mRelationContent.
     */
    var mRelationType: MutableList<ExerciseItem> = ArrayList()
    /**
     * Child id from the intent, or 0 when the extra is absent. It is sent as an Int in the body
     * and carried in the success event.
     */
    var childrenId: Long = 0
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
    /**
     * Chosen slot, always kept in the same two-times layout whether it came from the intent or
     * from the picker.
     */
    var time: String? = null
    /**
     * These stay null until they are set from the intent or a picker, and are then sent as they
     * are.
     */
    var itemId: Int? = null
    var itemName: String? = null
    var exerciseType: Int? = null
    var exerciseTypeName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childrenId = intent.getLongExtra("intent_children_id", 0)
        val name = intent.getStringExtra("SELF_ITEMNAME")
        val address = intent.getStringExtra("SELF_ADDRESS")
        val time1 = intent.getStringExtra("SELF_TIME1")
        val time2 = intent.getStringExtra("SELF_TIME2")
        val exerciseTypeName = intent.getStringExtra("SELF_EXERCISETYPENAME")

        val latitude = intent.getStringExtra("SELF_LATITUDE")
        val longitude = intent.getStringExtra("SELF_LONGITUDE")

        // Defaults to 0 when missing. It is copied into itemId only when the name extra is
        // non-empty, so an id without a name is ignored.
        val itemId = intent.getIntExtra("SELF_ITEMID", 0)

        val exerciseType = intent.getIntExtra("SELF_EXERCISETYPEID", 0)


        // Each field is pre-filled only when its display text is non-empty, and its text turns
        // black to mark it as chosen.
        if (!TextUtils.isEmpty(name)) {
            tv_content.text = name
            tv_content.setTextColor(Color.parseColor("#000000"))
            this.itemName = name
            this.itemId = itemId
        }

        if (!TextUtils.isEmpty(address)) {
            tv_address.text = address
            tv_address.setTextColor(Color.parseColor("#000000"))
            this.address = address
            // Coordinates are copied along with the address without checks, so they may be null
            // even when an address is set.
            this.latitude = latitude
            this.longitude = longitude
        }

        // Both ends are required. The joined text matches the picker layout, so the submit slicing
        // treats both sources the same way.
        if (!TextUtils.isEmpty(time1) && !TextUtils.isEmpty(time2)) {
            tv_time.text = "$time1  -  $time2"
            tv_time.setTextColor(Color.parseColor("#000000"))
            this.time = "$time1  -  $time2"
        }

        if (!TextUtils.isEmpty(exerciseTypeName)) {
            tv_type.text = exerciseTypeName
            tv_type.setTextColor(Color.parseColor("#000000"))
            this.exerciseTypeName = exerciseTypeName
            this.exerciseType = exerciseType
        }

        tv_content.setOnClickListener {
            // options1 is the index of the chosen row. Name and id are read from the same list
            // that fed the picker, so they stay in step.
            showPickView(this, mRelationContent, options1Listener = OnOptionsSelectListener { options1, option2, options3, v ->
                tv_content.text = mRelationContent[options1].itemName
                tv_content.setTextColor(Color.parseColor("#000000"))
                this.itemId = mRelationContent[options1].itemId
                this.itemName = mRelationContent[options1].itemName
            })
        }

        tv_address.setOnClickListener {
            getAddress()
        }

        tv_time.setOnClickListener {
            showPickView(this, mRelationTime, options1Listener = OnOptionsSelectListener { options1, option2, options3, v ->
                tv_time.text = mRelationTime[options1].value
                tv_time.setTextColor(Color.parseColor("#000000"))
                this.time = mRelationTime[options1].value
            })
        }

        tv_type.setOnClickListener {
            showPickView(this, mRelationType, options1Listener = OnOptionsSelectListener { options1, option2, options3, v ->
                tv_type.text = mRelationType[options1].itemName
                tv_type.setTextColor(Color.parseColor("#000000"))
                this.exerciseType = mRelationType[options1].itemId
                this.exerciseTypeName = mRelationType[options1].itemName
            })
        }

        tv_submit.setOnClickListener {
            val body = SelfExerciseBody()
            body.addrDetail = this.address
            body.childrenId = childrenId.toInt()
            // Slices by fixed positions: for "08:00  -  09:00", characters 0 to 4 give "08:00" and
            // 10 to 14 give "09:00". This relies on each time being five characters long, as in
            // mRelationTime.
            body.endTime = time?.substring(10, 15)
            body.exerciseType = this.exerciseType
            body.exerciseTypeName = this.exerciseTypeName
            body.itemId = this.itemId
            body.itemName = this.itemName
            body.latitude = this.latitude
            body.longitude = this.longitude
            body.startTime = time?.substring(0, 5)
            // bindToLifecycle ties the request to this activity's lifecycle before the result
            // handling and schedulers are applied.
            ApiClient.instance.userService.upsertSelfChooseExercise(body)
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe({
                        val code = it.code
                        // Any non-null code other than "2" counts as success: event 31 is posted
                        // with the child id and the screen closes. The message below is shown
                        // whether or not that happens.
                        if (code != null && code != "2") {
                            EventBus.getDefault().post(UICallbackEvent(31, childrenId))
                            finish()
                        }

                        val msg = it.msg
                        if (msg != null) {
                            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }, {
                        // Request failures go to ResponseHandler with this activity as context.
                        ResponseHandler.handle(this, it)
                    })
        }
        pickViewData()
    }

    /**
     * Starts two independent requests, and each one appends its results to its list. The lists are
     * never cleared, so a second call would add the entries again.
     */
    fun pickViewData() {
        ApiClient.instance.userService.getExerciseItemList()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    mRelationContent.addAll(it)
                }, {
                    ResponseHandler.handle(this, it)
                })

        ApiClient.instance.userService.getExerciseTypeList()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    mRelationType.addAll(it)
                }, {
                    ResponseHandler.handle(this, it)
                })
    }

    /**
     * The fine location permission is requested only when GPS is on. If it is granted and
     * UserManager returns a location, LocActivity opens with that city under request code 1. If
     * the permission is denied or there is no location, nothing happens. With GPS off, an alert
     * offers the location settings instead.
     */
    fun getAddress() {

        if (isGpsOpen(this)) {
            rxPermissions.apply {
                request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
                    if (it) {
                        UserManager.getLocation()?.let {
                            val intent = Intent(this@SelfExerciseActivity, LocActivity::class.java)
                            intent.putExtra("city", it.city)
                            startActivityForResult(intent, 1)
                        }
                    }
                }
            }
        } else {
            val alertView = AlertView.Builder(this)
                    .setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("取消")
                    .setMessage("请开启GPS定位权限").setDestructive("确认")
                    .setOnItemClickListener(OnItemClickListener { o, position ->
                        if (position != AlertView.CANCELPOSITION) {
                            // Position 0 is the only position handled. It opens the system
                            // location settings under request code 2, so the check runs again on
                            // return.
                            when (position) {
                                0 -> {
                                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    startActivityForResult(intent, 2) // 此为设置完成后返回到获取界面
                                }
                            }
                        }
                    }).build()

            alertView.setCancelableOutside(true).show()
        }
    }

    // 拉起地址信息
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for code 1, from LocActivity, is used only when it reports RESULT_OK and
        // carries non-null data.
        if (resultCode == Activity.RESULT_OK || requestCode == 2) {
            when (requestCode) {
                1 -> {
                    data?.let {
                        // Address and coordinates are replaced together from the returned extras,
                        // and any of them may be null.
                        this.address = it.getStringExtra("intent_address")
                        this.latitude = it.getStringExtra("intent_latitude")
                        this.longitude = it.getStringExtra("intent_longitude")

                        tv_address.text = this.address
                        tv_address.setTextColor(Color.parseColor("#000000"))
                    }
                }
                // After the location settings screen returns, GPS is checked again. If it is still
                // off, the alert is shown again. This runs whatever result the settings screen reports.
                2 -> {
                    getAddress()
                }
            }
        }
    }
}
