/*
 * Keeps one MutableLiveData subclass per string key, created on first request and kept in a static
 * map. Observable counts every setValue and wraps each observer, so the observer fires only once
 * the count passes the value it had at subscription. This drops the replay of the current value
 * that LiveData would otherwise deliver. Posts made off the main thread are moved onto it.
 */
package com.quarolix.base.bus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * App-wide event channels by key; one channel per key whatever type it is asked for. An observer
 * hears only what is posted after it subscribed: an event is not delivered again to later screens.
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
        private var version = 0
        private val wrappers = HashMap<Observer<in T>, Observer<T>>()

        fun post(v: T?) {
            // On the main thread the value is set at once and observers run before post returns;
            // elsewhere it is queued on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) value = v else handler.post { value = v }
        }

        fun postDelay(v: T?, ms: Long) {
            // Always goes through the handler, even when called on the main thread.
            handler.postDelayed({ value = v }, ms)
        }

        override fun setValue(value: T?) {
            version++
            super.setValue(value)
        }

        private fun wrap(observer: Observer<in T>): Observer<T> {
            // If version is 3 at subscription, the replay of the current value sees 3 > 3 as false
            // and is skipped. The next setValue makes it 4, and the observer runs.
            val since = version
            // getOrPut reuses the wrapper of an observer that is already registered, so that
            // observer keeps its original since value.
            return wrappers.getOrPut(observer) { Observer { if (version > since) observer.onChanged(it) } }
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner, wrap(observer))

        override fun observeForever(observer: Observer<in T>) = super.observeForever(wrap(observer))

        override fun removeObserver(observer: Observer<in T>) {
            // Callers may pass either their own observer or its wrapper. This line drops the entry
            // whose wrapper was passed, and the next line maps an original observer to its
            // wrapper; otherwise the argument itself is removed.
            wrappers.entries.removeAll { it.value === observer }
            val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
            super.removeObserver(wrapper)
        }
    }
}
