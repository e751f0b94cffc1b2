/*
 * Declares the HTTP endpoints the app calls for accounts and passwords, children and their
 * bindings, exercise plans and combos, fitness tests and diagnoses, wristband heart and sleep
 * data, push messages and reminders, and parent profile edits. Retrofit turns each annotated
 * method into a request: GET methods send their arguments as query strings, and POST methods
 * serialize one body object. Every method returns an RxJava Observable of BaseRespone wrapping the
 * typed payload, so callers subscribe and unwrap it themselves. The interface keeps no state. The
 * only call order its comments describe is for QR binding: checkChildrenInfoExist first, then
 * bindChild.
 */
package com.brivoro.data.api

import com.brivoro.data.AppBuildConfig
import com.brivoro.data.api.body.BindChildBody
import com.brivoro.data.api.body.BindChildRelationBody
import com.brivoro.data.api.body.CheckChildrenExistBody
import com.brivoro.data.api.body.CheckOldPwdBody
import com.brivoro.data.api.body.ChildrenWristbandHeartRequest
import com.brivoro.data.api.body.ChildrenWristbandSleepRequestBody
import com.brivoro.data.api.body.ExerciseHisBody
import com.brivoro.data.api.body.ExerciseResultBody
import com.brivoro.data.api.body.HomeworkBody
import com.brivoro.data.api.body.LoginBody
import com.brivoro.data.api.body.NewPwdBody
import com.brivoro.data.api.body.PlanPickerBody
import com.brivoro.data.api.body.RegisterBody
import com.brivoro.data.api.body.ResetUserPwdBody
import com.brivoro.data.api.body.SelfConfigBody
import com.brivoro.data.api.body.SelfExerciseBody
import com.brivoro.data.api.body.SleepBody
import com.brivoro.data.api.body.TestResultBody
import com.brivoro.data.api.body.UpdatePhoneBody
import com.brivoro.data.api.body.UpdatePlanReviewBody
import com.brivoro.data.api.body.VideoBody
import com.brivoro.data.api.setting.BaseRespone
import com.brivoro.data.data.BindChild
import com.brivoro.data.data.ChildProfile
import com.brivoro.data.data.ChildrenAboutRelation
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.data.ChildrenTestStatistic
import com.brivoro.data.data.Combo
import com.brivoro.data.data.CorporeityTheoryDetail
import com.brivoro.data.data.DiagnosisInfoVO
import com.brivoro.data.data.ExerciseHisRecord
import com.brivoro.data.data.ExerciseItem
import com.brivoro.data.data.ExercisePlanDetails
import com.brivoro.data.data.ExercisePlans
import com.brivoro.data.data.ExerciseResultInfo
import com.brivoro.data.data.ExerciseResultInfoV2
import com.brivoro.data.data.ExerciseStatistic
import com.brivoro.data.data.ExistCombo
import com.brivoro.data.data.Homework
import com.brivoro.data.data.HomeworkComplete
import com.brivoro.data.data.HomeworkDescribe
import com.brivoro.data.data.HomeworkList
import com.brivoro.data.data.HomeworkRecord
import com.brivoro.data.data.Message
import com.brivoro.data.data.MessageCount
import com.brivoro.data.data.Physique
import com.brivoro.data.data.Plan
import com.brivoro.data.data.TestAllInfo
import com.brivoro.data.data.TestHisRecord
import com.brivoro.data.data.TestProject
import com.brivoro.data.data.TestResultId
import com.brivoro.data.data.TestResultInfo
import com.brivoro.data.data.TestResultList
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.data.WristbandDay
import com.brivoro.data.data.WristbandDayTotal
import com.brivoro.data.data.user.PatriarchInfo
import com.brivoro.data.data.user.User

import io.reactivex.Observable

import kotlin.ReplaceWith

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from the annotations, so the path string is what identifies
 * an endpoint, not the method name. Two pairs share a path and differ only in their parameter or
 * return types: getSchoolTestResult and getSchoolTestResultV2, and updateChildInfo and
 * updateOrAddChildren. The two updatePassword overloads are chosen by body type at compile time. A
 * null value for a nullable Query parameter makes Retrofit leave that parameter out of the URL.
 * Kotlin fills in default arguments, such as AppBuildConfig.PAGE_SIZE, before the call reaches
 * Retrofit. Paging names and types differ: some methods send pageNo as Int, others as String, and
 * the message lists send pageNum.
 */
interface UserService {
    /**
     * 校验手机收到的验证码是否正确
     */
    @GET("v1/auth/checkSmsForPassWord")
    fun checkValiCodeForPassword(@Query("phoneNum") phoneNum: String, @Query("code") valiCode: String): Observable<BaseRespone<Any>>

    /**
     * 更新绑定手机
     */
    @POST("v1/auth/update/phone")
    fun updateBindPhone(@Body param: UpdatePhoneBody): Observable<BaseRespone<Any>>

    /**
     * 登陆过后更新当前密码为新密码
     */
    @POST("v1/auth/update/password")
    fun updatePassword(@Body param: NewPwdBody): Observable<BaseRespone<Any>>

    /**
     * 登出时修改密码，根据手机号进行修改密码
     */
    @POST("v1/auth/updateUserPassWord")
    fun updatePassword(@Body param: ResetUserPwdBody): Observable<BaseRespone<Any>>

    /**
     * All five values are non-null Strings, so each one is always sent as a URL-encoded query
     * parameter on a GET request, not in a body. The response payload is typed Any, so callers can
     * only check the wrapper's status, not read data from it.
     */
    @GET("v1/push/updateDeviceToken")
    fun updateDeviceToken(@Query("deviceToken") deviceToken: String, @Query("mobileType") mobileType: String, @Query("brand") brand: String,
                          @Query("appVersions") appVersions: String, @Query("sysVersions") sysVersions: String): Observable<BaseRespone<Any>>

    /**
     * 注册
     */
    @POST("v1/auth/userRegister")
    fun register(@Body registerBody: RegisterBody): Observable<BaseRespone<User>>

    /**
     * 登陆
     */
    @POST("v1/auth/login/password")
    fun login(@Body param: LoginBody): Observable<BaseRespone<User>>

    /**
     * Takes the same RegisterBody and returns the same BaseRespone of User as register. Only the
     * endpoint path differs, so the caller picks the server behavior by choosing which method to
     * call.
     */
    @POST("v1/auth/userBundlintRegister")
    fun userBundlintRegister(@Body registerBody: RegisterBody): Observable<BaseRespone<User>>

    /**
     * 根据token登陆
     */
    @GET("v1/auth/login/token")
    fun loginByToken(): Observable<BaseRespone<User>>

    /**
     * 获取登陆头像
     */
    @GET("v1/auth/login/getUserAvatarUrl")
    fun getLoginHeadPortrait(@Query("phoneNum") phoneNum: String): Observable<BaseRespone<String>>

    /////////////////////////////////家长版测试部分///////////////////////////////////////////////////////

    /**
     * 家长角色：获取某一孩子的当前可指派的运动方案信息
     *
     * @param childId
     */
    @GET("v1/exercisePlan/getExercisePlanByChildrenId")
    fun getPlanListbyChildrenId(@Query("childrenId") childId: Long): Observable<BaseRespone<List<Plan>>>

    /**
     * 获取全部默认运动方案
     */
    @GET("v1/exercisePlan/getAllDefaultPlan")
    fun getPlanDefaultList(): Observable<BaseRespone<List<Plan>>>

    /**
     * 按筛选条件查询运动方案
     *
     * @param param 参数体
     */
    @POST("v1/exercisePlan/getExercisePlanByQuery")
    fun getPlanListByPicker(@Body param: PlanPickerBody): Observable<BaseRespone<List<Plan>>>


    /**
     * 家长角色：获取孩子相关信息
     *
     * @param childId
     */
    @GET("v1/childreninfo/getChildrenBaseInfoByChildrenId")
    fun getChildrenInfo(@Query("childrenId") childId: Long?): Observable<BaseRespone<ChildrenInfo>>

    /**
     * childId is nullable. When it is null, Retrofit omits the childrenId parameter entirely, so
     * the request reaches the server with no child selected, rather than with an empty value.
     */
    @GET("v1/corporeityTest/getTestAgeResultV3")
    fun getChildrenTestStatisticV3(@Query("childrenId") childId: Long?): Observable<BaseRespone<ChildrenTestStatistic>>

    /**
     * 家长角色：获取孩子历史身体素质测试结果
     *
     * @param childId
     */
    @GET("v1/corporeityTest/getHistoryTestResult")
    fun getHistoryTestResult(@Query("childrenId") childId: Long, @Query("pageNo") pageNo: Int = 1,
                             @Query("pageSize") pageSize: Int = AppBuildConfig.PAGE_SIZE, @Query("testId") testId: Int): Observable<BaseRespone<MutableList<TestResultList>>>

    /**
     * 家长角色：获取校园体测数据
     *
     * @param childrenId
     */
    @GET("v1/corporeityTest/getSchoolTestResultV2")
    fun getSchoolTestResultV2(@Query("childrenId") childrenId: Long?, @Query("yearSemester") yearSemester: String?): Observable<BaseRespone<Physique>>

    /**
     * 家长角色：获取校园体测数据，不指定学期，与 getSchoolTestResultV2 同一接口
     */
    @GET("v1/corporeityTest/getSchoolTestResultV2")
    fun getSchoolTestResult(@Query("childrenId") childrenId: Long?): Observable<BaseRespone<Physique>>


    /**
     * 家长角色：获取孩子运动统计列表
     *
     * @param userId
     */

    @GET("v1/exercisePlan/getStatisticListByChildId")
    fun getChildrenStatisInfoById(@Query("childId") userId: Long?, @Query("pageNo") pageNo: Int,
                                  @Query("height") height: Int, @Query("pageSize") pageSize: Int = AppBuildConfig.PAGE_SIZE): Observable<BaseRespone<MutableList<ExerciseStatistic>>>


    /**
     * 家长角色：获取用户下的孩子列表
     *
     * @param query 用户id
     */
    @GET("v1/exercisePlan/getChildrenListByUserId")
    fun getChildList(@Query("userId") query: String): Observable<BaseRespone<List<ChildrenInfo>>>

    /**
     * 家长角色：提交方案评价等建议
     */
    @POST("v1/exercisePlan/addPlanComment")
    fun updatePlanReview(@Body param: UpdatePlanReviewBody): Observable<BaseRespone<Any>>


    /**
     * 为孩子添加新的运动方案
     *
     * @param planId   运动方案id
     * @param childId  孩子id
     */
    @GET("v1/exercisePlan/addChildrenExercisePlan")
    fun addPlanToChildren(@Query("planId") planId: String, @Query("childrenId") childId: String): Observable<BaseRespone<Any>>

    /**
     * 为孩子删除运动方案
     *
     * @param childrenPlanId 孩子方案表ID
     */
    @GET("v1/exercisePlan/deleteChildrenExercisePlan")
    fun deleteExercisePlan(@Query("childrenPlanId") childrenPlanId: Long): Observable<BaseRespone<Any>>

    /**
     * 用于确认孩子完成了某一个运动方案
     *
     * @param param 参数体
     */
    @POST("v1/exercisePlan/completeChildrenExerciseResult")
    fun completeChildrenExerciseResult(@Body param: ExerciseResultBody): Observable<BaseRespone<Int>>

    /**
     * 发送测试结果
     */
    @POST("v1/corporeityTest/addTestResult")
    fun addTestResult(@Body param: TestResultBody): Observable<BaseRespone<TestResultId>>

    /**
     * 保存运动结果视频
     */
    @POST("v1/exercisePlan/saveResultVideo")
    fun saveResultVideo(@Body param: VideoBody): Observable<BaseRespone<Any>>

    /**
     * 家长角色：获取方案建议视频
     *
     * @param planId    运动方案id
     */
    @GET("v1/exercisePlan/getExercisePlanVideo")
    fun getExercisePlanVideo(@Query("planId") planId: Long?): Observable<BaseRespone<ExercisePlanDetails>>

    /**
     * 通过实例id，获取测试结果
     * @param testResultId Int
     * @param height Int
     * @return Observable<BaseRespone<TestResultInfo>>
     */
    @Deprecated(message = "use new api", replaceWith = ReplaceWith("getTestResultByTestResultIdV2"))
    @GET("v1/corporeityTest/getTestResultByTestResultId")
    fun getTestResultByTestResultId(@Query("testResultId") testResultId: Int, @Query("height") height: Int): Observable<BaseRespone<TestResultInfo>>

    /**
     * 通过实例id，获取测试结果
     * @param testResultId Int?
     * @return Observable<BaseRespone<TestResultInfo>>
     */
    @GET("v1/corporeityTest/getTestResultByTestResultIdV2")
    fun getTestResultByTestResultIdV2(@Query("testResultId") testResultId: Int?): Observable<BaseRespone<TestResultInfo>>

    /**
     * 通过实例id，获取运动结果详情
     * @param testResultId String
     * @return Observable<BaseRespone<ExerciseResultInfo>>
     */
    @Deprecated(message = "采用新接口", replaceWith = ReplaceWith("getExerciseResultDetailV2"))
    @GET("v1/exercisePlan/getExerciseResultDetail")
    fun getExerciseResultDetail(@Query("exerciseResultId") testResultId: String): Observable<BaseRespone<ExerciseResultInfo>>


    /**
     * 通过实例id，获取运动结果详情
     * @param testResultId String
     * @return Observable<BaseRespone<ExerciseResultInfoV2>>
     */
    @GET("v1/exercisePlan/getExerciseResultDetailV2")
    fun getExerciseResultDetailV2(@Query("exerciseResultId") testResultId: String?): Observable<BaseRespone<ExerciseResultInfoV2>>

    /**
     * 单个扫描二维码绑定孩子，先判断是否存在再绑定
     *
     * @param param 参数体
     */
    @POST("v1/childreninfo/getChildrenSingleInfoByIdCard")
    fun checkChildrenInfoExist(@Body param: CheckChildrenExistBody): Observable<BaseRespone<List<ChildProfile>>>


    /**
     * 单个扫描二维码绑定孩子，以父母孩子为例
     *
     * @param param 参数体
     */
    @POST("v1/childreninfo/bingdingChild")
    fun bindChild(@Body param: BindChildBody?): Observable<BaseRespone<BindChild>>

    /**
     * 单个扫描二维码绑定孩子，不是以父母孩子为例
     *
     * @param param 参数体
     */
    @POST("v1/childreninfo/bundlingRelation")
    fun bindChildByRelation(@Body param: BindChildRelationBody): Observable<BaseRespone<Any>>

    /**
     * 修改或刷新运动方案
     *
     * @param param 参数体
     */
    @POST("v1/exercisecombo/upsertExerciseCombosForApp")
    fun upsertExerciseCombosForApp(@Body param: SelfConfigBody): Observable<BaseRespone<BindChild>>

    /**
     * 挑选组合动作
     *
     * @param comboId 组合id
     */
    @GET("v1/exercisecombo/chooseCombo")
    fun chooseCombo(@Query("childrenId") childId: Long, @Query("comboId") comboId: Int): Observable<BaseRespone<BindChild>>

    /**
     * 运动方案列表
     *
     */
    @GET("v1/exercisecombo/getAppAllExercisePlans")
    fun getAppAllExercisePlans(@Query("childrenId") childId: Long): Observable<BaseRespone<List<ExercisePlans>>>

    /**
     * 动作项目列表
     *
     */
    @GET("v1/exercisecombo/getExerciseItemList")
    fun getExerciseItemList(): Observable<BaseRespone<List<ExerciseItem>>>

    /**
     * 动作类型列表
     *
     */
    @GET("v1/exercisecombo/getExerciseTypeList")
    fun getExerciseTypeList(): Observable<BaseRespone<List<ExerciseItem>>>

    /**
     * 提交自选方案
     *
     * @param param 参数体
     */
    @POST("v1/exercisecombo/upsertSelfChooseExercise")
    fun upsertSelfChooseExercise(@Body param: SelfExerciseBody): Observable<BaseRespone<BindChild>>


    /**
     * 查询默认组合动作列表
     * @param childId
     * @return Observable<BaseRespone<List<Combo>>>
     */
    @GET("v1/exercisecombo/getExerciseComboListForApp")
    fun getExerciseComboListForApp(@Query("childrenId") childId: Long): Observable<BaseRespone<List<Combo>>>

    /**
     * 查询已分配组合列表
     * @param childId
     * @return Observable<BaseRespone<ExistCombo>>
     */
    @GET("v1/exercisecombo/getExistComboList")
    fun getExistComboList(@Query("childrenId") childId: Long): Observable<BaseRespone<ExistCombo>>


    /**
     * 查询标准作业
     * @param param
     * @return Observable<BaseRespone<List<Plan>>>
     */
    @POST("v1/exercisecombo/getChildrenComboExercise")
    fun getChildrenComboExercise(@Body param: HomeworkBody): Observable<BaseRespone<List<Plan>>>

    /**
     * 查询标准作业 分段等信息
     * @param param
     * @return Observable<BaseRespone<HomeworkList>>
     */
    @POST("v1/exercisecombo/getChildrenComboExerciseV2")
    fun getChildrenComboExerciseV2(@Body param: HomeworkBody): Observable<BaseRespone<HomeworkList>>


    /**
     * 查询当天的目标描述信息
     * @param childId
     * @return Observable<BaseRespone<HomeworkDescribe>>
     */
    @GET("v1/exercisecombo/getTodayDescribeV2")
    fun getTodayDescribe(@Query("childrenId") childId: Long): Observable<BaseRespone<HomeworkDescribe>>

    /**
     * 查询历史作业结果列表
     * @param param
     * @return Observable<BaseRespone<List<ExerciseHisRecord>>>
     */
    @POST("v1/exercisePlan/getChildrenExerciseResultList")
    fun getExerciseHisList(@Body param: ExerciseHisBody): Observable<BaseRespone<MutableList<ExerciseHisRecord>>>

    /**
     * getListByChildrenId
     * @param childId
     * @return Observable<BaseRespone<List<TestProject>>>
     */
    @GET("v1/corporeityTest/getListByChildrenId")
    fun getListByChildrenId(@Query("childrenId") childId: Long?, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): Observable<BaseRespone<List<TestProject>>>

    /**
     * getTestAllInfoByTestId
     * @param testId
     * @return Observable<BaseRespone<TestAllInfo>>
     */
    @GET("v1/corporeityTest/getTestAllInfoByTestId")
    fun getTestAllInfoByTestId(@Query("testId") testId: String): Observable<BaseRespone<TestAllInfo>>

    /**
     * getCorporeityTheoryDetail
     * @param testId Int?
     * @return Observable<BaseRespone<CorporeityTheoryDetail>>
     */
    @GET("v1/corporeityTest/getCorporeityTheoryDetail")
    fun getCorporeityTheoryDetail(@Query("testId") testId: Int?): Observable<BaseRespone<CorporeityTheoryDetail>>


    /**
     * getXmDiagnosisInfoByChildId
     * @param childId
     * @return Observable<BaseRespone<String>>
     */
    @Deprecated(message = "deprecate")
    @GET("v1/corporeityTest/getXmDiagnosisInfoByChildId")
    fun getDiagnosisInfoByChildId(@Query("childrenId") childId: Long?): Observable<BaseRespone<String>>

    /**
     * getDiagnosisInfoByChildIdV2
     * @param childId
     * @return Observable<BaseRespone<DiagnosisInfoVO>>
     */
    @GET("v1/corporeityTest/getDiagnosisInfoByChildIdV2")
    fun getDiagnosisInfoByChildIdV2(@Query("childrenId") childId: Long?, @Query("yearSemester") yearSemester: String?): Observable<BaseRespone<DiagnosisInfoVO>>


    /**
     * 绑定手环
     * @param childrenId
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/wristband/bindingWristband")
    fun bindingWristband(@Query("childrenId") childrenId: String, @Query("wristbandCode") wristbandCode: String): Observable<BaseRespone<Any>>

    /**
     * 提交心跳数据
     * @param param
     * @return Observable<BaseRespone<Any>>
     */
    @POST("v1/wristband/saveChildrenWristbandHeart")
    fun submitHeartBeats(@Body param: ChildrenWristbandHeartRequest): Observable<BaseRespone<Any>>

    /**
     * 获取睡眠数据
     * @param param
     * @return Observable<BaseRespone<WristbandDay>>
     */
    @POST("v1/wristband/queryChildrenWristbandDayLast")
    fun queryChildrenWristbandDayLast(@Body param: SleepBody): Observable<BaseRespone<WristbandDay>>

    /**
     * 获取手环睡眠数据列表
     * @param childrenId
     * @return Observable<BaseRespone<List<WristbandDay>>>
     */
    @GET("v1/wristband/queryChildrenWristbandDayList")
    fun queryChildrenWristbandDayList(@Query("childrenId") childrenId: String, @Query("startDay") startDay: String, @Query("endDay") endDay: String,
                                      @Query("pageNo") pageNo: Int = 1, @Query("pageSize") pageSize: Int = AppBuildConfig.PAGE_SIZE): Observable<BaseRespone<List<WristbandDay>>>

    /**
     * 获取手环睡眠日期汇总数据列表
     * @param childrenId
     * @return Observable<BaseRespone<WristbandDayTotal>>
     */
    @GET("v1/wristband/queryChildrenWristbandDayTotal")
    fun queryChildrenWristbandDayTotal(@Query("childrenId") childrenId: String, @Query("startDay") startDay: String, @Query("endDay") endDay: String): Observable<BaseRespone<WristbandDayTotal>>

    /**
     * 提交手环睡眠数据
     */
    @POST("v1/wristband/saveChildrenWristbandSleep")
    fun sendChildNightSleepData(@Body param: ChildrenWristbandSleepRequestBody): Observable<BaseRespone<Any>>


    /**
     * 考试结果历史记录  新接口 getAllHistoryTestResult
     * @param childrenId
     * @return Observable<BaseRespone<List<TestHisRecord>>>
     */
    @GET("v1/corporeityTest/getAllHistoryTestResult")
    fun getTestHisList(@Query("childrenId") childrenId: Long, @Query("pageNo") pageNo: Int = 1, @Query("pageSize") pageSize: Int = AppBuildConfig.PAGE_SIZE): Observable<BaseRespone<List<TestHisRecord>>>


    /**
     * 获取今日家庭作业  getHomework
     * @param childId
     * @return Observable<BaseRespone<Homework>>
     */
    @GET("v1/exercise/family/querySchoolExerciseFamilyStandard")
    fun getHomework(@Query("childrenId") childId: Long): Observable<BaseRespone<Homework>>

    /**
     * 作业任务列表
     * @param childId
     * @return Observable<BaseRespone<List<HomeworkRecord>>>
     */
    @GET("v1/exercise/family/queryStudentExerciseComboHis")
    fun getHomeworkList(@Query("childrenId") childId: Long, @Query("semesterOver") semesterOver: String,
                            @Query("pageNo") pageNo: String = "1", @Query("pageSize") pageSize: String = AppBuildConfig.PAGE_SIZE.toString()): Observable<BaseRespone<List<HomeworkRecord>>>


    /**
     * 查询是否完成运动作业
     * @return Observable<BaseRespone<HomeworkComplete>>
     */
    @GET("v1/exercisecombo/getCompleteDate")
    fun getCompleteDate(@Query("childrenId") childId: Long): Observable<BaseRespone<HomeworkComplete>>

    /*******************************消息体模块****************************/
    /**
     * 根据用户id获取消息
     * @return Observable<BaseRespone<List<Message>>>
     */
    @GET("v1/push/getStudentMessageList")
    fun getMessageList(@Query("childrenId") childId: String, @Query("pageNum") pageNo: String = "1",
                            @Query("pageSize") pageSize: String = AppBuildConfig.PAGE_SIZE.toString()): Observable<BaseRespone<List<Message>>>

    /**
     * 标识消息已读
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/push/single/readRecord")
    fun markMessageRecord(@Query("pushId") pushId: Long): Observable<BaseRespone<Any>>

    /**
     * Takes no arguments, unlike getMessageList, which needs a childrenId and pages with pageNum
     * and pageSize. The response is a single MessageCount, not a list.
     */
    @GET("v1/push/getStudentAllMessageCount")
    fun getMessageAllNotReadCount(): Observable<BaseRespone<MessageCount>>

    /*******************************提醒模块****************************/
    /**
     * 获取提醒消息
     * @param pageNum String
     * @param pageSize String
     * @return Observable<BaseRespone<List<Message>>>
     */
    @GET("v1/push/getStudentRemindList")
    fun getRemindMessageList(@Query("pageNum") pageNum: String = "1",
                                  @Query("pageSize") pageSize: String = AppBuildConfig.PAGE_SIZE.toString()): Observable<BaseRespone<List<Message>>>

    /**
     * 标识已读
     * @param pushId Long
     * @param sendType String
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/push/single/remind/readRecord")
    fun marRemindRecord(@Query("pushId") pushId: Long, @Query("sendType") sendType: String): Observable<BaseRespone<Any>>


    /***********************************弹框消息*****************************************/
    /**
     * 获取弹框消息
     * @return Observable<BaseRespone<List<Message>>>
     */
    @GET("v1/push/getStudentWindowsMessageList")
    fun getWindowsMessageList(): Observable<BaseRespone<List<Message>>>

    /*****************************************个人中心模块*******************************/

    /**
     * getMyChildrenInfoListV2
     * @return Observable<BaseRespone<List<UserCenterChildrenInfo>>>
     */
    @GET("v1/childreninfo/getMyChildrenInfoListV2")
    fun getMyChildrenInfoListV2(@Query("parentUserId") parentUserId: Long?): Observable<BaseRespone<MutableList<UserCenterChildrenInfo>>>

    /***********************************************家长基础信息**************************************************/
    /**
     * 获取家长基础信息
     * @return Observable<BaseRespone<PatriarchInfo>>
     */
    @Deprecated(message = "暂时不用，放弃api")
    @GET("v1/patriarch/getPatriarchInfo")
    fun getPatriarchInfo(@Query("patriarchId") patriarchId: Long): Observable<BaseRespone<PatriarchInfo>>

    /**
     * 修改头像地址
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/patriarch/updatePatriarchAvatarUrl")
    fun updateHeadPortraitUrl(@Query("patriarchId") patriarchId: Long, @Query("avatarUrl") avatarUrl: String): Observable<BaseRespone<Any>>

    /**
     * 修改与孩子关系
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/patriarch/updatePatriarchRelation")
    fun updateRelation(@Query("patriarchId") patriarchId: Long, @Query("relationCode") relationCode: String): Observable<BaseRespone<Any>>

    /**
     * 更新父母地址
     * @param patriarchId Long
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/patriarch/updatePatriarchAddr")
    fun updateUserAddress(@Query("patriarchId") patriarchId: Long, @Query("provinceId") provinceCode: Long, @Query("cityId") cityCode: Long): Observable<BaseRespone<Any>>

    /**
     * 修改昵称
     * @return Observable<BaseRespone<Any>>
     */
    @GET("v1/patriarch/updatePatriarchNickName")
    fun updateNickName(@Query("patriarchId") patriarchId: Long, @Query("nickName") nickName: String): Observable<BaseRespone<Any>>

    /*************************************************************************************************************/
    //家长页

    /**
     * 家长角色：更新孩子信息
     *
     * @ [Any]保证此处可以兼容多个类
     */
    @POST("v1/childreninfo/upsertChildrenInfo")
    fun updateChildInfo(@Body parmas: Any): Observable<BaseRespone<Any>>


    /**
     * 家长角色：更新或新增孩子信息
     */
    @POST("v1/childreninfo/upsertChildrenInfo")
    fun updateOrAddChildren(@Body body: BindChildBody): Observable<BaseRespone<String>>

    /**
     * 校验旧密码
     *
     * @param body 参数体
     */
    @POST("v1/auth/check/oldpassword")
    fun checkOldPassword(@Body body: CheckOldPwdBody): Observable<BaseRespone<Any>>

    /**
     * parentUserId：登录user的id
     * 根据childId和parentUserId 获取parentRelation
     * @param childId
     */
    @GET("v1/childreninfo/getChildrenRelationsByChildrenIdAndParentUserId")
    fun getChildrenRelation(@Query("childrenId") childId: Long?, @Query("parentUserId") parentUserId: Long?): Observable<BaseRespone<List<ChildrenAboutRelation>>>


    /**
     * 解除绑定
     */
    @GET("v1/childreninfo/unbundling")
    fun unbindChildren(@Query("childrenId") childId: Long?, @Query("parentUserId") parentUserId: Long?): Observable<BaseRespone<Any>>

}
