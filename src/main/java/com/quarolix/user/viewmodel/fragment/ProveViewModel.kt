/*
 * The view model for an identity-proof screen. Each method starts a coroutine through
 * BaseViewModel's launch, awaits one UserService request from HttpManager, and passes the result
 * to HttpUtil.handleResult together with the caller's CallBack. Only getUserDetail keeps its
 * result, storing it in the userDetail LiveData. faceVerifyAsync sends the img, biz_token and sign
 * fields of a FaceToken, the type that getFaceToken returns. ID-card OCR setup and the OSS object
 * check run on Dispatchers.IO.
 */
package com.quarolix.user.viewmodel.fragment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.megvii.faceidiol.sdk.manager.IDCardManager
import com.megvii.faceidiol.sdk.manager.UserDetectConfig
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.FaceToken
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.oss.Config
import com.quarolix.base.oss.OssManager
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProveViewModel : BaseViewModel() {
    /**
     * Written only by getUserDetail, so observers see the last user detail that was fetched
     * successfully.
     */
    val userDetail: MutableLiveData<UserDetail> = MutableLiveData()
    fun getUserDetail() {
        launch {
            val result = HttpManager.getInstance().getService(UserService::class.java).myUserInfoAsync().await()
            HttpUtil.handleResult(result, object : CallBack<UserDetail>() {
                override fun onSuccess(data: UserDetail) {
                    // Only onSuccess is overridden, so any other outcome falls to CallBack's own
                    // handling and this LiveData keeps its previous value.
                    userDetail.value=data
                }
            })
        }
    }

    fun getFaceToken(img: String, callBack: CallBack<FaceToken>) {
        launch {
            val result= HttpManager.getInstance().getService(UserService::class.java)
                .getFaceTokenAsync(img).await()
            HttpUtil.handleResult(result,callBack)
        }
    }

    fun faceVerifyAsync(faceToken: FaceToken?,data:String,callBack: CallBack<String>) {
        launch {
            val result= HttpManager.getInstance().getService(UserService::class.java)
                .faceVerifyAsync(faceToken?.img,faceToken?.biz_token,faceToken?.sign,data).await()
            HttpUtil.handleResult(result,callBack)
        }
    }

    fun goddessAsync(img: String, callBack: CallBack<Any>) {
        launch {
            val result=HttpManager.getInstance().getService(UserService::class.java).goddessAsync(img).await()
            HttpUtil.handleResult(result,callBack)
        }
    }

    /**
     * 是否实名认证
     */
    fun getIsRealNameAsync(callback: CallBack<RealName>) {
        launch {
            val result= HttpManager.getInstance().getService(UserService::class.java)
                .getIsRealNameAsync().await()
            HttpUtil.handleResult(result,callback)
        }
    }

    /**
     * 开始身份证ocr识别
     */
    fun startIdOCR(context: Context, sign: String, callback: IDCardManager.InitCallBack) {
        launch {
            withContext(Dispatchers.IO) {
                // The SDK is set up on the IO dispatcher, and its outcome reaches the caller only
                // through callback.
                IDCardManager.getInstance().init(context, sign, "hmac_sha1", UserDetectConfig().apply {
                    screenDirection = 1
                    captureImage=0
                }, callback)
            }
        }
    }

    fun realNameAsync(toString: String, callBack: CallBack<Any>) {
        launch {
            val result= HttpManager.getInstance().getService(UserService::class.java)
                .realNameAsync(toString).await()
            HttpUtil.handleResult(result,callBack)
        }
    }

    /**
     * 判断是否上传了预览视频
     * @param lis Function1<Boolean, Unit>
     */
    fun hasBeforeVideo(lis: (Boolean) -> Unit) {
        launch {
            val hasVideo=withContext(Dispatchers.IO){
                try{
                    // The bucket is entry 1 of Config.BUCKET_NAME in debug builds and entry 0
                    // otherwise. The object key is the current uid followed by "/beforeVideo".
                    OssManager.getOssClient()
                        .doesObjectExist(
                            Config.BUCKET_NAME.let { it[if (XUtils.isAppDebug()) 1 else 0] },
                            "${UserUtil.getUid()}/beforeVideo"
                        )
                }catch (e:Exception){
                    LogUtils.eTag("TransferHeaderBehavior",e,e.message)
                    // Any exception, such as a network failure, is logged and counted as no video,
                    // so lis cannot tell a failed check from a missing object.
                    false
                }
            }

            // lis runs only after the IO block returns, back in the coroutine's own context.
            lis.invoke(hasVideo)
        }
    }


}
