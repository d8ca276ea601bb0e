/*
 * Drives SnackbarManager with callbacks that record events, and uses Robolectric's paused main
 * looper to move time forward. The tests check queueing, timeouts and pause/resume by the exact
 * order of show and dismiss events.
 */
package app.snackbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnackbarManagerTest {

    final List<String> events = new ArrayList<>();
    final SnackbarManager manager = new SnackbarManager();

    /**
     * Records each callback as its name plus the action, so tests can compare the event order as
     * plain strings.
     */
    class Bar implements SnackbarManager.SnackbarCallback {
        final String name;

        Bar(String name) {
            this.name = name;
        }

        @Override
        public void show() {
            events.add(name + " show");
        }

        @Override
        public void dismiss(int event) {
            events.add(name + " dismiss " + event);
        }
    }

    /**
     * Moves the paused main looper clock forward, firing any timeout that falls due within millis.
     */
    private void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void secondBarWaitsForTheFirstToBeDismissed() {
        Bar first = new Bar("a");
        Bar second = new Bar("b");
        manager.show(-2, first);
        manager.show(-2, second);
        // Showing b while a is up dismisses a with event 4 and holds b back. Until a reports it is
        // gone, b's own onDismissed adds no event.
        assertEquals(List.of("a show", "a dismiss 4"), events);
        manager.onDismissed(second);
        assertEquals(2, events.size());
        manager.onDismissed(first);
        assertEquals(List.of("a show", "a dismiss 4", "b show"), events);

        // Once the current record's callback reference is cleared, a new show does not wait on it
        // and shows at once.
        manager.current.callbackRef.clear();
        manager.show(-2, first);
        assertEquals("a show", events.get(3));
    }

    @Test
    public void timeoutsFollowTheDurationRules() {
        // Each pair is a duration and its expected timeout in ms: -1 gives 1500, 0 and -5 both
        // give 2750, and 4000 is used as is.
        long[][] cases = {{-1, 1500}, {0, 2750}, {-5, 2750}, {4000, 4000}};
        for (long[] c : cases) {
            Bar bar = new Bar("t");
            events.clear();
            manager.show((int) c[0], bar);
            manager.restoreTimeout(bar);
            // One ms short of the timeout nothing is dismissed; the last ms brings dismiss event
            // 2.
            after(c[1] - 1);
            assertEquals(List.of("t show"), events);
            after(1);
            assertEquals(List.of("t show", "t dismiss 2"), events);
            manager.onDismissed(bar);
        }

        Bar forever = new Bar("f");
        manager.show(-2, forever);
        manager.restoreTimeout(forever);
        after(60000);
        // The loop leaves the last t show and t dismiss 2 in events. After them f shows, and a
        // full minute later no dismiss has followed.
        assertEquals(List.of("f show"), events.subList(2, 3));
        assertEquals(3, events.size());
    }

    @Test
    public void pauseStopsTheTimeoutAndResumeRestartsIt() {
        Bar bar = new Bar("p");
        manager.show(-1, bar);
        manager.restoreTimeout(bar);
        after(1000);
        manager.pauseTimeout(bar);
        after(5000);
        assertEquals(List.of("p show"), events);
        manager.resumeTimeout(bar);
        // Resume restarts the whole 1500 ms instead of the 500 ms that were left when the pause
        // came at 1000.
        after(1499);
        assertEquals(1, events.size());
        after(1);
        assertEquals(List.of("p show", "p dismiss 2"), events);
    }
}
