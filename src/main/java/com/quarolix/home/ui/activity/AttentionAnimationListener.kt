/*
 * Restores the attention button after the Lottie animation started by AttentionClickListener ends,
 * hiding the animation view and showing the clicked view again.
 */
package com.quarolix.home.ui.activity

import android.animation.ValueAnimator
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.quarolix.home.R

internal class AttentionAnimationListener(
    private val parent: AttentionClickListener,
    private val clickedView: View
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Update callbacks fire on every frame, so only the frame where animatedFraction is
        // exactly 1 swaps the views back.
        if (animation.animatedFraction == 1f) {
            parent.activity.findViewById<LottieAnimationView>(R.id.attentionAnimationView).visibility =
                View.INVISIBLE
            clickedView.visibility = View.VISIBLE
        }
    }
}
