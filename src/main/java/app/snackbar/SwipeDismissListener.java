package app.snackbar;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Links swipe state to the manager's timeout. States other than 0, 1 and 2 are ignored, and pause
 * or resume only take effect while bar.i is the current snackbar.
 */
public class SwipeDismissListener implements SwipeDismissBehavior.b_2 {

    public final BaseTransientBottomBar bar;

    public SwipeDismissListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void a(int state) {
        switch (state) {
            case 1:
            case 2:
                // If the view is being dragged or settling, pause the timeout
                SnackbarManager.getInstance().pauseTimeout(bar.i);
                break;
            case 0:
                // If the view has been released, restore the timeout
                SnackbarManager.getInstance().resumeTimeout(bar.i);
                break;
        }
    }
}
