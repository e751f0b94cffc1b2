/*
 * Shows the progress of a batch download, driven only by sticky UICallbackEvent posts delivered on
 * the main thread. A prepare event resets the done count and sets the total. Each start-task event
 * raises the count and zeroes the bar. Progress events update the percentage and the done/total
 * label. Finish and fail events call the listener and dismiss the dialog. Only the one-argument
 * constructor builds the views and registers with EventBus, so onDestory must be called to
 * unregister.
 */
package com.brivoro.data.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.ProgressBar
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.entitiy.SpanEntity
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.dp2px
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.setValueBySpan

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadResourcesDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    var numberTextView:TextView? = null

    /**
     * Counts the tasks started in the current batch and appears as the numerator of the done/total
     * label.
     */
    var mDone:Int = 0

    var progressbar:ProgressBar? = null

    var  downprogress:TextView? = null

    /**
     * Appears after the slash and prints as "null" until setTotal or a prepare event sets it.
     */
    var mTotal:Int? = null

    var onDownloadFailListener:OnDownloadListener? = null

    /**
     * The two-argument constructor skips this block, which leaves the dialog with no content and
     * no subscription.
     */
    constructor(context: Context) : this(context, 0) {
        EventBus.getDefault().register(this)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_down_resources)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        numberTextView =  findViewById(R.id.number)
        progressbar =  findViewById(R.id.progressbar)
        downprogress =  findViewById(R.id.downprogress)
        progressbar?.setMax(100)
    }

    fun setTotal(total : Int?){
        this.mTotal = total
    }

    /**
     * Because delivery is sticky, the last posted event of this type is replayed when the dialog
     * registers, so an event posted before the dialog existed still reaches it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event:UICallbackEvent){
        when (event.id) {
            UICallbackEvent.ID_DOWN_PREPARE ->{
                // a new batch of tasks starts; msg carries the task count
                mDone = 0
                mTotal = event.msg as Int
            }
            UICallbackEvent.ID_DOWN_PROGRESS ->{
                // The bar is capped at 100. For example, a value of 105 shows a full bar while the
                // text still reads 105%.
                progressbar?.setProgress(if ((event.msg as Int) < 100) event.msg as Int else 100)
                val text = "已加载" + (event.msg as Int) + "%"
                // The spans start at index 3, past the three-character prefix, so only the number
                // and the percent sign are enlarged and colored.
                downprogress?.setValueBySpan(text,SpanEntity(AbsoluteSizeSpan(this.context.dp2px(17f)),3, text.length),
                        SpanEntity(ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),3,text.length))
                numberTextView?.setValue( "${mDone}/${mTotal}")
            }
            UICallbackEvent.ID_DOWN_START_TASK ->{

                progressbar?.setProgress(0)
                mDone++
                val text = "已加载0%"
                downprogress?.setValueBySpan(text,SpanEntity(AbsoluteSizeSpan(this.context.dp2px(17f)),3, text.length),
                        SpanEntity(ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),3,text.length))
                numberTextView?.setValue( "${mDone}/${mTotal}")
            }
            UICallbackEvent.ID_DOWN_FINISH ->{
                // Dismissal waits 500 ms so the final progress stays visible. The listener runs
                // before dismiss.
                progressbar?.postDelayed(Runnable {
                    onDownloadFailListener?.onFinish()
                    dismiss()
                },500)
            }
            UICallbackEvent.ID_DOWN_FAIL ->{
                // The cast throws unless msg is an ArrayList of Resources.
                val wastes = event.msg as ArrayList<Resources>
                onDownloadFailListener?.onFailTask(wastes, this)
                dismiss()
            }

        }
    }

    override fun show() {

        // Returning early keeps a repeated show call from resetting mDone in the middle of a
        // batch.
        if (isShowing) {
            return
        }

        mDone = 0
        super.show()
    }

    fun onDestory(){
        EventBus.getDefault().unregister(this)
    }

    fun setListener(onDownloadFailListener:OnDownloadListener) {
        this.onDownloadFailListener = onDownloadFailListener
    }
}
