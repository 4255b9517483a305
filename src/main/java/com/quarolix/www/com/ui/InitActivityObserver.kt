/*
 * On the init event, builds the main view, then watches the order list to show or hide the order
 * float button and fetches greeting data for the hello float.
 */
package com.quarolix.www.com.ui

import android.view.View
import androidx.lifecycle.Observer
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.net.http.CallBack
import com.quarolix.www.com.R
import com.quarolix.www.com.widght.MainOrderFloatView

class InitActivityObserver(private val activity: MainActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        // Runs first, before the observer and the request are set up.
        activity.initView()

        activity.mViewModel.myOrder.observe(activity, object : Observer<OrderList> {
            override fun onChanged(data: OrderList) {
                activity.hideLoading()
                // A null or empty list hides the button with INVISIBLE, which keeps its layout
                // space.
                if (!data.orderList.isNullOrEmpty()) {
                    activity.setOrderFloat(data)
                } else {
                    val btn = activity.findViewById<MainOrderFloatView>(R.id.floatBtn)
                    btn.visibility = View.INVISIBLE
                }

            }

        })


        activity.mViewModel.getLoginSayHello(CallBack.Builder({
            activity.sayHelloBean = it
            // The hello float is set up only when the fetched list is non-null and non-empty.
            if (!activity.sayHelloBean?.list.isNullOrEmpty()) {
                activity.setHelloFloat()
            }
        }))
    }

}
