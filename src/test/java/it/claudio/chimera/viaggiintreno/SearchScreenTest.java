/*
 * Robolectric tests that drive a freshly launched MainActivity through toolbar menu clicks, the
 * bottom bar, back presses and a broadcast. Each test then checks the fragment in
 * fragment_container, the URL the search page's WebView loaded last, the title, the drawer lock
 * and which menu items are visible. Before each test, start() marks onboarding done and then
 * launches, in that order. The helpers web() and menu() are how most steps reach the screen, and
 * menu() idles the main looper so queued fragment and page work has run before any assertion.
 */
package it.claudio.chimera.viaggiintreno;

import static it.claudio.chimera.viaggiintreno.TestApp.current;
import static it.claudio.chimera.viaggiintreno.TestApp.idle;
import static it.claudio.chimera.viaggiintreno.TestApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.search.PreferredItemListFragment;
import app.search.RetainFragment;
import app.search.StatusFragment;
import app.search.TrainScheduleStore;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import it.claudio.chimera.viaggiintrenofast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /**
     * Expected WebView URLs: TRAIN_1 at launch and after menu_train, menu_time or a return to
     * search; STATION_1 after menu_station; PAGE_2 on return to search once the second settings
     * switch is off.
     */
    static final String TRAIN_1 = "http://mobile.viaggiatreno.it/vt_pax_internet/mobile/numero";
    static final String STATION_1 = "http://mobile.viaggiatreno.it/vt_pax_internet/mobile/stazione";
    static final String PAGE_2 = "http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp";

    /**
     * A new activity for every test, built by start().
     */
    MainActivity activity;

    @Before
    public void start() {
        // Written before launch so the flag is already stored when the activity is created and
        // resumed.
        TestApp.onboardingDone();
        activity = launch().get();
    }

    /**
     * Only valid while the search screen shows: any other fragment in the container makes the cast
     * throw ClassCastException. The shadow lets tests read the last loaded URL and fake the back
     * history.
     */
    private ShadowWebView web() {
        return shadowOf(((StatusFragment) current(activity)).webView);
    }

    private void menu(int id) {
        // The click goes through the activity's own options item handling, and the idle that
        // follows runs what that handling posted.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void searchPageMenusBottomBarAndBack() {
        // At launch the train page is loaded and the title is the train string.
        assertEquals(TRAIN_1, web().getLastLoadedUrl());
        assertEquals(activity.getString(R.string.train), activity.getTitle().toString());
        StatusFragment sf = (StatusFragment) current(activity);
        // The page-started callback is fired by hand with a stazione address, so the title follows
        // the address being loaded and not only the menu choice.
        web().getWebViewClient().onPageStarted(sf.webView, "http://www.viaggiatreno.it/vt_pax_internet/mobile/stazione?x", null);
        assertEquals(activity.getString(R.string.station), activity.getTitle().toString());

        menu(R.id.menu_station);
        assertEquals(STATION_1, web().getLastLoadedUrl());
        menu(R.id.menu_train);
        assertEquals(TRAIN_1, web().getLastLoadedUrl());
        menu(R.id.menu_station);
        // menu_time, chosen from the station page, loads the train page again.
        menu(R.id.menu_time);
        assertEquals(TRAIN_1, web().getLastLoadedUrl());

        menu(R.id.menu_station);
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_nav_view);
        // Picking search in the bottom bar from the station page brings back the train page.
        bottom.setSelectedItemId(R.id.menu_search);
        idle();
        assertEquals(TRAIN_1, web().getLastLoadedUrl());

        // With history, back goes back once in the WebView. Without history, back kills the
        // process, which ShadowProcess only records, so the test carries on.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // From the preferred list, back returns to the search fragment instead of ending the
        // process.
        bottom.setSelectedItemId(R.id.menu_preferred);
        idle();
        assertTrue(current(activity) instanceof PreferredItemListFragment);
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof StatusFragment);
        menu(R.id.menu_preferred);
        assertTrue(current(activity) instanceof PreferredItemListFragment);
        // Save in the bottom bar, picked while the preferred list shows, finishes the activity.
        bottom.setSelectedItemId(R.id.menu_save);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRequestSetBeforeTheViewLoadsWhenItShows() {
        // setRequest runs before the fragment has a view, and the URL is loaded once commitNow
        // creates that view.
        StatusFragment sf = new StatusFragment();
        sf.setRequest(STATION_1, null);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, sf).commitNow();
        assertEquals(STATION_1, shadowOf(sf.webView).getLastLoadedUrl());
    }

    @Test
    public void exitFinishes() {
        menu(R.id.menu_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSwitchChangesServiceType() {
        // While settings shows, the drawer is locked closed, and both switches start checked.
        menu(R.id.menu_settings);
        RetainFragment settings = (RetainFragment) current(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("adts")).isChecked());
        SwitchPreferenceCompat ulvts = settings.findPreference("ulvts");
        assertTrue(ulvts.isChecked());
        RecyclerView list = settings.getListView();
        // The list must be measured and laid out, or it has no view holders and the lookup at
        // position 1 returns null; 480 by 800 is room enough for the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row at adapter position 1 is the ulvts switch, and clicking it turns the switch off.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(ulvts.isChecked());

        // Back from settings reopens search, which now loads PAGE_2, and the drawer is unlocked
        // again.
        activity.onBackPressed();
        idle();
        assertEquals(PAGE_2, web().getLastLoadedUrl());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void connectivityBroadcastReloadsSearch() {
        menu(R.id.menu_station);
        // A connectivity change, received while the station page shows, reloads the train page and
        // not the station page.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(TRAIN_1, web().getLastLoadedUrl());
    }

    @Test
    public void moreAppsOpensTheStoreOrTheWebPage() {
        // With nothing able to handle the market intent, the menu opens an https page.
        menu(R.id.menu_more_apps);
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // The resolve entry only counts for an intent equal to the app's, so this URI must match
        // it exactly; once it resolves, the same menu starts the market link.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Developer\""));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        menu(R.id.menu_more_apps);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void helpElsewhereShowsTheHelpDialog() {
        // Help, chosen while the preferred list shows, opens an alert dialog titled with
        // help_title.
        menu(R.id.menu_preferred);
        menu(R.id.menu_help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.help_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void menuShowsEachScreensItems() {
        // The toolbar keeps the same Menu object, so the visibility checks read the current state
        // of these items.
        Menu menu = activity.toolbar.getMenu();
        int[] search = {R.id.menu_refresh, R.id.menu_station, R.id.menu_train, R.id.menu_time,
                R.id.menu_preferred, R.id.menu_country, R.id.menu_path, R.id.menu_exit, R.id.menu_settings};
        int[] edit = {R.id.menu_add, R.id.menu_save, R.id.menu_delete_all, R.id.menu_import, R.id.menu_share};
        assertVisible(menu, search, true);
        assertVisible(menu, edit, false);
        // In the starting country, the arriving-station item is hidden.
        assertFalse(menu.findItem(R.id.menu_arriving_station).isVisible());

        menu(R.id.menu_preferred);
        // The menu has to be invalidated and the looper idled so it is rebuilt for the preferred
        // list; then the search items are hidden and the edit items shown.
        activity.invalidateOptionsMenu();
        idle();
        assertVisible(menu, search, false);
        assertVisible(menu, edit, true);

        // showSearch brings back the search screen, where menu_settings is one of the visible
        // items; on the settings screen both groups are hidden.
        activity.showSearch();
        idle();
        menu(R.id.menu_settings);
        activity.invalidateOptionsMenu();
        idle();
        assertVisible(menu, search, false);
        assertVisible(menu, edit, false);
    }

    @Test
    public void countryAndDayTypeSwitchesStoreRebuildAndReload() {
        Menu menu = activity.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.menu_country_uk).isVisible());
        assertFalse(menu.findItem(R.id.menu_country_it).isVisible());
        // Choosing UK stores country "2", loads the departures page, sets the station title, swaps
        // which country item shows and reveals arriving station. All of this is visible without
        // the test invalidating the menu.
        menu(R.id.menu_country_uk);
        assertEquals("2", TrainScheduleStore.loadCountry(activity));
        assertEquals("http://m.nationalrail.co.uk/pj/ld?dep=true", web().getLastLoadedUrl());
        assertEquals(activity.getString(R.string.station), activity.getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_country_it).isVisible());
        assertFalse(menu.findItem(R.id.menu_country_uk).isVisible());
        assertTrue(menu.findItem(R.id.menu_arriving_station).isVisible());
        // Arriving station switches the same page from dep=true to arr=true.
        menu(R.id.menu_arriving_station);
        assertEquals("http://m.nationalrail.co.uk/pj/ld?arr=true", web().getLastLoadedUrl());

        assertTrue(menu.findItem(R.id.menu_path2).isVisible());
        // menu_path2 stores day type "2" and then hides itself in favour of menu_path1.
        menu(R.id.menu_path2);
        assertEquals("2", TrainScheduleStore.loadDayType(activity));
        assertTrue(menu.findItem(R.id.menu_path1).isVisible());
        assertFalse(menu.findItem(R.id.menu_path2).isVisible());
    }

    /**
     * The item's title is the failure message, so a failed check names the item; an id missing
     * from the menu gives a NullPointerException instead.
     */
    private static void assertVisible(Menu menu, int[] ids, boolean visible) {
        for (int id : ids)
            assertEquals(menu.findItem(id).getTitle().toString(), visible, menu.findItem(id).isVisible());
    }
}
