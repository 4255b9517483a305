/*
 * Adds token, platform, SDK level, device id and app version headers to each request passing
 * through the chain. If building those headers throws, the request goes on unchanged.
 */
package com.quarolix.base.net.http.utils

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.quarolix.base.BaseApplication
import com.quarolix.base.utils.UserUtil
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = try {
            val token = UserUtil.getToken()
            chain.request()
                .newBuilder()
                .header("access-token", token)
                .header("platType", "1")
                .header("platModel", "${Build.VERSION.SDK_INT}")
                .header("deviceModel", HttpUtil.getUniqueId(BaseApplication.instance.application))
                .header("version", AppUtils.getAppVersionCode().toString())
                .build()
        } catch (e: Exception) {
            // Any exception, such as from reading the token or the device id, falls back to the
            // untouched original request.
            val cReq = chain.request()
            cReq
        }
        return chain.proceed(req)
    }

}
