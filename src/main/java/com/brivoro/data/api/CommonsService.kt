/*
 * Declares the shared HTTP endpoints as a Retrofit interface, and ApiClient.init turns it into a
 * working proxy. Every method returns an RxJava2 Observable of BaseRespone, which works because
 * the client registers RxJava2CallAdapterFactory; @Body objects and response JSON go through the
 * Jackson converter. Paths are relative and resolve against AppBuildConfig.BASE_URL. Each
 * Observable is cold, so a request is sent only when it is subscribed, and it is sent again for
 * each new subscription.
 */
package com.brivoro.data.api

import com.brivoro.data.api.body.CommonInformation
import com.brivoro.data.api.body.PlanReviewBody
import com.brivoro.data.api.body.UpdateApkBody
import com.brivoro.data.api.setting.BaseRespone
import com.brivoro.data.data.AD
import com.brivoro.data.data.Agreement
import com.brivoro.data.data.City
import com.brivoro.data.data.PlanDetails
import com.brivoro.data.data.PlanPicker
import com.brivoro.data.data.PlanReview
import com.brivoro.data.data.Province
import com.brivoro.data.data.School
import com.brivoro.data.data.ShareInfo
import com.brivoro.data.data.UpdateApk
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface CommonsService {

    /**
     * 获取首页广告
     */
    @GET("v1/common/getHomeAd")
    fun getAD(): Observable<BaseRespone<AD>>

    /**
     * 获取通用信息
     */
    @POST("v1/help/get/commonInformation")
    fun getCommonInformation(@Body commonInformation: CommonInformation): Observable<BaseRespone<List<Agreement>>>

    /**
     * 注册获取验证码
     */
    @GET("v1/auth/sendSmsForRegister")
    fun sendCodeForRegist(@Query("phoneNum")phoneNum: String):Observable<BaseRespone<Any>>

    /**
     * 密码获取验证码
     */
    @GET("v1/auth/sendSmsForPassWord")
    fun sendCodeForPassword(@Query("phoneNum")phoneNum: String):Observable<BaseRespone<Any>>

    /**
     * 修改手机号获取验证码
     */
    @GET("v1/auth/sendSmsForUpdatePhone")
    fun sendCodeForPhone(@Query("phoneNum")phoneNum: String):Observable<BaseRespone<Any>>

    /**
     * 新设备绑定获取验证码
     */
    @GET("v1/auth/sendSmsForNewPatriarch")
    fun sendSmsForNewPatriarch(@Query("phoneNum")phoneNum: String,@Query("name")name: String):Observable<BaseRespone<Any>>

    /**
     * 获取验证码
     */
    @GET("v1/common/bundlingSendSMS")
    fun sendCodeForBindChildren(@Query("relationCode")relationCode: String,@Query("patriarchId")patriarchId: Long):Observable<BaseRespone<Any>>

    /**
     * 获取所有省
     */
    @GET("v1/regionInfo/get/allProvinceInfo")
    fun getProvinceList():Observable<BaseRespone<List<Province>>>

    /**
     * 获取所有城市
     */
    @GET("v1/regionInfo/get/allCityInfoByProvinceId")
    fun getCityByProvinceId(@Query("provinceId")provinceId: Long?):Observable<BaseRespone<List<City>>>

    /**
     * 获取学校列表
     */
    @GET("v1/school/getSchoolSingleInfoList")
    fun getSchoolList(@Query("cityId")cityId: Long?,@Query("schoolName")schoolName: String,@Query("schoolType")schoolType: Int?):Observable<BaseRespone<List<School>>>

    /**
     * 获取计划配置列表
     */
    @GET("v1/exercisePlan/getExerciseConfigByItemType")
    fun getPlanPickerList(@Query("itemType")itemType: String):Observable<BaseRespone<List<PlanPicker>>>

    /**
     * 获取计划详情
     */
    @GET("v1/exercisePlan/getExercisePlanDetail")
    fun getPlanDetails(@Query("planId")planId: Long,@Query("childrenId")childrenId: Long?):Observable<BaseRespone<PlanDetails>>

    /**
     * 获取计划详情
     */
    @GET("v1/exercisePlan/getExercisePlanDetailV2")
    fun getPlanDetailsV2(@Query("planId")planId: Long,@Query("comboId")comboId: Long,@Query("childrenId")childrenId: Long?):Observable<BaseRespone<PlanDetails>>

    /**
     * 获取计划评论
     */
    @POST("v1/exercisePlan/getPlanCommentByPlanId")
    fun getPlanReviewList(@Body planReviewBody: PlanReviewBody):Observable<BaseRespone<List<PlanReview>>>

    /**
     * 获取分享
     */
    @GET("v1/common/getShareByShareType")
    fun getShareByShareType(@Query("shareType")shareType: String):Observable<BaseRespone<ShareInfo>>

    /**
     * 获取小马电话
     */
    @GET("v1/help/get/xiaoma/phone")
    fun getPhone():Observable<BaseRespone<String>>

    /**
     * 获取版本信息
     */
    @POST("v1/version/getVersionInfo")
    fun getVersionInfo(@Body updateApkBody: UpdateApkBody):Observable<BaseRespone<UpdateApk>>

    /**
     * 更新新手指导状态
     */
    @GET("v1/auth/updatGuideStatus")
    fun updatGuideStatus():Observable<BaseRespone<Any>>

    /**
     * 图片上传
     * @param photos      图片
     */
    @Multipart
    @POST("v1/file/upload")
    fun uploadImage(@Part photos: Array<MultipartBody.Part?>?, @Query("type")type:String="user_img"): Observable<BaseRespone<List<String>>>

    /**
     * 视频上传
     * @param photos      视频
     */
    @Multipart
    @POST("v1/file/upload")
    fun uploadVideo(@Part photos: Array<MultipartBody.Part?>?, @Query("type")type:String="exercise"): Observable<BaseRespone<List<String>>>
}
