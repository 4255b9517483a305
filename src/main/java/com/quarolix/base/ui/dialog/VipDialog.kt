/*
 * Shows a VIP purchase dialog with a non-looping banner of VipItem pages, three time-option rows
 * and a pay button that buys the chosen plan through VipViewModel. Data flows from the
 * view-model's vipItems LiveData into the banner adapter. Each page selection copies that item's
 * first three list_val entries into the three rows. The position field is shared state between the
 * row click handlers and the pay handler, which buys list_val[position] of the banner's current
 * item. A purchase failing with code 119 goes through PaySafetyUtils and is resent with the
 * returned sign; a success reports pay_success to listener, dismisses the dialog and shows an
 * alert.
 */
package com.quarolix.base.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import com.quarolix.base.R
import com.quarolix.base.bean.pay.VipItem
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.adapter.BannerImageAdapter
import com.quarolix.base.ui.vm.VipViewModel
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PaySafetyUtils

/**
 * listener receives pay_success after a successful purchase; it is held in a constructor property,
 * not in the arguments Bundle.
 */
class VipDialog(
    var listener: ((Int) -> Unit)? = null
) : MvvmDialog<VipViewModel>() {

    init {
        margin = 15
    }

    override fun getLayout(): Int = R.layout.dialog_vip

    /**
     * Index of the selected time row, 0 for time1 up to 2 for time3. It starts at 1 to match time2
     * being marked selected below. The pay handler uses it to index list_val, so it must stay
     * within 0..2.
     */
    var position: Int = 1
    override fun initEventAndData() {
        findView<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        // Auto-looping is off, so pages change only when the user swipes or when the observer
        // below sets the current item.
        findView<Banner<VipItem, BannerImageAdapter<VipItem>>>(R.id.banner).isAutoLoop(false)
        findView<Banner<VipItem, BannerImageAdapter<VipItem>>>(R.id.banner).addOnPageChangeListener(
            object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // The parameter position shadows the field of the same name. Here it is the page
                // index reported by the banner and indexes vipItems, not list_val.
                override fun onPageSelected(position: Int) {
                    mViewModel?.let {
                        it.vipItems.value?.let { list ->
                            list[position]?.let { item ->
                                item.list_val?.let { listVal ->
                                    if (listVal.isNullOrEmpty() || (listVal.size < 3)) {
                                        // With fewer than three entries the rows keep whatever the
                                        // previously selected page wrote, since every row needs
                                        // its own entry.
                                        return
                                    }
                                    // Entries 0, 1 and 2 fill the time1, time2 and time3 rows. The
                                    // pay handler relies on this same order when it reads
                                    // list_val[position].
                                    val tv1 = listVal[0]
                                    val tv2 = listVal[1]
                                    val tv3 = listVal[2]
                                    findView<TextView>(R.id.tv1_1).text =
                                        tv1.text
                                    findView<TextView>(R.id.tv2_1).text =
                                        tv2.text
                                    findView<TextView>(R.id.tv3_1).text =
                                        tv3.text

                                    // Each _2 view gets the entry's money followed by a centred
                                    // coin icon; SpanUtils.create() applies the built text to the
                                    // view passed to with().
                                    SpanUtils.with(findView(R.id.tv1_2))
                                        .append(tv1.money.toString())
                                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                        .create()
                                    SpanUtils.with(findView(R.id.tv2_2))
                                        .append(tv2.money.toString())
                                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                        .create()
                                    SpanUtils.with(findView(R.id.tv3_2))
                                        .append(tv3.money.toString())
                                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                        .create()

                                    // The _3 views show a per-day price, money divided by days,
                                    // then the coin icon and a "/天" suffix. For example, money 300
                                    // over days 30 gives a value of 10.
                                    SpanUtils.with(findView(R.id.tv1_3))
                                        .append((tv1.money / tv1.days).toString())
                                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                        .append("/天")
                                        .create()
                                    SpanUtils.with(findView(R.id.tv2_3))
                                        .append((tv2.money / tv2.days).toString())
                                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                        .append("/天")
                                        .create()
                                    SpanUtils.with(findView(R.id.tv3_3))
                                        .append((tv3.money / tv3.days).toString())
                                        .appendImage(R.drawable.base_ic_x_coin_s, SpanUtils.ALIGN_CENTER)
                                        .append("/天")
                                        .create()
                                }
                            }
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            }
        )
        findView<Banner<VipItem, BannerImageAdapter<VipItem>>>(R.id.banner).setIndicator(
            CircleIndicator(mContext)
        )
        findView<Banner<VipItem, BannerImageAdapter<VipItem>>>(R.id.banner).setIndicatorSelectedColor(
            Color.parseColor("#ADADAE")
        )
        findView<Banner<VipItem, BannerImageAdapter<VipItem>>>(R.id.banner).setIndicatorNormalColor(
            Color.parseColor("#E9E9EA")
        )
        // Both labels and time2 start selected, matching the initial position of 1. Afterwards the
        // click handlers change only the labels' visibility, never their selected state.
        findView<MaterialButton>(R.id.label2).isSelected = true
        findView<MaterialButton>(R.id.label3).isSelected = true
        findView<LinearLayout>(R.id.time2).isSelected = true
        // The three click listeners are identical and branch on v.id, so each one can only match
        // the branch for the row it is attached to.
        findView<LinearLayout>(R.id.time1).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.time1 -> {
                            // Tapping the row that is already selected returns early, leaving the
                            // labels and the selection states untouched.
                            if (position == 0) {
                                return
                            }
                            position = 0
                            // Label visibility per row: time1 hides both labels, time2 shows only
                            // label2, and time3 shows only label3.
                            findView<MaterialButton>(R.id.label2).visibility = View.INVISIBLE
                            findView<MaterialButton>(R.id.label3).visibility = View.INVISIBLE
                        }
                        R.id.time2 -> {
                            if (position == 1) {
                                return
                            }
                            position = 1
                            findView<MaterialButton>(R.id.label2).visibility = View.VISIBLE
                            findView<MaterialButton>(R.id.label3).visibility = View.INVISIBLE
                        }
                        R.id.time3 -> {
                            if (position == 2) {
                                return
                            }
                            position = 2
                            findView<MaterialButton>(R.id.label3).visibility = View.VISIBLE
                            findView<MaterialButton>(R.id.label2).visibility = View.INVISIBLE
                        }
                    }
                    // After any change the selected state is recomputed for all three rows, so
                    // exactly one row matching position is selected.
                    findView<LinearLayout>(R.id.time1).isSelected = position == 0
                    findView<LinearLayout>(R.id.time2).isSelected = position == 1
                    findView<LinearLayout>(R.id.time3).isSelected = position == 2
                }
            }
        )
        // Same handler as the one on time1; only its R.id.time2 branch can match here.
        findView<LinearLayout>(R.id.time2).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.time1 -> {
                            if (position == 0) {
                                return
                            }
                            position = 0
                            findView<MaterialButton>(R.id.label2).visibility = View.INVISIBLE
                            findView<MaterialButton>(R.id.label3).visibility = View.INVISIBLE
                        }
                        R.id.time2 -> {
                            if (position == 1) {
                                return
                            }
                            position = 1
                            findView<MaterialButton>(R.id.label2).visibility = View.VISIBLE
                            findView<MaterialButton>(R.id.label3).visibility = View.INVISIBLE
                        }
                        R.id.time3 -> {
                            if (position == 2) {
                                return
                            }
                            position = 2
                            findView<MaterialButton>(R.id.label3).visibility = View.VISIBLE
                            findView<MaterialButton>(R.id.label2).visibility = View.INVISIBLE
                        }
                    }
                    findView<LinearLayout>(R.id.time1).isSelected = position == 0
                    findView<LinearLayout>(R.id.time2).isSelected = position == 1
                    findView<LinearLayout>(R.id.time3).isSelected = position == 2
                }
            }
        )
        // Same handler again; only its R.id.time3 branch can match here.
        findView<LinearLayout>(R.id.time3).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.time1 -> {
                            if (position == 0) {
                                return
                            }
                            position = 0
                            findView<MaterialButton>(R.id.label2).visibility = View.INVISIBLE
                            findView<MaterialButton>(R.id.label3).visibility = View.INVISIBLE
                        }
                        R.id.time2 -> {
                            if (position == 1) {
                                return
                            }
                            position = 1
                            findView<MaterialButton>(R.id.label2).visibility = View.VISIBLE
                            findView<MaterialButton>(R.id.label3).visibility = View.INVISIBLE
                        }
                        R.id.time3 -> {
                            if (position == 2) {
                                return
                            }
                            position = 2
                            findView<MaterialButton>(R.id.label3).visibility = View.VISIBLE
                            findView<MaterialButton>(R.id.label2).visibility = View.INVISIBLE
                        }
                    }
                    findView<LinearLayout>(R.id.time1).isSelected = position == 0
                    findView<LinearLayout>(R.id.time2).isSelected = position == 1
                    findView<LinearLayout>(R.id.time3).isSelected = position == 2
                }
            }
        )

        // The first emission creates the adapter. Later emissions put the new list into the
        // existing adapter and refresh it, so the banner keeps one adapter while the dialog lives.
        mViewModel?.vipItems?.observe(this, {
            if (findView<Banner<VipItem, BannerImageAdapter<VipItem>>?>(R.id.banner)?.adapter == null) {
                findView<Banner<VipItem, BannerImageAdapter<VipItem>>?>(R.id.banner)
                    ?.setAdapter(BannerImageAdapter<VipItem>(it))
            } else {
                findView<Banner<VipItem, BannerImageAdapter<VipItem>>?>(R.id.banner)?.adapter?.setDatas(
                    it
                )
                findView<Banner<VipItem, BannerImageAdapter<VipItem>>?>(R.id.banner)?.adapter?.notifyDataSetChanged()
            }
            // After every update the inner ViewPager2 jumps without animation to item 2. The pay
            // handler maps that item back to list index 1 by subtracting one.
            findView<Banner<VipItem, BannerImageAdapter<VipItem>>?>(R.id.banner)?.viewPager2?.setCurrentItem(
                2,
                false
            )
        })
        // Read once while the handlers are set up; it is null when no arguments were set or no id
        // was passed to newInstance.
        val byUserId = arguments?.getString("byUserId")
        findView<MaterialButton>(R.id.btnPay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mViewModel?.vipItems?.value?.let {
                    // ViewPager2 item numbers run one ahead of vipItems indices here, and with no
                    // pager the default of 2 gives index 1. For example, current item 3 buys from
                    // vipItems[2], taking list_val[position] for the chosen time row.
                    val index = (findView<Banner<VipItem, BannerImageAdapter<VipItem>>?>(R.id.banner)
                        ?.viewPager2?.currentItem ?: 2) - 1
                    it[index]?.list_val?.get(position)?.let { item ->
                        item.vip_id?.let { vip_id ->
                            mViewModel?.buyVipAsync(vip_id, CallBack.Builder({ bean ->
                                listener?.invoke(bean.pay_success)
                                // dismiss() runs before the alert, which is shown with the
                                // button's context captured in v.
                                dismiss()
                                DialogUtil.showAlertDialog(
                                    v.context,
                                    "提示",
                                    "购买会员成功！"
                                )
                            }, { bean -> //处理安全验证
                                if (bean == null)
                                    // A null failure bean ends the handling without any message to
                                    // the user.
                                    return@Builder
                                // Code 119 sends the purchase through safety verification, but
                                // only while mActivity is non-null. PaySafetyUtils gets the
                                // response data, and its callback returns a sign with which the
                                // same vip_id purchase is resent. Failures with any other code get
                                // no handling here.
                                if (bean.code == 119) {
                                    mActivity?.let { activity1 ->
                                        PaySafetyUtils.safetyPay(
                                            activity1,
                                            bean.data,
                                            "购买会员",
                                            mViewModel
                                        ) { sign ->
                                            mViewModel?.buyVipAsync(vip_id, CallBack.Builder({
                                                // The signed retry passes only a success handler,
                                                // which repeats the listener, dismiss and alert
                                                // steps of a first-time success.
                                                listener?.invoke(it.pay_success)
                                                dismiss()
                                                DialogUtil.showAlertDialog(
                                                    v.context,
                                                    "提示",
                                                    "购买会员成功！"
                                                )
                                            }), sign = sign, byUserId = byUserId)
                                        }
                                    }
                                }
                            }), byUserId = byUserId)

                        }
                    }
                }
            }
        })
        // Called after the vipItems observer and the pay handler are attached, so any value it
        // leads vipItems to post reaches the banner.
        mViewModel?.mberCenterAsync()
    }

    /**
     * Tells the MvvmDialog base which view-model class backs mViewModel.
     */
    override fun getViewModelClass() = VipViewModel::class.java

    companion object {

        /**
         *
         * @param byUserId 传给购买接口的用户ID
         * @param listener 购买成功回调
         */
        @JvmStatic
        fun newInstance(
            byUserId: String? = null,
            listener: ((Int) -> Unit)? = null
        ): VipDialog {
            // byUserId travels in the arguments Bundle under the key "byUserId" that
            // initEventAndData reads back. listener goes straight to the constructor instead.
            return VipDialog(listener).apply {
                val bundle = Bundle()
                bundle.putString("byUserId", byUserId)
                arguments = bundle
            }
        }
    }
}
