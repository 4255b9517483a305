/*
 * Stores the guideMessage flag in the "base" preferences only when first is false.
 */
package com.quarolix.message.tim

import com.blankj.utilcode.util.SPUtils

object GlideViewGuideCallback : (Boolean) -> Unit {
    override fun invoke(first: Boolean) {
        if (!first) SPUtils.getInstance("base").put("guideMessage", true)
    }
}
