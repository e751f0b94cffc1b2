/*
 * Downloads a list of Resources as a queue, retries the failures once, and reports the outcome
 * over EventBus. Each start command removes duplicate Resources from the intent, stops any running
 * controller and starts a new QueueController with the first-pass listener. That listener collects
 * errored tasks in taskList. When the queue ends, it restarts the controller on those tasks with a
 * second listener. The second listener gathers the Resources that still fail and posts
 * ID_DOWN_FAIL with them, or posts ID_DOWN_FINISH when none failed.
 */
package com.brivoro.data.service.down

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.service.down.queue.QueueController
import com.brivoro.data.utils.events.UICallbackEvent

import org.greenrobot.eventbus.EventBus

class DownLoadService : Service() {

    /**
     * Tasks that failed in the first pass; cleared on every start command.
     */
    private var taskList = ArrayList<DownloadTask>()

    private var controller: QueueController? = null

    private val mDownloadContextListener = object :DownloadContextListener{
        override fun taskEnd(
            context: DownloadContext,
            task: DownloadTask,
            cause: EndCause,
            realCause: Exception?,
            remainCount: Int
        ) {
            when(cause){
                EndCause.ERROR->{
                    // Only ERROR endings are retried; tasks ending with any other cause are not
                    // collected.
                    taskList.add(task)
                }
            }
        }

        override fun queueEnd(context: DownloadContext) {
            // A queue stopped by a newer start command ends here too; leave the current controller alone.
            if (!context.isStarted) return
            if (controller!=null) {
                // Stops the finished first pass before the same controller is reused for the
                // retry.
                controller!!.stop()
            }

            if (taskList.isNotEmpty()){
                val twoFailTask = ArrayList<Resources>()
                controller?.start(taskList,object :DownloadContextListener{
                    override fun taskEnd(
                        context: DownloadContext,
                        task: DownloadTask,
                        cause: EndCause,
                        realCause: Exception?,
                        remainCount: Int
                    ) {
                        when(cause){
                            EndCause.ERROR->{
                                // Expects each task to carry its Resources under tag key 5; the
                                // cast fails otherwise.
                                twoFailTask.add((task.getTag(5) as Resources))
                            }
                        }
                    }
                    override fun queueEnd(context: DownloadContext) {
                        if (!context.isStarted) return
                        if (twoFailTask.isNotEmpty()){
                            EventBus.getDefault().post(UICallbackEvent(UICallbackEvent.ID_DOWN_FAIL,twoFailTask))
                        }else{
                            EventBus.getDefault().post(UICallbackEvent(UICallbackEvent.ID_DOWN_FINISH,null))
                        }

                    }
                },true)
            }else{
                // No first-pass errors, so the download counts as finished without a retry.
                EventBus.getDefault().post(UICallbackEvent(UICallbackEvent.ID_DOWN_FINISH,null))
            }
        }


    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        taskList.clear()
        val parcelableArrayListExtra: ArrayList<Resources>? = intent?.getParcelableArrayListExtra("intent_resources")
        val list = ArrayList<Resources>()
        parcelableArrayListExtra?.forEach {
            // Uses Resources equality, so duplicates keep only their first occurrence: for example
            // [A, B, A] becomes [A, B].
            if (list.contains(it)) return@forEach
            list.add(it)
        }
        download(list)
        // Returns the base Service start mode; no custom restart behavior is requested.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun download(resList: List<Resources>) {
        // Each start command stops the previous controller and builds a new one.
        controller?.stop()
        controller = QueueController().also {
            it.initTasks(this,resList,mDownloadContextListener)
            it.start(true)
        }
    }

}
