/*
 * Shows one test item, built from a Tab passed in the arguments, in one of two modes: up to four
 * digit pickers with an optional decimal digit and a sign toggle, or a two-choice radio group.
 * Every edit updates one shared TestList and hands it to the host activity through
 * sendFragmentData. In numeric mode, picker and sign events call sendData, which joins the digits
 * into a string and adds the sign. sendData then calls rightRange, which also posts a
 * UICallbackEvent on EventBus saying whether the value is inside the tab's scaled bounds. The tab
 * must be supplied through setArguments before the view is created.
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
import com.brivoro.data.ui.activity.BeingTestedActivity
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.loadImage
import com.brivoro.data.widget.NumberPickerView
import kotlinx.android.synthetic.main.fragment_test1.view.*
import org.greenrobot.eventbus.EventBus

@LayoutResAnnation(R.layout.fragment_test1)
class Test1Fragment : BaseFragment<BeingTestedActivity>() {

    private var mediaPlayer: MediaPlayer? = null
    /**
     * The digits from pickers epv1 to epv4. Each stays empty until its picker first finishes
     * scrolling, and sendData turns any still-empty digit into "0".
     */
    private var tv1 = ""
    private var tv2 = ""
    private var tv3 = ""
    private var tv4 = ""
    private var testValue = ""
    /**
     * One TestList instance is changed and resent on every edit, so the activity receives the same
     * object each time.
     */
    private val test = TestList()
    private var tab: Tab? = null
    /**
     * Reads the tab when the arguments are set, so onViewCreated can use it without reading the
     * bundle again.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.apply {
            tab = getParcelable("intent_test_tab")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        run {
            test.orderIndex = tab?.orderIndex
            test.testTabId = tab?.testTabId


            // Type "1" is the numeric mode, and any other type uses the yes/no radio group. In
            // numeric mode tab and valueStart must be non-null, because the !! below throws
            // otherwise.
            if (tab?.testType == "1") {
                requireView().layout_text.visibility = View.GONE
                // Without one decimal, the decimal point and the fourth picker are hidden, and
                // sendData builds a whole number from three digits.
                if (tab?.containOneDecimals != "1") {
                    requireView().v_spot.visibility = View.GONE
                    requireView().epv4.visibility = View.GONE
                }
                // A non-negative lower bound allows no negative entries, so the sign toggle is
                // hidden.
                if (tab?.valueStart!! >= 0) {
                    requireView().layout_plus_minus.visibility = View.GONE
                }
            } else {
                requireView().layout_num.visibility = View.GONE
                requireView().layout_plus_minus.visibility = View.GONE
                requireView().tv_completed.text = tab?.yesName
                requireView().tv_not_completed.text = tab?.noName
                // The yes/no mode starts at "0" and sends it at once, so the activity has a value
                // before any choice is made.
                test!!.testValue = "0"

                mActivity.sendFragmentData(test!!)
            }

            requireView().tv_unit.text = tab?.valueUnit

            requireView().iv_explain.loadImage(activity!!, tab?.pictureUrl)


            requireView().tv_explain.text = tab?.tabDescribe

            // Tapping the visible sign button swaps it for the other one. A visible tv_minus makes
            // sendData put a minus sign in front of the value.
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
            requireView().layout_text.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.tv_completed -> {
                        test!!.testValue = "1"
                        mActivity.sendFragmentData(test!!)
                    }
                    R.id.tv_not_completed -> {
                        test!!.testValue = "0"
                        mActivity.sendFragmentData(test!!)
                    }
                }
            }


            // Each picker lists the digits "0" to "9", so a scroll index is the digit itself.
            val hDataList = ArrayList<String>()
            for (i in 0..9) {
                hDataList.add(i.toString())
            }
            requireView().epv1.setDataList(hDataList)
            requireView().epv1.setOnScrollChangedListener(object :
                NumberPickerView.OnScrollChangedListener {
                override fun onScrollFinished(curIndex: Int) {
                    // Only a finished scroll records the digit and recomputes the value; the
                    // scroll-changed callbacks do nothing.
                    tv1 = hDataList[curIndex].toInt().toString()
                    sendData()
                }

                override fun onScrollChanged(curIndex: Int) {

                }
            })
            requireView().epv2.setDataList(hDataList)
            requireView().epv2.setOnScrollChangedListener(object :
                NumberPickerView.OnScrollChangedListener {
                override fun onScrollFinished(curIndex: Int) {
                    tv2 = hDataList[curIndex].toInt().toString()
                    sendData()
                }

                override fun onScrollChanged(curIndex: Int) {
                }
            })
            requireView().epv3.setDataList(hDataList)
            requireView().epv3.setOnScrollChangedListener(object :
                NumberPickerView.OnScrollChangedListener {
                override fun onScrollFinished(curIndex: Int) {
                    tv3 = hDataList[curIndex].toInt().toString()
                    sendData()

                }

                override fun onScrollChanged(curIndex: Int) {
                }
            })
            requireView().epv4.setDataList(hDataList)
            requireView().epv4.setOnScrollChangedListener(object :
                NumberPickerView.OnScrollChangedListener {
                override fun onScrollFinished(curIndex: Int) {
                    tv4 = hDataList[curIndex].toInt().toString()
                    sendData()
                }

                override fun onScrollChanged(curIndex: Int) {
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped, released and cleared only while it is playing.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }
    }

    /**
     * Joins the digits into testValue and strips leading zeros. Without decimals, 0,4,5 gives "45"
     * and 0,0,0 gives "". With decimals, 0,1,2,3 gives "012.3", which is stripped to "12.3". The
     * digits 0,0,0,5 take their own branch and give "0.5", because stripping "000.5" would leave
     * ".5".
     */
    private fun sendData() {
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
        val indexOf = Regex("^(0+)")
        testValue = if (tab?.containOneDecimals != "1") {
            "$tv1$tv2$tv3".replaceFirst(indexOf, "")


        } else {
            if (TextUtils.equals(tv1, "0") && TextUtils.equals(
                    tv2,
                    "0"
                ) && TextUtils.equals(
                    tv3,
                    "0"
                ) && TextUtils.equals(tv4, "0")
            ) {
                ""
            } else if (TextUtils.equals(tv1, "0") && TextUtils.equals(
                    tv2,
                    "0"
                ) && TextUtils.equals(
                    tv3,
                    "0"
                )&&!TextUtils.equals(tv4, "0")
            ) {
                "0.$tv4"

            }else {
               "$tv1$tv2$tv3.$tv4".replaceFirst(indexOf, "")
            }

        }
        test!!.testValue = testValue
        // An empty value means every digit is zero. It is stored in test but neither sent nor
        // range-checked.
        if (test!!.testValue != "") {
            if (requireView().tv_minus.visibility == View.VISIBLE) {
                test!!.testValue = "-${testValue}"

                rightRange(test!!)
            } else {
                rightRange(test!!)
            }

        }

    }

    /**
     * Sends the value to the activity before checking it, so out-of-range values still reach the
     * activity. testValue must parse as a float.
     */
    private fun rightRange(test: TestList) {
        mActivity.sendFragmentData(test)

        // The bounds are valueStart and valueEnd divided by 10000. For example, a valueEnd of
        // 20000 means any value above 2 posts event 7 with a message naming that maximum.
        if ((test.testValue!!).toFloat() < (tab?.valueStart!! / 10000)) {
            EventBus.getDefault()
                .post(
                    UICallbackEvent(
                        7,
                        "小于最小值${tab?.valueStart!! / 10000}"
                    )
                )
        } else if ((test.testValue!!).toFloat() > (tab?.valueEnd!! / 10000)) {
            EventBus.getDefault()
                .post(
                    UICallbackEvent(
                        7,
                        "超过最大值${tab?.valueEnd!! / 10000}"
                    )
                )
        } else {
            // A value inside both bounds posts event 8 with an empty message.
            EventBus.getDefault().post(UICallbackEvent(8, ""))
        }
    }


}
