/*
 * Runs three user operations as coroutines in the view model's own scope, and each returns before
 * its work is done. Two are network calls whose awaited responses go, with the caller's callback,
 * to HttpUtil.handleResult. The third reads the stored users from the local database and passes a
 * copy of them to an optional callback.
 */
package com.quarolix.user.viewmodel.dialog

import android.content.Context

import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.HeaderVersion
import com.quarolix.base.bean.user.InLogin
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.roomdata.datatable.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class  ChangeUserViewModel : BaseViewModel()
{
    fun getHeadVersionAsync(uid:String?,callBack: CallBack<HeaderVersion>)
    {
        launch {
            // The caller gets no value back; the result of the request reaches it only through
            // callBack, once await has suspended this coroutine until the response arrives.
            var task = HttpManager.getInstance().getService(UserService::class.java).getHeadVersionAsync(uid)
            val response = task.await()
            HttpUtil.handleResult(response, callBack)
        }
    }

    /**
     * 获取数据库中的用户信息
     */
    fun getUserAll(context: Context,
                        onSuccess: ((ArrayList<User>) -> Unit)? = null
    ){
        launch {
            // The DAO query runs on the IO dispatcher so the database read stays off the launching
            // thread; the callback below runs after the coroutine leaves this block.
            val users = withContext(Dispatchers.IO){
                XDatabase.getAppDataBase(context)?.userDao()?.getAll()
            }
            var luser=arrayListOf<User>()
            // A missing database or DAO makes users null through the safe calls, and the callback
            // still fires with an empty list: no database and no stored rows both give size 0.
            if (users!=null){
                for (user in users){
                    luser.add(user)   }
            }
            // If no onSuccess was passed, the query still runs but its result is dropped.
            onSuccess?.invoke(luser)
        }
    }


    /**
     * 用户重新登录
     */
    fun reLogin( token:String?, callBack: CallBack<InLogin>)
    {
        launch {
            // A null token is passed to onlineAsync as it is.
            var task = HttpManager.getInstance().getService(UserService::class.java).onlineAsync(token)
            val response = task.await()
            HttpUtil.handleResult(response, callBack)
        }
    }
}
