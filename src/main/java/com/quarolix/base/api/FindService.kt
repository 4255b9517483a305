/*
 * Declares the Retrofit endpoints for the post feed: paged lists of all posts, one's own posts and
 * another user's posts, plus publishing, liking, reporting, blocking and following. Each method
 * posts a form-encoded body and returns a Deferred wrapping the raw Response, so HTTP error codes
 * come back as a Response for the caller to check rather than as a thrown exception. The Retrofit
 * instance that builds this interface must carry a call adapter able to return Deferred.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.bean.find.FindLike
import java.util.ArrayList
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit leaves null field values out of the form but sends empty strings, so findListAsync()
 * with no arguments sends page=0, sex=0, empty city and age, and is_focus=0, and omits is_play,
 * is_real and is_newuser. The two myFindAsync overloads are chosen by argument type: a String
 * dt_id reaches /v1/index/alimgdel and an Int? page reaches /v1/room/mydynamiclist.
 * canReleaseFindAsync and releaseFindAsync share /v1/room/sendarticle and differ only in the
 * fields they send.
 */
interface FindService {
    /**
     * 获取动态列表
     */
    @FormUrlEncoded
    @POST("/v1/room/dynamiclist")
    fun findListAsync(
        @Field("page") page: String = "0",
        @Field("sex") sex: Int? = 0,
        @Field("city") city: String = "",
        @Field("age") age: String = "",
        @Field("is_play") is_play: Int? = null,
        @Field("is_real") is_real: Int? = null,
        @Field("is_newuser") is_newuser: Int? = null,
        @Field("is_focus") is_focus: Int? = 0
    ): Deferred<Response<BaseBean<ArrayList<FindItem>>>>

    /**
     * 举报动态
     */
    @FormUrlEncoded
    @POST("/v1/room/sendreportarticle")
    fun sendReportFindAsync(
        @Field("dt_id") findId: String?,
        @Field("report_text") report_text: String,
        @Field("report_type") report_type: Int = 0,
        @Field("img") report_img: String,
        @Field("info") report_info: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 动态点赞
     */
    @FormUrlEncoded
    @POST("/v1/room/givelike")
    fun findLikeAsync(@Field("ar_id") findId: String): Deferred<Response<BaseBean<FindLike>>>

    /**
     * 是否可发布动态
     */
    @FormUrlEncoded
    @POST("/v1/room/sendarticle")
    fun canReleaseFindAsync(@Field("can_send") can_send: Int=1): Deferred<Response<BaseBean<Int>>>

    /**
     * 拉黑
     */
    @FormUrlEncoded
    @POST("/v1/room/block")
    fun blockAsync(@Field("b_uid") b_id_no: String?): Deferred<Response<BaseBean<Any>>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("/v1/member/homefocus")
    fun attentionAsync(@Field("uid") findId: String): Deferred<Response<BaseBean<Boolean>>>

    /**
     * 动态加密照片失效
     */
    @FormUrlEncoded
    @POST("/v1/index/alimgdel")
    fun myFindAsync(@Field("dt_id") dt_id: String): Deferred<Response<BaseBean<Any>>>

    /**
     * 我的动态列表
     */
    @FormUrlEncoded
    @POST("/v1/room/mydynamiclist")
    fun myFindAsync(@Field("page") page: Int?): Deferred<Response<BaseBean<ArrayList<FindItem>>>>


    /**
     * 他的动态列表
     */
    @FormUrlEncoded
    @POST("/v1/room/lookotherlist")
    fun orderFindAsync(
        @Field("uid") uid: String,
        @Field("page") page: Int?
    ): Deferred<Response<BaseBean<ArrayList<FindItem>>>>

    /**
     * 发布动态
     */
    @FormUrlEncoded
    @POST("/v1/room/sendarticle")
    fun releaseFindAsync(
        @Field("content") content: String,
        @Field("is_comments") is_comments: Int,
        @Field("is_sex_hidden") is_sex_hidden: Int,
        @Field("img_video") img_video: String,
        @Field("is_burning") is_burning: Int,
        @Field("dt_type") dt_type: Int,
        @Field("ratio") ratio: Float
    ): Deferred<Response<BaseBean<Any>>>
}
