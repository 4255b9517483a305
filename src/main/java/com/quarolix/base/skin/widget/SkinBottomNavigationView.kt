/*
 * Lets a bottom navigation bar be reskinned. Construction reads its styled attributes once into a
 * SkinAttrsBean. Each later doChangeSkin call looks up the stored resource ids and reapplies the
 * background and the item text colors. Those come from the app's own resources when SkinManager
 * reports the default skin, and from SkinManager otherwise.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

/**
 * 自定义更换 BottomNavigationView 的皮肤
 */
class SkinBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomNavigationView(context, attrs, defStyleAttr), SkinChangeFactory {

    private val attrsBean: SkinAttrsBean by lazy { SkinAttrsBean() }

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.SkinBottomNavigationView, defStyleAttr, 0
        )
        // 同样保存属性信息
        attrsBean.put(a, R.styleable.SkinBottomNavigationView)
        a.recycle()
    }

    override fun doChangeSkin() {
        // 改变背景色
        val bgIds = R.styleable.SkinBottomNavigationView[R.styleable.SkinBottomNavigationView_android_background]
        // The key is the attribute id taken out of the styleable array, not the array index. Only
        // a value above zero, a real resource id, triggers a change, so zero or a negative value
        // leaves the current background alone.
        val bgValue = attrsBean.get(bgIds)
        if (bgValue > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                background = ContextCompat.getDrawable(context, bgValue)
            } else {
                val bg = SkinManager.getInstance().getBackgroundOrSrc(bgValue)
                // For the same id, a skin may supply either a color int or a Drawable. A color
                // goes through setBackgroundColor, and anything else is set as the background
                // drawable.
                if (bg is Int) {
                    setBackgroundColor((bg as Int?)!!)
                } else {
                    background = bg as Drawable
                }
            }
        }
        // 用 itemIconTint 改变条目文字颜色
        val itemIconTintId = R.styleable.SkinBottomNavigationView[R.styleable.SkinBottomNavigationView_itemIconTint]
        val itemIconTintValue = attrsBean.get(itemIconTintId)
        if (itemIconTintValue > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                itemTextColor = ContextCompat.getColorStateList(context, itemIconTintValue)
            } else {
                itemTextColor = SkinManager.getInstance().getColorStateList(itemIconTintValue)
            }
        }
    }
}
