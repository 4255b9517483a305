/*
 * A bottom-anchored dialog that lists strings from its arguments, highlights one entry and reports
 * which row is tapped. newInstance puts title, choiceIndex and data into a bundle.
 * initEventAndData runs once the view exists and fills a RecyclerView through a BaseQuickAdapter
 * over that list. Each tap passes the position to the listener and then dismisses. The listener
 * set through setOnClickListener lives only in a field, not in the bundle.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.skin.SkinManager

class ChoiceListDialog : BaseDialog() {

    /**
     * When this is null, tapping a row just dismisses the dialog.
     */
    private var onChoice : ((Int) -> Unit)?=null

    override fun getLayout(): Int {
        return R.layout.dialog_choice_list
    }

    init {
        setGravity(Gravity.BOTTOM)
    }

    fun setOnClickListener( onChoice: ((Int) -> Unit)?) : ChoiceListDialog{
        this.onChoice = onChoice
        return this
    }

    override fun initEventAndData() {
        requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }

        // With null arguments the title and list are never set up, and only the close icon works.
        arguments?.apply {

            requireView().findViewById<TextView>(R.id.title)?.text = getString("title")
            // Defaults to 0, so the first row is highlighted when the key is absent; a negative or
            // out-of-range index highlights no row.
            val choiceIndex = getInt("choiceIndex", 0)
            requireView().findViewById<RecyclerView>(R.id.rv_choice)?.layoutManager = LinearLayoutManager(mActivity)
            // Rows follow the order of the data list, so a reported position indexes straight into
            // that list.
            requireView().findViewById<RecyclerView>(R.id.rv_choice)?.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.dialog_choice_list_item, getStringArrayList("data")) {
                // For example, with choiceIndex 2 the third row gets colorAccent and every other
                // row gets text_black.
                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.setText(R.id.tv_item, item)
                    // the currently chosen entry is drawn in the accent colour
                    helper.setTextColor(R.id.tv_item, SkinManager.getInstance().getColor(if(helper.adapterPosition == choiceIndex) R.color.colorAccent else R.color.text_black))
                }

            }.apply {
                // Positions are zero-based, so tapping the first row reports 0; the listener runs
                // before the dialog is dismissed.
                setOnItemClickListener{ _, _, position->
                    onChoice?.invoke(position)
                    dismiss()
                }
            }

        }




    }


    companion object {
        @JvmStatic
        fun newInstance(title : String, choiceIndex : Int, data : ArrayList<String>): ChoiceListDialog {
            val dialog = ChoiceListDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("choiceIndex", choiceIndex)
            bundle.putStringArrayList("data", data)
            dialog.arguments = bundle
            return dialog
        }
    }
}
