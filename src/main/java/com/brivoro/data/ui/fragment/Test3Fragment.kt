/*
 * Runs one step of a timed test inside BeingTestedActivity. Depending on the tab's test type, it
 * shows either digit wheels with an optional sign toggle and decimal place, or a two-choice group.
 * The entered value goes to the activity through sendFragmentData in a shared TestList. The start
 * button alternates between start(), which may play a prepared track and runs a countdown that
 * updates the seconds text, and record(), which halts both and resets the display. Range results
 * and timer state are posted as UICallbackEvent on the default EventBus.
 */
package com.brivoro.data.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brivoro.data.R
import com.brivoro.data.api.body.TestList
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Tab
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.ui.activity.BeingTestedActivity
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.intervalRangeMS
import com.brivoro.data.widget.NumberPickerView
import io.reactivex.disposables.Disposable
import java.io.File
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_test3.view.*
import org.greenrobot.eventbus.EventBus

@LayoutResAnnation(R.layout.fragment_test3)
class Test3Fragment : BaseFragment<BeingTestedActivity>() {
    /**
     * Handle of the running countdown; record() and onDestroy() dispose it so its callbacks stop
     * updating the view.
     */
    private var mCountDownDisposable: Disposable? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set only by the prepared listener, so start() skips playback until asynchronous preparation
     * finishes; cleared whenever the player is released.
     */
    var canPlay  = false
    var tab: Tab? = null
    /**
     * True while the button means start; start() clears it, and record() or countdown completion
     * sets it back.
     */
    var start = true
    /**
     * Last time text written by a countdown tick in the 000.00 pattern; stays empty until a tick
     * has run.
     */
    private var xs = ""
    /**
     * Digits chosen on the four wheels, empty until a wheel first stops; sendData() treats empty
     * as 0, and tv4 is the single decimal digit.
     */
    private var tv1 = ""
    private var tv2 = ""
    private var tv3 = ""
    private var tv4 = ""
    private var testValue = ""
    /**
     * One TestList is reused for every send, so each update overwrites testValue on the same
     * object.
     */
    private val test = TestList()
    val resourcesDao = DaoManager.instance?.daoSession?.resourcesDao


    /**
     * onViewCreated and the timer code dereference tab with !!, so the bundle must carry it under
     * this key.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            tab = args.getParcelable("intent_test_tab")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        test.orderIndex = tab?.orderIndex
        test.testTabId = tab?.testTabId
        when (tab?.testType) {
            "1" -> {//数字
                requireView().layout_text.visibility = View.GONE
                // Without one decimal place, the point and the fourth wheel are hidden, and
                // sendData() builds the value from three digits only.
                if (tab?.containOneDecimals != "1") {
                    requireView().v_spot.visibility = View.GONE
                    requireView().epv4.visibility = View.GONE
                }
                // A non-negative lower bound hides the sign toggle, so only ranges that start
                // below zero allow a negative entry.
                if (tab?.valueStart!! >= 0) requireView().layout_plus_minus.visibility = View.GONE
            }
            else -> {//文本
                requireView().layout_num.visibility = View.GONE
                requireView().layout_plus_minus.visibility = View.GONE
                requireView().tv_completed.text = tab?.yesName
                requireView().tv_not_completed.text = tab?.noName
                // The choice group starts at the not-completed value, so 0 is sent at once even if
                // the user never taps.
                test.testValue = "0"
                mActivity.sendFragmentData(test)
            }
        }
        // Shows the full duration before any countdown, dividing maxTime by 1000 as the tick
        // formula does.
        requireView().tv_second.text = DecimalFormat("000.00").format(tab?.maxTime!! / 1000)
        requireView().tv_unit.text = tab?.valueUnit
        requireView().tv_start.setOnClickListener {
            if (start) start() else record()
        }
        // Plus and minus act as one toggle: the visible label marks the sign, and sendData() reads
        // tv_minus visibility to decide whether to prefix a minus.
        requireView().tv_plus.setOnClickListener {
            requireView().tv_plus.visibility = View.GONE
            requireView().tv_minus.visibility = View.VISIBLE
            sendData()
        }
        requireView().tv_minus.setOnClickListener {
            requireView().tv_plus.visibility = View.VISIBLE
            requireView().tv_minus.visibility = View.GONE
            sendData()
        }
        requireView().layout_text.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tv_not_completed -> {
                    test.testValue = "0"
                    mActivity.sendFragmentData(test)
                }
                R.id.tv_completed -> {
                    test.testValue = "1"
                    mActivity.sendFragmentData(test)
                }
            }
        }
        // The same ten-entry list backs all four wheels, so a finished scroll index maps directly
        // to a digit from 0 to 9.
        val hDataList = ArrayList<String>()
        for (i in 0..9) {
            hDataList.add("" + i)
        }
        requireView().epv1.setDataList(hDataList)
        requireView().epv1.setOnScrollChangedListener(object : NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(curIndex: Int) {}
            override fun onScrollFinished(curIndex: Int) {
                tv1 = hDataList[curIndex].toInt().toString()
                sendData()
            }
        })
        requireView().epv2.setDataList(hDataList)
        requireView().epv2.setOnScrollChangedListener(object : NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(curIndex: Int) {}
            override fun onScrollFinished(curIndex: Int) {
                tv2 = hDataList[curIndex].toInt().toString()
                sendData()
            }
        })
        requireView().epv3.setDataList(hDataList)
        requireView().epv3.setOnScrollChangedListener(object : NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(curIndex: Int) {}
            override fun onScrollFinished(curIndex: Int) {
                tv3 = hDataList[curIndex].toInt().toString()
                sendData()
            }
        })
        requireView().epv4.setDataList(hDataList)
        requireView().epv4.setOnScrollChangedListener(object : NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(curIndex: Int) {}
            override fun onScrollFinished(curIndex: Int) {
                tv4 = hDataList[curIndex].toInt().toString()
                sendData()
            }
        })
        // A player is built only when the tab wants music and none exists. If the resource row or
        // its local file is missing, it stays unprepared and canPlay stays false.
        if (tab?.containMusic == "1" && mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            var files = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(tab?.musicId ?: 0))?.unique()
            if (files != null) {
                val file = File(files.resLocalPath)
                if (file.exists()) {
                    mediaPlayer!!.setDataSource(files.resLocalPath)
                    mediaPlayer!!.prepareAsync()
                    mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                        canPlay = true
                    })
                }
            }
        }
    }

    private fun start() {
        if (canPlay) {
            // Seeking to 0 replays the track from the beginning, including after record() has
            // paused it.
            mediaPlayer?.seekTo(0)
            mediaPlayer?.start()
        }
        val max: Long = tab?.maxTime!!.toLong()
        start = false
        requireView().tv_start.text = "记录"
        requireView().test_round_layout.background = context?.resources?.getDrawable(R.drawable.drawable_test_round_purple)
        // Each tick turns max minus the emitted value into seconds with two decimals; for max 5000
        // and a value of 1250, the remainder 3750 gives 0.75 plus 3.0, shown as 003.75.
        mCountDownDisposable = intervalRangeMS(this, tab?.maxTime!!, 1, {
            EventBus.getDefault().post(UICallbackEvent(9, "0"))
            xs = DecimalFormat("000.00").format(((max - it) % 1000).toDouble() / 1000 + ((max - it) / 1000).toDouble())
            requireView().tv_second.text = xs
        }, {
            // On completion a playing player is released and a fresh one prepared for the next
            // start; a player that is no longer playing is kept.
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    canPlay = false
                }
            }
            if (tab?.containMusic == "1" && mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                var files = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(tab?.musicId
                        ?: 0))?.unique()
                if (files != null) {
                    val file = File(files.resLocalPath)
                    if (file.exists()) {
                        mediaPlayer!!.setDataSource(files.resLocalPath)
                        mediaPlayer!!.prepareAsync()
                        mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                            canPlay = true
                        })
                    }
                }
            }
            // Restores the same idle button, text and background that record() sets.
            EventBus.getDefault().post(UICallbackEvent(9, "1"))
            start = true
            requireView().tv_start.text = "开始"
            requireView().tv_second.text = DecimalFormat("000.00").format(tab?.maxTime!! / 1000)
            requireView().test_round_layout.background = context?.resources?.getDrawable(R.drawable.drawable_test_round_green)
        })
    }

    private fun record() {
        // Pausing rather than stopping keeps the player prepared and canPlay true, so the next
        // start() can seek back and play again.
        if (mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
        EventBus.getDefault().post(UICallbackEvent(9, "1"))
        if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) mCountDownDisposable?.dispose()
        start = true
        requireView().tv_start.text = "开始"
        requireView().tv_second.text = DecimalFormat("000.00").format(tab?.maxTime!! / 1000)
        requireView().test_round_layout.background = context?.resources?.getDrawable(R.drawable.drawable_test_round_green)

        val s1 = xs.substring(0, 1).toInt()
        val s2 = xs.substring(1, 2).toInt()
        val s3 = xs.substring(2, 3).toInt()
        var m1 = xs.substring(4, 5).toInt()
        val m2 = xs.substring(5, 6).toInt()
        if (m2 != 0) m1 += 1
        val s12 = if (m1 == 10) s3 + 1 else s3
        val s22 = if (s12 == 10) s2 + 1 else s2
        val s32 = if (s22 == 10) s1 + 1 else s1
    }

    /**
     * Builds the value from the wheel digits, padding any unset wheel with 0. A non-empty result
     * is sent through rightRange().
     */
    private fun sendData() {
        if (TextUtils.equals(tv1, "")) tv1 = "0"
        if (TextUtils.equals(tv2, "")) tv2 = "0"
        if (TextUtils.equals(tv3, "")) tv3 = "0"
        if (TextUtils.equals(tv4, "")) tv4 = "0"
        // Leading zeros are stripped: wheels 0, 4, 2 give 042 and then 42, and with decimal 5 they
        // give 42.5. With only the decimal set, 0, 0, 0, 3 gives 0.3, and all zeros give an empty
        // string.
        testValue =  if (tab?.containOneDecimals != "1"){
            (tv1 + tv2 + tv3).replaceFirst(Regex("^(0+)"), "")
        } else {
            when {
                TextUtils.equals(tv1, "0") && TextUtils.equals(tv2, "0") && TextUtils.equals(tv3, "0") && TextUtils.equals(tv4, "0") ->  ""
                TextUtils.equals(tv1, "0") && TextUtils.equals(tv2, "0") && TextUtils.equals(tv3, "0") && !TextUtils.equals(tv4, "0") -> "0.$tv4"
                else -> (tv1 + tv2 + tv3 + "." + tv4).replaceFirst(Regex("^(0+)"), "")
            }
        }
        test.testValue = testValue
        // An empty value sends nothing, so the activity keeps whatever it last received.
        if (test.testValue != "") {
            if (requireView().tv_minus.visibility == View.VISIBLE)  {
                test.testValue = "-$testValue"
                rightRange(test)
            }
            else rightRange(test)
        }
    }

    /**
     * Forwards the value to the activity first, then compares it with valueStart and valueEnd,
     * each divided by 10000. A valueEnd of 1000000 gives an upper bound of 100, so 120 posts the
     * over-maximum message, and a value inside both bounds posts the in-range event.
     */
    private fun rightRange(test: TestList){
        mActivity.sendFragmentData(test)
        when {
            test.testValue!!.toFloat() < tab?.valueStart!! / 10000 -> EventBus.getDefault().post(UICallbackEvent(7, "小于最小值${tab?.valueStart!! / 10000}"))
            test.testValue!!.toFloat() > tab?.valueEnd!! / 10000 -> EventBus.getDefault().post(UICallbackEvent(7, "超过最大值${tab?.valueEnd!! / 10000}"))
            else -> EventBus.getDefault().post(UICallbackEvent(8, ""))
        }
    }

    /**
     * Prepares the player when the page becomes visible, using the same lazy creation as
     * onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (tab?.containMusic == "1" && mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                var files = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(tab?.musicId
                        ?: 0))?.unique()
                if (files != null) {
                    val file = File(files.resLocalPath)
                    if (file.exists()) {
                        mediaPlayer!!.setDataSource(files.resLocalPath)
                        mediaPlayer!!.prepareAsync()
                        mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                            canPlay = true
                        })
                    }
                }
            }
        } else {
            // When hidden, only a playing player is released; an idle prepared one is kept for
            // when the page returns.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
                canPlay = false
            }
        }
    }

    /**
     * Unlike the hide path, this releases the player even when it is not playing, and it disposes
     * any countdown still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) mCountDownDisposable?.dispose()
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        canPlay = false
    }
}
