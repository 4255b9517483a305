/*
 * String constants naming the current skin and two default skins.
 */
package com.quarolix.base.skin

object SkinConstant {

    const val CURRENT_SKIN = "currentSkin"
    const val MAN_DEFAULT = "manDefault"
    const val WOMAN_DEFAULT = "womanDefault"
}
