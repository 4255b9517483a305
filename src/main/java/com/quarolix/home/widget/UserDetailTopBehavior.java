/*
 * Fades a view in a CoordinatorLayout according to where a NestedScrollView sibling sits. The
 * first gap between the scroll view's top and the child's height is stored, and each later gap is
 * divided by it to give the child's alpha.
 */
package com.quarolix.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

public class UserDetailTopBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Reference gap captured on the first change; a value of 0 means it has not been captured yet.
     */
    private float deltaY;

    public UserDetailTopBehavior() {
    }

    public UserDetailTopBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        float offsetY = dependency.getY() - child.getHeight();
        if (deltaY == 0) {
            deltaY = offsetY;
        }
        // Clamping keeps alpha at or above 0 once the scroll view rises past the child's height.
        if(offsetY<0){
            offsetY = 0;
        }
        // For example, a first gap of 400 followed by a scroll view at y 300 with a child 100 high
        // gives 200 / 400, so alpha 0.5.
        float alpha = offsetY / deltaY;
        // A dependency at position 0 leaves the alpha unchanged
        if (dependency.getY() != 0) {
            child.setAlpha(alpha);
        }
        return true;
    }
}
