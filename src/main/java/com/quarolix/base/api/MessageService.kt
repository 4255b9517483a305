/*
 * Declares the Retrofit endpoints for messaging between users: checking whether chat is allowed,
 * greetings, gifts, likes, requests to view photos, obtaining a contact, and chat hints. Each
 * method returns a Deferred of a raw Response with a BaseBean body. Every call except
 * getChathintAsync posts form-encoded fields.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.home.SayHelloBean
import com.quarolix.base.bean.home.SendHelloBean
import com.quarolix.base.bean.message.ApplyLook
import com.quarolix.base.bean.message.CanMessage
import com.quarolix.base.bean.message.ChatHintBean
import com.quarolix.base.bean.message.DiyLikeList
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.bean.message.WeChatQQ
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * sayHelloAsync's path has no leading slash, so Retrofit resolves it against the base URL's path,
 * whereas the slash-led paths resolve from the host root. The two forms give the same URL only
 * when the base URL has no path segment. The getLikeListAsync overloads are chosen by their
 * arguments: an Int page reaches /v1/room/likeuplist, while a String and an Int reach
 * /v1/center/applylookimg. A null pay_sign or is_phone is left out of the form, and is_phone sends
 * 0 when it is omitted.
 */
interface MessageService {
    /**
     * 获取私信状态
     */
    @FormUrlEncoded
    @POST("/v1/site/ischitchat")
    fun chatEnableAsync(
        @Field("obj_uid") obj_uid: String
    ): Deferred<Response<BaseBean<CanMessage>>>

    /**
     * 打招呼
     */
    @FormUrlEncoded
    @POST("v1/news/sayhello")
    fun sayHelloAsync(
        @Field("obj_uid") obj_uid: String,
        @Field("text") text: String
    ): Deferred<Response<BaseBean<CanMessage>>>

    /**
     * 礼物列表
     */
    @FormUrlEncoded
    @POST("/v1/site/giftlist")
    fun getGiftListAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<GiftList>>>

    /**
     * 点赞列表
     */
    @FormUrlEncoded
    @POST("/v1/room/likeuplist")
    fun getLikeListAsync(
        @Field("page") page: Int
    ): Deferred<Response<BaseBean<DiyLikeList>>>

    /**
     * 申请查看照片
     */
    @FormUrlEncoded
    @POST("/v1/center/applylookimg")
    fun getLikeListAsync(
        @Field("man_uid") man_uid: String,
        @Field("is_status") is_status: Int
    ): Deferred<Response<BaseBean<ApplyLook>>>

    /**
     * 赠送礼物
     */
    @FormUrlEncoded
    @POST("/v1/site/sendgift")
    fun sendGiftAsync(
        @Field("gift_id") gift_id: String,
        @Field("obj_uid") obj_uid: String,
        @Field("send_orderid") send_orderid: String,
        @Field("pay_sign") pay_sign: String?
    ): Deferred<Response<BaseBean<GiftList>>>


    /**
     * 获取微信
     */
    @FormUrlEncoded
    @POST("/v1/site/obtainself")
    fun getWeChatQQAsync(
        @Field("obj_uid") obj_uid: String?,
        @Field("pay_sign") pay_sign: String?,
        @Field("is_phone") is_phone: Int? = 0
    ): Deferred<Response<BaseBean<WeChatQQ>>>

    /**
     * 会话打招呼横条显示
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/loginsayhello")
    fun getLoginSayHelloAsync(
        @Field("uid")
        uid: Int
    ): Deferred<Response<BaseBean<SayHelloBean>>>

    /**
     * 发起一次打招呼
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/onesaysend")
    fun sendSayHelloAsync(
        @Field("say_uid")
        uidStr: String
    ): Deferred<Response<BaseBean<SendHelloBean>>>

    /**
     * 获取聊天提示
     */
    @GET("/v1/room/chathint")
    fun getChathintAsync(): Deferred<Response<BaseBean<ChatHintBean>>>
}
