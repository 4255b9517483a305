/*
 * On click, reloads the greeting data and opens the hello fragment.
 */
package com.quarolix.www.com.ui

import android.view.View
import com.quarolix.base.net.http.CallBack

class HelloFloatClickListener constructor(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.mViewModel.getLoginSayHello(CallBack.Builder({
            activity.sayHelloBean = it
            // Keeps the larger countdown, e.g. local 30 against fetched 20 sets the bean's
            // countdown to 30.
            if (activity.helloCountDown > activity.sayHelloBean!!.countdown) {
                activity.sayHelloBean!!.countdown = activity.helloCountDown
            }
            activity.showHelloFragment()
        }))
    }


}
