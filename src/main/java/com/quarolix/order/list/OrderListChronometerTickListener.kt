/*
 * Ends an order row's countdown. When the given label is "失效" the row is removed from the
 * fragment's adapter; otherwise the row is redrawn. If the RecyclerView is computing layout, the
 * same work is posted to run afterwards, because RecyclerView rejects adapter changes during a
 * layout pass.
 */
package com.quarolix.order.list

import android.widget.Chronometer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.order.R

//Chronomete 回调
class OrderListChronometerTickListener(
    private val outer: OrderListAdapter,
    private val es: String,
    private val helper: BaseViewHolder
) : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer?) {
        val rv = outer.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        if (rv.isComputingLayout) {
            outer.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).post(object :Runnable{
                override fun run() {
                    if (es == "失效") {
                        // The NO_POSITION check skips a row that has already left the adapter, so
                        // remove is never called with an invalid index.
                        if (helper.adapterPosition != RecyclerView.NO_POSITION) outer.fragment.mAdapter.remove(helper.adapterPosition)
                    } else {
                        outer.fragment.mAdapter.notifyItemChanged(helper.adapterPosition)
                    }
                }

            })
        }else{
            if (es == "失效") {
                if (helper.adapterPosition != RecyclerView.NO_POSITION) outer.fragment.mAdapter.remove(helper.adapterPosition)
            } else {
                outer.fragment.mAdapter.notifyItemChanged(helper.adapterPosition)
            }
        }
    }
}
