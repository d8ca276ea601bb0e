/*
 * Edits the preferred stops screen through its dialogs, drag and swipe, the country spinner, and
 * menu items. It then compares what is shown with what TrainScheduleStore reloads from storage.
 * Edits stay in the fragment, marked by changed, until menu_save or the save answer on back writes
 * them. Saving rewrites only the visible country and day type and keeps every other record. Rows
 * are read as name start-stop, and stored records come from TrainStop.toString.
 */
package it.claudio.chimera.viaggiintreno;

import static it.claudio.chimera.viaggiintreno.TestApp.current;
import static it.claudio.chimera.viaggiintreno.TestApp.idle;
import static it.claudio.chimera.viaggiintreno.TestApp.launch;
import static it.claudio.chimera.viaggiintreno.TestApp.writeSchedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.search.PreferredItemDialog;
import app.search.PreferredItemListFragment;
import app.search.StatusFragment;
import app.search.TrainScheduleStore;
import app.search.TrainStop;

import it.claudio.chimera.viaggiintrenofast.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferredListTest {

    MainActivity activity;
    PreferredItemListFragment list;

    @Before
    public void setUp() throws Exception {
        TestApp.onboardingDone();
        // Country 1, day type 1 shows 9517 and MILANO CENTRALE. 9518 (day type 2) and LEEDS
        // (country 2) stay off the list.
        writeSchedule("1100002400N0049517", "1100002400S015MILANO CENTRALE", "1200002400N0049518",
                "2100002400S005LEEDS");
        activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_preferred);
        idle();
        list = (PreferredItemListFragment) current(activity);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (TrainStop ts : list.items)
            names.add(ts.name + " " + ts.startTime + "-" + ts.stopTime);
        return names;
    }

    /**
     * A fresh store reads the file, so only saved changes show up here.
     */
    private List<String> saved() {
        TrainScheduleStore store = new TrainScheduleStore(activity);
        store.loadFromStorage();
        List<String> records = new ArrayList<>();
        for (TrainStop ts : store.schedules)
            records.add(ts.toString());
        return records;
    }

    private PreferredItemDialog openRow(int position) {
        RecyclerView recycler = activity.findViewById(R.id.preferred_list);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (PreferredItemDialog) ShadowDialog.getLatestDialog();
    }

    private PreferredItemDialog openAdd() {
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        return (PreferredItemDialog) ShadowDialog.getLatestDialog();
    }

    private static void fill(PreferredItemDialog dialog, String name, String start, String stop) {
        ((EditText) dialog.findViewById(R.id.TrainOrStationEditText)).setText(name);
        ((EditText) dialog.findViewById(R.id.startTimeEditText)).setText(start);
        ((EditText) dialog.findViewById(R.id.stopTimeEditText)).setText(stop);
        // The add button validates the entry and commits it. On a validation failure a toast shows
        // and the dialog stays open.
        dialog.findViewById(R.id.addImageButton).performClick();
        idle();
    }

    private ItemTouchHelper.Callback touchCallback() throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback. Reading that field by
        // reflection lets tests call onMove and onSwiped without gestures.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(list.touchHelper);
    }

    private RecyclerView.ViewHolder row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.preferred_list)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void editedListIsSavedAndReloaded() throws Exception {
        assertEquals(List.of("9517 0000-2400", "MILANO CENTRALE 0000-2400"), shown());
        // Times are normalized to hhmm: 6:30 becomes 0630, and 0745 stays as it is.
        fill(openRow(0), "9999", "6:30", "0745");
        PreferredItemDialog add = openAdd();
        // The image toggles the new stop from train to station, so ROMA is saved with kind S.
        add.findViewById(R.id.trainOrStationImageView).performClick();
        fill(add, "ROMA", "08:00", "09:30");
        RecyclerView recycler = activity.findViewById(R.id.preferred_list);
        // Dragging row 2 onto row 0 moves ROMA to the top, and the other rows shift down.
        touchCallback().onMove(recycler, row(2), row(0));
        assertEquals(List.of("ROMA 0800-0930", "9999 0630-0745", "MILANO CENTRALE 0000-2400"), shown());

        ((Spinner) activity.findViewById(R.id.s_country)).setSelection(1);
        idle();
        assertEquals(List.of("LEEDS 0000-2400"), shown());
        // YORK joins country 2's list; after switching back, country 1 still shows its three
        // edited rows.
        fill(openAdd(), "YORK", "1000", "1100");
        ((Spinner) activity.findViewById(R.id.s_country)).setSelection(0);
        idle();
        assertEquals(3, list.items.size());

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.save_completed), ShadowToast.getTextOfLatestToast());
        // The saved order is country 1, day type 1 as edited, then the untouched 9518 and LEEDS,
        // then the added YORK. ROMA from 08:00 to 09:30 as a station is stored as
        // 1108000930S004ROMA.
        assertEquals(List.of("1108000930S004ROMA", "1106300745N0049999", "1100002400S015MILANO CENTRALE",
                "1200002400N0049518", "2100002400S005LEEDS", "2110001100N004YORK"), saved());
        // Saving again with nothing changed only shows nothing_to_save.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogShowsValidationMessagesAndCancelKeepsTheList() {
        PreferredItemDialog dialog = openAdd();
        // Each bad entry gets its own toast in turn: a blank name, start after stop, equal times,
        // hour 25, and an empty stop.
        fill(dialog, " ", "1000", "1100");
        assertEquals(activity.getString(R.string.train_number_empty), ShadowToast.getTextOfLatestToast());
        fill(dialog, "1", "10:00", "09:00");
        assertEquals(activity.getString(R.string.start_greater_than_stop_time), ShadowToast.getTextOfLatestToast());
        fill(dialog, "1", "10:00", "10:00");
        assertEquals(activity.getString(R.string.start_equals_stop_time), ShadowToast.getTextOfLatestToast());
        fill(dialog, "1", "25:00", "26:00");
        assertEquals(activity.getString(R.string.start_time_invalid), ShadowToast.getTextOfLatestToast());
        fill(dialog, "1", "10:00", "");
        assertEquals(activity.getString(R.string.stop_time_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancImageButton).performClick();
        assertFalse(dialog.isShowing());

        dialog = openRow(1);
        ((EditText) dialog.findViewById(R.id.TrainOrStationEditText)).setText("CHANGED");
        dialog.findViewById(R.id.cancImageButton).performClick();
        assertEquals(List.of("9517 0000-2400", "MILANO CENTRALE 0000-2400"), shown());
        // Cancel drops the edit: the row keeps its name and the list is not marked changed.
        assertFalse(list.changed);
    }

    @Test
    public void swipeAndDeleteAllAreUnsavedChanges() throws Exception {
        // A left swipe removes the row from the list only; storage keeps all four records until
        // save.
        touchCallback().onSwiped(row(0), ItemTouchHelper.LEFT);
        assertEquals(List.of("MILANO CENTRALE 0000-2400"), shown());
        assertTrue(list.changed);
        assertEquals(4, saved().size());

        shadowOf(activity).clickMenuItem(R.id.menu_delete_all);
        assertTrue(list.items.isEmpty());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Save rewrites only the emptied country 1, day type 1 part, so the other two records
        // remain.
        assertEquals(List.of("1200002400N0049518", "2100002400S005LEEDS"), saved());
    }

    @Test
    public void backWithUnsavedChangesAsksToSave() {
        shadowOf(activity).clickMenuItem(R.id.menu_delete_all);
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer discards the changes: search shows and storage still holds four
        // records.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(current(activity) instanceof StatusFragment);
        assertEquals(4, saved().size());

        shadowOf(activity).clickMenuItem(R.id.menu_preferred);
        idle();
        list = (PreferredItemListFragment) current(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_delete_all);
        activity.onBackPressed();
        // The positive answer saves the deletion before leaving, so only the two records outside
        // the list are left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current(activity) instanceof StatusFragment);
        assertEquals(2, saved().size());
    }
}
