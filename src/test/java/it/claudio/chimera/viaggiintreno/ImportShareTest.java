/*
 * Covers each way stop records enter the app: the preferred screen's import picker, SEND intents
 * with text or a stream, and a VIEW intent that first needs storage read permission. It also
 * covers sharing the stored file. Every import is checked the same way by assertImported: the
 * stored records, the visible list, and a single toast. setUp registers DOCUMENT with the shadow
 * content resolver, so any path that opens it reads IMPORTED.
 */
package it.claudio.chimera.viaggiintreno;

import static it.claudio.chimera.viaggiintreno.TestApp.current;
import static it.claudio.chimera.viaggiintreno.TestApp.idle;
import static it.claudio.chimera.viaggiintreno.TestApp.launch;
import static it.claudio.chimera.viaggiintreno.TestApp.writeSchedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.search.PreferredItemListFragment;
import app.search.TrainScheduleStore;
import app.search.TrainStop;

import it.claudio.chimera.viaggiintrenofast.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportShareTest {

    /**
     * Besides two stop records, the text has a first line and a line that are not stops. Neither
     * of those is expected in storage, which should end up as 9517 followed by 1234 and ROMA.
     */
    static final String IMPORTED = "11 Please do not modify\n1100002400N0041234\nnot a stop\n1200002400S004ROMA\n";
    static final Uri DOCUMENT = Uri.parse("content://documents/stops.txt");

    @Before
    public void setUp() throws Exception {
        TestApp.onboardingDone();
        writeSchedule("1100002400N0049517");
        // The supplier builds a new stream on each open, so several launches in one test can read
        // the same document.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(DOCUMENT, () -> new ByteArrayInputStream(IMPORTED.getBytes(StandardCharsets.UTF_8)));
    }

    private static List<String> stored() {
        TrainScheduleStore store = new TrainScheduleStore(RuntimeEnvironment.getApplication());
        store.loadFromStorage();
        List<String> names = new ArrayList<>();
        for (TrainStop ts : store.schedules)
            names.add(ts.name);
        return names;
    }

    private static List<String> shown(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (TrainStop ts : ((PreferredItemListFragment) current(activity)).items)
            names.add(ts.name);
        return names;
    }

    private static void assertImported(MainActivity activity) {
        // ROMA is stored, but its record has day type 2, so the list, which shows day type 1,
        // holds only 9517 and 1234.
        assertEquals(List.of("9517", "1234", "ROMA"), stored());
        assertEquals(List.of("9517", "1234"), shown(activity));
        // Exactly one toast is expected, so callers reset ShadowToast between imports.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.preference_imported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importFromThePreferredScreenSkipsBadLines() {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_preferred);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_delete_all);
        shadowOf(activity).clickMenuItem(R.id.menu_import);
        // Import asks first: no picker starts until the dialog's positive button is pressed.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // This returns DOCUMENT as the picked file. Afterwards, storage and the list hold 9517
        // again, so the unsaved delete-all is dropped.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
        idle();
        assertImported(activity);
        // The drawer shows the imported stops too.
        assertEquals(List.of("9517", "1234"), activity.navHeaderFragment.getItems().stream().map(ts -> ts.name).toList());
    }

    @Test
    public void sendIntentsWithTextOrStreamAreImportedAtStart() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, IMPORTED)).get();
        assertImported(activity);

        // This resets the file and the toast count, so the stream import is checked from the same
        // starting state.
        writeSchedule("1100002400N0049517");
        ShadowToast.reset();
        activity = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, DOCUMENT)).get();
        assertImported(activity);
    }

    @Test
    public void viewIntentImportsAfterTheStorageGrant() throws Exception {
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, DOCUMENT)).get();
        // The VIEW launch asks for storage read permission with request code 3 and imports nothing
        // until the answer comes.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(3, read, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertImported(activity);

        activity = launch(new Intent(Intent.ACTION_VIEW, DOCUMENT)).get();
        // A denial ends in the permission_not_granted toast.
        activity.onRequestPermissionsResult(3, read, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());

        // With the permission already granted, the VIEW launch imports at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
        writeSchedule("1100002400N0049517");
        ShadowToast.reset();
        assertImported(launch(new Intent(Intent.ACTION_VIEW, DOCUMENT)).get());
    }

    @Test
    public void shareSendsACopyOfTheFileThroughTheFileProvider() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_preferred);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The share goes out as a chooser that wraps a SEND intent, whose stream uri comes from
        // the file provider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("it.example.viaggiintrenofast.file_provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Delimiting on the start of input makes Scanner return the whole stream as one token,
            // which is then checked for the stored record.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("1100002400N0049517"));
        }
    }

    @Test
    public void sharingAMissingFileShowsTheError() {
        // delete must return true, which proves the schedule file from setUp existed. Without that
        // file, share shows share_preferred_error and starts nothing.
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "ViaggiInTreno.txt").delete());
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_preferred);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertEquals(activity.getString(R.string.share_preferred_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
