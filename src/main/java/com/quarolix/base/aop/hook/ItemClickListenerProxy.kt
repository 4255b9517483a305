/*
 * Wraps BaseQuickAdapter item and item-child click listeners. A click reaches the wrapped listener
 * only when more than HookViewClickUtil.MIN_CLICK_DELAY_TIME milliseconds have passed since the
 * last click this proxy let through. Each proxy keeps its own lastClickTime, so separate listeners
 * never block each other.
 */
package com.quarolix.base.aop.hook

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Adapter item-click proxies with the same per-proxy debounce as OnClickListenerProxy.
 */
internal class OnItemClickListenerProxy(private val any: OnItemClickListener) : OnItemClickListener {
    private var lastClickTime: Long = 0
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val time = System.currentTimeMillis()
        // If the delay were 500, clicks at 1000 and 1300 differ by 300, so the second is dropped
        // and lastClickTime stays 1000.
        if (time - lastClickTime > HookViewClickUtil.MIN_CLICK_DELAY_TIME) {
            lastClickTime = time
            any.onItemClick(adapter, view, position)
        }
    }
}

internal class OnItemChildClickListenerProxy(private val any: OnItemChildClickListener) : OnItemChildClickListener {
    private var lastClickTime: Long = 0
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val time = System.currentTimeMillis()
        if (time - lastClickTime > HookViewClickUtil.MIN_CLICK_DELAY_TIME) {
            lastClickTime = time
            any.onItemChildClick(adapter, view, position)
        }
    }
}
