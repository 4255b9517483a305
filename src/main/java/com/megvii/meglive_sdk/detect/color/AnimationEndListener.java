/*
 * Animator listener that, once an animation finishes, calls back into the FmpColorfulActivity it
 * was built with through access$20900.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    AnimationEndListener(FmpColorfulActivity fmpColorfulActivity) {
        activity = fmpColorfulActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Keeps the adapter's default end handling before control passes to the activity.
        super.onAnimationEnd(animator);
        FmpColorfulActivity.access$20900(activity);
    }
}
