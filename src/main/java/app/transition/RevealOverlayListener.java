/*
 * Shows a drawable over a circular-reveal view only while an animation runs: it is set when the
 * animation starts and cleared to null when it ends.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealOverlayListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget view;
    public final Drawable overlay;

    public RevealOverlayListener(FabTransformationBehavior behavior, CircularRevealWidget view, Drawable overlay) {
        this.view = view;
        this.overlay = overlay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animator also reports its end, so the overlay is removed after a cancel too.
        view.setCircularRevealOverlayDrawable(null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setCircularRevealOverlayDrawable(overlay);
    }
}
