/*
 * Launches the app through TestApp.launch and prints the activity class and the current fragment,
 * without asserting anything.
 */
package it.claudio.chimera.viaggiintreno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: starts the app from its launcher intent under Robolectric and says what shows.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = TestApp.launch().get();
        System.out.println("Started " + activity.getComponentName().getClassName() + " showing "
                + TestApp.current(activity));
    }
}
