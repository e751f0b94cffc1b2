/*
 * Shows one kind of homework for a child as a summary panel above a paged list of records. The
 * companion factory packs a type flag, a child id and a Homework summary into the arguments, and
 * onCreate reads them back. onViewCreated fills the summary for type 1 or 2, or shows an empty
 * panel instead. It then wires pull-to-refresh so that refresh resets pageIndex to 1 and load-more
 * increments it, and both call getHomeworkList. That method replaces the list on page 1, appends
 * on later pages, and reports the outcome to the refresh layout.
 */
package com.brivoro.data.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BaseFragment
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Homework
import com.brivoro.data.data.HomeworkRecord
import com.brivoro.data.library.jgraph.utils.CalloutHelper.dip2px
import com.brivoro.data.ui.activity.HomeworkActivity
import com.brivoro.data.ui.adapter.HomeworkAdapter
import com.brivoro.data.utils.extension.initRefreshLayout
import com.brivoro.data.utils.extension.onFinish
import kotlinx.android.synthetic.main.fragment_homework_list.*

import java.text.DecimalFormat

@LayoutResAnnation(R.layout.fragment_homework_list)
class HomeworkListFragment : BaseFragment<HomeworkActivity>() {

  /**
   * Only 1 and 2 are handled, both here and in getHomeworkList. Any other value leaves the summary
   * as laid out and requests nothing.
   */
  private var type: Int = 0
  private var childrenId: Long = 0
  private lateinit var data: Homework
  /**
   * Pages are 1-based. The response callbacks read this field when they run, so they treat a
   * response as belonging to whatever page is current at that moment.
   */
  var pageIndex: Int = 1
  /**
   * The adapter is built on this same list, so rows change by mutating it and then calling
   * notifyDataSetChanged.
   */
  private var homeworkList: MutableList<HomeworkRecord> = ArrayList()
  private var homeworkAdapter: HomeworkAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // These keys must match the ones written by setHomeworkListFragment. The !! throws if the
    // fragment was created without arguments.
    type = arguments!!.getInt("homework")
    childrenId = arguments!!.getLong("childrenId")
    data = arguments!!.getParcelable("homework_data")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    homeworkAdapter = HomeworkAdapter(homeworkList)
    recycler_view.layoutManager = LinearLayoutManager(context)
    recycler_view.adapter = homeworkAdapter

    iv_question.setOnClickListener {
      popupWindow()
    }

    when (type) {
      1 -> {
        //家庭作业
        if (data.familyHave == "1") {
          needExerciseCount.text = "总次数：${data.needExerciseCount}次"
          exerciseCount.text = "已完成：${data.exerciseCount}次"
          needExerciseTime.text =
            "总时长：${DecimalFormat("0.0").format(data.needExerciseTime?.div(60000f))}分钟"
          exerciseTime.text =
            "已完成：${DecimalFormat("0.0").format(data.exerciseTime?.div(60000f))}分钟"
        } else {
          tv_homework_null.text = "暂无家庭作业"
          ll_homework.visibility = View.GONE
          ll_homework_null.visibility = View.VISIBLE
        }
      }
      2 -> {
        //暑假作业
        if (data.overFamilyHave == "1") {
          // This mirrors type 1 but reads the over-prefixed fields, and the empty text refers to
          // summer homework.
          needExerciseCount.text = "总次数：${data.overNeedExerciseCount}次"
          exerciseCount.text = "已完成：${data.overExerciseCount}次"
          needExerciseTime.text =
            "总时长：${DecimalFormat("0.0").format(data.overNeedExerciseTime?.div(60000f))}分钟"
          exerciseTime.text =
            "已完成：${DecimalFormat("0.0").format(data.overExerciseTime?.div(60000f))}分钟"
        } else {
          tv_homework_null.text = "暂无暑期作业"
          ll_homework.visibility = View.GONE
          ll_homework_null.visibility = View.VISIBLE
        }
      }
    }

    // On refresh, the adapter's data is cleared before page 1 is reloaded. On load-more, pageIndex
    // is increased before the request, so the next page is fetched.
    initRefreshLayout(
      activity!!, smartRefreshLayout, false,
      OnRefreshListener {
        pageIndex = 1
        homeworkAdapter?.data?.clear()
        getHomeworkList(type)
      },
      OnLoadMoreListener {
        pageIndex += 1
        getHomeworkList(type)
      })
    smartRefreshLayout.autoRefresh()
    getHomeworkList(type)
  }

  @SuppressLint("InflateParams")
  private fun popupWindow() {
    val root = layoutInflater.inflate(R.layout.popupwindow_homework, null)
    // Only this popup is focusable. The triangle popup below it is closed only through this
    // popup's dismiss listener, so the two disappear together.
    val mPopupWindow = PopupWindow(root, WRAP_CONTENT, WRAP_CONTENT, true)
    // Offsets are given in dp and converted to pixels by dip2px. This places the bubble to the
    // left of the icon and the triangle almost under it.
    mPopupWindow.showAsDropDown(iv_question, dip2px(-45f), dip2px(5.5f))
    val root2 = layoutInflater.inflate(R.layout.popupwindow_triangle, null)
    val popupWindow2 = PopupWindow(root2, WRAP_CONTENT, WRAP_CONTENT)
    popupWindow2.showAsDropDown(iv_question, dip2px(-3f), 0)
    mPopupWindow.setOnDismissListener { popupWindow2.dismiss() }
  }

  fun getHomeworkList(type: Int) {
    when (type) {
      1 -> {
        // Type 1 sends the flag "1". The chain ties the request to the fragment's lifecycle,
        // unwraps the response and applies the threading schedulers before subscribing.
        ApiClient.getInstance().userService.getHomeworkList(
            childrenId,
            "1",
            pageIndex.toString()
        )
          .compose(bindToLifecycle())
          .compose(ResponseTransformer.handleResult())
          .compose(SchedulerProvider.getInstance().applySchedulers())
          .subscribe({ result: List<HomeworkRecord> ->
            if (pageIndex == 1 && result.isEmpty()) {
              // An empty first page hides the list and shows the no-records panel. Nothing in this
              // class makes the list visible again.
              smartRefreshLayout.visibility = View.GONE
              ll_homework_record_null.visibility = View.VISIBLE
            }
            if (pageIndex == 1) {
              homeworkList.clear()
            }
            homeworkList.addAll(result)
            homeworkAdapter?.notifyDataSetChanged()

            // This reports success along with the number of rows received on this page.
            onFinish(activity!!, smartRefreshLayout, true, result.size)
          }, { e: Throwable ->
            ResponseHandler.handle(activity!!, {
              smartRefreshLayout.visibility = View.GONE
              ll_homework_record_null.visibility = View.VISIBLE
              onFinish(activity!!, smartRefreshLayout, false)
              e
            }, {
              if (pageIndex <= 1) {
                smartRefreshLayout.visibility = View.GONE
                ll_homework_record_null.visibility = View.VISIBLE
              }
              smartRefreshLayout.finishLoadMore(300, true, true)
            })
          })
      }

      2 -> {
        // This is the same handling as type 1; only the request flag differs, "0" instead of "1".
        ApiClient.getInstance().userService.getHomeworkList(
            childrenId,
            "0",
            pageIndex.toString()
        )
          .compose(bindToLifecycle())
          .compose(ResponseTransformer.handleResult())
          .compose(SchedulerProvider.getInstance().applySchedulers())
          .subscribe({ result: List<HomeworkRecord> ->
            if (pageIndex == 1 && result.isEmpty()) {
              smartRefreshLayout.visibility = View.GONE
              ll_homework_record_null.visibility = View.VISIBLE
            }
            if (pageIndex == 1) {
              homeworkList.clear()
            }
            homeworkList.addAll(result)
            homeworkAdapter?.notifyDataSetChanged()

            onFinish(activity!!, smartRefreshLayout, true, result.size)
          }, { e: Throwable ->
            ResponseHandler.handle(activity!!, {
              smartRefreshLayout.visibility = View.GONE
              ll_homework_record_null.visibility = View.VISIBLE
              onFinish(activity!!, smartRefreshLayout, false)
              e
            }, {
              if (pageIndex <= 1) {
                smartRefreshLayout.visibility = View.GONE
                ll_homework_record_null.visibility = View.VISIBLE
              }
              smartRefreshLayout.finishLoadMore(300, true, true)
            })
          })
      }
    }
  }

  companion object {
    /**
     * This is the only path that sets the argument keys onCreate expects.
     */
    fun setHomeworkListFragment(
      type: Int,
      childrenId: Long,
      data: Homework
    ): HomeworkListFragment {
      return HomeworkListFragment().apply {
        arguments = Bundle().apply {
          putInt("homework", type)
          putLong("childrenId", childrenId)
          putParcelable("homework_data", data)
        }
      }
    }
  }
}
