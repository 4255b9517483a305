/*
 * Makes a button reskinnable in its background, text color and typeface. init copies the styled
 * attributes into a SkinAttrsBean before the TypedArray is recycled. doChangeSkin later resolves
 * each stored resource id above zero, from app resources for the default skin and through
 * SkinManager otherwise.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

/**
 * defStyleAttr defaults to android.R.attr.buttonStyle, so the theme's button style is used both by
 * the widget and when init reads its skin attributes.
 */
class SkinButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(
    context,
    attrs,
    defStyleAttr
), SkinChangeFactory {
    private val attrsBean by lazy {
        SkinAttrsBean()
    }

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.SkinButton,
            defStyleAttr, 0
        )
        attrsBean.put(a, R.styleable.SkinButton)
        a.recycle()
    }


    override fun doChangeSkin() {
        // 改变背景色
        val bgIds =
            R.styleable.SkinButton[R.styleable.SkinButton_android_background]
        val bgValue = attrsBean[bgIds]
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
        // 改变字体颜色
        val textColorIds =
            R.styleable.SkinButton[R.styleable.SkinButton_android_textColor]
        val textColorValue = attrsBean[textColorIds]
        // Text color is applied as a ColorStateList, so pressed or disabled states defined in the
        // resource carry over in either skin mode.
        if (textColorValue > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                setTextColor(ContextCompat.getColorStateList(context, textColorValue))
            } else {
                setTextColor(SkinManager.getInstance().getColorStateList(textColorValue))
            }
        }
        // 改变字体
        val typefaceValueIds =
            R.styleable.SkinButton[R.styleable.SkinButton_android_typeface]
        val typefaceValue = attrsBean[typefaceValueIds]
        // In the default skin the typeface resets to Typeface.DEFAULT and the stored id is not
        // read. Only a non-default skin uses that id, through SkinManager.getTypeface.
        if (typefaceValue > 0) {
            typeface = if (SkinManager.getInstance().isDefaultSkin)
                Typeface.DEFAULT
            else
                SkinManager.getInstance().getTypeface(typefaceValue)
        }
    }
}
