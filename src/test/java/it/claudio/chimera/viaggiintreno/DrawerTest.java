/*
 * Exercises MainActivity's drawer of stops, the search page that a tap loads, and the lookups
 * behind it. Each test starts from records written by TestApp.writeSchedule and prefs set before
 * launch. As the assertions show, a record holds a country digit, a day type digit, start and stop
 * hhmm, a kind letter N or S, and a three-digit length before the name. A tap sets the title,
 * stores train_name and gives the search fragment a url and a POST body. Spinner changes refilter
 * the drawer and persist through TrainScheduleStore.
 */
package it.claudio.chimera.viaggiintreno;

import static it.claudio.chimera.viaggiintreno.TestApp.current;
import static it.claudio.chimera.viaggiintreno.TestApp.idle;
import static it.claudio.chimera.viaggiintreno.TestApp.launch;
import static it.claudio.chimera.viaggiintreno.TestApp.writeSchedule;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search.PrefixedStringReader;
import app.search.StatusFragment;
import app.search.StringPair;
import app.search.TrainScheduleStore;
import app.search.TrainSearchUrls;
import app.search.TrainStop;

import it.claudio.chimera.viaggiintrenofast.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * This is the page the search fragment gets for a train stop of kind N; stations get a
     * different page.
     */
    static final String TRAIN_PAGE = "http://www.viaggiatreno.it/vt_pax_internet/mobile/numero";

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestApp.onboardingDone();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only 9517 and MILANO CENTRALE fit country 1, day type 1 and a window that covers any
        // time. The 1234 record starts at 2400, which no time of day reaches. 9518 is day type 2,
        // and LEEDS is country 2.
        writeSchedule("1100002400N0049517", "1100002400S015MILANO CENTRALE", "1124002401N0041234",
                "1200002400N0049518", "2100002400S005LEEDS");
    }

    private static String[] names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (TrainStop ts : activity.navHeaderFragment.getItems())
            names.add(ts.name);
        return names.toArray(new String[0]);
    }

    private static StatusFragment search(MainActivity activity) {
        return (StatusFragment) current(activity);
    }

    @Test
    public void drawerListsStopsDueNowAndOpensTheTappedOne() {
        prefs.edit().putBoolean("adts", false).commit();
        MainActivity activity = launch().get();
        assertArrayEquals(new String[]{"9517", "MILANO CENTRALE"}, names(activity));
        // With no remembered stop, the first listed one is selected: it titles the activity and
        // its train page is loaded.
        assertEquals("9517", activity.getTitle().toString());
        assertEquals(TRAIN_PAGE, search(activity).url);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView list = activity.findViewById(R.id.now_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The drawer closes with an animation. Advancing the clock a second and calling
        // computeScroll lets it settle before isDrawerOpen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("MILANO CENTRALE", activity.getTitle().toString());
        assertEquals("MILANO CENTRALE", prefs.getString("train_name", null));
        // Without a station code, the POST body carries only the station name and the language.
        assertEquals("http://www.viaggiatreno.it/vt_pax_internet/mobile/stazione", search(activity).url);
        assertEquals("stazione=MILANO CENTRALE&lang=IT", new String(search(activity).postData, StandardCharsets.UTF_8));

        ((Spinner) activity.findViewById(R.id.s_path)).setSelection(1);
        // Day type index 1 refilters the drawer down to the day type 2 record, 9518.
        idle();
        assertArrayEquals(new String[]{"9518"}, names(activity));
        // Tapping that stop must leave the stored day type at 2.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("2", TrainScheduleStore.loadDayType(activity));
        ((Spinner) activity.findViewById(R.id.s_path)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.s_country)).setSelection(1);
        // Back on day type 1, country index 1 is stored as 2 and lists only LEEDS. After the tap,
        // the country stays 2 and the search switches to the departures page of the other rail
        // service.
        idle();
        assertEquals("2", TrainScheduleStore.loadCountry(activity));
        assertArrayEquals(new String[]{"LEEDS"}, names(activity));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("2", TrainScheduleStore.loadCountry(activity));
        assertEquals("http://m.nationalrail.co.uk/pj/ld?dep=true", search(activity).url);
    }

    @Test
    public void aStopTappedDuringOnboardingOpensWhenSearchShows() {
        prefs.edit().putBoolean("adts", false).putBoolean("sobos", true).commit();
        MainActivity activity = launch().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        ((RecyclerView) activity.findViewById(R.id.now_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The station tapped during onboarding is held back. Once onFinish brings in the search
        // fragment, that station's page is loaded.
        activity.onFinish();
        idle();
        assertEquals("http://www.viaggiatreno.it/vt_pax_internet/mobile/stazione", search(activity).url);
    }

    @Test
    public void lengthPrefixedNamesAndStationCodesAreReadAndSentApart() {
        // readWithLength(3) reads the three-digit count 005, then five characters, which leaves
        // the trailing 2 for next().
        PrefixedStringReader reader = new PrefixedStringReader("005LEEDS2");
        assertEquals("LEEDS", reader.readWithLength(3));
        assertEquals("2", reader.next());
        TrainStop station = new TrainStop();
        station.kind = "S";
        station.name = "MILANO CENTRALE";
        // With a station code in info, codiceStazione comes first in the body, ahead of the name
        // and the language.
        station.info = "S01700";
        assertEquals("codiceStazione=S01700&stazione=MILANO CENTRALE&lang=IT",
                new String(TrainSearchUrls.getPostData(station), StandardCharsets.UTF_8));
    }

    /** Volley answers on the main looper: idles it until done, at most tries times 20 ms. */
    private static void await(int tries, BooleanSupplier done) throws InterruptedException {
        // The loop stops as soon as done holds. Each pass sleeps so the network thread can answer,
        // then idles the main looper so the reply gets delivered.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void awaitAnswer(StatusFragment search) throws InterruptedException {
        // The search fragment's url stays null until the lookup answers, so a non-null url marks
        // that a reply arrived.
        await(100, () -> search.url != null);
    }

    @Test
    public void detailsAreFetchedFromTheRailServiceBeforeThePageLoads() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With the proxy port set to 1, the test expects the lookup to fail and no page url to be
        // set, which shows the page waits on the answer.
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity activity = launch().get();
            awaitAnswer(search(activity));
            assertNull(search(activity).url);
        } finally {
            // This restores the port even if the failing launch throws, so the second launch runs
            // with the usual setting.
            System.setProperty("http.proxyPort", port);
        }
        MainActivity activity = launch().get();
        awaitAnswer(search(activity));
        assertEquals(TRAIN_PAGE, search(activity).url);
        // Once the lookup answers, the train page is loaded with the train number and the search
        // type in its POST body.
        assertEquals("numeroTreno=9517&tipoRicerca=numero&lang=IT", new String(search(activity).postData, StandardCharsets.UTF_8));
    }

    @Test
    public void storedStopsAreKeptAcrossStarts() {
        // A day_type stored before launch is read back and filters the drawer to the day type 2
        // record.
        prefs.edit().putBoolean("adts", false).putString("day_type", "2").commit();
        MainActivity activity = launch().get();
        assertEquals("2", TrainScheduleStore.loadDayType(activity));
        assertArrayEquals(new String[]{"9518"}, names(activity));
    }

    @Test
    public void rememberedStopIsReselectedElseTheFirst() {
        prefs.edit().putBoolean("adts", false).putString("train_name", "MILANO CENTRALE").commit();
        assertEquals("MILANO CENTRALE", launch().get().getTitle().toString());
        // A train_name that matches no listed stop falls back to the first stop, 9517.
        prefs.edit().putString("train_name", "GONE").commit();
        assertEquals("9517", launch().get().getTitle().toString());
    }

    @Test
    public void timeWindowHoldsItsStartButNotItsStop() throws Exception {
        Calendar now = Calendar.getInstance();
        // This is the current time as hhmm; for example, 09:05 gives 0905.
        String hhmm = String.format("%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // One record starts now and the other stops now. Only AAA is expected, so the window
        // includes its start and excludes its stop.
        writeSchedule("11" + hhmm + "2400N003AAA", "110000" + hhmm + "N003BBB");
        prefs.edit().putBoolean("adts", false).commit();
        assertArrayEquals(new String[]{"AAA"}, names(launch().get()));
    }

    @Test
    public void malformedAutocompleteLinesAreSkipped() throws Exception {
        final List<Integer> found = new ArrayList<>();
        // The listener records how many suggestions each query kept after parsing.
        TrainSearchUrls.SuggestionListener listener = new TrainSearchUrls.SuggestionListener() {
            @Override
            public void onSuggestionsLoaded(TrainStop stop, ArrayList<StringPair> suggestions) {
                found.add(suggestions.size());
            }
        };
        TrainStop train = new TrainStop();
        train.name = "951";
        TrainStop station = new TrainStop();
        station.kind = "S";
        station.name = "Milano";
        TrainSearchUrls.fetchSuggestions(RuntimeEnvironment.getApplication(), train, listener);
        TrainSearchUrls.fetchSuggestions(RuntimeEnvironment.getApplication(), station, listener);
        // This waits for both callbacks. Both are expected to hold two suggestions, so the order
        // in which the two fetches answer does not matter.
        await(250, () -> found.size() >= 2);
        assertEquals(2, found.size());
        assertEquals(Integer.valueOf(2), found.get(0));
        assertEquals(Integer.valueOf(2), found.get(1));
    }
}
