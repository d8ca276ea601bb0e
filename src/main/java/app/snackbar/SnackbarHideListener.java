package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Runs bar.b with the index given at construction when the animation ends, and bar.d.a(0, 180)
 * when it starts.
 */
public class SnackbarHideListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar bar;
    public final int index;

    public SnackbarHideListener(BaseTransientBottomBar bar, int index) {
        this.bar = bar;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        bar.b(index);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bar.d.a(0, 180);
    }
}
