/*
 * Declares the HTTP calls the app makes to its education backend, which Retrofit turns into
 * requests. The calls cover SMS codes, registration and login, password, phone and profile
 * changes, teacher and course browsing, buying courses and orders, playback, course Q&A, feedback,
 * coupons and account cancellation. Every method is a suspend function, so Retrofit runs the
 * request from a coroutine and converts the reply body into the declared return type. The one
 * exception is initData, which returns the raw body as a String. Most calls after login identify
 * the user with the same name and token pair, sent as m.name and m.token or as name and token
 * parts.
 */
package site.cytelin.edu.services.api

import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import site.cytelin.edu.services.api.vo.AccountWrittenResponse
import site.cytelin.edu.services.api.vo.AppUpgradeResponse
import site.cytelin.edu.services.api.vo.CouponResponse
import site.cytelin.edu.services.api.vo.CourseDetailResponse
import site.cytelin.edu.services.api.vo.CourseListResponse
import site.cytelin.edu.services.api.vo.CourseOrderResponse
import site.cytelin.edu.services.api.vo.CoursePlayHistoryResponse
import site.cytelin.edu.services.api.vo.CoursePlayResponse
import site.cytelin.edu.services.api.vo.CourseQAResponse
import site.cytelin.edu.services.api.vo.HotTagResponse
import site.cytelin.edu.services.api.vo.LoginResponse
import site.cytelin.edu.services.api.vo.MsgResponseModel
import site.cytelin.edu.services.api.vo.OrderResponse
import site.cytelin.edu.services.api.vo.RegResponse
import site.cytelin.edu.services.api.vo.SmsResponse
import site.cytelin.edu.services.api.vo.StateResponse
import site.cytelin.edu.services.api.vo.SysFaqResponseModel
import site.cytelin.edu.services.api.vo.TeacherAppraiseResponseModel
import site.cytelin.edu.services.api.vo.TeacherDetailResponseModel
import site.cytelin.edu.services.api.vo.TeacherListResponseModel
import site.cytelin.edu.services.api.vo.UserDetailResponse

interface EduServer {

    /**
     * 初始化应用数据
     */
    @GET("resource/sysdata/initdata.json")
    suspend fun initData(): String

    /**
     * 发送注册短信验证码
     */
    @GET("api/member_sendsmsreg.action")
    suspend fun sendRegSms(
        @Query("m.phone") phone: String?
    ): SmsResponse

    /**
     * 发送修改密码短信验证码
     */
    @GET("api/member_sendsms.action")
    suspend fun sendSms(
        @Query("m.phone") phone: String?
    ): SmsResponse

    /**
     * 用户注册
     *
     * @params
     * @param userId
     * @param userName
     * @param userPassword
     * @param userType  用户类型（membertype）1-学生,2-老师
     * @param areaId   城市id
     * @param area      城市名
     * @param userPhone
     * @param verifyCode    注册短信验证码
     * @param schoolName
     * @param gradeId   年级id
     * @param schoolNum
     * @param trueName
     */
    @FormUrlEncoded
    @POST("api/member_register.action")
    suspend fun registerMember(
        @Query("m.id") userId: String?,
        @Query("m.name") userName: String?,
        @Field("m.password") userPassword: String?,
        @Query("m.membertypeid") userType: Int,
        @Query("m.areaid") areaId: String?,
        @Query("m.area") area: String?,
        @Query("m.phone") userPhone: String?,
        @Query("m.code") verifyCode: String?,
        @Query("m.schoolname") schoolName: String?,
        @Query("m.gradeid") gradeId: Int,
        @Query("m.schoolnum") schoolNum: String?,
        @Query("m.truename") trueName: String?
    ): RegResponse

    /**
     * 用户名登陆
     *
     * @params
     * @param name
     * @param password
     */
    @FormUrlEncoded
    @POST("api/member_loginv1.action?m.type=1")
    suspend fun loginWithAccount(
        @Query("m.name") name: String?,
        @Field("m.password") password: String?,
        @Query("m.appver") appVer: String?
    ): LoginResponse

    /**
     * 手机号登陆
     *
     * @param phone
     * @param msgCode
     */
    @GET("api/member_loginv1.action?m.type=2")
    suspend fun loginWithPhone(
        @Query("m.phone") phone: String?,
        @Query("m.msgCode") msgCode: String?,
        @Query("m.appver") appVer: String?
    ): LoginResponse

    /**
     * 修改密码
     *
     * @param type 1-手机修改密码， 2-普通修改密码
     */
    @FormUrlEncoded
    @POST("api/member_modifypwd.action")
    suspend fun modifyPwd(
        @Query("m.type") type: Int,
        @Query("m.name") name: String? = null,
        @Query("m.token") token: String? = null,
        @Query("m.code") smsCode: String?,
        @Field("m.password") password: String?,
        @Query("m.phone") phone: String? = null
    ): StateResponse

    /**
     * 修改手机
     *
     * @params
     * @param name
     * @param token
     * @param phone
     * @param code
     * @param newPhone 新手机号
     */
    @GET("api/member_modifyphone.action")
    suspend fun changePhone(
        @Query("m.name") name: String?,
        @Query("m.token") token: String?,
        @Query("m.phone") phone: String?,
        @Query("m.code") code: String?,
        @Query("m.newphone") newPhone: String?
    ): StateResponse


    /**
     * 用户账户合并
     *
     * @params
     * @param name
     * @param token
     * @param phone
     * @param code
     */
    @GET("api/member_merge.action")
    suspend fun mergeAccount(
        @Query("m.name") name: String?,
        @Query("m.token") token: String?,
        @Query("m.code") code: String?,
        @Query("m.phone") phone: String?
    ): StateResponse

    /**
     * 获取当前用户的详细信息
     *
     * @params
     * @param name
     * @param token
     */
    @GET("api/member_info.action")
    suspend fun userDetail(
        @Query("m.name") name: String?,
        @Query("m.token") token: String?
    ): UserDetailResponse

    /**
     * 绑定手机
     *
     * @params
     * @param name
     * @param phone
     * @param nickname
     * @param code
     * @param token
     */
    @GET("api/member_addphone.action")
    suspend fun bindPhone(
        @Query("m.name") name: String?,
        @Query("m.token") token: String?,
        @Query("m.phone") phone: String?,
        @Query("m.code") code: String?,
        @Query("m.nickname") nickname: String?
    ): StateResponse

    /**
     * 获取最新版本信息
     */
    @GET("api/member_upgrade.action")
    suspend fun checkAppUpgrade(
        @Query("m.name") userName: String?,
        @Query("m.channel") channel: String? = "10000"
    ): AppUpgradeResponse

    /**
     * 登录后首次更新用户资料
     */
    @Multipart
    @POST("api/member_modify.action")
    suspend fun firstLoginUserDetail(
        @Part("name") name: String?,
        @Part("token") token: String?,
        @Part("truename") truename: String?,
        @Part("nickname") nickname: String?,
        @Part("sex") sex: String?,//性别 0：男 1：女 3：-
        @Part("email") email: String?,
        @Part("schoolnum") schoolnum: String?,//学号
        @Part("gradeid") gradeid: String?//年级id  Grade id
    ): StateResponse

    /**
     * 更新用户信息
     *
     */
    @Multipart
    @POST("api/member_modify.action")
    suspend fun modifyUserDetail(
        @Part("name") name: String?, @Part("token") token: String?,
        @PartMap info: Map<String, @JvmSuppressWildcards RequestBody>
    ): StateResponse

    /**
     * 获取热门搜索
     */
    @GET("api/sys_searchtags.action")
    suspend fun hotTag(): HotTagResponse

    /**
     * 发送用户反馈
     */
    @Multipart
    @POST("api/sys_opinion.action")
    suspend fun sysOpinion(
        @Part("name") userName: String?, @Part("content") content: String?,
        @Part("contacts") contacts: String?, @Part("img\";filename=\"test.png")
        image: RequestBody
    ): StateResponse

    /**
     * 意见反馈 不包含 图片
     */
    @Multipart
    @POST("api/sys_opinion.action")
    suspend fun sysOpinionNotPic(
        @Part("name") userName: String?, @Part("content") content: String?,
        @Part("contacts") contacts: String?
    ): StateResponse

    /**
     * faq 说明
     */
    @GET("api/sys_faqlist.action")
    suspend fun sysFaq(): SysFaqResponseModel

    /**
     * 老师人气榜
     */
    @GET("api/teacher_toplist.action")
    @Headers("AppCache:true")
    suspend fun toplistTeacher(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("m.areaid") areaId: String?, @Query("m.courseid") courseId: Int?,
        @Query("m.gradeid") gradeId: Int?, @Query("rows") rows: Int?
    ): TeacherListResponseModel

    /**
     * 我的老师收藏列表
     */
    @GET("api/teacher_mycollect.action")
    suspend fun myCollect(
        @Query("m.name") name: String?, @Query("m.token") token: String?
    ): TeacherListResponseModel

    /**
     * 老师列表
     */
    @GET("api/teacher_list.action")
    @Headers("AppCache:true")
    suspend fun listTeacher(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("m.areaid") areaId: String?, @Query("m.courseid") courseId: Int?,
        @Query("m.gradeid") gradeId: Int?, @Query("offset") offset: Int?,
        @Query("rows") rows: Int?, @Query("m.sort") sortType: Int? = 0
    ): TeacherListResponseModel

    /**
     * 老师详情
     */
    @GET("api/teacher_detail.action")
    suspend fun detailTeacher(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("t.mid") tid: String?
    ): TeacherDetailResponseModel

    /**
     * 老师收藏
     *
     * @params
     * @param oper
     *              1-收藏 0-取消收藏
     */
    @GET("api/teacher_collect.action")
    suspend fun collectTeacher(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("t.id") tid: Int?, @Query("t.oper") oper: Int
    ): StateResponse

    /**
     * 老师评价
     */
    @GET("api/teacher_scorelist.action")
    suspend fun appraiseTeacher(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("t.id") tid: String?
    ): TeacherAppraiseResponseModel

    /**
     * 课程列表
     *
     * @params
     * @param type      值为0或1时获取当天的课程；值为2时获取精品好课；值为3时获取以往课程。结合date
     * @param dateType 1-以往 2-月 3-日 4-周  可以为null
     * @param date     2018.04
     *                              2018.05.12
     * @param courseId
     * @param gradeId
     * @param offset
     * @param rows
     */

    @GET("api/course_list.action")
    @Headers("AppCache:true")
    suspend fun listCourse(
        @Query("c.type") type: Int?,
        @Query("c.datetype") dateType: Int?, @Query("c.date") date: String?,
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("m.areaid") areaId: String?, @Query("m.courseid") courseId: Int?,
        @Query("m.gradeid") gradeId: Int?, @Query("offset") offset: Int?,
        @Query("rows") rows: Int?
    ): CourseListResponse

    /**
     * 我的课程
     */
    @GET("api/course_mylist.action")
    suspend fun myCourse(
        @Query("m.name") name: String?, @Query("m.token") token: String?,
        @Query("m.sort") sort: String?, @Query("offset") offset: Int,
        @Query("rows") rows: Int
    ): CourseListResponse

    /**
     * 课程详情
     */
    @GET("api/course_detail.action")
    suspend fun detailCourse(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("c.id") courseId: String?
    ): CourseDetailResponse

    /**
     * 收藏课程
     */
    @GET("api/course_collectc.action")
    suspend fun collectCourse(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("c.id") courseId: String?, @Query("c.oper") oper: Int
    ): StateResponse

    /**
     * 立即购买课程(每次只能购买一门课程)
     */
    @GET("api/course_buy.action")
    suspend fun buyCourse(
        @Query("m.name") userName: String?,
        @Query("m.token") userToken: String?,
        @Query("c.id") courseId: String?
    ): CourseListResponse

    /**
     * 提交购课订单(订单号)
     */
    @GET("api/course_order.action")
    suspend fun courseOrder(
        @Query("m.name") userName: String?,
        @Query("m.token") userToken: String?,
        @Query("c.ids") ids: List<String>?,
        @Query("c.terminal") payTerminal: String?,
        @Query("c.paytype") payWay: String?
    ): CourseOrderResponse

    /**
     * 我的订单详情需(订单号)
     */
    @GET("api/course_myorderdetails.action")
    suspend fun myOrderDetail(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("m.sort") sort: Int?,
        @Query("c.orderid") orderId: Int?  //订单id
    ): CourseListResponse

    /**
     * 课程回放列表
     */
    @GET("api/course_playhistory.action")
    suspend fun listPlayHistory(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?
    ): CoursePlayHistoryResponse

    /**
     * 课程播放地址
     */
    @GET("api/course_play.action")
    suspend fun detailCoursePlay(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("c.id") cid: String?
    ): CoursePlayResponse

    /**
     * 回放记录
     */
    @GET("api/course_playlog.action")
    suspend fun coursePlayLog(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("p.cid") cid: String?, @Query("p.tid") tid: Int?
    )

    /**
     * 问答列表
     */
    @GET("api/course_qalist.action")
    suspend fun courseQAList(
        @Query("m.name") name: String?,
        @Query("m.token") token: String?,
        @Query("c.id") courseId: String?
    ): CourseQAResponse

    /**
     * 提问发送消息
     *
     * @params
     * @param userName
     * @param token
     * @param cid
     * @param parentId
     * @param content
     */
    @Multipart
    @POST("api/course_qa.action")
    suspend fun sendMsg(
        @Part("name") userName: String?, @Part("token") token: String?,
        @Part("cid") cid: String?, @Part("parentID") parentId: String? = "0",
        @Part("content") content: String?  //内容
    ): StateResponse

    /**
     * 提交评论
     */
    @GET("api/course_score.action")
    suspend fun courseScore(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("s.cid") cid: String?, @Query("s.tid") tid: Int?,
        @Query("s.score") score: String?, @Query("s.depict") depict: String?
    ): StateResponse

    /**
     * 课程收藏或取消收藏
     */
    @GET("api/course_collectc.action")
    suspend fun courseStar(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("c.id") courseId: Int?, @Query("c.star") oper: Int
    )

    /**
     * 搜索列表
     */
    @GET("api/course_searchlist.action")
    suspend fun searchCourse(
        @Query("m.name") name: String?, @Query("m.token") token: String?,
        @Query("c.keyword") keyword: String?
    ): CourseListResponse

    /**
     * 课程消息列表
     */
    @GET("api/sys_mymsglist.action")
    suspend fun myMsgList(
        @Query("m.name") name: String?,
        @Query("m.token") token: String?
    ): MsgResponseModel

    /**
     * 我的订单
     */
    @GET("api/member_myorder.action")
    suspend fun myOrderState(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?
    ): OrderResponse

    /**
     * 订单详情
     */

    @GET("api/course_searchorder.action")
    suspend fun orderState(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?,
        @Query("c.orderid") orderId: String?   //订单编号
    ): StateResponse

    /**
     * 我的代金券
     */
    @GET("api/member_mycoupon.action")
    suspend fun listCoupon(
        @Query("m.name") userName: String?, @Query("m.token") userToken: String?
    ): CouponResponse

    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST("api/member_logoff.action")
    suspend fun cancelAccount(
        @Query("m.name") name: String?,
        @Field("m.password") password: String?,
        @Query("m.token") token: String?
    ): AccountWrittenResponse

}
