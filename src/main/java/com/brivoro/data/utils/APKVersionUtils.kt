/*
 * Reads the installed package's version code and name from PackageManager, and the device's OS
 * release, model and brand from Build. The properties at the end just call the matching functions.
 */
package com.brivoro.data.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * describe：App版本类
 */
object APKVersionUtils {

    /**
     * 获取本地软件版本号
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionCode(ctx: Context): Int {
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
    }

    /**
     * 获取版本名,
     */
    fun getVersionName(ctx: Context): String {
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
    }

    /**
     * 获取Android系统版本
     */
    fun getSystemVersion( ): String{
        return Build.VERSION.RELEASE
    }

    /**
     * 获取Android手机型号
     */
    fun getSystemModel( ):String {
        return Build.MODEL
    }

    /**
     * 获取手机厂商
     */
    fun getDeviceBrand() : String {
        return Build.BRAND
    }

    /**
     * JvmName is needed because the default getter getDeviceBrand would clash on the JVM with the
     * function of the same signature; the same holds for the next two lines.
     */
    @get:JvmName("deviceBrandValue") val deviceBrand get() = getDeviceBrand()
    @get:JvmName("systemModelValue") val systemModel get() = getSystemModel()
    @get:JvmName("systemVersionValue") val systemVersion get() = getSystemVersion()
}
