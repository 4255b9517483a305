/*
 * Supplies one step of a guide overlay: it inflates a hint layout, shows a hint image picked by
 * the stored user's sex, and closes the whole guide when the confirm button is tapped. The sex
 * value is read once, when the component is built, and it drives both the image choice and the
 * horizontal offset.
 */
package com.quarolix.www.com.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.widget.guideview.Component
import com.quarolix.base.widget.guideview.Guide
import com.quarolix.www.com.R

class BtnReleaseComponent : Component {


    private val sex: Int?

    init {
        // Null when the database, the DAO or the user row is missing; null takes the same else
        // branches as any value other than 1.
        sex = XDatabase.getAppDataBase()?.userDao()?.one()?.sex
    }

    override fun getView(inflater: LayoutInflater?, guide: Guide): View? {
        val view = inflater?.inflate(R.layout.app_layout_guide_btnrelease, null)
        view?.let {
            it.findViewById<ImageView?>(R.id.textImg)?.let {
                it.setImageResource(if (sex == 1) {
                    R.drawable.base_pic_guide_zi2
                } else {
                    R.drawable.base_pic_guide_zi1
                })
            }
        }
        view?.findViewById<View?>(R.id.btnSure)?.let {
            it.setOnClickListener {
                // Dismisses the guide it belongs to, so this button ends the overlay and does not
                // move to another step.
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
        // Only sex == 1 shifts the view by 10; every other value, null included, uses 0.
        return if (sex == 1) {
            10
        } else {
            0
        }
    }

    override fun getYOffset(): Int {
        return 10
    }


}
