/*
 * Wraps the red bag calls of UserService: fetching a bag's info, sending a bag, opening one, and
 * loading a bag's detail or record list. Each method starts a coroutine with the launch available
 * from BaseViewModel, awaits the service's deferred response, and passes it to
 * HttpUtil.handleResult. Only the info fetch publishes to LiveData; the other methods hand the
 * result to the caller's CallBack.
 */
package com.quarolix.base.ui.vm

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.RedBagDetail
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.bean.user.RedBagRecord
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class SendReadBagViewModel : BaseViewModel() {
    /**
     * Holds the latest info and is written only by the CallBack built in getRedInfoAsync.
     */
    val redBagInfo = MutableLiveData<RedBagInfo>()

    /**
     * red_id defaults to an empty string, may be null, and is forwarded unchanged.
     */
    fun getRedInfoAsync(red_id: String? = "") {
        launch {
            val response = HttpManager.getInstance().getService(UserService::class.java!!)
                    .getRedInfoAsync(red_id).await()
            HttpUtil.handleResult(response, CallBack.Builder<RedBagInfo>({
                // The value is assigned directly, and LiveData only allows that on the main
                // thread.
                redBagInfo.value = it
            }))
        }
    }


    /**
     * The arguments reach sendRedBagAsync in this same order, and red_num and red_money stay
     * strings.
     */
    fun sendRedBag(red_status: Int,//红包状态
                   red_num: String,//红包个数
                   red_type: Int,//红包类型
                   receive_type: Int,//领取类型
                   content: String,//描述内容
                   com_prompt: String,//密码提示
                   com_txt: String,//密码内容
                   red_money: String,
                   callBack: CallBack<Any>) {
        launch {
            val response = HttpManager.getInstance().getService(UserService::class.java!!)
                    .sendRedBagAsync(red_status, red_num, red_type, receive_type, content, com_prompt, com_txt, red_money).await()
            HttpUtil.handleResult(response, callBack)
        }


    }

    /**
     * com_txt is the password text sent along with the open request.
     */
    fun grabRedBag(red_id: String?, com_txt: String?, callBack: CallBack<RedBagInfo.Info>) {
        launch {
            val response = HttpManager.getInstance().getService(UserService::class.java!!)
                    .openRedAsync(red_id, com_txt).await()
            HttpUtil.handleResult(response, callBack)
        }
    }

    fun lookredrecordAsync(red_id: String?, callBack: CallBack<RedBagDetail>) {
        launch {
            val response = HttpManager.getInstance().getService(UserService::class.java!!)
                    .lookredrecordAsync(red_id).await()
            HttpUtil.handleResult(response, callBack)
        }
    }

    /**
     * A null record_type is forwarded as is.
     */
    fun redrecordlistAsync(record_type: Int?, callBack: CallBack<RedBagRecord>) {
        launch {
            val response = HttpManager.getInstance().getService(UserService::class.java!!)
                    .redrecordlistAsync(record_type).await()
            HttpUtil.handleResult(response, callBack)
        }
    }
}
