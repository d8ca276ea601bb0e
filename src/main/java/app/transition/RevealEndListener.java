package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import c.b.a.a.p.d_2;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealEndListener extends AnimatorListenerAdapter {

    public final d_2 view;

    public RevealEndListener(FabTransformationBehavior behavior, d_2 view) {
        this.view = view;
    }

    /**
     * The changed reveal info is passed back through setRevealInfo, so the view receives the new
     * value of c.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        d_2.e revealInfo = view.getRevealInfo();
        revealInfo.c = Float.MAX_VALUE;
        view.setRevealInfo(revealInfo);
    }
}
