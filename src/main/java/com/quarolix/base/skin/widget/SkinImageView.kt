/*
 * Makes an image view reskinnable in both its background and its image. init keeps the resource
 * ids from XML, and doChangeSkin re-resolves each one against the current skin. The background may
 * come back as a color or a drawable, while the image is always set through setImageDrawable.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

/**
 * 自定义更换 SkinImageView 的皮肤
 */
class SkinImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), SkinChangeFactory {

    private val attrsBean: SkinAttrsBean by lazy { SkinAttrsBean() }

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.SkinImageView, defStyleAttr, 0
        )
        // 同样保存属性信息
        attrsBean.put(a, R.styleable.SkinImageView)
        a.recycle()
    }

    override fun doChangeSkin() {
        // 改变背景色
        val bgIds = R.styleable.SkinImageView[R.styleable.SkinImageView_android_background]
        val bgValue = attrsBean.get(bgIds)
        if (bgValue > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                background = ContextCompat.getDrawable(context, bgValue)
            } else {
                // getBackgroundOrSrc can yield a color int, which is applied with
                // setBackgroundColor, or a Drawable, which is set as the background.
                val bg = SkinManager.getInstance().getBackgroundOrSrc(bgValue)
                if (bg is Int) {
                    setBackgroundColor((bg as Int?)!!)
                } else {
                    background = bg as Drawable
                }
            }
        }

        // 图片
        val ids =
            R.styleable.SkinImageView[R.styleable.SkinImageView_android_src]
        val srcValue = attrsBean[ids]
        // Only a stored id above zero is re-resolved; otherwise the current image stays.
        if (srcValue > 0) {
            // In the default skin the image is loaded from the app's own resources, using the same
            // id given in XML.
            if (SkinManager.getInstance().isDefaultSkin) {
                setImageDrawable(ContextCompat.getDrawable(context, srcValue))
            } else {
                setImageDrawable(SkinManager.getInstance().getDrawableOrMipMap(srcValue))
            }
        }
    }
}
