/*
 * Creates two notification channels as soon as an instance is constructed and builds notifications
 * for the message channel. getManager fetches the NotificationManager on first use and caches it.
 * Both channels have sound and vibration off, a green light and private lock-screen visibility.
 * They differ only in id, name and importance, MIN for the first and HIGH for the message channel.
 */
package com.brivoro.data.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import com.brivoro.data.R

class NotificationUtils(base: Context?) : ContextWrapper(base) {

    /**
     * This is declared above the init block, so its null initializer runs before createChannels.
     * If it were placed below, it would wipe out the manager cached during init.
     */
    private var mManager: NotificationManager? = null
    private fun getManager(): NotificationManager {
        if (mManager == null) {
            mManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mManager!!
    }

    init {
        createChannels()
    }

    fun createChannels() {

        // 创建 Android NotificationChannel（屏蔽声音和震动）
        val androidChannel = NotificationChannel(
            ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_MIN
        )
        // 闪光
        androidChannel.enableLights(true)
        // 关闭震动
        androidChannel.enableVibration(false)
        // A null sound, plus an empty vibration pattern alongside enableVibration(false), keeps
        // this channel silent.
        androidChannel.setSound(null, null)
        androidChannel.setVibrationPattern(LongArray(0))

        // 灯光颜色
        androidChannel.lightColor = Color.GREEN
        // 锁屏显示
        androidChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        // 创建通知渠道
        getManager().createNotificationChannel(androidChannel)


        // 创建 Android NotificationChannel（消息用，屏蔽声音和震动）
        val androidChannelMessage = NotificationChannel(
            ANDROID_CHANNEL_MESSAGE_ID, ANDROID_CHANNEL_MESSAGE_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )
        // 闪光
        androidChannelMessage.enableLights(true)
        // 关闭震动
        androidChannelMessage.enableVibration(false)
        androidChannelMessage.setSound(null, null)
        androidChannelMessage.setVibrationPattern(LongArray(0))

        // 灯光颜色
        androidChannelMessage.lightColor = Color.GREEN
        // 锁屏显示
        androidChannelMessage.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        // 创建通知渠道
        getManager().createNotificationChannel(androidChannelMessage)


    }


    companion object {
        val ANDROID_CHANNEL_ID = "com.brivoro.data.location"
        val ANDROID_CHANNEL_NAME = "ANDROID CHANNEL"

        val ANDROID_CHANNEL_MESSAGE_ID = "com.brivoro.message_id"
        val ANDROID_CHANNEL_MESSAGE_NAME = "com.brivoro.message"
    }

    fun getAndroidMessageChannelNotification(title: String, body: String): Notification.Builder {
        // The builder targets the message channel id, which the constructor has already registered
        // for this instance. Auto-cancel removes the notification once the user taps it.
        return Notification.Builder(applicationContext, ANDROID_CHANNEL_MESSAGE_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)

    }

}
