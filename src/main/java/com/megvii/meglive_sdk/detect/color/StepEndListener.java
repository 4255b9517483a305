/*
 * Animator listener that counts finished animations on its FmpColorfulActivity and uses that count
 * to swap the displayed tip on the first two ends.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.tip.TipMessages;

final class StepEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    StepEndListener(FmpColorfulActivity fmpColorfulActivity) {
        activity = fmpColorfulActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        FmpColorfulActivity.access$21000(activity);
        // The counter lives on the activity, not on this listener, so it keeps its value between
        // ends; a third or later end only runs access$21000.
        activity.animationEndCount++;
        // The first and second animation ends each switch to another tip
        if (activity.animationEndCount == 1) {
            FmpColorfulActivity.access$19000(activity, TipMessages.getTip(2));
        } else if (activity.animationEndCount == 2) {
            FmpColorfulActivity.access$19000(activity, TipMessages.getTip(1));
            // Only the second end triggers this extra step after the tip change.
            FmpColorfulActivity.access$21300(activity);
        }
    }
}
