/*
 * Gives a LinearLayout a background that follows the current skin. Construction copies its
 * styleable attributes into a SkinAttrsBean, and each doChangeSkin call reads the stored
 * background resource back. That resource is loaded from the app's own resources on the default
 * skin, or through SkinManager otherwise.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

class SkinLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), SkinChangeFactory {
    private val attrsBean: SkinAttrsBean by lazy {
        SkinAttrsBean()
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SkinLinearLayout, defStyleAttr, 0
        )
        attrsBean.put(typedArray, R.styleable.SkinLinearLayout)
        typedArray.recycle()
    }

    override fun doChangeSkin() {
        attrsBean.apply {
            // Indexing the styleable array by its generated index yields the attribute id
            // android.R.attr.background, which is the key given to get; stored values of 0 or
            // below are skipped and the background is left unchanged.
            val index = R.styleable.SkinLinearLayout[R.styleable.SkinLinearLayout_android_background]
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
        }
    }
}
