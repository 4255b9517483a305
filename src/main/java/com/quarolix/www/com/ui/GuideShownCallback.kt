/*
 * Posts Int 1 on the "guide" bus channel; a true argument does nothing.
 */
package com.quarolix.www.com.ui

import com.quarolix.base.bus.LiveDataBus

/**
 * 为 false 时发送引导事件
 */
class GuideShownCallback : (Boolean) -> Unit {
    override fun invoke(showing: Boolean) {
        if (!showing) LiveDataBus.get("guide", Int::class.java).post(1)
    }


}
