package com.quarolix.base.skin

/**
 * Implementers re-apply their resources when doChangeSkin is called.
 */
interface SkinChangeFactory {

    /**
     *  需要做皮肤 替换的地方
     *  用来允许换肤
     */
    fun doChangeSkin()
}
