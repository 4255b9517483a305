package com.quarolix.base.widget.guideview

import android.graphics.Rect
import android.view.View

/** Builds a Guide. Padding and corner are in px. */
class GuideBuilder {
    internal var target: View? = null
    internal var alpha = 255
    internal var graphStyle = Component.ROUNDRECT
    internal var corner = 0
    internal val padding = Rect()
    internal var autoDismiss = true
    internal var listener: ((Boolean) -> Unit)? = null
    internal val components = mutableListOf<Component>()

    fun setTargetView(view: View) = apply { target = view }
    fun setAlpha(alpha: Int) = apply { this.alpha = alpha }
    fun setHighTargetGraphStyle(style: Int) = apply { graphStyle = style }
    fun setHighTargetCorner(corner: Int) = apply { this.corner = corner }
    fun setHighTargetPadding(padding: Int) = apply { this.padding.set(padding, padding, padding, padding) }
    fun setHighTargetPaddingLeft(padding: Int) = apply { this.padding.left = padding }
    fun setHighTargetPaddingRight(padding: Int) = apply { this.padding.right = padding }
    /** Whether a tap anywhere on the mask dismisses the guide. */
    fun setAutoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }
    /** Told true when the guide shows and false when it is dismissed. */
    fun setOnVisibilityChangedListener(listener: (Boolean) -> Unit) = apply { this.listener = listener }
    fun addComponent(component: Component) = apply { components.add(component) }
    fun createGuide() = Guide(this)
}
