/*
 * Supplies a fixed overlay view for one guide step, with an anchor value of 2 and x and y offsets
 * of 10. Its confirm button dismisses the `Guide` that requested the view.
 */
package com.quarolix.home.ui.guide

import android.view.LayoutInflater
import android.view.View

import com.quarolix.base.widget.guideview.Component
import com.quarolix.base.widget.guideview.Guide
import com.quarolix.home.R

class BtnOrderComponent : Component {
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 10
    }

    override fun getYOffset(): Int {
        return 10
    }

    override fun getView(inflater: LayoutInflater?, guide: Guide): View? {
        // Inflating with a null parent means the root layout's own layout attributes are not
        // applied here; `Guide` decides where the view goes.
        val rootLayout = inflater?.inflate(R.layout.home_layout_guide_btnorder, null)
        rootLayout?.findViewById<View>(R.id.btnSure)?.setOnClickListener {
            guide.dismiss()
        }
        return rootLayout
    }
}
