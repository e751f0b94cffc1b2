/*
 * Base fragment that inflates the layout named by its LayoutResAnnation and tracks whether it is
 * visible to the user inside a pager. It calls onFragmentFirstVisible once per view and
 * onFragmentVisibleChange on each change. Visibility comes from setUserVisibleHint once a view
 * exists, or from onViewCreated when the hint was already true before the view was made.
 * initVariable resets the flags in onCreateView and onDestroy, so the first-visible callback can
 * fire again for a new view.
 */
package com.brivoro.data.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brivoro.data.base.annations.LayoutResAnnation
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment<A : BrivoroActivity> : RxFragment() {
    private var isFirstVisible: Boolean = false
    private var isFragmentVisible: Boolean = false
    private var rootView: View? = null
    private var isReuseView: Boolean = reuseView()
    lateinit var mActivity: A
        protected set
    /**
     * Read at construction into a non-null type, so a subclass without the annotation fails when
     * it is created.
     */
    private var mContentViewAnnation: LayoutResAnnation = javaClass.getAnnotation(LayoutResAnnation::class.java)

    protected val rxPermissions: RxPermissions by lazy {
        RxPermissions(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Unchecked cast: the hosting activity must really be of type A.
        mActivity = activity as A
        initVariable()
        return layoutInflater.inflate(mContentViewAnnation.value, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // rootView is cleared in onCreateView, so this branch runs for every newly created view.
        if (rootView == null) {
            rootView = view

            // 根据 Fragment 当前是否对用户可见来决定是否触发对用户可见的回调
            if (userVisibleHint) {
                if (isFirstVisible) {
                    onFragmentFirstVisible()
                    isFirstVisible = false
                }
                onFragmentVisibleChange(true)
                isFragmentVisible = true
            }
        }
        super.onViewCreated(if (isReuseView) rootView!! else view, savedInstanceState)
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Hints that arrive before the view exists are ignored here; onViewCreated reads the hint
        // later instead.
        if (rootView == null) { // 视图还未创建
            return
        }

        // 对用户第一次可见
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible()
            isFirstVisible = false
        }

        if (isVisibleToUser) { // 对用户可见时触发
            onFragmentVisibleChange(true)
            isFragmentVisible = true
            return
        }

        // Only a visible-to-hidden transition reports false, so repeated false hints fire no
        // callback.
        if (isFragmentVisible) { // 对用户不可见时触发
            isFragmentVisible = false
            onFragmentVisibleChange(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        initVariable()
    }

    /**
     * 当前 Fragment 是否对用户可见
     */
    protected fun isFragmentVisible(): Boolean {
        return isFragmentVisible
    }

    /**
     * Fragment 第一次对用户可见时触发
     */
    open fun onFragmentFirstVisible() {
    }

    /**
     * Fragment 对用户可见的状态发生变化时触发
     */
    open fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    /**
     * 是否复用缓存 View
     */
    open fun reuseView(): Boolean {
        return false

    }

    /**
     * Also sets isReuseView to true, which overrides the value from reuseView() after the first
     * onCreateView.
     */
    private fun initVariable() {
        isFirstVisible = true
        isFragmentVisible = false
        rootView = null
        isReuseView = true
    }
}
