package app.snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Holds the bar so that DismissRunnable can reach it through holder.bar.
 */
public class ActionClickListener implements BaseTransientBottomBar.i {

    public final BaseTransientBottomBar bar;

    public ActionClickListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void a(View view) {
    }
}
