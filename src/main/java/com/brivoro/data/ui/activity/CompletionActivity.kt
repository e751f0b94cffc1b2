/*
 * Loads a child's homework record and, once it arrives, builds a two-tab pager holding a
 * completion fragment and a homework list fragment. A MyPageManager wraps root_view to switch
 * between loading, content and error states, and both its retry callback and its empty-view
 * callback show loading and call getHomework again. The homework's semesterOverType picks the mode
 * number passed to HomeworkListFragment: 1 for "1" or "2", and 2 for "3" or "4". The pager adapter
 * reads mFragments and mTitles by the same position.
 */
package com.brivoro.data.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import android.view.animation.AlphaAnimation

import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.data.Homework
import com.brivoro.data.ui.fragment.CompletionFragment
import com.brivoro.data.ui.fragment.HomeworkListFragment
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_completion.*

import java.util.ArrayList

/**
 * 训练完成情况页面
 */
@LayoutResAnnation(R.layout.activity_completion)
class CompletionActivity : BrivoroActivity() {

    private var childrenId: Long = 0
    /**
     * getPageTitle matches these titles to mFragments by index, so the entries must stay in the
     * order the fragments are added: completion first, homework list second.
     */
    private val mTitles = arrayOf("锻炼情况", "考核目标")
    private val mFragments = ArrayList<Fragment>()

    //动画
    private var enterAnimation: AlphaAnimation? = null
    private var exitAnimation: AlphaAnimation? = null
    //缺省页
    private var mPagerManger: MyPageManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childrenId = intent.getLongExtra("intent_children_id", 0L)
        // Both fades run for 600 ms, and fillAfter keeps the final alpha once the animation ends
        // instead of snapping back.
        enterAnimation = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 600
            fillAfter = true
        }
        exitAnimation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 600
            fillAfter = true
        }
        // The manager is assigned before getHomework runs, so showContent and showError in the
        // callbacks act on it; the calls use ?. because the field is nullable.
        mPagerManger = MyPageManager.init(
            root_view,
            true,
            object : MyPageListener() {
                override fun onReallyRetry() {
                    mPagerManger?.showLoading()
                    getHomework()
                }

                override fun onEmtptyViewClicked(emptyView: View) {
                    super.onEmtptyViewClicked(emptyView)
                    mPagerManger?.showLoading()
                    getHomework()
                }
            }
        )
        //获取数据
        getHomework()

    }

    /**
     * 获取完成情况
     */
    private fun getHomework() {
        ApiClient
                .instance
                .userService
                .getHomework(childrenId)
                .compose(bindToLifecycle())
                .compose<Homework>(ResponseTransformer.handleResult<Homework>())
                .compose<Homework>(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                        Consumer<Homework> { homework ->
                            //显示内容
                            mPagerManger?.showContent()
                            // Any other value, null included, matches no branch and adds no
                            // fragments, but the adapter and tab bar below are still set up, with
                            // zero pages.
                            when (homework.semesterOverType) {
                                "1", "2" -> {
                                    //初始化Fragment
                                    val fragment1 = CompletionFragment.setCompletionFragment(childrenId)
                                    val fragment2 = HomeworkListFragment.setHomeworkListFragment(1, childrenId, homework)
                                    mFragments.add(fragment1)
                                    mFragments.add(fragment2)

                                }
                                "3", "4" -> {
                                    //初始化Fragment
                                    val fragment1 = CompletionFragment.setCompletionFragment(childrenId)
                                    val fragment2 = HomeworkListFragment.setHomeworkListFragment(2, childrenId, homework)
                                    mFragments.add(fragment1)
                                    mFragments.add(fragment2)

                                }
                            }
                            viewpager.adapter = MyPagerAdapter(supportFragmentManager)
                            // With two fragments added the limit is 2 - 1 = 1, which keeps the
                            // neighbouring page alive when switching tabs; with only two tabs,
                            // that is the only other page.
                            viewpager.offscreenPageLimit = mFragments.size - 1
                            //将标签栏与ViewPager关联
                            tab_layout.setViewPager(viewpager)


                        },
                        Consumer<Throwable> {
                            //网络请求出现异常
                            ResponseHandler.handle(this@CompletionActivity, it)
                            // The error view replaces the loading state, so the page manager can
                            // offer its retry, which calls getHomework again.
                            mPagerManger?.showError()
                        }
                )
    }

    //自定义ViewPager适配器
    private inner class MyPagerAdapter(
            fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {


        override fun getItem(
            position: Int
        ): Fragment {
            // Returns the stored instance instead of creating a new one, so every page is the
            // fragment built in getHomework.
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(
            position: Int
        ): CharSequence? {
            return mTitles[position]
        }
    }

    override fun attachRetrun(): Boolean {
        return false
    }
}
