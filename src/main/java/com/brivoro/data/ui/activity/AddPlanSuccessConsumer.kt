/*
 * Runs when adding a plan succeeds. It posts a UI event, shows a toast only when there is no
 * positive combo id, and marks the plan details as having a plan. It then sets both action labels
 * to the next training time. It also collects the plan's video, GIFs and music that have no local
 * file. If anything is missing, the list goes to DownloadItemClickListener through a network
 * alert, or to DownloadPermissionConsumer after a storage-permission request; both start
 * DownLoadService.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast

import com.brivoro.data.R
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.ValidatorUtil
import com.brivoro.data.utils.events.UICallbackEvent

import io.reactivex.functions.Consumer

import java.io.File

import org.greenrobot.eventbus.EventBus

internal class AddPlanSuccessConsumer<T>(val outer: PlanDetailsActivity) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(result: T) {
        EventBus.getDefault().post(UICallbackEvent(4, null))
        // A null combo id counts as 0, so the toast shows for null, 0 or negative values; with 5
        // it is skipped.
        if ((outer.mComboId ?: 0L) <= 0L) {
            Toast.makeText(outer, "添加成功", Toast.LENGTH_SHORT).show()
        }
        outer.mPlanDetails?.havePlan = "1"

        // Both labels get the same formatted text, built from currentNextTrainTime.
        outer.findViewById<TextView>(R.id.tv_action_plan).text = String.format(outer.resources.getString(R.string.plan_start_train), outer.currentNextTrainTime)
        outer.findViewById<TextView>(R.id.tv_action_home).text = String.format(outer.resources.getString(R.string.plan_start_train), outer.currentNextTrainTime)

        // If the manager or session is null, every lookup below yields null and each resource is
        // queued as new.
        val resourcesDao = DaoManager.instance?.daoSession?.resourcesDao
        // Collect plan resources that are not stored locally yet
        val downList = ArrayList<Resources>()

        // The video is considered only when it has an id and its URL passes the URL check.
        if (outer.mPlanDetails?.videoId != null && ValidatorUtil.isUrl(outer.mPlanDetails?.videoUrl)) {
            // A stored row must match both the id and the name taken from the URL.
            val resources = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(outer.mPlanDetails?.videoId ?: -1), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(outer.mPlanDetails?.videoUrl ?: "")))?.unique()
            if (resources != null) {
                // A null path becomes File(""), which does not exist, so the item is queued again.
                if (!File(resources.resLocalPath ?: "").exists()) {
                    downList.add(Resources(outer.mPlanDetails?.videoId!!, outer.mPlanDetails?.videoUrl, null))
                }
            } else {
                val resourcesOther = Resources(outer.mPlanDetails?.videoId!!, outer.mPlanDetails?.videoUrl, null)
                // This check depends on the equality of Resources.
                if (!downList.contains(resourcesOther)) {
                    downList.add(resourcesOther)
                }
            }
        }
        if (outer.mPlanDetails?.planGif != null) {
            // Each GIF follows the same lookup-and-queue rule as the video; gifId must be non-null
            // or !! throws.
            for (res in outer.mPlanDetails?.planGif!!) {
                val resourcesTemp = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(res.gifId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(res.gifUrl)))?.unique()
                if (resourcesTemp != null) {
                    if (!File(resourcesTemp.resLocalPath ?: "").exists()) {
                        downList.add(Resources(res.gifId!!, res.gifUrl, null))
                    }
                } else {
                    val resourcesOther = Resources(res.gifId!!, res.gifUrl, null)
                    if (!downList.contains(resourcesOther)) {
                        downList.add(resourcesOther)
                    }
                }
            }
        }
        if (outer.mPlanDetails?.planMusic != null) {
            // Each music entry follows the same rule; musicId must be non-null.
            for (res in outer.mPlanDetails?.planMusic!!) {
                val resourcesTemp = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(res.musicId), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(res.musicUrl)))?.unique()
                if (resourcesTemp != null) {
                    // As with video and GIFs, a stored row with an empty path is queued again.
                    if (TextUtils.isEmpty(resourcesTemp.resLocalPath) || !File(resourcesTemp.resLocalPath!!).exists()) {
                        downList.add(Resources(res.musicId!!, res.musicUrl, null))
                    }
                } else {
                    val resourcesOther = Resources(res.musicId!!, res.musicUrl, null)
                    if (!downList.contains(resourcesOther)) {
                        downList.add(resourcesOther)
                    }
                }
            }
        }
        // With an empty list, nothing more happens after the label updates.
        if (downList.isNotEmpty()) {
            // When the alert call returns true, the method stops and the download is left to
            // DownloadItemClickListener.
            if (NetworkState.showNetWorkStatusAlert(outer, true, DownloadItemClickListener(this, downList))) {
                return
            }
            // Otherwise permission is requested directly, and the grant result goes to
            // DownloadPermissionConsumer.
            outer.rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(DownloadPermissionConsumer<Boolean>(this, downList))
        }
    }
}
