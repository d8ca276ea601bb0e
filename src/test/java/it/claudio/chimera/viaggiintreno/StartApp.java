package it.claudio.chimera.viaggiintreno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import it.claudio.chimera.viaggiintrenofast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: starts the app from its launcher intent under Robolectric and says what shows.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + activity.getComponentName().getClassName() + " showing "
                + activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
