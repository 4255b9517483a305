/*
 * Builds the hint view for a guide overlay, whose confirm button closes the guide, and gives the
 * guide library fixed anchor, fit-position and offset values to place it.
 */
package com.quarolix.message.ui.guide

import android.view.LayoutInflater
import android.view.View

import com.quarolix.base.widget.guideview.Component
import com.quarolix.base.widget.guideview.Guide
import com.quarolix.message.R

class BtnGiftComponent : Component {
    override fun getView(inflater: LayoutInflater?, guide: Guide): View? {
        // The view is inflated with no parent, so a null inflater gives a null view and no click
        // listener is attached.
        val view = inflater?.inflate(R.layout.message_layout_guide_btngift, null)
        view?.findViewById<View>(R.id.btnSure)?.let {
            it.setOnClickListener {
                guide.dismiss()
            }
        }
        return view
    }

    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return -60
    }

    override fun getYOffset(): Int {
        return 10
    }

}
