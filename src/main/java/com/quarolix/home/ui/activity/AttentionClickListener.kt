/*
 * Toggles following of the viewed user. A tap disables the button, and if it is not selected a
 * Lottie animation plays in its place. The view model's attentionAsync is then called with
 * AttentionStateUpdater and AttentionResultHandler, and each of them re-enables the button.
 */
package com.quarolix.home.ui.activity

import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.quarolix.base.net.http.CallBack
import com.quarolix.home.R

class AttentionClickListener(val activity: UserDetailActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // The button stays disabled until a callback runs, which blocks repeat requests; if uid is
        // null no request is sent and the button stays disabled.
        view.isEnabled = false
        if (!view.isSelected) {
            activity.findViewById<LottieAnimationView>(R.id.attentionAnimationView).visibility =
                View.VISIBLE
            view.visibility = View.INVISIBLE
            activity.findViewById<LottieAnimationView>(R.id.attentionAnimationView)
                .playAnimation()
            // Clearing old listeners keeps a listener from an earlier tap from restoring a view
            // that is no longer current.
            activity.findViewById<LottieAnimationView>(R.id.attentionAnimationView)
                .removeAllUpdateListeners()
            activity.findViewById<LottieAnimationView>(R.id.attentionAnimationView)
                .addAnimatorUpdateListener(AttentionAnimationListener(this, view))
        }
        activity.uid?.let {
            activity.mViewModel.attentionAsync(
                it, CallBack.Builder(
                    AttentionStateUpdater(this, view),
                    AttentionResultHandler(this, view)
                )
            )
        }
    }
}
