/*
 * Declares the Retrofit payment endpoints. They fetch payment-security details, check the payment
 * password or phone code, reset the password, fetch WeChat and Alipay payment data, list VIP and
 * coin products, buy VIP, pay for a placed order and query payment results. Each one is a
 * form-encoded POST that returns a Deferred Response wrapping BaseBean. Results can be queried two
 * ways: immediatelyAsync takes an order id and yields PaySure, while paySearchAsync takes an order
 * number and yields a bare Int.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.pay.AliPay
import com.quarolix.base.bean.pay.PaySafety
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.pay.PlaceOrderPay
import com.quarolix.base.bean.pay.VipItem
import com.quarolix.base.bean.pay.XCoinList
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Fields that default to an empty string are still sent, with an empty value. So verifyPwdAsync()
 * posts pass_finget= with nothing after it, and setPwdAsync can send empty tel_code and sign_pass
 * next to back_new_pass. Nullable fields that default to null are dropped instead, such as
 * pay_sign and byUserId in buyVipAsync. Calls that carry a time take System.currentTimeMillis() on
 * each call unless one is passed. As an example, placeOrderPayAsync("A1") posts
 * order_no=A1&deduction=0&pay_type=1&order_type=0.
 */
interface PayService {


    /**
     * 支付安全详情
     */
    @FormUrlEncoded
    @POST("/v1/center/authpaydna")
    fun getPaySafetyAsync(@Field("time") time: Long = System.currentTimeMillis()): Deferred<Response<BaseBean<PaySafety>>>

    /**
     * 密码验证
     */
    @FormUrlEncoded
    @POST("/v1/center/expensepassauth")
    fun verifyPwdAsync(@Field("pass_finget") pass_finget: String = ""): Deferred<Response<BaseBean<String>>>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("/v1/center/backpass")
    fun setPwdAsync(@Field("tel_code") tel_code: String = "",
                    @Field("sign_pass") sign_pass: String = "",
                    @Field("back_new_pass") back_new_pass: String): Deferred<Response<BaseBean<Any>>>

    /**
     * 验证手机号
     */
    @FormUrlEncoded
    @POST("/v1/news/replacetel")
    fun verifyPhoneAsync(@Field("code") code: String = "")
            : Deferred<Response<BaseBean<String>>>

    /**
     * 微信支付串
     * plant	客户端名称
     * android、ios
     * pro_id	项目ID
     * pro_id
     */
    @FormUrlEncoded
    @POST("/v1/site/wechatpayparty")
    fun getWxPayUrlAsync(@Field("pro_id") pro_id: String,
                         @Field("plant") plant: String = "android")
            : Deferred<Response<BaseBean<String>>>

    /**
     * 支付宝支付
     */
    @FormUrlEncoded
    @POST("/v1/site/payencryption")
    fun getAliPaySignAsync(@Field("pro_id") pro_id: String)
            : Deferred<Response<BaseBean<AliPay>>>


    /**
     * 授权支付查询
     * 通过 支付宝、微信 支付查询服务结果
     */
    @FormUrlEncoded
    @POST("/v1/news/immediately")
    fun immediatelyAsync(@Field("order_id") order_id: String)
            : Deferred<Response<BaseBean<PaySure>>>

    /**
     *会员  中心
     */
    @FormUrlEncoded
    @POST("/v1/site/mbercenter")
    fun mberCenterAsync(@Field("time") time: Long = System.currentTimeMillis())
            : Deferred<Response<BaseBean<ArrayList<VipItem>>>>


    /**
     * 充值商品列表
     * time  最后修改时间戳
     */
    @FormUrlEncoded
    @POST("/v1/site/paygoodsli")
    fun getXCoinListAsync(@Field("time") time: Long = System.currentTimeMillis())
            : Deferred<Response<BaseBean<XCoinList>>>

    /**
     *购买会员
     */
    @FormUrlEncoded
    @POST("/v1/site/buyvipmember")
    fun buyVipAsync(@Field("vip_id") vip_id: String,
                    @Field("pay_sign") pay_sign: String? = null,
                    @Field("byUserId") byUserId: String? = null)
            : Deferred<Response<BaseBean<PaySure>>>

    /**
     * 同城约下单支付
     */
    @FormUrlEncoded
    @POST("/v1/room/placeorderpay")
    fun placeOrderPayAsync(@Field("order_no") order_no: String,
                           @Field("deduction") deduction: Int = 0,  //0 / 1 表示是否抵扣
                           @Field("pay_type") pay_type: Int = 1, //1微信，2支付宝，4代金券支付
                           @Field("order_type") order_type: Int = 0) //  0 订单 1公会 2 聊天礼物
            : Deferred<Response<BaseBean<PlaceOrderPay>>>

    /**
     * 支付结果查询
     */
    @FormUrlEncoded
    @POST("/v1/news/payselectstatus")
    fun paySearchAsync(@Field("order_no") order_no: String)
            : Deferred<Response<BaseBean<Int>>>
}
