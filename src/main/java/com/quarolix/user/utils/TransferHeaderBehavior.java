/*
 * Coordinator behavior that shows or hides a header view as a ConstraintLayout sibling moves. Each
 * change of that sibling divides its Y by a threshold fixed on the first change. At or past the
 * threshold the header animates into place; below it, the header animates back above its own top
 * edge and is then made invisible. currentState stops repeated changes from restarting the same
 * slide, and currentAnimator and hideRunnable let a reversal cancel the pending opposite one.
 */
package com.quarolix.user.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.animation.AnimationUtils;

public class TransferHeaderBehavior extends CoordinatorLayout.Behavior<View> {

    private static final int ENTER_ANIMATION_DURATION = 175;
    private static final int EXIT_ANIMATION_DURATION = 225;

    private static final int STATE_SCROLLED_DOWN = 1;
    private static final int STATE_SCROLLED_UP = 2;

    private ViewPropertyAnimator currentAnimator;
    private Runnable hideRunnable;
    private int mToolbarHeight = 0;


    private int currentState = STATE_SCROLLED_UP;

    public TransferHeaderBehavior(Context mContext, AttributeSet attributeSet) {
        super(mContext, attributeSet);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof ConstraintLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The first change parks the header one height above its place and fixes the threshold at
        // twice the sibling's bottom. For example, a bottom of 100 gives 200, so a sibling Y of
        // 250 caps to 1 and shows the header, while a Y of 120 gives 0.6 and hides it.
        if (mToolbarHeight == 0) {
            child.setY(-child.getHeight());
            mToolbarHeight = dependency.getBottom() * 2;
        }
        float val = dependency.getY() / mToolbarHeight;
        if (val >= 1) {
            val = 1;
        }
        if (val == 1) {
            slideDown(child);
        } else if (val < 1) {
            slideUp(child);
        }
        return true;
    }

    public void slideUp(View child) {
        if (currentState == STATE_SCROLLED_UP) {
            return;
        }
        // Visibility is dropped after the same 175 ms the upward animation takes, so the header
        // stays visible while it slides out.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (child != null) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        };
        child.postDelayed(hideRunnable, 175);
        if (currentAnimator != null) {
            currentAnimator.cancel();
            child.clearAnimation();
        }
        currentState = STATE_SCROLLED_UP;
        animateChildTo(child, -child.getHeight(), ENTER_ANIMATION_DURATION, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    public void slideDown(View child) {
        if (currentState == STATE_SCROLLED_DOWN) {
            return;
        }
        // Removing the pending hide stops a header that was sliding up, then reversed within 175
        // ms, from vanishing after it is shown.
        if (hideRunnable != null) {
            child.removeCallbacks(hideRunnable);
        }
        child.setVisibility(View.VISIBLE);
        if (currentAnimator != null) {
            currentAnimator.cancel();
            child.clearAnimation();
        }
        currentState = STATE_SCROLLED_DOWN;
        animateChildTo(child, 0, EXIT_ANIMATION_DURATION, AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR);
    }

    private void animateChildTo(View child, int targetY, long duration, TimeInterpolator interpolator) {
        currentAnimator =
                child
                        .animate()
                        .translationY(targetY)
                        .setInterpolator(interpolator)
                        .setDuration(duration)
                        .setListener(
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Cleared on end, so the next slide only cancels an
                                        // animation that is still running.
                                        currentAnimator = null;
                                    }
                                });
    }

}
