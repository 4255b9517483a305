/*
 * Binds red-bag rows in two ways. A full bind loads the round avatar, picks at most one user badge
 * and fills in the name, wish text, bag kind and claim-button label. A partial bind carrying the
 * "is_ok" payload rewrites only the claim-button label.
 */
package com.quarolix.find.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.user.RedBagList
import com.quarolix.base.glide.GlideUtils
import com.quarolix.find.R

class RedBagAdapter(layoutId: Int) :
    BaseQuickAdapter<RedBagList.Item, BaseViewHolder>(layoutId) {
    /**
     * This is the path taken by notifyItemChanged(index, "is_ok"); after the base call, any other
     * payload value changes nothing here.
     */
    override fun convert(helper: BaseViewHolder, item: RedBagList.Item, payloads: List<Any>) {
        super.convert(helper, item, payloads)
        payloads.forEach {
            if (it == "is_ok") {
                helper.setText(R.id.btnGet,if(item.is_ok == 1) "已领取" else "点击领取")
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: RedBagList.Item) {


        GlideUtils.loadHead(
            helper.getView<ImageView>(R.id.iv_head),
            item.uid, item.header_version, isCircle = true
        )

        val userType: ImageView = helper.getView(R.id.userType)
        val realityFlag: TextView = helper.getView(R.id.realityFlag)
        val goddessFlag: TextView = helper.getView(R.id.goddessFlag)

        // Badges are checked in the order goddess_real, is_real, is_vip, so only the first flag
        // equal to 1 shows; for example, goddess_real 1 with is_vip 1 shows just goddessFlag.
        if(item.goddess_real == 1){
            userType.visibility = View.GONE
            realityFlag.visibility = View.GONE
            goddessFlag.visibility = View.VISIBLE
            goddessFlag.isSelected  = true
        }
       else if (item.is_real == 1) {
           userType.visibility = View.GONE
           realityFlag.visibility = View.VISIBLE
           goddessFlag.visibility = View.GONE
           realityFlag.isSelected  = true
        } else if (item.is_vip == 1) {
            userType.visibility = View.VISIBLE
            userType.setImageResource(R.drawable.user_type1)
            realityFlag.visibility = View.GONE
            goddessFlag.visibility = View.GONE
        } else {
            userType.visibility = View.GONE
            realityFlag.visibility = View.GONE
            goddessFlag.visibility = View.GONE
        }
        helper.setText(R.id.name,item.nickname)//昵称
        helper.setText(R.id.tv_wish,item.content)
        // A red_type of 1 picks the first label, and any other value gets the second.
        helper.setText(R.id.tv_redStatus,if(item.red_type == 1) "普通红包" else "口令红包")
        // Uses the same label rule as the payload path, so full and partial rebinds show the same
        // text.
        helper.setText(R.id.btnGet,if(item.is_ok == 1) "已领取" else "点击领取")
    }

}
