/*
 * Derives a hashed device id and turns Retrofit responses into CallBack calls. The handleResult
 * and handleResultPay variants unwrap a BaseBean envelope. An HTTP success whose body code is 1
 * (or also 127 for the pay variants) with non-null data goes to onSuccess. Any other code, or null
 * data, goes to onErr with the bean, and an HTTP failure goes to onErr with status code and
 * message. handleResultV2 has no envelope and parses the error body into ErrorBodyBean instead.
 */
package com.quarolix.base.net.http.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quarolix.base.ErrorBodyBean
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.md5.MD5
import java.security.NoSuchAlgorithmException
import retrofit2.Response

object HttpUtil {

    fun getUniqueId(context: Context): String {
        var android_id = Settings.Secure.getString(
            context.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // The id is ANDROID_ID followed by the hardware serial, then passed through MD5.
        var device_id = android_id + Build.SERIAL
        // If the MD5 algorithm is missing, the exception is swallowed and the unhashed
        // concatenation is returned.
        try {
            device_id = MD5.getStringMD5(device_id)
        } catch (e: NoSuchAlgorithmException) {

        }
        return device_id
    }

    fun <D> handleResult(response: Response<BaseBean<D>>, callBack: CallBack<D>? = null) {
        if (response.isSuccessful) {
            // A successful response with a null body calls nothing on the callback.
            response.body()?.let {
                when (it.code) {
                    1 -> {
                        // Code 1 alone is not enough: a null data field is still reported through
                        // onErr with the whole bean.
                        if (it.data != null) {
                            callBack?.onSuccess(it.data!!)
                        } else {
                            callBack?.onErr(it)
                        }
                    }
                    else -> {
                        callBack?.onErr(it)
                    }
                }
            }
        } else {
            // HTTP-level failures carry the status code and reason phrase rather than a bean, so
            // the callback gets the two-argument onErr.
            callBack?.let {
                val code = response.code()
                val message = response.message()
                it.onErr(code, message)
            }
        }
    }

    /** Extension form of handleResult, for callers that import HttpUtil.handleResult. */
    @JvmName("handleResultExt")
    fun <D> Response<BaseBean<D>>.handleResult(callBack: CallBack<D>? = null) = handleResult(this, callBack)

    fun <D> handleResultPay(response: Response<BaseBean<D>>, callBack: CallBack<D>? = null, callBackPay: CallBack<D>? = null) {
        if (response.isSuccessful) {
            response.body()?.let {
                when (it.code) {
                    1 -> {
                        if (it.data != null) {
                            callBack?.onSuccess(it.data!!)
                        } else {
                            callBack?.onErr(it)
                        }
                    }
                    // Code 127 takes exactly the same path as code 1.
                    127 -> {
                        if (it.data != null) {
                            callBack?.onSuccess(it.data!!)
                        } else {
                            callBack?.onErr(it)
                        }
                    }
                    else -> {
                        callBack?.onErr(it)
                    }
                }
            }
        } else {
            callBack?.let {
                val code = response.code()
                val message = response.message()
                it.onErr(code, message)
            }
        }
    }

    /**
     * A call giving only a response and a callback resolves to this overload, because Kotlin
     * prefers the candidate that needs no default arguments. It applies the same 1-or-127 rule.
     */
    fun <D> handleResultPay(response: Response<BaseBean<D>>, callBack: CallBack<D>? = null) {
        if (response.isSuccessful) {
            response.body()?.let {
                when (it.code) {
                    1 -> {
                        if (it.data != null) {
                            callBack?.onSuccess(it.data!!)
                        } else {
                            callBack?.onErr(it)
                        }
                    }
                    127 -> {
                        if (it.data != null) {
                            callBack?.onSuccess(it.data!!)
                        } else {
                            callBack?.onErr(it)
                        }
                    }
                    else -> {
                        callBack?.onErr(it)
                    }
                }
            }
        } else {
            callBack?.let {
                val code = response.code()
                val message = response.message()
                it.onErr(code, message)
            }
        }
    }

    fun <D> handleResultV2(response: Response<D>, callBack: CallBack<D>? = null) {
        if (response.isSuccessful) {
            // Any 2xx status goes straight to onSuccess with the body cast to D.
            callBack?.onSuccess(response.body() as D)
        } else {
            // The error body can be read only once. A null error body gives null json, which
            // Gson.fromJson maps to a null result.
            val json = response.errorBody()?.string()
            // An empty body or one that is not JSON gives null, and the generic error below.
            val errorBody: ErrorBodyBean? = try {
                Gson().fromJson(json, ErrorBodyBean::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            if (errorBody != null) {
                callBack?.onErrV2(errorBody)
            } else {
                // Code -1 stands for an error that has no parsed server body behind it.
                val errorBody = ErrorBodyBean(-1, "网络错误")
                callBack?.onErrV2(errorBody)
            }
        }
    }
}
