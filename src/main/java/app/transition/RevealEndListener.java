package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealEndListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget view;

    public RevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget view) {
        this.view = view;
    }

    /**
     * The changed reveal info is passed back through setRevealInfo, so the view receives the new
     * radius.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
        revealInfo.radius = Float.MAX_VALUE;
        view.setRevealInfo(revealInfo);
    }
}
