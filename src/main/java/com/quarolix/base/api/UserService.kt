/*
 * Declares the Retrofit contract the app uses to call its member backend. It covers login and
 * registration, profile and invitation data, photo albums, privacy settings, wallet and
 * withdrawal, redemption codes, face and real-name checks, and red packets. Nearly every method is
 * a form-encoded POST whose @Field values become the request body; a few use GET with query
 * parameters, or send a prebuilt JSON string as the body. Each call returns a Deferred wrapping a
 * Retrofit Response, so non-2xx status codes arrive as an unsuccessful Response rather than an
 * exception. Most payloads are wrapped in BaseBean.
 */
package com.quarolix.base.api

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.home.PhotoList
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.user.BindInfo
import com.quarolix.base.bean.user.BindPhone
import com.quarolix.base.bean.user.EvaluationItem
import com.quarolix.base.bean.user.FaceToken
import com.quarolix.base.bean.user.HeaderVersion
import com.quarolix.base.bean.user.InLogin
import com.quarolix.base.bean.user.InvReward
import com.quarolix.base.bean.user.InvVipItem
import com.quarolix.base.bean.user.Invitation
import com.quarolix.base.bean.user.PrivacySet
import com.quarolix.base.bean.user.ReRealPhoto
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.bean.user.RedBagDetail
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.bean.user.RedBagList
import com.quarolix.base.bean.user.RedBagRecord
import com.quarolix.base.bean.user.UploadPhoto
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bean.user.VisitorList
import com.quarolix.base.bean.user.Wallet
import com.quarolix.base.bean.user.Withdrawal

import java.util.ArrayList

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {
    /**
     * 登录类接口－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
     */

    /**
     *手机号登录
     */
    @FormUrlEncoded
    @POST("/v1/member/logintel")
    fun loginTelAsync(
        @Field("tel") tel: String,
        @Field("code") code: String,
        @Field("bingdingCode") bingdingCode: String?,
        @Field("deviceBrand") deviceBrand: String?,
        @Field("deviceModel") androidId: String?,
        @Field("device") sysModel: String?,
        @Field("os") sysVersion: String?,
        @Field("platform") platform: String
    ): Deferred<Response<BaseBean<UserProfileBean>>>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/v1/member/wechatlogin")
    fun wechatLoginAsync(
        @Field("w_code") w_code: String,
        @Field("bingdingCode") bingdingCode: String?,
        @Field("deviceBrand") deviceBrand: String?,
        @Field("deviceModel") androidId: String?,
        @Field("device") sysModel: String?,
        @Field("os") sysVersion: String?,
        @Field("platform") platform: String
    ): Deferred<Response<BaseBean<UserProfileBean>>>

    /**
     * 申请验证码
     */
    @FormUrlEncoded
    @POST("/v1/member/smsgo")
    fun smsGoAsync(@Field("tel") tel: String): Deferred<Response<BaseBean<Any>>>

    /**
     * 上线校验
     */
    @FormUrlEncoded
    @POST("/v1/index/inlogin")
    fun onlineAsync(
        @Field("deviceBrand") deviceBrand: String? = null,
        @Field("sysModel") sysModel: String? = null,
        @Field("sysVersion") sysVersion: String? = null,
        @Field("platform") platform: String? = null,
        @Query("access-token") token: String? = null,
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<InLogin>>>

    /**
     * 注册或完善用户信息
     */
    @FormUrlEncoded
    @POST("/v1/member/userinformation")
    fun userInformationAsync(
        @Field("uid") id: String = "", //USERID
        @Field("sex") sex: Int = 0, //性别:0=男,1=女
        @Field("header") header: String = "", //头像URL
        @Field("nickname") nickname: String = "", //昵称
        @Field("birth") birth: String = "", //生日
        @Field("height") height: Int = 0, //身高
        @Field("weight") weight: Int = 0, //体重
        @Field("is_hidden") is_hidden: Int = 1, //是否隐藏生日:0=是,1=否
        @Field("work") work: String = "", //职业:学生,上班族,老板...
        @Field("address") address: String = "", //当前地区
        @Field("about_purpose") about_purpose: String = "", //主要目的
        @Field("about_object") about_object: String = "", //关注对象
        @Field("user_info") user_info: String = "", //个人简介
        @Field("my_qq") my_qq: String = "", //QQ号
        @Field("my_wechat") my_wechat: String = "", //微信号
        @Field("android_channel") android_channel: String = "yyb", //安卓渠道,苹果不填写
        @Field("annual_income") annual_income: String = ""         // 月薪
    ): Deferred<Response<BaseBean<UserProfileBean>>>

    /**
     *申请验证码(JSON)
     */
    @Headers("Content-Type: application/json")
    @POST("/sms/code")
    fun newMethodSmsCode(
        @Body body :String
    ): Deferred<Response<Any>>

    /**
     *evm 手机号登录
     */
    @Headers("Content-Type: application/json")
    @POST("/auth/login/mobile")
    fun newMethodLoginTelAsync(
        @Body body :String
    ): Deferred<Response<Any>>

    /**
     * 游客登录
     */
    @Headers("Content-Type: application/json")
    @POST("/sms/anonymous")
    fun newMethodAnonymous(
        @Body body :String
    ): Deferred<Response<Any>>

    /**
     * 完善用户信息(JSON)
     */
    @Headers("Content-Type: application/json")
    @POST("/account/mobile")
    fun newUserInfomationAsync(
        @Body body :String
    ): Deferred<Response<Any?>>


    /**
     * 一键登录
     */
    @FormUrlEncoded
    @POST("/v1/member/quicklogin")
    fun secVerifyLoginAsync(
        @Field("optoken") opToken: String?,
        @Field("operator") operator: String?,
        @Field("token") token: String?,
        @Field("bingdingCode") bingdingCode: String?,
        @Field("deviceBrand") deviceBrand: String?,
        @Field("deviceModel") androidId: String?,
        @Field("device") sysModel: String?,
        @Field("os") sysVersion: String?,
        @Field("platform") platform: String
    ): Deferred<Response<BaseBean<UserProfileBean>>>

    /**
     * 支付宝登录
     */
    @FormUrlEncoded
    @POST("/v1/member/aliloginbing")
    fun aliLoginAsync(
        @Field("ali_auth_code") ali_auth_code: String,
        @Field("user_id") user_id: String
    ): Deferred<Response<BaseBean<UserProfileBean>>>

    /**
     *支付宝登录验签信息
     */
    @FormUrlEncoded
    @POST("/v1/member/alisignlogin")
    fun getAliLoginSignAsync(
        @Field("time") time: Long?
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 换绑接口，同验证码一个接口已兼容
     */
    @FormUrlEncoded
    @POST("/v1/news/replacetelwa")
    fun bindReplaceAsync(
        @Field("tel") tel: String = "",
        @Field("code") code: String?,
        @Field("type") type: Int?,
        @Field("sign_pass") sign_pass: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 用户相关接口－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
     */
    /**
     *个人资料修改
     */
    @FormUrlEncoded
    @POST("/v1/site/upuserdata")
    fun upUserDataAsync(
        @Field("values_all") values_all: String  //上传参数
    ): Deferred<Response<BaseBean<Any>>>

    /**
     *精致搜索浏览过用户接口(搜索)
     */
    @FormUrlEncoded
    @POST("/v1/news/recommendedyvip")
    fun myInvVipListAsync(
        @Field("keyWord") keyWord: String? = null,  //输入框搜索内容
        @Field("page") page: Int? = null, //页数
        @Field("order") order: Int? = null, //排序(3=最爱,4=距离由近及远)
        @Field("filter") filter: Int? = null, //筛选(5=女神,6=在线)
        @Field("city") city: String? = null //城市
    ): Deferred<Response<BaseBean<ArrayList<InvVipItem>>>>

    /**
     * 是否绑定手机号
     */
    @FormUrlEncoded
    @POST("/v1/site/isbingdingwpt")
    fun getUserBindInfoAsync(
        @Field("time") tel: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<BindInfo>>>

    /**
     * 修改邀请人id
     */
    @FormUrlEncoded
    @POST("/v1/center/getbingdingidno")
    fun invBindAsync(
        @Field("uid") uid: String,
        @Field("incr_type") incr_type: Int = 0 //0=邀请ID，1=绑定手机号
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("/v1/index/mybingdingsettel")
    fun bindPhoneAsync(
        @Field("tel") tel: String?, //phone
        @Field("code") code: String?, //code
        @Field("type") type: Int?            //type 0=验证码,1=语音验证码
    ): Deferred<Response<BaseBean<BindPhone>>>

    /**
     * GPS定位
     */
    @FormUrlEncoded
    @POST("/v1/index/positionuser")
    fun locationAsync(
        @Field("address_text") address_text: String?, //地址
        @Field("lat_lon") lat_lon: String? //经纬度(例lng,lat)
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 获取我的邀请人数返回页面接口
     */
    @FormUrlEncoded
    @POST("/v1/center/myprorecommended")
    fun myInvitationAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<Invitation>>>

    /**
     * 黑名单
     */
    @FormUrlEncoded
    @POST("/v1/room/blocklist")
    fun myBlackListAsync(
        @Field("time") time: Long?
    ): Deferred<Response<BaseBean<ArrayList<UserDetail>>>>

    /**
     * 关注列表
     */
    @FormUrlEncoded
    @POST("/v1/member/mfoucslist")
    fun myAttentionListAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<ArrayList<UserDetail>>>>

    /**
     * 我评价
     */
    @FormUrlEncoded
    @POST("/v1/site/homeevaluationlist")
    fun myEvaAsync(
        @Field("time") time: Long? = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<List<EvaluationItem>>>>

    /**
     * 我的浏览记录
     */
    @FormUrlEncoded
    @POST("/v1/site/historyguest")
    fun myVisitorAsync(
        @Field("page") page: Int? = 0
    ): Deferred<Response<BaseBean<VisitorList>>>

    /**
     * 获取自身个人信息
     */
    @FormUrlEncoded
    @POST("/v1/member/infouser")
    fun myUserInfoAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<UserDetail>>>

    /**
     * 头像更新
     */
    @FormUrlEncoded
    @POST("/v1/index/headerincer")
    fun headerUpdateAsync(
        @Field("time") time: Long? = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 显示头像检测规则接口
     */
    @GET("/v1/center/headerversion")
    fun getHeadVersionAsync(
        @Query("uid") uid: String? = null
    ): Deferred<Response<BaseBean<HeaderVersion>>>

    /**
     * 我的好友列表惜币收益记录
     */
    @FormUrlEncoded
    @POST("/v1/center/myprovipreward")
    fun myRewardAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<InvReward>>>

    /**
     * 女神认证
     */
    @FormUrlEncoded
    @POST("/v1/index/certificationreal")
    fun goddessAsync(
        @Field("real_img") img: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 相册类接口－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
     */

    /**
     * oss给post
     */
    @FormUrlEncoded
    @POST("/v1/ranking/uprealimg")
    fun upRealImg(
        @Field("real_img_url") url: String?
    ): Deferred<Response<BaseBean<ReRealPhoto>>>

    /**
     *相片上传
     */
    @FormUrlEncoded
    @POST("/v1/room/sendmyphoto")
    fun releasePhotoAsync(
        @Field("photo_img") photo_img: String,
        @Field("type") type: Int?,
        @Field("all") all: Int?
    ): Deferred<Response<BaseBean<UploadPhoto>>>

    /**
     * 5）获取自已的照片墙
     */
    @FormUrlEncoded
    @POST("/v1/room/myphoto")
    fun myPhotoAsync(
        @Field("show_type") show_type: String = "2" //类型（1.图片2.锁定图片)
    ): Deferred<Response<BaseBean<ArrayList<Photo>>>>

    /**
     * 6）删除自已的照片墙
     */
    @FormUrlEncoded
    @POST("/v1/site/myphotodelete")
    fun myPhotoDelAsync(
        @Field("photo_id") photo_id: String? //ID
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 8）我的相册批量设置现在私密
     */
    @FormUrlEncoded
    @POST("/v1/room/myphotoset")
    fun myPhotoSetAsync(
        @Field("photo_val") photo_val: String //ID合并字符串
    ): Deferred<Response<BaseBean<ArrayList<Photo>>>>

    /**
     * 8.1我的相册批量设置
     */
    @FormUrlEncoded
    @POST("/v1/room/myphotosetone")
    fun myPhotoSetAsync(
        @Field("photo_id") id: String?,
        @Field("status") status: String? //状态(||1)
    ): Deferred<Response<BaseBean<Int>>>

    /**
     * 9）我的相册批量排序
     */
    @FormUrlEncoded
    @POST("/v1/room/myphotosetsort")
    fun myPhotoSortAsync(
        @Field("photo_val") photo_val: String //ID合并字符串
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 解锁相册
     */
    @FormUrlEncoded
    @POST("/v1/site/unlockalbum")
    fun unlockAlbumAsync(
        @Field("obj_uid") obj_uid: String?,
        @Field("pay_sign") pay_sign: String? //充值签名
    ): Deferred<Response<BaseBean<PhotoList>>>

    /**
     * 申请查看相册
     */
    @FormUrlEncoded
    @POST("/v1/center/photoapplyimg")
    fun photoApplyImgAsync(
        @Field("obj_uid") obj_uid: String?,
        @Field("self_img") self_img: String?
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 移出黑名单
     */
    @FormUrlEncoded
    @POST("/v1/room/blockdel")
    fun blackDelAsync(
        @Field("block_id") block_id: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 设置－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
     */

    /**
     * 2）隐私配置设置/修改
     */
    @FormUrlEncoded
    @POST("/v1/site/privacyset")
    fun setPrivacyAsync(
        @Field("key_name") key_name: String, //KEY
        @Field("val") value: String? //其他值
    ): Deferred<Response<BaseBean<Any>>>


    /**
     * 清除账号部分信息
     */
    @FormUrlEncoded
    @POST("/v1/index/emptyacc")
    fun setClearAsync(
        @Field("type") type: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 获取自己隐私配置
     */
    @FormUrlEncoded
    @POST("/v1/site/privacylist")
    fun getPrivacyAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<PrivacySet>>>

    /**
     * 获取网页链接
     */
    @FormUrlEncoded
    @POST("/v1/news/htmlhref")
    fun getUrlAsync(
        @Field("log") log: Int //	1 = 用户协议
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("/v1/site/opinionsend")
    fun releaseFeedbackAsync(
        @Field("text_ion") text_ion: String,
        @Field("img_vua") img_vua: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 恢复阅后即焚照片
     */
    @FormUrlEncoded
    @POST("/v1/site/restore")
    fun resetFirePhotoAsync(
        @Field("time") time: Long? = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 钱包－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
     */

    /**
     * 14）我的钱包
     */
    @FormUrlEncoded
    @POST("/v1/site/myaccount")
    fun getWalletAsync(
        @Field("type") type: Int? = 1,
        @Field("page") page: Int? = 1
    ): Deferred<Response<BaseBean<Wallet>>>

    /**
     * 是否获得新用户奖励时间
     */
    @FormUrlEncoded
    @POST("/v1/center/topull")
    fun getRewardAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<Any>>>
    /**
     * 获取提现数据和绑定银行卡
     */
    @FormUrlEncoded
    @POST("/v1/center/cardlist")
    fun getWithdrawalCardAsync(
        @Field("time") time: Long? = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<Withdrawal>>>

    /**
     * 绑定银行卡
     */
    @FormUrlEncoded
    @POST("/v1/center/bingcard")
    fun withdrawalBindAsync(
        @Field("card_no") card_no: String,
        @Field("card_backname") card_bankName: String,
        @Field("card_name") card_name: String,
        @Field("call_type") call_type: Int = 1
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 获取银行卡名字
     */
    @FormUrlEncoded
    @POST("/v1/center/getcard")
    fun getCardBankNmAsync(
        @Field("card_no") list_id: String?
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 提现申请
     */
    @FormUrlEncoded
    @POST("/v1/center/withdrawalapply")
    fun withdrawalAsync(
        @Field("pay_sign") pay_sign: String?,
        @Field("invo_xb") invo_xb: Int?,
        @Field("code") code: String
    ): Deferred<Response<BaseBean<PaySure>>>

    /**
     * 释放绑定银行卡
     */
    @FormUrlEncoded
    @POST("/v1/center/unsetcard")
    fun unsetCardAsync(
        @Field("list_id") list_id: String?
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 获取人脸的token
     */
    @FormUrlEncoded
    @POST("/v1/index/facetoken")
    fun getFaceTokenAsync(
        @Field("img") img: String
    ): Deferred<Response<BaseBean<FaceToken>>>


    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("/v1/index/seisrealauth")
    fun getIsRealNameAsync(
        @Field("type") type: String = "1"
    ): Deferred<Response<BaseBean<RealName>>>

    /**
     * 认证实名认证
     */
    @FormUrlEncoded
    @POST("/v1/center/authrealinfo")
    fun realNameAsync(
        @Field("real_all") real_all: String = ""
    ): Deferred<Response<BaseBean<Any>>>


    /**
     * 其他接口－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
     */

    /**
     * 34）领取兑换码
     */
    @FormUrlEncoded
    @POST("/v1/index/exreceive")
    fun putCDKEYAsync(
        @Field("ex_code") ex_code: String
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 35）看是否 有兑换码
     */
    @FormUrlEncoded
    @POST("/v1/site/pleasecode")
    fun getCDKEYAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<String>>>
    /**
     * 34）申请兑换码
     */
    @FormUrlEncoded
    @POST("/v1/index/exchange")
    fun applyCDKEYAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * 人脸识别校验
     */
    @FormUrlEncoded
    @POST("/v1/index/faceidverify")
    fun faceVerifyAsync(
        @Field("img") img: String?,
        @Field("biztoken") biztoken: String?,
        @Field("sign") sign: String?,
        @Field("meglive_data") meglive_data: String
    ): Deferred<Response<BaseBean<String>>>

    /**
     * 红包 发红包
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/redsendin")
    fun sendRedBagAsync(
        @Field("red_status") red_status: Int,
        @Field("red_num") red_num: String,
        @Field("red_type") red_type: Int,
        @Field("receive_type") receive_type: Int,
        @Field("content") content: String,
        @Field("com_prompt") com_prompt: String,
        @Field("com_txt") com_txt: String,
        @Field("red_money") red_money: String
    ): Deferred<Response<BaseBean<Any>>>

    /**
     * Posts a single form field named keys, holding whatever string the caller builds, and returns
     * the server's answer as a BaseBean wrapping a String. Unlike many methods here, the argument
     * is non-null, so the keys field is always present, even when the string is empty. The same
     * /v1/opencallback path prefix is used by getSocialAndPhotoMoney, which reads a
     * SocialPhotoBean for a given uid.
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/userinfosetkey")
    fun UpdateSocialAndPhotoMoney(
        @Field("keys") goldJson: String
    ):Deferred<Response<BaseBean<String>>>
    /**
     * 红包 已发，已收，红包详情
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/redrecordlist")
    fun redrecordlistAsync(
        @Field("red_type") red_type: Int? = 1
    ): Deferred<Response<BaseBean<RedBagRecord>>>

    /**
     * 红包 拆红包
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/openred")
    fun openRedAsync(
        @Field("red_id") red_id: String? = "",
        @Field("com_txt") com_txt: String? = ""
    ): Deferred<Response<BaseBean<RedBagInfo.Info>>>

    /**
     * 红包 单个信息
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/reduserall")
    fun getRedInfoAsync(
        @Field("red_id") red_id: String? = ""
    ): Deferred<Response<BaseBean<RedBagInfo>>>
    /**
     * 红包 红包列表
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/redshowlist")
    fun redshowlistAsync(
        @Field("time") time: Long = System.currentTimeMillis()
    ): Deferred<Response<BaseBean<RedBagList>>>

    /**
     * 获取社交与相册价格
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/openuserdateil")
    fun getSocialAndPhotoMoney(
        @Field("uid") uid: String
    ): Deferred<Response<BaseBean<SocialPhotoBean>>>

    /**
     * Fetches a RedBagDetail for one red packet by posting its red_id, the same form field that
     * openRedAsync and getRedInfoAsync send. Called without an argument, the default empty string
     * is still posted, as red_id with no value. Only an explicit null makes Retrofit omit the
     * field.
     */
    @FormUrlEncoded
    @POST("/v1/opencallback/lookredrecord")
    fun lookredrecordAsync(
        @Field("red_id") red_id: String? = ""
    ): Deferred<Response<BaseBean<RedBagDetail>>>

    @GET("/v1/member/andgettick")
    fun getWechatTickAsync(): Deferred<Response<BaseBean<String>>>

    /**
     * 昵称检测接口
     */
    @FormUrlEncoded
    @POST("/v1/news/nicknameunique")
    fun nicknameUnique(
        @Field("obj_nickname") obj_nickname: String
    ): Deferred<Response<BaseBean<Any>>>
}
