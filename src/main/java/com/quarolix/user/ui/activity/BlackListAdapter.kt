/*
 * Binds one blocked-user row: avatar, name, badges, an age, height and work line, and the block
 * date. The badges depend on user_type, goddess_real and vip_level. Each branch sets the gone
 * state of all three badge views (goddessFlag, userType, realityFlag). Because of that, a recycled
 * row never keeps badges from the user it showed before.
 */
package com.quarolix.user.ui.activity

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.glide.GlideUtils
import com.quarolix.user.R

class BlackListAdapter(layoutId: Int) : BaseQuickAdapter<UserDetail, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: UserDetail) {
        GlideUtils.loadHead(
                helper.getView(R.id.head),
                item.uid,
                item.header_version,
                isCircle = true
        )
        helper.setText(R.id.name, item.nickname)
        if (item.user_type == 2) {
            // For user_type 2, the goddess badge shows only when goddess_real is 1, and it is then
            // marked selected. The reality badge is shown and selected in this branch.
            helper.setGone(R.id.goddessFlag, item.goddess_real != 1)
            helper.getView<TextView>(R.id.goddessFlag).isSelected =
                    item.goddess_real == 1
            // server_level 2 and 3 each pick their own icon. Any other value, such as 0 or 5,
            // falls back to user_type2_1.
            helper.setImageResource(
                    R.id.userType,
                    when (item.server_level) {
                        2 -> R.drawable.user_type2_2
                        3 -> R.drawable.user_type2_3
                        else -> R.drawable.user_type2_1
                    }
            )
            helper.setGone(R.id.userType, true)
            helper.setGone(R.id.realityFlag, false)
            helper.getView<TextView>(R.id.realityFlag).isSelected = true
        } else {
            // Other users with vip_level above 0 get only the user_type1 icon. A vip_level of 0 or
            // below hides all three badges.
            if (item.vip_level > 0) {
                helper.setGone(R.id.goddessFlag, true)
                helper.setImageResource(R.id.userType, R.drawable.user_type1)
                helper.setGone(R.id.userType, false)
                helper.setGone(R.id.realityFlag, true)
            } else {
                helper.setGone(R.id.goddessFlag, true)
                helper.setGone(R.id.userType, true)
                helper.setGone(R.id.realityFlag, true)
            }
        }

        // For example, age 25, height 170 and work "Designer" give "25岁170/cm   Designer".
        helper.setText(
                R.id.ageAndHeight,
                "${item.age}岁${item.height}/cm   ${item.work}"
        )
        helper.setText(
                R.id.tvTime,
                "${item.dateymd}屏蔽了Ta"
        )
    }
}
