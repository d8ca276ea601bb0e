/*
 * Static helpers for the tests: a launch of MainActivity with the package's launcher intent, a
 * drain of the main looper, the fragment in fragment_container, and seeding of the default
 * preferences and of the schedule file. The seeding must happen before a launch to take effect.
 */
package it.claudio.chimera.viaggiintreno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import it.claudio.chimera.viaggiintrenofast.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, and helpers the tests share. */
public final class TestApp {

    public static ActivityController<MainActivity> launch() {
        // Uses the launcher intent the manifest declares, so the app starts as it would from the
        // launcher.
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; the idle after it runs
        // whatever those steps queued, so callers get a settled screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Onboarding already finished, as after a first run. */
    public static void onboardingDone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("sobos", false).commit();
    }

    /** Writes the schedule file to the app's own folder, as saveFile does. */
    public static void writeSchedule(String... records) throws IOException {
        // A fixed header line, then one line per record. Files.write replaces any earlier file
        // whole, and with no records only the header is written.
        StringBuilder text = new StringBuilder("11 Please do not modify\n");
        for (String record : records)
            text.append(record).append('\n');
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ViaggiInTreno.txt").toPath(),
                text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void idle() {
        // Runs the tasks on the main looper that are due now; tasks delayed to a later time stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment current(MainActivity activity) {
        // Null when nothing is in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
