package com.quarolix.base.skin

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/**
 * Activities that take part in skin changes (openChangeSkin) have every SkinChangeFactory view
 * re-skinned when a non-default skin is in use and whenever SkinManager loads a skin.
 */
abstract class SkinBaseActivity : AppCompatActivity() {

    open fun openChangeSkin(): Boolean = false

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (openChangeSkin() && !SkinManager.getInstance().isDefaultSkin) changeSkin()
    }

    fun changeSkin() = changeSkin(window.decorView)

    private fun changeSkin(view: View) {
        if (view is SkinChangeFactory) view.doChangeSkin()
        if (view is ViewGroup) for (i in 0 until view.childCount) changeSkin(view.getChildAt(i))
    }
}
