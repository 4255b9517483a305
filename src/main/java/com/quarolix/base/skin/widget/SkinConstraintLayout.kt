/*
 * Gives a ConstraintLayout a swappable background. init stores the background resource id read
 * from XML. doChangeSkin resolves that id either from the app's resources, for the default skin,
 * or through SkinManager, which can answer with a color or a drawable.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

/**
 * 自定义更换 ConstraintLayout 的皮肤
 */
class SkinConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SkinChangeFactory {

    private val attrsBean: SkinAttrsBean by lazy { SkinAttrsBean() }

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.SkinConstraintLayout,
            defStyleAttr, 0
        )
        // 保存属性信息
        attrsBean.put(a, R.styleable.SkinConstraintLayout)
        // Recycling comes after put, because the TypedArray must not be read once it is recycled.
        a.recycle()
    }

    override fun doChangeSkin() {
        val bgIds = R.styleable.SkinConstraintLayout[R.styleable.SkinConstraintLayout_android_background]
        val bgValue = attrsBean.get(bgIds)
        // Only ids above zero are resolved; zero or less leaves the existing background untouched.
        if (bgValue > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                background = ContextCompat.getDrawable(context, bgValue)
            } else {
                val bg = SkinManager.getInstance().getBackgroundOrSrc(bgValue)
                if (bg is Int) {
                    setBackgroundColor((bg as Int?)!!)
                } else {
                    background = bg as Drawable
                }
            }
        }
    }
}
