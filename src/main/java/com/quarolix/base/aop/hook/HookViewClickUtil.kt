/*
 * Uses reflection on private listener fields to wrap click listeners already set on views and
 * BaseQuickAdapter instances, then writes each wrapper back into the same field. The view wrapper
 * defined here passes a click on only when more than MIN_CLICK_DELAY_TIME milliseconds have passed
 * since the last click it passed on. The adapter wrappers come from OnItemClickListenerProxy and
 * OnItemChildClickListenerProxy. Hooks must run after the listeners are set, because only the
 * listener present at hook time gets wrapped.
 */
package com.quarolix.base.aop.hook

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

object HookViewClickUtil {
    /**
     * Milliseconds. The check is a strict greater-than, so a click exactly 1000 ms after the last
     * accepted one is dropped.
     */
    const val MIN_CLICK_DELAY_TIME = 1000

    fun hookView(vararg views: View) {
        try {
            // The Method and Field lookups happen once, before the loop. Any failure there ends
            // the call with no view hooked.
            val clazzView = Class.forName("android.view.View")
            //1.得到getListenerInfo方法
            //ListenerInfo l=view.mListenerInfo
            val getListenerInfo = clazzView.getDeclaredMethod("getListenerInfo")
            if (!getListenerInfo.isAccessible) {
                getListenerInfo.isAccessible = true
            }
            //2.得到mOnClickListener字段
            val clazzListenerInfo = Class.forName("android.view.View\$ListenerInfo")
            val mOnClickListenerField = clazzListenerInfo.getDeclaredField("mOnClickListener")

            if (!mOnClickListenerField.isAccessible) {
                mOnClickListenerField.isAccessible = true
            }
            /*
              3.得到旧的mOnClickListener
             */
            for (view in views) {
                //ListenerInfo l=view.mListenerInfo
                val listenerInfo = getListenerInfo.invoke(view)
                // Views for which getListenerInfo returns null are skipped.
                if (listenerInfo != null) {
                    //OnClickListener oldListener=l.mOnClickListener;
                    val oldOnClickListener = mOnClickListenerField[listenerInfo]
                    //4.新建自定义
                    val proxyOnClickListener = OnClickListenerProxy(oldOnClickListener as View.OnClickListener)
                    //5.赋值回去--L.mOnClickListener
                    mOnClickListenerField[listenerInfo] = proxyOnClickListener
                }
            }
        } catch (e: Exception) {
            // Every failure is only printed. A failure inside the loop leaves earlier views
            // wrapped and later ones untouched.
            e.printStackTrace()
        }
    }

    /**
     * Each adapter must already have both an item listener and a child listener. A null field
     * fails its cast, and the catch then ends the whole loop.
     */
    fun hookAdapter(vararg adapter: BaseQuickAdapter<*, *>) {
        try {
            //得到BaseQuickAdapter这个类
            val clazz = Class.forName("com.chad.library.adapter.base.BaseQuickAdapter")
            val mOnItemClickListenerField = clazz.getDeclaredField("mOnItemClickListener")
            if (!mOnItemClickListenerField.isAccessible) {
                mOnItemClickListenerField.isAccessible = true
            }

            val mOnItemChildClickListenerField = clazz.getDeclaredField("mOnItemChildClickListener")
            if (!mOnItemChildClickListenerField.isAccessible) {
                mOnItemChildClickListenerField.isAccessible = true
            }
            /*
              3.得到旧的mOnItemClickListener mOnItemChildClickListener
             */
            for (adapter in adapter) {
                //mOnItemClickListener=oldMOnItemClickListener
                val oldMOnItemClickListener = mOnItemClickListenerField[adapter] as OnItemClickListener
                //4.新建自定义
                val proxyOnItemClickListener = OnItemClickListenerProxy(oldMOnItemClickListener)
                //5.赋值回去--mOnItemClickListener
                mOnItemClickListenerField[adapter] = proxyOnItemClickListener



                //mOnItemChildClickListener=oldMOnItemChildClickListener
                val oldMOnItemChildClickListener =
                    mOnItemChildClickListenerField[adapter] as OnItemChildClickListener
                //4.新建自定义
                val proxyOnItemChildClickListener = OnItemChildClickListenerProxy(oldMOnItemChildClickListener)
                //5.赋值回去--mOnItemChildClickListener
                mOnItemChildClickListenerField[adapter] = proxyOnItemChildClickListener

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each wrapper keeps its own lastClickTime. Hooking the same view twice wraps the wrapper, and
     * both delays then apply.
     */
    private class OnClickListenerProxy(//被代理对象
        var any: View.OnClickListener
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click always passes. Example: clicks at 5000, 5600 and 6100
         * ms. The click at 5000 passes. The click at 5600 is dropped, since 600 is not over 1000.
         * The click at 6100 passes, since 1100 is over 1000.
         */
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
                // Updated only for accepted clicks, so dropped clicks do not push the window
                // forward.
                lastClickTime = time
                any.onClick(v)
            }
        }
    }

}
