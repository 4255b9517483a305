/*
 * Wraps the user-photo endpoints of UserService for an album screen. Each public method starts a
 * coroutine through BaseViewModel's launch, awaits one deferred request and hands the response to
 * HttpUtil.handleResult. Fetching, status changes and uploads put the returned photo list into
 * photoListData for observers. The other calls pass results only to the caller's CallBack. No call
 * order is required. When several list-returning requests overlap, the one that finishes last sets
 * the list.
 */
package com.quarolix.user.viewmodel.activity

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.user.ReRealPhoto
import com.quarolix.base.bean.user.UploadPhoto
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class PhotoAlbumViewModel : BaseViewModel() {
    /**
     * Holds the current album list. Only getPhoto, setStatus and releasePhoto write it, each from
     * its onSuccess handler.
     */
    val photoListData= MutableLiveData<ArrayList<Photo>>()

    /** 获取照片 */
    fun getPhoto(){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).myPhotoAsync().await()
            HttpUtil.handleResult(
                netData, object : CallBack<ArrayList<Photo>>() {
                    override fun onSuccess(data: ArrayList<Photo>) {
                        photoListData.value=data
                    }
                }
            )
        })
    }

    /** 设置隐私 */
    fun setStatus(photo_val: String){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).myPhotoSetAsync(photo_val).await()
            HttpUtil.handleResult(
                netData, object : CallBack<ArrayList<Photo>>() {
                    // The status change replies with the whole updated list, so it replaces the
                    // album rather than patching one entry.
                    override fun onSuccess(data: ArrayList<Photo>) {
                        photoListData.value=data
                    }
                }
            )
        })
    }

    /** 排序 */
    fun sort(photo_val: String){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).myPhotoSortAsync(photo_val).await()
            HttpUtil.handleResult(netData)
        })
    }

    /** 修改真人照片 */
    fun replacePhoto(url: String?,callBack: CallBack<ReRealPhoto>){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).upRealImg(url).await()
            HttpUtil.handleResult(netData,callBack)
        })
    }

    /** 删除照片 */
    fun delPhoto(photoID: String?,callBack:CallBack<String>){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).myPhotoDelAsync(photoID).await()
            HttpUtil.handleResult(netData,callBack)
        })
    }

    /** 上传照片 */
    fun releasePhoto(photo_img: String,type: Int){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).releasePhotoAsync(photo_img,type,1).await()
            HttpUtil.handleResult(netData,object :CallBack<UploadPhoto>(){
                override fun onSuccess(data: UploadPhoto) {
                    ToastUtils.showShort("上传成功")
                    // The upload reply carries the full list in photo_val, so the album is
                    // replaced rather than appended to.
                    photoListData.value=data.photo_val
                }
            })
        })
    }

    /** 修改照片隐私 */
    fun setPrivacy(value:String?,callBack:CallBack<Any>? = null){
        // callBack defaults to null, so callers can fire the change without handling its result.
        // The setting name is always "photo_lock".
        launch (block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).setPrivacyAsync("photo_lock",value).await()
            HttpUtil.handleResult(netData,callBack)
        })
    }

    fun getSocialAndPhotoMoney(callBack: CallBack<SocialPhotoBean>){
        launch(block = {
            val netData= HttpManager.getInstance().getService(UserService::class.java).getSocialAndPhotoMoney("00").await()
            HttpUtil.handleResult(netData,callBack)
        })
    }

    fun updateSocialAndPhotoMoney(money: String,callBack: CallBack<String>){
        launch(block = {
            val service= HttpManager.getInstance().getService(UserService::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("photo_money",money)
            val netData= service.UpdateSocialAndPhotoMoney(jsonObject.toString()).await()
            HttpUtil.handleResult(netData,callBack)
        })
    }

}
