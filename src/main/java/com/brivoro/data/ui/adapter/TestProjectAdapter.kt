/*
 * Binds one card per TestProject, showing cover image, name, age range, participation count, goal
 * and theory text. It also sets a button whose label and background depend on whether the project
 * was tested before. Several fields are built as HTML snippets placed into format strings, then
 * turned into styled text by Html.fromHtml. Taps on the card and on the button reach the host
 * through the adapter's item child click listener.
 */
package com.brivoro.data.ui.adapter

import android.text.Html
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.TestProject
import com.brivoro.data.utils.extension.loadImage

/**
 * description :测试分类适配器
 */
class TestProjectAdapter(datas: MutableList<TestProject>) : BaseQuickAdapter<TestProject, BaseViewHolder>(R.layout.item_test_project, datas) {
    override fun convert(helper: BaseViewHolder?, item: TestProject?) {
        //封面图详情
        val ivTestProject = helper?.getView<ImageView>(R.id.iv_test_project)
        // The loader receives the view, the cover address and a default drawable resource.
        ivTestProject?.loadImage(ivTestProject!!, item?.coverPhotoAddr, R.drawable.bg_default_load_smaller)

        helper?.setText(R.id.tv_test_testName, item?.testName) //测试名称
        helper?.setText(R.id.tv_test_ageScope, String.format(mContext.resources.getString(R.string.test_ageScope), item?.ageScope)) //年龄范围

        // A null count is shown as 0; both branches wrap the number in font and big tags so it
        // renders larger than the text around it.
        if (item?.participationCount == null) {
            helper?.setText(R.id.tv_test_participationCount, Html.fromHtml(String.format(mContext.resources.getString(R.string.test_participationCount), "<font><big> ${0} </big></font>")))
        } else {
            helper?.setText(R.id.tv_test_participationCount, Html.fromHtml(String.format(mContext.resources.getString(R.string.test_participationCount), "<font><big> ${item?.participationCount} </big></font>")))
        }

        // Only the inserted value is wrapped in the grey font tag, so the resource's own wording
        // keeps the default colour; theory text below follows the same pattern.
        helper?.setText(R.id.tv_test_testGoal, Html.fromHtml(String.format(mContext.resources.getString(R.string.test_testGoal),"<font color='#999999'>${item?.testGoal}</font>"))) //测试目的

        helper?.setText(R.id.tv_test_theoryIntroduction, Html.fromHtml(String.format(mContext.resources.getString(R.string.test_theoryIntroduction),"<font color='#999999'>${item?.theoryIntroduction}</font>"))) //理论介绍

        // When haveTest is null the start branch runs, so a recycled view never keeps the
        // previous project's text and background.
        item?.haveTest.let {
            // Only the exact string "1" counts as tested and gives the test-again label with a
            // purple button; any other value gives the start label with a green button.
            if (TextUtils.equals("1", it)) {
                helper?.setText(R.id.tv_test_haveTest, R.string.test_test_again) //开始测试/测试再一次
                helper?.setBackgroundRes(R.id.tv_test_haveTest, R.drawable.drawable_btn_purple_corners25) //标记状态
            } else {
                helper?.setText(R.id.tv_test_haveTest, R.string.test_start_test) //开始测试/测试再一次
                helper?.setBackgroundRes(R.id.tv_test_haveTest, R.drawable.drawable_btn_green_corners25) //标记状态
            }
        }

        // Both ids are registered as child click targets, so the host's listener must tell the
        // card and the button apart by view id.
        helper?.addOnClickListener(R.id.tv_test_project) //整个条目
        helper?.addOnClickListener(R.id.tv_test_haveTest) //开始测试/测试再一次(主要)
    }

}
