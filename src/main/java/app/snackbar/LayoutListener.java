package app.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Keeps the bar given at construction and declares no behaviour of its own.
 */
public class LayoutListener implements BaseTransientBottomBar.j {

    public final BaseTransientBottomBar bar;

    public LayoutListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }
}
