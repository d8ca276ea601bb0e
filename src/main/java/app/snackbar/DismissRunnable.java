package app.snackbar;

/**
 * Reaches the bar through the listener it holds and runs b(3) on it when executed.
 */
public class DismissRunnable implements Runnable {

    public final ActionClickListener holder;

    public DismissRunnable(ActionClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.bar.b(3);
    }
}
