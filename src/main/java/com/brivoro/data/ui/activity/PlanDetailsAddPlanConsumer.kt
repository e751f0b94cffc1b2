/*
 * Runs after a plan is added to a child. It notifies listeners, marks the plan as owned and
 * relabels both action buttons. It then collects the plan's video, GIF and audio resources that
 * have no usable local file, according to the greenDAO Resources table. If anything is missing, it
 * asks for storage permission, starts DownLoadService with the list and shows the activity's
 * download dialog. When NetworkState shows its alert, that download start waits for the user to
 * tap option 0.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.data.GifRes
import com.brivoro.data.data.MusiceRes
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.UICallbackEvent

import io.reactivex.functions.Consumer

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class PlanDetailsAddPlanConsumer(private val activity: PlanDetailsActivity) : Consumer<Any> {

    override fun accept(any: Any) {
        // The UICallbackEvent is posted before any UI change, even when nothing needs downloading.
        EventBus.getDefault().post(UICallbackEvent(4, null))

        // The success toast is shown only for non-combined plans, and a null combo id counts as 0.
        if ((activity.mComboId ?: 0) <= 0) {
            activity.toast("添加成功")
        }
        // Setting havePlan to "1" sends the next click in PlanDetailsActionClickListener to the
        // training branch instead of adding the plan again.
        activity.mPlanDetails?.havePlan = "1"
        // Both labels get the same formatted text built from currentNextTrainTime.
        activity.findViewById<TextView>(R.id.tv_action_plan).text = String.format(activity.resources.getString(R.string.plan_start_train), activity.currentNextTrainTime)
        activity.findViewById<TextView>(R.id.tv_action_home).text = String.format(activity.resources.getString(R.string.plan_start_train), activity.currentNextTrainTime)

        // If the DAO is unavailable, every lookup below yields null, so every resource is treated
        // as unrecorded and queued.
        val resourcesDao = DaoManager.getInstance()?.daoSession?.resourcesDao
        val resources = ArrayList<Resources>()
        /**
         * 检查计划视频，并添加入队列
         */
        if (activity.mPlanDetails?.videoId != null) {
            // The video is queued only when its URL passes isUrl, while GIFs and audio have no
            // such check.
            if (ValidatorUtil.isUrl(activity.mPlanDetails?.videoUrl)) {
                // A record matches on both the resource id and the name derived from the URL;
                // greenDAO's unique() returns null when no row matches.
                val resourceEntity = resourcesDao
                        ?.queryBuilder()
                        ?.where(ResourcesDao.Properties.ResId.eq(activity.mPlanDetails?.videoId ?: -1),
                                ResourcesDao.Properties.ResName.eq(StringUtils.getResName(activity.mPlanDetails?.videoUrl ?: "")))
                        ?.unique()
                if (resourceEntity != null) {
                    // A recorded resource whose file is gone is queued again, and a null path
                    // becomes File(""), which does not exist.
                    if (!File(resourceEntity.resLocalPath ?: "").exists()) {
                        resources.add(Resources(activity.mPlanDetails?.videoId!!, activity.mPlanDetails?.videoUrl, null))
                    }
                } else {
                    val entry = Resources(activity.mPlanDetails?.videoId!!, activity.mPlanDetails?.videoUrl, null)
                    // Duplicates are filtered only for unrecorded entries and depend on Resources
                    // equality; the branch for recorded but missing files adds without this check.
                    if (!resources.contains(entry))
                        resources.add(entry)
                }
            }
        }

        /**
         * 检查计划GIF，并添加入队列
         */
        for (res in activity.mPlanDetails?.planGif ?: ArrayList<GifRes>()) {
            // Each GIF is looked up by its gifId and by the name taken from its URL.
            val resourceEntity = resourcesDao
                    ?.queryBuilder()
                    ?.where(ResourcesDao.Properties.ResId.eq(res.gifId),
                            ResourcesDao.Properties.ResName.eq(StringUtils.getResName(res.gifUrl)))
                    ?.unique()

            if (resourceEntity != null) {
                if (!File(resourceEntity.resLocalPath ?: "").exists()) {
                    // A GIF recorded with a missing local file is queued for download again.
                    resources.add(Resources(res.gifId!!, res.gifUrl, null))
                }
            } else {
                val entry = Resources(res.gifId!!, res.gifUrl, null)
                if (!resources.contains(entry))
                    resources.add(entry)
            }
        }

        /**
         * 检查计划音频，并添加入队列
         */
        for (res in activity.mPlanDetails?.planMusic ?: ArrayList<MusiceRes>()) {
            // Each audio track is looked up the same way, using musicId and the name taken from
            // musicUrl.
            val resourceEntity = resourcesDao
                    ?.queryBuilder()
                    ?.where(ResourcesDao.Properties.ResId.eq(res.musicId),
                            ResourcesDao.Properties.ResName.eq(StringUtils.getResName(res.musicUrl)))
                    ?.unique()

            if (resourceEntity != null) {
                // As with video and GIF, an audio record with an empty local path counts as missing
                // and is queued.
                if (TextUtils.isEmpty(resourceEntity.resLocalPath) || !File(resourceEntity.resLocalPath!!).exists()) {
                    resources.add(Resources(res.musicId!!, res.musicUrl, null))
                }
            } else {
                val entry = Resources(res.musicId!!, res.musicUrl, null)
                if (!resources.contains(entry))
                    resources.add(entry)
            }
        }

        // When every resource is already on disk, no permission is requested and no download
        // starts.
        if (resources.isNotEmpty()) {

            // If the network alert is shown, the method returns here, and downloading starts only
            // if the user taps option 0 on that alert.
            if (NetworkState.showNetWorkStatusAlert(activity, true,
                            object : OnItemClickListener {
                                /**
                                 * 网络异常调用处理
                                 */
                                override fun onItemClick(alertView: AlertView, position: Int) {
                                    if (position == 0) {
                                        // If permission is denied, nothing is started and no
                                        // message is shown.
                                        activity.rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                                            if (it) {
                                                val intent = Intent(activity, DownLoadService::class.java)
                                                // The listener keeps the same resources list built
                                                // above and passes it to the service as a parcelable
                                                // list.
                                                intent.putParcelableArrayListExtra("intent_resources", resources)
                                                activity.startService(intent)
                                                activity.mDownloadResourcesDialog.show()
                                            }
                                        }
                                    }
                                }

                            })) {
                return
            }

            // This is the path with no alert, which requests permission and starts the download
            // directly.
            activity.rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    val intent = Intent(activity, DownLoadService::class.java)
                    intent.putParcelableArrayListExtra("intent_resources", resources)
                    activity.startService(intent)
                    activity.mDownloadResourcesDialog.show()
                }
            }
        }
    }
}
