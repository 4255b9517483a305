/*
 * When a countdown ends, marks the shared OrderInfo as finished by zeroing right_pay and setting
 * status to 3. It then asks the fragment's adapter to redraw the row, posting the redraw instead
 * when the RecyclerView is computing layout.
 */
package com.quarolix.order.list

import android.widget.Chronometer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.order.R

/** 倒计时完成 变为已完成**/
class OrderListComViewTickListener(
    private val outer: OrderListAdapter,
    private val item: OrderInfo,
    private val helper: BaseViewHolder
) :
    Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        // The fields change before notifyItemChanged so the rebind reads the new state.
        item.right_pay = 0
        item.status = 3

        val rv = outer.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        if (rv.isComputingLayout) {
            outer.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .post(object : Runnable {
                    override fun run() {
                        outer.fragment.mAdapter.notifyItemChanged(helper.adapterPosition)
                    }
                })
        } else {
            outer.fragment.mAdapter.notifyItemChanged(helper.adapterPosition)
        }
    }
}
