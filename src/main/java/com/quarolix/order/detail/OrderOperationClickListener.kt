/*
 * Dispatches taps on order action buttons by their exact label text, so renaming a label silently
 * disables its action. Views that are not TextViews are ignored.
 */
package com.quarolix.order.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.navigation.Navigation

import com.quarolix.base.net.http.CallBack
import com.quarolix.order.R

class OrderOperationClickListener(val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (v) {
            is TextView -> {
                when {
                    v.text == "取消" -> {
                        fragment.showLoading()
                        // The cancel call uses flag 0 and passes only a second callback,
                        // CancelOrderResultAction. That callback shows the server's message and
                        // leads into the confirmed cancel with flag 1.
                        fragment.mViewModel?.cancelOrder(fragment.orderId, 0, CallBack.Builder(null, CancelOrderResultAction(this)))
                    }
                    v.text == "变更约会" -> {
                        // The change screen receives the order's duration and start_time.
                        Navigation.findNavController(v).navigate(R.id.orderChangeFragment, Bundle().apply {
                            this.putInt("duration", fragment.orderInfo.duration)
                            this.putLong("start_time", fragment.orderInfo.start_time)
                        })
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
