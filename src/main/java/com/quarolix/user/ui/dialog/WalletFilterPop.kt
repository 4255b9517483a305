/*
 * Shows a popup with a three-column grid of five fixed wallet filter labels. Tapping a cell stores
 * its position in selectPosition, redraws the old and new cells, reports the position through the
 * callback set by setCallBack, and closes the popup. Because selectPosition lives on the instance,
 * the highlight is kept when the same popup is shown again.
 */
package com.quarolix.user.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.quarolix.base.skin.SkinManager
import com.quarolix.user.R

class WalletFilterPop(context: Context) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    private var recyclerView: RecyclerView? = null
    private var selectCallback: ((Int) -> Unit)? = null

    /**
     * Index 0–4 into the five labels, starting at the first one; callers may set it before
     * showing, because convert reads it whenever a cell is bound.
     */
    var selectPosition = 0

    init {
        contentView = View.inflate(context, R.layout.layout_recycler_view, null)
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(SkinManager.getInstance().getColor(R.color.white)))
        recyclerView = contentView.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(context, 3)

        recyclerView?.let {
            val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.user_item_wallet_filter, arrayListOf("全部明细", "收入", "支出", "提现", "充值")) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val btnItem = helper.getView<MaterialButton>(R.id.btnItem)
                    btnItem.text = item
                    // Only the cell whose position equals selectPosition is highlighted;
                    // isSelected lets the item layout's state-based styling react.
                    if (selectPosition == helper.adapterPosition) {
                        btnItem.setBackgroundColor(Color.parseColor("#FFECEF"))
                        btnItem.isSelected = true
                    } else {
                        btnItem.isSelected = false
                        btnItem.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_bg_gray))
                    }
                }
            }
            adapter.setOnItemClickListener { _, _, position ->
                adapter.notifyItemChanged(selectPosition)
                selectPosition = position
                adapter.notifyItemChanged(selectPosition)
                // The callback runs before the popup dismisses; if none was set, the popup just
                // closes.
                selectCallback?.invoke(selectPosition)
                dismiss()
            }
            it.adapter = adapter
        }

    }

    fun setCallBack(callback: (Int) -> Unit) {
        selectCallback = callback
    }
}
