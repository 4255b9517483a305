/*
 * Gives a text view a background, text color and typeface that follow the current skin.
 * Construction stores its styleable attributes in a SkinAttrsBean. doChangeSkin then handles the
 * three attributes in turn, and skips any whose stored resource value is not positive. Each
 * attribute is resolved from the app's resources on the default skin, or from SkinManager
 * otherwise.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

/**
 * Defaulting defStyleAttr to the platform textViewStyle keeps the theme's text appearance when the
 * view is built from code with only a context.
 */
class SkinTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr), SkinChangeFactory {

    private val attrsBean: SkinAttrsBean by lazy {
        SkinAttrsBean()
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SkinTextView, defStyleAttr, 0
        )
        attrsBean.put(typedArray, R.styleable.SkinTextView)
        typedArray.recycle()
    }

    override fun doChangeSkin() {
        attrsBean.apply {
            val index = R.styleable.SkinTextView[R.styleable.SkinTextView_android_background]
            get(index).takeIf { it > 0 }?.let {
                if (SkinManager.getInstance().isDefaultSkin()) {
                    background = ContextCompat.getDrawable(context, it)
                } else {
                    when (val bg = SkinManager.getInstance().getBackgroundOrSrc(it)) {
                        is Int -> {
                            setBackgroundColor(bg)
                        }
                        else -> {
                            background = bg as Drawable
                        }
                    }
                }
            }

            // 然后设置字体颜色
            val textColorIndex =
                R.styleable.SkinTextView[R.styleable.SkinTextView_android_textColor]
            get(textColorIndex).takeIf { it > 0 }?.let {
                if (SkinManager.getInstance().isDefaultSkin()) {
                    // A ColorStateList rather than a single color keeps the separate colors for
                    // pressed, disabled and other view states.
                    setTextColor(ContextCompat.getColorStateList(context, it))
                } else {
                    setTextColor(SkinManager.getInstance().getColorStateList(it))
                }
            }

            // 设置字体
            val typefaceRes =
                R.styleable.SkinTextView[R.styleable.SkinTextView_android_typeface]
            get(typefaceRes).takeIf { it > 0 }?.let {
                // On the default skin the stored typeface value is ignored and Typeface.DEFAULT is
                // used; only other skins pass the value to getTypeface.
                typeface = if (SkinManager.getInstance().isDefaultSkin()) {
                    Typeface.DEFAULT
                } else {
                    SkinManager.getInstance().getTypeface(it)
                }
            }
        }
    }
}
