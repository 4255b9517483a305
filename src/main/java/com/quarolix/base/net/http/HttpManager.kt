/*
 * Builds one Retrofit instance on the first getInstance call. Its base URL comes from
 * XUtils.getBaseUrl and its client from okHttpClient, and getService turns a service interface
 * into calls backed by that instance. Responses are parsed with Gson, and the coroutine call
 * adapter lets service methods return Deferred results. okHttpClient adds HeaderInterceptor first.
 * When the "quarolix.server" property parses as a URL, it also adds an interceptor that rewrites
 * each request's scheme, host and port.
 */
package com.quarolix.base.net.http

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.quarolix.base.net.http.utils.HeaderInterceptor
import com.quarolix.base.utils.XUtils
import okhttp3.HttpUrl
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
        // lazy builds the Retrofit and its client only on the first getInstance call, and lazy's
        // default mode synchronizes that first build.
        private val manager by lazy { HttpManager() }

        @JvmStatic
        fun getInstance() = manager

        /**
         * The one place the app's OkHttp client is built. The setting "quarolix.server" (a system
         * property such as http://127.0.0.1:8080) sends every request to that server.
         */
        @JvmStatic
        fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .apply {
                HttpUrl.parse(System.getProperty("quarolix.server") ?: "")?.let { server ->
                    addInterceptor { chain ->
                        val url = chain.request().url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port()).build()
                        // This interceptor was added after HeaderInterceptor, so it receives the
                        // request HeaderInterceptor passed on and changes only its URL.
                        chain.proceed(chain.request().newBuilder().url(url).build())
                    }
                }
            }
            .build()
    }
}
