/*
 * Supplies a fixed overlay view for a guide step anchored differently from the other guide steps
 * (anchor value 1). It is shifted 10 to the left and 80 down, and its confirm button dismisses the
 * owning `Guide`.
 */
package com.quarolix.home.ui.guide

import android.view.LayoutInflater
import android.view.View

import com.quarolix.base.widget.guideview.Component
import com.quarolix.base.widget.guideview.Guide
import com.quarolix.home.R

class BtnSwitchComponent : Component {
    override fun getAnchor(): Int {
        return 1
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return -10
    }

    override fun getYOffset(): Int {
        return 80
    }

    override fun getView(inflater: LayoutInflater?, guide: Guide): View? {
        val rootLayout = inflater?.inflate(R.layout.home_layout_guide_btnswitch, null)
        rootLayout?.findViewById<View>(R.id.btnSure)?.setOnClickListener {
            guide.dismiss()
        }
        return rootLayout
    }
}
