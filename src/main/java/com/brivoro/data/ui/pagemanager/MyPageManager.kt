/*
 * Wraps a PageManager so a screen can switch between loading, content, error and empty states.
 * initWhenAppOnCreate registers the three state layouts once per process, and either init overload
 * then binds a container and returns a wrapper holding the generated PageManager. Each show method
 * forwards to that PageManager and does nothing while it is null. The message variants also write
 * text into a TextView found in its mLoadingAndRetryLayout.
 */
package com.brivoro.data.ui.pagemanager

import android.content.Context
import android.view.View
import android.widget.TextView
import com.hss01248.pagestate.PageManager
import com.brivoro.data.R

/**
 * describe：页面状态管理
 */
class MyPageManager {
    /**
     * Only set by the companion init overloads, so a wrapper built with the bare constructor keeps
     * null and every show call does nothing.
     */
    private var pageManager: PageManager? = null

    fun showLoading() {
        if (pageManager != null) {
            pageManager!!.showLoading()
        }
    }

    fun showContent() {
        if (pageManager != null) {
            pageManager!!.showContent()
        }
    }

    fun showError() {
        if (pageManager != null) {
            pageManager!!.showError()
        }
    }

    fun showEmpty() {
        if (pageManager != null) {
            pageManager!!.showEmpty()
        }
    }

    fun showEmpty(msg: CharSequence) {
        if (pageManager != null) {
            pageManager!!.showEmpty()
            // The TextView is looked up after the empty state is shown, and if no view has this id
            // the text is simply not written.
            val tvMsgEmpty = pageManager?.mLoadingAndRetryLayout?.findViewById<TextView>(R.id.tv_msg_empty)
            tvMsgEmpty?.text = msg
        }
    }

    fun showError(msg: CharSequence) {
        if (pageManager != null) {
            pageManager!!.showError()
            val tvMsgError = pageManager?.mLoadingAndRetryLayout?.findViewById<View>(R.id.tv_msg_error) as TextView
            tvMsgError?.text = msg
        }
    }

    companion object {

        /**
         * 在 application的 onCreate里面运行. ，只需要运行一次，传入三种页面对应的布局layout id。
         */
        fun initWhenAppOnCreate(
            application: Context,
            layoutResOfEmpty: Int,
            layoutResOfLoading: Int,
            layoutResOfError: Int
        ) {

            PageManager.initInApp(application, layoutResOfEmpty, layoutResOfLoading, layoutResOfError);
        }

        /**
         * 绑定容器并生成页面管理
         */
        fun init(container: Any, pageListener: MyPageListener): MyPageManager {
            // Passing false here gives the same result as calling the three-argument overload with
            // showLoadingFirstIn set to false.
            val pageManager = PageManager.generate(container, false, pageListener);
            val manager = MyPageManager()
            manager.pageManager = pageManager
            return manager
        }
        fun init(container: Any, showLoadingFirstIn: Boolean, pageListener: MyPageListener): MyPageManager {
            val pageManager = PageManager.generate(container, showLoadingFirstIn, pageListener);
            val manager = MyPageManager()
            manager.pageManager = pageManager
            return manager
        }
    }
}
