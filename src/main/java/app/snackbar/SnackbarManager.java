package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.lang.ref.WeakReference;

public class SnackbarManager {

    public interface SnackbarCallback {
        void show();

        void dismiss(int event);
    }

    public static SnackbarManager instance;

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    // Lock used for thread safety
    public final Object lock;

    // Handler used for managing callbacks
    public final Handler handler;
    private static final int MSG_TIMEOUT = 0;

    public SnackbarRecord current;
    public SnackbarRecord next;

    public SnackbarManager() {
        lock = new Object();
        // Timeouts always fire on the main looper, whichever thread called show. Each message
        // carries its record as obj, so removeCallbacksAndMessages(record) cancels only that
        // record's timeout.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        onTimeout((SnackbarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Represents a snackbar. A snackbar is identified by the {@link SnackbarCallback} passed in.
     */
    public static class SnackbarRecord {
        /**
         * Held weakly. Once the callback is collected, dispatchDismiss returns false and showNext
         * drops the record.
         */
        public final WeakReference<SnackbarCallback> callbackRef;
        public int duration;
        // Whether the snackbar has been paused explicitly
        public boolean paused;

        public SnackbarRecord(final int duration, final SnackbarCallback callback) {
            callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }
    }

    /**
     * Shows a snackbar.
     *
     * @param duration The duration to show. In milliseconds, or -1 (short), 0 (long) or -2 (indefinite).
     * @param callback The callback to dismiss this snackbar.
     */
    public void show(final int duration, final SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Means that the callback is already shown. We'll just update the duration
                current.duration = duration;
                // If this is the Snackbar currently being shown, call re-schedule it's timeout
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            } else if (isNext(callback)) {
                // Re-showing the queued snackbar only updates its duration and keeps it as next.
                next.duration = duration;
            } else {
                // Else, we need to create a new record and queue it
                next = new SnackbarRecord(duration, callback);
            }

            // A live current snackbar is first told to go away with event 4, and next waits until
            // onDismissed promotes it. If current's callback is already gone, next is shown
            // immediately.
            if (current != null && dispatchDismiss(current, BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_CONSECUTIVE)) {
                // If we currently have a Snackbar, try and cancel it and wait in line
                return;
            } else {
                // Clear out the current snackbar
                current = null;
                // Otherwise, just show it now
                showNext();
            }
        }
    }

    /**
     * Dismisses a snackbar.
     *
     * @param callback The callback to dismiss this snackbar.
     */
    public void dismiss(SnackbarCallback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                dispatchDismiss(current, event);
            } else if (isNext(callback)) {
                dispatchDismiss(next, event);
            }
        }
    }

    public void onTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // A timeout left behind by a record that is no longer current or next does nothing.
            if (current == record || next == record) {
                dispatchDismiss(record, BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT);
            }
        }
    }

    public boolean isCurrentOrNext(SnackbarCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * Not synchronized itself, so callers must hold lock. Returns true only when the callback is
     * still reachable, and then the callback is told to dismiss with the event.
     */
    public final boolean dispatchDismiss(final SnackbarRecord record, final int event) {
        final SnackbarCallback callback = record.callbackRef.get();
        if (callback != null) {
            // Make sure we remove any timeouts for the SnackbarRecord
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    /**
     * Caller must hold lock. A collected callback leaves both current and next null instead of
     * being shown.
     */
    public final void showNext() {
        if (next != null) {
            // Set the next snackbar as the current snackbar
            current = next;
            // Clear out the next snackbar
            next = null;
            final SnackbarCallback callback = current.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    public final boolean isCurrent(SnackbarCallback callback) {
        return current != null && callback != null && current.callbackRef.get() == callback;
    }

    public final boolean isNext(SnackbarCallback callback) {
        return next != null && callback != null && next.callbackRef.get() == callback;
    }

    /**
     * Worked values: -2 gives no timeout; -1 gives 1500 ms; 0 or -5 gives 2750 ms; 4000 gives 4000
     * ms. Any earlier timeout for the record is replaced.
     */
    public final void scheduleTimeout(SnackbarRecord r) {
        if (r.duration == BaseTransientBottomBar.LENGTH_INDEFINITE) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }

        // -1 means a short duration, 0 or other negative values a long one
        int durationMs = 2750;
        if (r.duration > 0) {
            durationMs = r.duration;
        } else if (r.duration == BaseTransientBottomBar.LENGTH_SHORT) {
            durationMs = 1500;
        }
        handler.removeCallbacksAndMessages(r);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, r), durationMs);
    }

    /**
     * Only the current snackbar's dismissal moves the queue forward. Reports from next or from
     * unknown callbacks change nothing.
     */
    public void onDismissed(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // If the callback is from a SnackbarRecord that is currently showing, we'll null
                // it out and show the next snackbar
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * Reschedules even when the record is marked paused, and leaves the flag as it is.
     */
    public void restoreTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    /**
     * The paused flag makes repeated pauses harmless, and resumeTimeout does nothing unless a
     * pause came first.
     */
    public void pauseTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && !current.paused) {
                current.paused = true;
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void resumeTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && current.paused) {
                current.paused = false;
                scheduleTimeout(current);
            }
        }
    }
}
