/*
 * Declares the Retrofit endpoints for the order lifecycle. These cover paged order lists filtered
 * by status, accepting, signing in, completing, cancelling, rescheduling and extending orders,
 * choosing an applicant, reporting, placing orders, reviews, theme and price lists, and
 * online-related data. Every method is a form-encoded POST that returns a Deferred for the caller
 * to await. The Response inside it keeps the HTTP status, and its body is parsed into BaseBean
 * with the named payload type. Each path starts with a slash, so Retrofit resolves it from the
 * host root of the base URL. Calls keep no shared state; only the order ids a caller passes link
 * them.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.bean.order.OrderGoingNewBean
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.bean.order.OrderPrice
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.bean.user.EvaluationItem
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Kotlin default arguments are filled in before Retrofit sees the call, so getOrderListAsync()
 * posts page=1&status=0, getOrderInviteListAsync() posts page=1&status=-1, and
 * getOrderRelationAsync() posts uid=123. A nullable field given null is left out of the body:
 * proPriceListAsync(2) posts only pro_type=2. The img field of sendReportOrderAsync defaults to an
 * empty string, so it is sent unless null is passed. hisOrderInfoListAsync reads the clock on each
 * call. The two placeOrderAsync overloads are told apart by their arguments: three fields go to
 * videoplace and sixteen go to placeorder.
 */
interface OrderService {


    /**
     * 下单在线的人
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/ingoorderdata")
    fun getOrderGoingAndNewAsync(@Field("uid") uid: String? = null): Deferred<Response<BaseBean<OrderGoingNewBean>>>


    /**
     * 获取订单列表  待安排数据
     */
    @FormUrlEncoded
    @POST("/v1/room/myorderlist")
    fun getOrderListAsync(@Field("page") page: Int? = 1, @Field("status") status: Int? = 0)
            : Deferred<Response<BaseBean<OrderList>>>

    /**
     * 接受约单
     */
    @FormUrlEncoded
    @POST("/v1/room/acceptorder")
    fun acceptOrderAsync(@Field("order_id") order_id: String?)
            : Deferred<Response<BaseBean<String>>>

    /**
     * 筛选空位  滴滴列表
     */
    @FormUrlEncoded
    @POST("/v1/room/myinvite")
    fun getOrderInviteListAsync(@Field("page") page: Int? = 1, @Field("status") status: Int? = -1)
            : Deferred<Response<BaseBean<OrderList>>>

    /**
     * 进行中的订单
     */
    @FormUrlEncoded
    @POST("/v1/room/ongoinglist")
    fun getOrderRunListAsync(@Field("page") page: Int? = 1)
            : Deferred<Response<BaseBean<OrderList>>>


    /**
     * 订单签到
     */
    @FormUrlEncoded
    @POST("/v1/room/signin")
    fun signAsync(@Field("order_id") order_id: String?, @Field("sign_address") sign_address: String?, @Field("lat_lon") lat_lon: String?)
            : Deferred<Response<BaseBean<Any>>>

    /**
     * 服务完成
     */
    @FormUrlEncoded
    @POST("/v1/room/ordercomplete")
    fun orderCompleteAsync(@Field("order_id") order_id: String?)
            : Deferred<Response<BaseBean<Any>>>

    /**
     * 取消服务
     */
    @FormUrlEncoded
    @POST("/v1/room/uncancel")
    fun orderCancelAsync(@Field("order_id") order_id: String?, @Field("is_call") is_call: Int?)
            : Deferred<Response<BaseBean<Any>>>

    /**
     * 更改服务
     */
    @FormUrlEncoded
    @POST("/v1/site/changeorderdate")
    fun orderChangeAsync(@Field("orderid") orderid: String?, @Field("start_time") start_time: String?)
            : Deferred<Response<BaseBean<Any>>>

    /**
     * 继续服务
     */
    @FormUrlEncoded
    @POST("/v1/site/continueorder")
    fun orderContinueAsync(@Field("orderid") orderid: String?,
                           @Field("pro_id") pro_id: String,
                           @Field("add_time") add_time: Int?,
                           @Field("star_level") star_level: String,
                           @Field("pay_sign") pay_sign: String?)
            : Deferred<Response<BaseBean<PaySure>>>


    /**
     * 申请记录
     */
    @FormUrlEncoded
    @POST("/v1/room/applylist")
    fun getApplyListAsync(@Field("page") page: Int? = 1,
                          @Field("order_id") order_id: String?,
                          @Field("pay_sign") pay_sign: String?)
            : Deferred<Response<BaseBean<ApplyList>>>


    /**
     * 确认申请人
     */
    @FormUrlEncoded
    @POST("/v1/room/confirmorder")
    fun confirmOrder(@Field("order_id") order_id: String?, @Field("confirm_uid") confirm_uid: String, @Field("pay_sign") pay_sign: String?)
            : Deferred<Response<BaseBean<ConfirmOrder>>>

    /**
     * 举报订单
     */
    @FormUrlEncoded
    @POST("/v1/room/sendreportarticle")
    fun sendReportOrderAsync(@Field("dt_id") findId: String,
                             @Field("report_text") report_text: String,
                             @Field("report_type") report_type: String,
                             @Field("img") report_img: String? = "",
                             @Field("info") report_info: String)
            : Deferred<Response<BaseBean<Any>>>


    /**
     * 视频下单
     */
    @FormUrlEncoded
    @POST("/v1/room/videoplace")
    fun placeOrderAsync(@Field("address") address: String,
                        @Field("reward_price") reward_price: String,
                        @Field("anonymous") anonymous: Int?)
            : Deferred<Response<BaseBean<String>>>


    /**
     * 下单
     */
    @FormUrlEncoded
    @POST("/v1/room/placeorder")
    fun placeOrderAsync(@Field("object_uid") object_uid: String?,
                         @Field("item") themes: String?,
                         @Field("diy_name") diy_name: String?,
                         @Field("pro_txt") pro_txt: String?,
                         @Field("poiId") poiId: String?,
                         @Field("poi_city") poi_city: String?,
                         @Field("address_note") address_note: String?,
                         @Field("start_time") start_time: Long,
                         @Field("end_time") end_time: Long,
                         @Field("duration") duration: Int,
                         @Field("sex_type") sex_type: Int,
                         @Field("number") number: Int,
                         @Field("demand") demand: Int,
                         @Field("anonymous") anonymous: Int,
                         @Field("star_level") star_level: String?,
                         @Field("pay_sign") pay_sign: String?)
            : Deferred<Response<BaseBean<PaySure>>>


    /**
     * 服务评价提交
     */
    @FormUrlEncoded
    @POST("/v1/index/evaluationsend")
    fun evaluationSendAsync(@Field("order_id") order_id: String?,
                            @Field("lua_check") lua_check: String?)
            : Deferred<Response<BaseBean<String>>>

    /**
     * 获取评价列表
     */
    @FormUrlEncoded
    @POST("/v1/index/evaluationlist")
    fun getEvaluationListAsync(@Field("order_id") order_id: String)
            : Deferred<Response<BaseBean<List<EvaluationItem>>>>


    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("/v1/site/selectorder")
    fun getOrderDetailAsync(@Field("orderid") orderid: String)
            : Deferred<Response<BaseBean<OrderList>>>


    /**
     * 在线相关订单
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/tagorderongoing")
    fun getOrderRelationAsync(@Field("uid") uid: String? = "123"): Deferred<Response<BaseBean<ArrayList<String>>>>


    /**
     * 主题列表
     */
    @FormUrlEncoded
    @POST("/v1/member/projectlist")
    fun getThemeListAsync(@Field("pid") themeId: String? = null): Deferred<Response<BaseBean<ThemeList>>>


    /**
     *当前收入
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/openuserdateil")
    fun getOrderMoneyInfoAsync(@Field("uid") uid: String): Deferred<Response<BaseBean<SocialPhotoBean>>>

    /**
     * 报价列表
     */
    @FormUrlEncoded
    @POST("/v1/index/propricelist")
    fun proPriceListAsync(@Field("pro_type") pro_type: Int, @Field("pro_id") pro_id: String? = null,
                          @Field("pro_length") pro_length: Int? = null,
                          @Field("is_drink") is_drink: Int? = null): Deferred<Response<BaseBean<Array<OrderPrice>>>>

    /**
     * 历史报单
     */
    @FormUrlEncoded
    @POST("/v1/site/historycomorder")
    fun hisOrderInfoListAsync(@Field("time") time: Long = System.currentTimeMillis())
            : Deferred<Response<BaseBean<ArrayList<OrderInfo>>>>
}
