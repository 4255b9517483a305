/*
 * Sends requests about one user to the home, find, user and message services. Each method starts a
 * coroutine with launch, gets a service from HttpManager, awaits its call and passes the result to
 * HttpUtil.handleResult with a CallBack. Only getUserDetail writes to the shared detail LiveData.
 * The other methods report through the caller's CallBack, except sendReportFind, which only shows
 * a toast. The methods need no set order of calls.
 */
package com.quarolix.home.viewmodel.activity

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.FindService
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.home.PhotoList
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.user.UserCountDetail
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import kotlinx.coroutines.launch

/**
 * @describe 用户详情相关ViewModel
 */
class UserDetailViewModel : SafetyVerifyViewModel() {
    /**
     * Holds the latest user detail; it is written only by getUserDetail, which may also set it to
     * null.
     */
    val detail = MutableLiveData<UserDetail>()

    /**
     * type defaults to an empty string but is_or_id to null, and both are forwarded unchanged; l
     * is called only for the two special error codes below.
     */
    fun getUserDetail(
        uid: String?,
        type: String? = "",
        is_or_id: String? = null,
        l: ((Boolean) -> Unit)? = null
    ) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance().getService(HomeService::class.java)
                    .getUserDetailAsync(uid, type, is_or_id).await(),
                CallBack.Builder<UserDetail>({
                    // On success the result is posted to detail for observers.
                    detail.value = it
                }, {
                    // Failures are checked in order: code -100000 calls l(true), code -100001
                    // calls l(false), and status 2 clears detail. Any other failure, or a null
                    // error, leaves detail and l untouched.
                    if (it != null && it.code == -100000) {
                        l?.invoke(true)
                    } else if (it != null && it.code == -100001) {
                        l?.invoke(false)
                    } else if (it != null && it.status == 2) {
                        detail.value = null
                    }
                })
            )
        }
    }

    /**
     * The result goes straight to the caller's callBack, so nothing is cached here.
     */
    fun getUserCountDetail(remaining_num: String, callBack: CallBack<UserCountDetail>) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance().getService(HomeService::class.java)
                    .getUserCountDetailAsync(remaining_num).await(), callBack
            )
        }
    }

    fun attentionAsync(uid: String, callBack: CallBack<Boolean>) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance().getService(FindService::class.java).attentionAsync(
                    uid
                ).await(), callBack
            )
        }
    }

    fun blockAsync(b_uid: String?, callBack: CallBack<Any>) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance()
                    .getService(FindService::class.java).blockAsync(b_uid).await(), callBack
            )
        }
    }

    //查看相册
    fun unlockAlbum(uid: String?, callBack: CallBack<PhotoList>, sign: String? = null) {
        // sign is optional and passed through as null when omitted.
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance()
                    .getService(UserService::class.java).unlockAlbumAsync(uid, sign).await(),
                callBack
            )
        }
    }

    //申请查看相册
    fun photoApplyImgAsync(uid: String?, self_img: String?, callBack: CallBack<Any>) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance()
                    .getService(UserService::class.java).photoApplyImgAsync(uid, self_img).await(),
                callBack
            )
        }
    }

    //查看微信qq
    fun getWeChatQQAsync(mTargetId: String?, callBack: CallBack<WeChatQQ>, sign: String? = null) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance()
                    .getService(MessageService::class.java)
                    .getWeChatQQAsync(mTargetId, sign)
                    .await(),
                callBack
            )
        }
    }

    /**
     * The report always goes out with the fixed values 1, "" and "". Only success is handled, with
     * a toast; a failure gives the user no message from here.
     */
    fun sendReportFind(uid: String?, text: String) {
        launch {
            HttpUtil.handleResult(
                HttpManager.getInstance()
                    .getService(FindService::class.java).sendReportFindAsync(
                        uid, text, 1, "", ""
                    ).await(), CallBack.Builder({
                    ToastUtils.showShort("举报成功！")
                })
            )
        }
    }
}
