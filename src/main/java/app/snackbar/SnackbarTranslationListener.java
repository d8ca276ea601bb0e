package app.snackbar;

import android.animation.ValueAnimator;

import b.g.k.r;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarTranslationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BaseTransientBottomBar bar;
    public int lastTranslation;

    public SnackbarTranslationListener(BaseTransientBottomBar bar) {
        this.bar = bar;
        lastTranslation = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int translation = (int) animator.getAnimatedValue();
        // Here the view gets the change since the previous frame (values 0, 40, 100 pass 40, then
        // 60), so lastTranslation must follow every update. The other branch sets the absolute
        // value.
        if (BaseTransientBottomBar.k) {
            r.e(bar.c_4, translation - lastTranslation);
        } else {
            bar.c_4.setTranslationY(translation);
        }
        lastTranslation = translation;
    }
}
