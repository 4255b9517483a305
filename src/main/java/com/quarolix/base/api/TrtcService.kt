/*
 * Declares the Retrofit endpoints for calls: per-minute answerer charges, ending a video call,
 * reporting the calling side, getting a UserSig to start a voice call, and reading the billing
 * hints for video chat. Every method except getVideoHintAsync is a form-encoded POST; that one is
 * a GET with no parameters.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.message.ChatHintBean
import com.quarolix.base.bean.order.CallEnd
import com.quarolix.base.bean.trtc.AnswerMoney
import com.quarolix.base.bean.trtc.UserSig
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The two stopCallAsync overloads share a name but reach different paths. The version taking
 * orderid, duration and initiative posts to stopcall and yields CallEnd, while the version taking
 * send_uid posts to videocallmsg with an untyped payload. A null min, duration or initiative is
 * left out of the body. getUserSigAsync sends orderid as an empty string by default but omits
 * pay_sign.
 */
interface TrtcService {




    /**
     *计时答主收费
     * @param orderid  string    订单ID
     * @param min  int    时间
     */
    @FormUrlEncoded
    @POST("/v1/index/answerdmoney")
    fun answerAsync(@Field("orderid") orderid: String, @Field("min") min: Int?): Deferred<Response<BaseBean<AnswerMoney>>>

    /**
     * 停止视频聊天
     * @param orderid string 订单ID
     * @param duration int 时间
     * @param initiative int 主动挂断
     */
    @FormUrlEncoded
    @POST("/v1/index/stopcall")
    fun stopCallAsync(@Field("orderid") orderid: String,
                      @Field("duration") duration: Int?,
                      @Field("initiative") initiative: Int?
    ): Deferred<Response<BaseBean<CallEnd>>>




    /**
     *  语音聊天发起方
     * send_uid  string  发起方uid
     */
    @FormUrlEncoded
    @POST("/v1/ranking/videocallmsg")
    fun stopCallAsync(@Field("send_uid") send_uid: String): Deferred<Response<BaseBean<Any>>>

    /**
     * 开启语音通话 生成UserSig
     * obj_uid  string  被邀请人uid
     */
    @FormUrlEncoded
    @POST("/v1/index/createusersig")
    fun getUserSigAsync(@Field("obj_uid") obj_uid: String?, @Field("orderid") orderid: String? = "",
                        @Field("pay_sign") pay_sign: String? = null): Deferred<Response<BaseBean<UserSig>>>


    /**
     * 获取开始视频聊天计费-用户扣费、答主收费配置
     */
    @GET("/v1/room/videohint")
    fun getVideoHintAsync(): Deferred<Response<BaseBean<ChatHintBean>>>
}
