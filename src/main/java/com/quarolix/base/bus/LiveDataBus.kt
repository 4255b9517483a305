package com.quarolix.base.bus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * App-wide event channels by key; one channel per key whatever type it is asked for.
 */
object LiveDataBus {
    private val bus = HashMap<String, Observable<*>>()

    fun get(key: String): Observable<Any> = get(key, Any::class.java)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(key: String, type: Class<T>): Observable<T> =
        bus.getOrPut(key) { Observable<Any>() } as Observable<T>

    class Observable<T> : MutableLiveData<T>() {
        private val handler = Handler(Looper.getMainLooper())

        fun post(v: T?) {
            if (Looper.myLooper() == Looper.getMainLooper()) value = v else handler.post { value = v }
        }

        fun postDelay(v: T?, ms: Long) {
            handler.postDelayed({ value = v }, ms)
        }
    }
}
