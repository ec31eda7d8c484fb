/*
 * A CoordinatorLayout behavior that keeps the view it is attached to above a Snackbar. When a
 * SnackbarLayout appears or moves, the view is lifted by the visible part of that bar. When the
 * bar is removed, the view animates back to its resting position.
 */
package com.caldarex.candadoble.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior {

    public MoveUpwardBehavior()
    {
        super();
    }

    /**
     * Having this two-argument constructor lets the behavior be named in a layout XML attribute as
     * well as set from code.
     */
    public MoveUpwardBehavior(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {

        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {

        // The offset is the bar's translation minus its height, and it is capped at 0 so the view
        // never moves down. For a bar 144 px tall sliding in: at translation 144 the offset is 0,
        // and when fully shown (translation 0) it is -144.
        float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
        ViewCompat.setTranslationY(child, translationY);
        return true;

    }


    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        ViewCompat.animate(child).translationY(0f).start();
    }

}
