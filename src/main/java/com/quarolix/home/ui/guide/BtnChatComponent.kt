/*
 * Builds the overlay view for one guide step. The `sex` value picks the hint image, the arrow
 * image and the arrow's horizontal side. The other getters return fixed placement numbers that
 * `Guide` reads, and the confirm button closes the whole guide.
 */
package com.quarolix.home.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.quarolix.base.widget.guideview.Component
import com.quarolix.base.widget.guideview.Guide
import com.quarolix.home.R

/**
 * `sex` is read each time `getView` runs, so changing it before the guide builds its view changes
 * the result; only 2 selects the left variant, any other value selects the right one.
 */
class BtnChatComponent(var sex: Int) : Component {
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 10
    }

    override fun getView(inflater: LayoutInflater?, guide: Guide): View? {
        val rootLayout = inflater?.inflate(R.layout.home_layout_guide_btnchat, null)
        rootLayout?.findViewById<ImageView>(R.id.textImg)?.setImageResource(
            if (sex == 2) R.drawable.base_pic_guide_zi5 else R.drawable.base_pic_guide_zi6
        )
        rootLayout?.findViewById<ImageView>(R.id.guideArrow)?.let {
            it.setImageResource(
                if (sex == 2)
                    R.drawable.base_pic_guide_arrow_left
                  else
                    R.drawable.base_pic_guide_arrow_right
            )
            // Each branch sets one side to the parent and clears the other, because if both sides
            // stayed constrained to the parent the arrow would be centered instead.
            val lp = it.layoutParams as ConstraintLayout.LayoutParams?
            if (sex == 2) {
                lp?.startToStart = ConstraintSet.PARENT_ID
                lp?.endToEnd = ConstraintSet.UNSET
            } else {
                lp?.startToStart = ConstraintSet.UNSET
                lp?.endToEnd = ConstraintSet.PARENT_ID
            }
            // The modified params are assigned back so the new constraints take effect in the next
            // layout pass.
            it.layoutParams = lp
        }
        rootLayout?.findViewById<View>(R.id.btnSure)?.setOnClickListener {
            guide.dismiss()
        }
        return rootLayout
    }
}
