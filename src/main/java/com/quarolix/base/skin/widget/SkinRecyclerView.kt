/*
 * Gives a RecyclerView a background that follows the current skin. The constructor records its
 * styleable attributes in a SkinAttrsBean, and doChangeSkin later resolves the recorded background
 * resource for whichever skin SkinManager reports.
 */
package com.quarolix.base.skin.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

class SkinRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), SkinChangeFactory {
    private val attrsBean: SkinAttrsBean by lazy {
        SkinAttrsBean()
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SkinRecyclerView, defStyleAttr, 0
        )
        // The values must be copied here, because the TypedArray is recycled on the next line and
        // must not be read afterwards.
        attrsBean.put(typedArray, R.styleable.SkinRecyclerView)
        typedArray.recycle()
    }


    override fun doChangeSkin() {
        attrsBean.apply {
            val index =
                R.styleable.SkinRecyclerView[R.styleable.SkinRecyclerView_android_background]
            get(index).takeIf { it > 0 }?.let {
                if (SkinManager.getInstance().isDefaultSkin()) {
                    background = ContextCompat.getDrawable(context, it)
                } else {
                    // For a non-default skin the result is either an Int, which is applied as a
                    // solid background color, or anything else, which is cast to Drawable.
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
