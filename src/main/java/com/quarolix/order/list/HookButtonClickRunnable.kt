/*
 * Runs HookViewClickUtil.hookView on the next button and does nothing when it is null.
 */
package com.quarolix.order.list

import com.google.android.material.button.MaterialButton
import com.quarolix.base.aop.hook.HookViewClickUtil

class HookButtonClickRunnable(private val btnNext: MaterialButton?) : Runnable {
    override fun run() { btnNext?.let { HookViewClickUtil.hookView(it) } }
}
