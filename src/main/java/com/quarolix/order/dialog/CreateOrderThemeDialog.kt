/*
 * Shows a bottom-anchored dialog listing order themes in a four-column grid of cover icons with
 * names. Themes come from the "themes" argument or, when that is empty, from the view model's
 * themeListData, minus ob_id "6" entries if "noVideo" is set. Both sources fill the one themes
 * list that the adapter shows. A tap passes the theme to the registered callback, or else opens
 * CreateOrderVideoDialog or CreateOrderMeetDialog; the dialog then closes.
 */
package com.quarolix.order.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.order.R
import com.quarolix.order.detail.OrderDetailViewModel
import kotlinx.android.synthetic.main.order_dialog_create_order_theme.*

class CreateOrderThemeDialog : MvvmDialog<OrderDetailViewModel>() {
    init {
        gravity = Gravity.BOTTOM
    }

    // When set, a tap hands the chosen theme to this callback and opens no follow-up dialog.
    private var rsp: ((ThemeItem) -> Unit)? = null

    // Returns the dialog through apply, so it can be chained after newInstance().
    fun setOnCallbackListener(dialogCallback: (ThemeItem) -> Unit) = apply {
        this.rsp = dialogCallback
    }

    // The adapter reads this list directly, so later additions need notifyDataSetChanged.
    private val themes = ArrayList<ThemeItem>()

    override fun getLayout() = R.layout.order_dialog_create_order_theme

    override fun getViewModelClass() = OrderDetailViewModel::class.java

    override fun initEventAndData() {
        // A missing argument leaves the list empty, which switches to the view model source below.
        arguments?.getParcelableArrayList<ThemeItem>("themes")?.let {
            themes.addAll(it)
        }

        themeRecyclerView.layoutManager = GridLayoutManager(mActivity, 4)
        // 按375宽的设计稿等比换算图标尺寸
        val size = ScreenUtils.getAppScreenWidth() * 69 / 375

        val mAdapter = object : BaseQuickAdapter<ThemeItem, BaseViewHolder>(R.layout.base_order_item_theme_list,
            themes) {
            override fun convert(helper: BaseViewHolder, item: ThemeItem) {
                val view = helper.getView<TextView>(R.id.tv_theme_item)
                val tag = helper.adapterPosition.toString()
                // The position tag ties the view to this binding, because a recycled view may be
                // rebound before the load finishes.
                view.setTag(R.id.glide_tag_id, tag)
                GlideApp.with(this@CreateOrderThemeDialog).asDrawable().load(item.pro_cover).override(size)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // A stale load is dropped. The name is set only here, so it appears
                            // only once the cover has loaded.
                            if (view.getTag(R.id.glide_tag_id) != tag) return
                            view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, resource, null, null)
                            view.text = item.pro_name
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }.apply {
            addChildClickViewIds(R.id.tv_theme_item)
            setOnItemChildClickListener { _, _, position ->
                if (rsp != null) {
                    rsp?.invoke(themes[position])
                } else {
                    mActivity?.supportFragmentManager?.apply {
                        // ob_id "6" opens the video dialog with the large cover, and every other
                        // theme opens the meet dialog.
                        if (themes[position].ob_id == "6") {
                            CreateOrderVideoDialog.newInstance(themes[position].pro_max_cover).show(this)
                        } else {
                            CreateOrderMeetDialog.newInstance(themes[position],
                                arguments?.getParcelable<OrderInfo>("orderInfo")).show(this)
                        }
                    }
                }
                // Runs on every branch, even when no activity is available.
                dismiss()
            }
            themeRecyclerView.adapter = this
        }

        if (themes.isEmpty()) {
            // The observer is registered only when no themes were passed in.
            mViewModel?.themeListData?.observe(this, Observer { list ->
                arguments?.let {
                    // With "noVideo" true, every ob_id "6" item is skipped. Without arguments, the
                    // whole list is added.
                    if (it.getBoolean("noVideo")) {
                        list.forEach { item ->
                            if (item.ob_id != "6") {
                                themes.add(item)
                            }
                        }
                    } else {
                        themes.addAll(list)
                    }
                } ?: run {
                    themes.addAll(list)
                }
                mAdapter.notifyDataSetChanged()
            })
        }
    }

    companion object {
        /**
         * 创建订单主题选择弹窗
         * @param   themes   不传则从ViewModel获取主题列表
         */
        @JvmStatic
        fun newInstance(themes: ArrayList<ThemeItem>? = null) =
            CreateOrderThemeDialog().apply {
                arguments = Bundle().apply {
                    // A null list is stored as null, so initEventAndData finds no themes and waits
                    // for the view model.
                    putParcelableArrayList("themes", themes)
                }
            }
    }
}
