/*
 * Binds each banner item as a user card showing a round avatar, a nickname and a one-line summary.
 * Holders are inflated from a single item layout. onBindView reads the item from datas by position
 * and casts it to ShowUser, whatever T is.
 */
package com.quarolix.www.com.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.youth.banner.adapter.BannerAdapter
import com.quarolix.base.bean.user.ShowUser
import com.quarolix.base.glide.GlideUtils
import com.quarolix.www.com.R

class BannerImageAdatper<T>(val datas: List<T>? = null) : BannerAdapter<T, BaseViewHolder>(datas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val listView = LayoutInflater.from(parent?.context)
            .inflate(R.layout.app_fragment_register_step_pay_last_item, parent, false)
        return BaseViewHolder(listView)
    }

    override fun onBindView(
        holder: BaseViewHolder?,
        data: T,
        position: Int,
        size: Int
    ) {
        // Returns early when there is no holder. The views are looked up before the datas check
        // below.
        val itemView = holder?.itemView ?: return
        val image_last_item = itemView.findViewById<ImageView>(R.id.image_last_item)
        val text_last_nickname =
            itemView.findViewById<TextView>(R.id.text_last_nickname)
        val text_last_tag = itemView.findViewById<TextView>(R.id.text_last_tag)
        // Nothing is bound when the adapter was created without a list.
        if (datas == null) {
            return
        }
        val user: ShowUser = datas[position] as ShowUser
        // Header codes "0" to "2" pick bundled male avatars and "3" to "5" pick female ones; any
        // other value is passed to loadRoundImg as the image source.
        if (user.header=="0") {
            GlideUtils.loadNativeRoundImg(image_last_item, R.drawable.head_man1)
        } else if (user.header=="1") {
            GlideUtils.loadNativeRoundImg(image_last_item, R.drawable.head_man2)
        } else if (user.header=="2") {
            GlideUtils.loadNativeRoundImg(image_last_item, R.drawable.head_man3)
        } else if (user.header =="3") {
            GlideUtils.loadNativeRoundImg(image_last_item, R.drawable.head_woman1)
        } else if (user.header =="4") {
            GlideUtils.loadNativeRoundImg(image_last_item, R.drawable.head_woman2)
        } else if (user.header =="5") {
            GlideUtils.loadNativeRoundImg(image_last_item, R.drawable.head_woman3)
        } else {
            GlideUtils.loadRoundImg(image_last_item, user.header)
        }
        text_last_nickname.text = user.nickname
        // For example, age 25, weight 60 and height 170 render as "25岁 60kg 170cm", followed by
        // the work field and the annual income.
        text_last_tag.text =
            "${user.age}岁 ${user.weight}kg ${user.height}cm ${user.work} 年薪${user.annual_income}"
    }
}
