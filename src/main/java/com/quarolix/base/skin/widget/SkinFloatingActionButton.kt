/*
 * Reskins a floating action button using two attributes captured at construction. backgroundTint
 * is reapplied as the button's tint list, and srcCompat is reapplied as its icon. Both resolve
 * from the app's own resources when SkinManager reports the default skin, and from SkinManager
 * otherwise.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

/**
 * 自定义更换 SkinFloatingActionButton 的皮肤
 */
class SkinFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FloatingActionButton(context, attrs, defStyleAttr), SkinChangeFactory {

    private val attrsBean: SkinAttrsBean by lazy { SkinAttrsBean() }

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.SkinFloatingActionButton,
            defStyleAttr, 0
        )
        // 保存属性信息
        attrsBean.put(a, R.styleable.SkinFloatingActionButton)
        a.recycle()
    }

    override fun doChangeSkin() {
        // 改变背景色
        val bgIds = R.styleable.SkinFloatingActionButton[R.styleable.SkinFloatingActionButton_backgroundTint]
        val bgValue = attrsBean.get(bgIds)
        if (bgValue > 0) {
            // The background is reskinned through backgroundTintList rather than by replacing the
            // background drawable, so the existing drawable stays and only its tint changes.
            backgroundTintList = if (SkinManager.getInstance().isDefaultSkin) {
                ContextCompat.getColorStateList(context, bgValue)
            } else {
                SkinManager.getInstance().getColorStateList(bgValue)
            }
        }
        // 图片-srcCompat
        val srcIds = R.styleable.SkinFloatingActionButton[R.styleable.SkinFloatingActionButton_srcCompat]
        val srcValue = attrsBean.get(srcIds)
        if (srcValue > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                setImageDrawable(ContextCompat.getDrawable(context, srcValue))
            } else {
                // Unlike the background in the other skinned views, the icon lookup has no color
                // branch: the getDrawableOrMipMap result is passed straight to setImageDrawable.
                setImageDrawable(SkinManager.getInstance().getDrawableOrMipMap(srcValue))
            }
        }
    }

}
