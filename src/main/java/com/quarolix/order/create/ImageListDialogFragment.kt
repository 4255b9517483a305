package com.quarolix.order.create

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.order.R

/**
 * Theme picker of CreateOrderMeetFragment when there is no target user: the loaded themes less
 * the ones already in the order's slots; the tapped theme becomes the first theme.
 */
class ImageListDialogFragment : BaseDialog() {

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int = R.layout.order_dialog_create_order_theme

    override fun initEventAndData() {
        val fragment = parentFragment as? CreateOrderMeetFragment
        val picked = arguments?.getParcelableArrayList<ThemeItem>("items") ?: arrayListOf<ThemeItem>()
        val themes = ArrayList(fragment?.mViewModel?.themeList?.value?.pro_list ?: arrayListOf())
        themes.removeAll(picked)
        val list = mView.findViewById<RecyclerView>(R.id.themeRecyclerView)
        list.layoutManager = GridLayoutManager(mActivity, 4)
        list.adapter = object : BaseQuickAdapter<ThemeItem, BaseViewHolder>(R.layout.base_order_item_theme_list, themes) {
            override fun convert(holder: BaseViewHolder, item: ThemeItem) {
                holder.setText(R.id.tv_theme_item, item.pro_name)
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                fragment?.setFirstTheme(themes[position])
                dismiss()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(items: Array<ThemeItem?>) = ImageListDialogFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList("items", ArrayList(items.filterNotNull())) }
        }
    }
}
