/*
 * Shows the user's invitation reward balance and reward history, and lets the user claim pending
 * rewards. initEvent sets up the toolbar and the claim button, builds the list adapter, then loads
 * the data. loadData fetches the reward summary through InvViewModel and fills the amount views,
 * the claim button state and the list. A successful claim calls loadData again, so the balance and
 * history refresh after each claim. mAdapter must be assigned in initEvent before the first
 * loadData, because the load callback writes into it.
 */
package com.quarolix.user.ui.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.user.InvReward
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.InvViewModel
import kotlinx.android.synthetic.main.user_fragment_inv_reward.view.*

class InvRewardFragment : MvvmFragment<InvViewModel>() {

    override fun getViewModelClass(): Class<InvViewModel> {
        return InvViewModel::class.java
    }

    private lateinit var mAdapter: BaseQuickAdapter<InvReward.RewardRcd, BaseViewHolder>

    override fun getLayout(): Int {
        return R.layout.user_fragment_inv_reward
    }

    override fun initEvent() {
        val view = requireView()
        ImmersionUtil.setPaddingSmart(mActivity as Context, view.toolbar)
        view.toolbar.setNavigationOnClickListener { Navigation.findNavController(it).navigateUp() }

        // The loading indicator stays up until the claim request returns. Only a successful claim
        // triggers a reload, and a failed one just hides the indicator.
        view.btnGet.setOnClickListener {
            showLoading()
            mViewModel?.getRewardAsync(CallBack.Builder<Any>({
                hideLoading()
                loadData()
            }, {
                hideLoading()
            }))
        }

        mAdapter = object : BaseQuickAdapter<InvReward.RewardRcd, BaseViewHolder>(R.layout.user_item_inv_reward) {
            override fun convert(helper: BaseViewHolder, item: InvReward.RewardRcd) {
                helper.setText(R.id.title1, item.created_at)
                // Types 1 and 2 are income rows, shown with a plus sign before the amount. Type 3
                // shows the amount as received. Any other value sets only the date.
                when (item.types) {
                    1 -> {
                        helper.setText(R.id.title2, "邀请收入")
                        helper.setText(R.id.title3, "+" + item.money)
                    }
                    2 -> {
                        helper.setText(R.id.title2, "创收收入")
                        helper.setText(R.id.title3, "+" + item.money)
                    }
                    3 -> {
                        helper.setText(R.id.title2, "领取")
                        helper.setText(R.id.title3, item.money)
                    }
                }
            }
        }

        view.recyclerView.layoutManager = LinearLayoutManager(mActivity)
        view.recyclerView.adapter = mAdapter
        showLoading()
        loadData()
    }

    fun loadData() {
        val view = requireView()
        //获取奖励
        mViewModel?.myRewardAsync(CallBack.Builder<InvReward>({
            hideLoading()
            //货币
            SpanUtils.with(view.money).append(it.obj?.x_money ?: "0").setFontSize(35, true).appendSpace(10).appendImage(R.drawable.base_ic_x_coin, 0x02).setFontSize(15, true).create()
            view.money1.text = it.obj?.ok_money
            view.money2.text = it.obj?.balance
            // The button is enabled only when the claimable amount parses to an integer above
            // zero. A missing summary or amount counts as 0, so the button is disabled and takes
            // the skin's disabled color.
            if ((it.obj?.x_money?.toInt() ?: 0) > 0) {
                view.btnGet.isEnabled = true
                view.btnGet.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#EA6867"))
            } else {
                view.btnGet.isEnabled = false
                view.btnGet.backgroundTintList = ColorStateList.valueOf(SkinManager.getInstance().getColor(R.color.base_disabled_color))
            }
            mAdapter.setNewData(it.obj_list)
        }, {
            hideLoading()
        }))
    }
}
