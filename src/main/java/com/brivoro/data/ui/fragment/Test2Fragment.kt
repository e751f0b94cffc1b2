/*
 * Shows one test item, taken from the Tab passed in the arguments, and reports its result to the
 * hosting BeingTestedActivity through sendFragmentData. A numeric item lets the user dial up to
 * three integer digits plus an optional tenths digit on NumberPickerViews and toggle a minus sign.
 * Any other item offers a completed/not-completed choice that sends "1" or "0". A stopwatch,
 * started and stopped with tv_start, copies its reading into the pickers, and an optional audio
 * track from the resources table plays while it runs. The shared TestList is updated in place and
 * resent after every change, and EventBus posts UICallbackEvent code 9 around timing and code 7 or
 * 8 after each range check.
 */
package com.brivoro.data.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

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

import org.greenrobot.eventbus.EventBus

/**
 * 测试二级tab/二级tab相关页面
 */
@LayoutResAnnation(R.layout.fragment_test2)
class Test2Fragment : BaseFragment<BeingTestedActivity>() {
    /**
     * Read from the "intent_test_tab" argument in setArguments. Several handlers dereference its
     * fields with !!, so the argument must be set before the view is created.
     */
    private var tab: Tab? = null

    // canPlay = false：不可播放，canPlay = true：可以播放
    private var canPlay = false
    /**
     * Created in three places, each guarded by mediaPlayer == null, so only one instance is held
     * at a time. It stays non-null but unprepared when no audio row or file is found, which leaves
     * canPlay false.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        tab = args?.getParcelable("intent_test_tab")
    }

    // 开始测试
    private var start = true

    /**
     * Holds the running stopwatch subscription. start() replaces it, and record(), the reset
     * button and onDestroy dispose it.
     */
    private var mCountDownDisposable: Disposable? = null
    /**
     * Last stopwatch reading, formatted as "000.00", for example "012.34". record() reads its
     * digits by position.
     */
    private var xs:String = ""
    /**
     * Digit strings chosen on epv1 to epv4. Each stays empty until its picker finishes a scroll,
     * and sendData treats empty as "0".
     */
    private var tv1: String = ""
    private var tv2: String = ""
    private var tv3: String = ""
    private var tv4: String = ""
    /**
     * Result built by sendData before any minus sign is added.
     */
    private var testValue: String = ""
    /**
     * One TestList is reused for every send, and each change only updates its testValue.
     */
    private val test = TestList()

    /**
     * Null when DaoManager or its session is unavailable. In that case every music lookup yields
     * null and no audio source is set.
     */
    private val resourcesDao = DaoManager.instance?.daoSession?.resourcesDao

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Identify the item before any send, because the else branch below sends at once.
        test.orderIndex = tab?.orderIndex
        test.testTabId = tab?.testTabId
        // 数值类型为1，其它为完成/未完成
        if (tab?.testType == "1") {
            view.findViewById<RadioGroup>(R.id.layout_text).visibility = View.GONE
            if (tab?.containOneDecimals != "1") {
                view.findViewById<View>(R.id.v_spot).visibility = View.GONE
                view.findViewById<NumberPickerView>(R.id.epv4).visibility = View.GONE
            }
            // 如果最小值为非负数，则没有减号
            if (tab?.valueStart!! >= 0) {
                view.findViewById<RelativeLayout>(R.id.layout_plus_minus).visibility = View.GONE
            }
        } else {
            view.findViewById<LinearLayout>(R.id.layout_num).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.layout_plus_minus).visibility = View.GONE
            // 完成/未完成按钮的文字
            view.findViewById<RadioButton>(R.id.tv_completed).text = tab?.yesName
            view.findViewById<RadioButton>(R.id.tv_not_completed).text = tab?.noName
            // Seed a default of "0" so the activity has a value before the user picks either
            // option.
            test.testValue = "0"
            mActivity.sendFragmentData(test)
        }
        view.findViewById<TextView>(R.id.tv_unit).text = tab?.valueUnit
        view.findViewById<TextView>(R.id.tv_explain).text = tab?.tabDescribe

        // 开始（记录）、重置
        view.findViewById<TextView>(R.id.tv_start).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // start doubles as a mode flag: true means the next tap starts timing, false means
                // it records the reading.
                if (start) {
                    start()
                } else {
                    record()
                }
            }
        })
        view.findViewById<TextView>(R.id.tv_reset).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // Restores the idle state: the start flag is re-armed, tv_start is made clickable
                // again after record() disabled it, the reading is cleared and the purple circle
                // turns green.
                start = true
                view.findViewById<TextView>(R.id.tv_start).isClickable = true
                view.findViewById<TextView>(R.id.tv_start).isEnabled = true
                view.findViewById<TextView>(R.id.tv_start).text = "开始"
                view.findViewById<TextView>(R.id.tv_second).text = "000.00"
                view.findViewById<TextView>(R.id.tv_reset).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.test_round_layout).background = context?.resources?.getDrawable(R.drawable.drawable_test_round_green)
                // Stops the tick stream so onNext no longer overwrites tv_second.
                if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) {
                    mCountDownDisposable!!.dispose()
                }
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer?.pause()
                }
                // canPlay is true only after preparation, so only a prepared player is rewound for
                // the next start().
                if (canPlay) mediaPlayer?.seekTo(0)
            }
        })

        // 加减
        view.findViewById<TextView>(R.id.tv_plus).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // The visible button marks the sign. After tapping plus, minus is shown, and
                // sendData adds "-" because it checks whether tv_minus is visible.
                view.findViewById<TextView>(R.id.tv_plus).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_minus).visibility = View.VISIBLE
                sendData()
            }
        })
        view.findViewById<TextView>(R.id.tv_minus).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                view.findViewById<TextView>(R.id.tv_plus).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_minus).visibility = View.GONE
                sendData()
            }
        })

        // 选择测试完成/未完成
        view.findViewById<RadioGroup>(R.id.layout_text).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Each choice overwrites testValue and resends the shared object.
                when (checkedId) {
                    R.id.tv_completed -> {
                        test.testValue = "1"
                        mActivity.sendFragmentData(test)
                    }
                    R.id.tv_not_completed -> {
                        test.testValue = "0"
                        mActivity.sendFragmentData(test)
                    }
                }
            }
        })

        // 选测试结果
        var hDataList = ArrayList<String>()
        // A picker index equals its digit, so hDataList[index] is that digit as text.
        for (i in 0..9) {
            hDataList.add(i.toString())
        }
        view.findViewById<NumberPickerView>(R.id.epv1).setDataList(hDataList)
        view.findViewById<NumberPickerView>(R.id.epv1).setOnScrollChangedListener(object: NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(index: Int) {
            }
            override fun onScrollFinished(index: Int) {
                // Each finished scroll stores its digit and rebuilds the whole value. For example,
                // epv1=0, epv2=4 and epv3=5 send "45".
                tv1 = hDataList[index].toInt().toString()
                sendData()
            }
        })
        view.findViewById<NumberPickerView>(R.id.epv2).setDataList(hDataList)
        view.findViewById<NumberPickerView>(R.id.epv2).setOnScrollChangedListener(object: NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(index: Int) {
            }
            override fun onScrollFinished(index: Int) {
                tv2 = hDataList[index].toInt().toString()
                sendData()
            }
        })
        view.findViewById<NumberPickerView>(R.id.epv3).setDataList(hDataList)
        view.findViewById<NumberPickerView>(R.id.epv3).setOnScrollChangedListener(object: NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(index: Int) {
            }
            override fun onScrollFinished(index: Int) {
                tv3 = hDataList[index].toInt().toString()
                sendData()
            }
        })
        view.findViewById<NumberPickerView>(R.id.epv4).setDataList(hDataList)
        view.findViewById<NumberPickerView>(R.id.epv4).setOnScrollChangedListener(object: NumberPickerView.OnScrollChangedListener {
            override fun onScrollChanged(index: Int) {
            }
            override fun onScrollFinished(index: Int) {
                tv4 = hDataList[index].toInt().toString()
                sendData()
            }
        })

        // 初始化音频播放器
        if (tab?.containMusic == "1" && mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            // Looks up the resource row by musicId, using 0 when it is unset. unique() gives null
            // when no row matches, and a missing local file also skips setup. canPlay becomes true
            // only in onPrepared, after prepareAsync finishes in the background.
            val data = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(tab?.musicId ?: 0))?.unique()
            if (data != null && File(data.resLocalPath).exists()) {
                mediaPlayer?.setDataSource(data.resLocalPath)
                mediaPlayer?.prepareAsync()
                mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer?) {
                        canPlay = true
                    }
                })
            }
        }
    }

    /**
     * 开始
     */
    private fun start() {
        // Music starts only if preparation has finished; otherwise the timing runs silently.
        if (canPlay) {
            mediaPlayer?.start()
        }
        start = false
        view!!.findViewById<TextView>(R.id.tv_start).text = "记录"
        view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.test_round_layout).background = context?.resources?.getDrawable(R.drawable.drawable_test_round_purple)
        // onNext treats aLong as elapsed milliseconds. For 12340 it computes 340/1000.0 + 12 =
        // 12.34 and formats it as "012.34", and every tick posts event 9 with "0". When the range
        // completes, onComplete posts event 9 with "1", rebuilds the player if it was released and
        // resets the UI the way tv_reset does.
        mCountDownDisposable =
                intervalRangeMS(this@Test2Fragment, tab?.maxTime!!, 1L,
                        onNext = { aLong ->
                            EventBus.getDefault().post(UICallbackEvent(9, "0"))
                            xs = DecimalFormat("000.00").format(((0 + aLong) % 1000) / 1000.0 + (0 + aLong) / 1000)
                            view!!.findViewById<TextView>(R.id.tv_second).text = xs
                        },
                        onComplete = {
                            if (mediaPlayer != null) {
                                // A playing track is released so that a fresh player, prepared
                                // again from the file, can be built below. A paused or idle player
                                // is kept as it is.
                                if (mediaPlayer!!.isPlaying) {
                                    mediaPlayer?.stop()
                                    mediaPlayer?.release()
                                    mediaPlayer = null
                                    canPlay = false
                                }
                            }
                            // 初始化音频播放器
                            if (tab?.containMusic == "1" && mediaPlayer == null) {
                                // Same setup as in onViewCreated. It runs only when no player
                                // exists.
                                mediaPlayer = MediaPlayer()
                                val data = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(tab?.musicId ?: 0))?.unique()
                                if (data != null && File(data.resLocalPath).exists()) {
                                    mediaPlayer?.setDataSource(data.resLocalPath)
                                    mediaPlayer?.prepareAsync()
                                    mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                                        override fun onPrepared(mp: MediaPlayer?) {
                                            canPlay = true
                                        }
                                    })
                                }
                            }
                            EventBus.getDefault().post(UICallbackEvent(9, "1"))
                            start = true
                            view!!.findViewById<TextView>(R.id.tv_start).text = "开始"
                            view!!.findViewById<TextView>(R.id.tv_second).text = "000.00"
                            view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.test_round_layout).background = context?.resources?.getDrawable(R.drawable.drawable_test_round_green)
                        })
    }

    /**
     * 记录
     */
    private fun record() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                // Pausing keeps the position until reset rewinds it for the next start().
                mediaPlayer?.pause()
            }
        }
        // Ends the timing phase with event 9 and "1", matching the onComplete path.
        EventBus.getDefault().post(UICallbackEvent(9, "1"))
        if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) {
            mCountDownDisposable!!.dispose()
        }
        // The start flag stays false, so another tap would call record() again. Making the button
        // unclickable holds the frozen reading until tv_reset is tapped.
        view!!.findViewById<TextView>(R.id.tv_start).isClickable = false
        view!!.findViewById<TextView>(R.id.tv_second).text = xs
        view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.VISIBLE
        // 把秒表结果赋值给滚轮
        var a1 = xs.substring(0,1).toInt()
        // xs has the layout "DDD.DD". Indices 0 to 2 are the integer digits, index 3 is the dot
        // and is skipped, index 4 is tenths and index 5 is hundredths.
        var a2 = xs.substring(1,2).toInt()
        var a3 = xs.substring(2,3).toInt()
        var a4 = xs.substring(4,5).toInt()
        var a5 = xs.substring(5,6).toInt()
        // Any non-zero hundredth rounds the tenths up, and carries then ripple left. "012.34"
        // gives 0,1,2,4, which is 12.4. "009.95" gives 0,0,9,10, which carries to 0,1,0,0, which
        // is 10.0.
        if (a5 != 0) {
            a4++
        }
        if (a4 == 10) {
            a4 = 0
            a3++
        }
        if (a3 == 10) {
            a3 = 0
            a2++
        }
        if (a2 == 10) {
            a2 = 0
            a1++
        }
        // Moves the pickers to the rounded reading. epv4 receives the tenths even when it is
        // hidden for items without decimals.
        view!!.findViewById<NumberPickerView>(R.id.epv1).moveTo(a1)
        view!!.findViewById<NumberPickerView>(R.id.epv2).moveTo(a2)
        view!!.findViewById<NumberPickerView>(R.id.epv3).moveTo(a3)
        view!!.findViewById<NumberPickerView>(R.id.epv4).moveTo(a4)
    }

    /**
     * 拼接测试结果
     */
    private fun sendData() {
        // Pickers that were never scrolled count as zero.
        if (TextUtils.equals(tv1, "")) {
            tv1 = "0"
        }
        if (TextUtils.equals(tv2, "")) {
            tv2 = "0"
        }
        if (TextUtils.equals(tv3, "")) {
            tv3 = "0"
        }
        if (TextUtils.equals(tv4, "")) {
            tv4 = "0"
        }
        // 一位小数
        if (tab?.containOneDecimals != "1") {
            // Without decimals, the three digits are joined and leading zeros are stripped. "045"
            // becomes "45", and "000" becomes "", so nothing is sent.
            testValue = (tv1 + tv2 + tv3).replaceFirst("^(0+)".toRegex(), "")
        } else {
            // With decimals, all zeros means no value. The next case exists because stripping
            // "000.5" would leave ".5", so the value is written as "0.5" instead.
            if (TextUtils.equals(tv1, "0") && TextUtils.equals(tv2, "0") && TextUtils.equals(tv3, "0") && TextUtils.equals(tv4, "0")) {
                testValue = ""
            } else if (TextUtils.equals(tv1, "0") && TextUtils.equals(tv2, "0") && TextUtils.equals(tv3, "0") && !TextUtils.equals(tv4, "0")) {
                testValue = "0." + tv4
            } else {
                // For example, "012" and "4" give "012.4", which is stripped to "12.4".
                testValue = (tv1 + tv2 + tv3 + "." + tv4).replaceFirst("^(0+)".toRegex(), "")
            }
        }
        test.testValue = testValue
        // An empty result is stored in test but not sent to the activity and not range-checked.
        if (test.testValue != "") {
            // 负数
            if (view!!.findViewById<TextView>(R.id.tv_minus).visibility == View.VISIBLE) {
                // The sign is added to test.testValue only; the testValue field stays unsigned.
                test.testValue = "-" + testValue
                rightRange(test)
            } else {
                rightRange(test)
            }
        }
    }

    /**
     * 回传给Activity，检测范围
     */
    private fun rightRange(test: TestList) {
        // The value is sent before the check, so an out-of-range result still reaches the
        // activity; the check only posts a message.
        mActivity.sendFragmentData(test)
        // Limits are stored scaled by 10000. A valueEnd of 1000000 gives 100, so "120" posts event
        // 7 with the over-maximum text. A valueStart of -50000 gives -5, so "-3" posts event 8
        // when it is also below the maximum.
        if (test.testValue!!.toFloat() < tab?.valueStart!! / 10000) {
            // 小于最小值
            EventBus.getDefault().post(UICallbackEvent(7, "小于最小值" + tab?.valueStart!! / 10000))
        } else if (test.testValue!!.toFloat() > tab?.valueEnd!! / 10000) {
            // 大于最大值
            EventBus.getDefault().post(UICallbackEvent(7, "超过最大值" + tab?.valueEnd!! / 10000))
        } else {
            // 在范围内
            EventBus.getDefault().post(UICallbackEvent(8, ""))
        }
    }

    /**
     * 当前Fragment 显示/隐藏监听
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Called when paging shows or hides this tab. Showing builds a player if none exists.
        // Hiding stops and releases only a playing player, so a paused or idle one is kept until
        // onDestroy.
        super.setUserVisibleHint(isVisibleToUser)
        // 如果是可见状态
        if (isVisibleToUser) {
            // 初始化音频播放器
            if (tab?.containMusic == "1" && mediaPlayer == null) {
                // Same lookup and asynchronous preparation as in onViewCreated.
                mediaPlayer = MediaPlayer()
                val data = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(tab?.musicId ?: 0))?.unique()
                if (data != null && File(data.resLocalPath).exists()) {
                    mediaPlayer?.setDataSource(data.resLocalPath)
                    mediaPlayer?.prepareAsync()
                    mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            canPlay = true
                        }
                    })
                }
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    canPlay = false
                }
            }
        }
    }

    /**
     * Cancels the stopwatch and frees the player whatever its state, unlike the other release
     * paths, which act only while the player is playing.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 取消订阅
        if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) {
            mCountDownDisposable!!.dispose()
        }
        // 释放音频播放器
        if (mediaPlayer != null) {
            // stop() is called only while playing, but release() and the reset of canPlay happen
            // in every case.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
            mediaPlayer = null
            canPlay = false
        }
    }
}
