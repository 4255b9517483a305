/*
 * Declares the Retrofit endpoints behind the home list, user profiles, photo albums, chat
 * permissions, unit prices and payment orders, as well as app config, banners, announcements and a
 * startup alert. Most calls post form-encoded fields. getVideoTipsAsync, getRecommendedpeer,
 * getConfigInfo and getPayOrderStatus are GETs that take query parameters or none. Every result is
 * a Deferred of a raw Response, so non-2xx status codes reach the caller for checking. Every body
 * except the video tips JSON is wrapped in BaseBean.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.config.SConfigBean
import com.quarolix.base.bean.home.Affiche
import com.quarolix.base.bean.home.Alert
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.bean.home.CityListBean
import com.quarolix.base.bean.home.HomeListBean
import com.quarolix.base.bean.home.PhotoList
import com.quarolix.base.bean.home.VideoTips
import com.quarolix.base.bean.message.OperationBean
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.user.CheckOrder
import com.quarolix.base.bean.user.PayBean
import com.quarolix.base.bean.user.RegisterShowUserBean
import com.quarolix.base.bean.user.UserChatTA
import com.quarolix.base.bean.user.UserCountDetail
import com.quarolix.base.bean.user.UserDetail
import java.util.ArrayList
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each time parameter defaults to System.currentTimeMillis(), which is evaluated afresh on every
 * call. The null defaults on the home-list filters keep those fields out of the form entirely, so
 * getHomeListAsync() sends only page=1 and options=1. getUserDetailAsync is overloaded: a single
 * uid reaches /v1/member/userdateil, while three arguments reach /v1/member/othersinfo.
 * getUserCountDetailAsync sends its uid argument under the field name remaining_num.
 * getPayOrderURL and getPayOrderStatus both identify an order by order_no and tel, and a null
 * value in the status query is dropped from the URL.
 */
interface HomeService {
    /**
     * 获取首页列表
     */
    @FormUrlEncoded
    @POST("/v1/index/homelist")
    fun getHomeListAsync(
        @Field("page") page: Int? = 1,                  //页码
        @Field("options") options: Int? = 1,
        @Field("sex") sex: Int? = null,                  //性别
        @Field("is_play") is_play: Int? = null,          //陪玩
        @Field("is_real") is_real: Int? = null,          //真人
        @Field("is_newuser") is_newuser: Int? = null,    //新人
        @Field("city") city: String? = null,             //城市
        @Field("age") age: String? = null                //年龄
    ): Deferred<Response<BaseBean<ArrayList<HomeListBean>>>>


    /**
     * 会话列表下方轮播公告
     */
    @FormUrlEncoded
    @POST("/v1/center/affichelist")
    fun getAfficheListAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<List<Affiche>>>>

    /**
     * 进入应用弹窗信息
     */
    @FormUrlEncoded
    @POST("/v1/member/appalert")
    fun getAlertAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<Alert>>>


    /**
     * 获取视频提示
     */
    @GET("/attachment/tsmj_V1.json")
    fun getVideoTipsAsync(): Deferred<Response<VideoTips>>


    /**
     * 获取广告
     */
    @FormUrlEncoded
    @POST("/v1/member/bannerlist")
    fun getBannerAsync(
        @Field("location") location: Int = 1
    )
            : Deferred<Response<BaseBean<ArrayList<BannerBean>>>>

    /**
     * 获取筛选列表
     * list
     */
    @FormUrlEncoded
    @POST("/v1/ranking/citying")
    fun getCityListAsync(
        @Field("serch_text") serch_text: String
    ): Deferred<Response<BaseBean<CityListBean>>>

    /**
     * 获取其他用户的详细资料
     */
    @FormUrlEncoded
    @POST("/v1/member/othersinfo")
    fun getUserDetailAsync(
        @Field("uid") uid: String?,
        @Field("apply_auth") apply_auth: String?,
        @Field("is_or_id") is_or_id: String?
    )
            : Deferred<Response<BaseBean<UserDetail>>>

    /**
     * 自己的详细资料-次数部分
     *
     */
    @FormUrlEncoded
    @POST("/v1/member/userdateil")
    fun getUserDetailAsync(
        @Field("uid") uid: String?
    )
            : Deferred<Response<BaseBean<UserDetail>>>

    /**
     * 新人注册页面列表
     */
    @GET("/v1/member/recommendedpeerforregister")
    fun getRecommendedpeer(
        @Query("sex") sex: Int,
        @Query("platType") platType: String
    )
            : Deferred<Response<BaseBean<RegisterShowUserBean>>>

    /**
     * 获取用户相册图片列表
     */
    @FormUrlEncoded
    @POST("/v1/room/othersphoto")
    fun getUserPhotosAsync(
        @Field("uid") uid: String?
    )
            : Deferred<Response<BaseBean<PhotoList>>>

    /**
     * 购买相册
     */
    @FormUrlEncoded
    @POST("/v1/site/buyphoto")
    fun getBuyPhotosAsync(
        @Field("photo_id") photo_id: String?, //编号
        @Field("pay_sign") pay_sign: String? = null
    )
            : Deferred<Response<BaseBean<PaySure>>>

    /**
     * 授权
     */
    @FormUrlEncoded
    @POST("/v1/room/authphoto")
    fun getAuthPhotosAsync(
        @Field("photo_id") photo_id: String?
    )
            : Deferred<Response<BaseBean<String>>>

    /**
     * 获取配置信息
     */
    @GET("/v1/center/pub")
    fun getConfigInfo(
        @Query("plat") play: String
    ): Deferred<Response<BaseBean<SConfigBean>>>

    /**
     * 是否可聊天、打招呼、交换联系方式
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/chatsendsta")
    fun getUserChatSendsTaAsync(
        @Field("is_chat")
        chatType: String,
        @Field("obj_uid")
        uid: String
    ): Deferred<Response<BaseBean<UserChatTA>>>

    /**
     * 获取剩余聊天次数等
     */
    @FormUrlEncoded
    @POST("/v1/member/othersinfostr")
    fun getUserCountDetailAsync(
        @Field("remaining_num")
        uid: String
    ): Deferred<Response<BaseBean<UserCountDetail>>>

    /**
     * 更新单价设置
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/userinfosetkey")
    fun UpdateSocialAndPhotoMoney(
        @Field("keys")
        goldJson: String
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 获取运营弹窗信息
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/operationalertinfo")
    fun getOperationalAsync(
        @Field("uid")
        uid: String?
    ): Deferred<Response<BaseBean<List<OperationBean>>>>

    /**
     * 获取当前单价
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/openuserdateil")
    fun getSocialAndPhotoMoney(
        @Field("uid")
        uid: String
    ): Deferred<Response<BaseBean<SocialPhotoBean>>>

    /**
     * 获取支付订单URL
     */
    @FormUrlEncoded
    @POST("/v1/member/paycreateuserorder")
    fun getPayOrderURL(
        @Field("order_no")
        order_no: String?,
        @Field("tel")
        tel: String,
        @Field("sex")
        sex: Int
    ): Deferred<Response<BaseBean<PayBean>>>

    /**
     * 查询订单支付状态
     */
    @GET("/v1/member/checkcreateuserorderstatus")
    fun getPayOrderStatus(
        @Query("order_no") order_no: String?,
        @Query("tel") tel: String?
    ): Deferred<Response<BaseBean<CheckOrder>>>

}
