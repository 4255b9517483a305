/*
 * Issues network requests through HttpManager services, each inside a coroutine started by launch.
 * Each request awaits its deferred response and hands it to HttpUtil.handleResult, with either the
 * caller's callback or an inline one. Own user info and running orders are published through the
 * userDetail and myOrder LiveData fields. Other calls report only through the callbacks passed in,
 * and locationAsync discards its response. getGiftListAsync runs result handling on Dispatchers.IO
 * so it can fetch gift covers with an SVGAParser.
 */
package com.quarolix.www.com.viewmodel

import androidx.lifecycle.MutableLiveData
import com.opensource.svgaplayer.SVGAParser
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.config.SConfigBean
import com.quarolix.base.bean.home.SayHelloBean
import com.quarolix.base.bean.home.SendHelloBean
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.InLogin
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.OrderThemeViewModel
import com.quarolix.base.utils.UserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

class MainViewModel:OrderThemeViewModel() {

    /**
     * Written only from the onSuccess of getMyUserDetail, so a failed request leaves the previous
     * value in place.
     */
    val userDetail= MutableLiveData<UserDetail>()
    /**
     * 获取我的信息
     */
    fun getMyUserDetail(){
        launch {
           HttpUtil.handleResult( HttpManager.getInstance().getService(UserService::class.java).myUserInfoAsync().await(), object : CallBack<UserDetail>() {
                override fun onSuccess(data: UserDetail) {
                    userDetail.value=data
                }

            })
        }
    }


    /**
     * 登录
     */
    fun  reLogin(deviceBrand:String?, sysModel:String?, sysVersion:String?, callBack:CallBack<InLogin>){
        launch {
            HttpUtil.handleResult( HttpManager.getInstance().getService(UserService::class.java)
                .onlineAsync(deviceBrand, sysModel, sysVersion,"android").await(), callBack)
        }
    }

    fun getConfigInfo(callBack: CallBack<SConfigBean>){
        launch{
            HttpUtil.handleResult(  HttpManager.getInstance().getService(HomeService::class.java).getConfigInfo("android").await(),callBack)
        }
    }
    /**
     * Written only by getOrderList on success, with the list fetched with argument 1.
     */
    val myOrder=MutableLiveData<OrderList>()
    fun getOrderList(){
        launch {
           HttpUtil.handleResult( HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderRunListAsync(1).await(), object : CallBack<OrderList>() {
                override fun onSuccess(data: OrderList) {
                    myOrder.value=data
                }

                // Empty override, so a failed order request causes no reaction here beyond what
                // handleResult does itself.
                override fun onErr(errData: BaseBean<OrderList>) {
                }
            })
        }
    }

    /**
     * 获取关系
     */
    fun getOrderRelationList(callBack: CallBack<ArrayList<String>>){
        launch {
            HttpUtil.handleResult( HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderRelationAsync().await(),callBack)
        }
    }

    /**
     * callBack defaults to null and is passed to handleResult as it is.
     */
    fun signAsync(order_id: String?, sign_address: String?, lat_lon: String?, callBack: CallBack<Any>? = null){
        launch {
            HttpUtil.handleResult( HttpManager.getInstance().getService(OrderService::class.java)
                .signAsync(order_id, sign_address, lat_lon).await(),callBack)
        }
    }

    fun locationAsync( address_text: String?, lat_lon: String?){
        launch {
            // The awaited response is never passed to handleResult, so neither success data nor
            // error body is looked at.
            HttpManager.getInstance().getService(UserService::class.java)
                .locationAsync(address_text, lat_lon).await()
        }
    }

    fun loginIm(userId: String, sig: String, callBack: (Int,String?)->Unit){
        launch {
            // loginIm runs on Dispatchers.IO, and callBack is handed on unchanged, so nothing here
            // switches back to the launch context before it is called.
            withContext(Dispatchers.IO) {
                UserUtil.loginIm( userId, sig, callBack)
            }
        }
    }


    fun getUserSigAsync(otherUid: String, orderId: String, callBack: CallBack<UserSig>, sign: String = "") {
        launch {
            HttpUtil.handleResult(HttpManager.getInstance().getService(TrtcService::class.java)
                .getUserSigAsync(otherUid, orderId, sign).await(), callBack)
        }
    }


    fun getGiftListAsync(parser: SVGAParser) {
        launch {
            HttpManager.getInstance().getService(MessageService::class.java).getGiftListAsync().await().apply {
                // handleResult runs inside the IO context, so the success lambda below and its
                // blocking URL decoding stay off the launch dispatcher.
                withContext(Dispatchers.IO){
                    HttpUtil.handleResult(this@apply, CallBack.Builder<GiftList>({
                        // A null gift_all skips the loop entirely.
                        it.gift_all?.forEach {
                            // The try block wraps each cover separately, so a malformed URL or
                            // decode error only skips that gift and the rest still decode.
                            try {
                                // A null decode callback means the decoded result is not delivered
                                // anywhere in this method.
                                parser.decodeFromURL(URL(it.cover), null)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }))
                }
            }
        }
    }

    fun getLoginSayHello(callBack: CallBack<SayHelloBean>) {
        launch {
            // Inside apply, this is the awaited response, which goes straight to the caller's
            // callback.
            HttpManager.getInstance().getService(MessageService::class.java).getLoginSayHelloAsync(123).await().apply {
                HttpUtil.handleResult(this, callBack)
            }
        }

    }

    fun sendSayHello(uidStr:String,callBack: CallBack<SendHelloBean>) {
        launch {
            // uidStr is sent unchanged, and the response reaches the caller only through callBack.
            HttpManager.getInstance().getService(MessageService::class.java).sendSayHelloAsync(uidStr).await().apply {
                HttpUtil.handleResult(this, callBack)
            }
        }

    }
}
