package com.quarolix.base.net.http

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.quarolix.base.net.http.utils.HeaderInterceptor
import com.quarolix.base.utils.XUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HttpManager private constructor() {
    private val retrofit = Retrofit.Builder()
        .baseUrl(XUtils.getBaseUrl())
        .client(okHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    fun <T> getService(service: Class<T>): T = retrofit.create(service)

    companion object {
        private val instance by lazy { HttpManager() }

        @JvmStatic
        fun getInstance() = instance

        /** The one place the app's OkHttp client is built. */
        @JvmStatic
        fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .build()
    }
}
