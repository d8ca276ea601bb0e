/*
 * Hosts a single content slot that switches between onboarding, a web-based search screen
 * (StatusFragment), an editor for preferred stops, and a settings fragment, alongside a drawer
 * that lists the saved stops. Country, day type and selected train name live in fields that are
 * loaded from preferences on create and resume and saved on pause and whenever a stop is shown.
 * refreshSearch is the hub: it reselects the stop matching trainName, or loads a default train or
 * station page, and it is re-run on resume, on reconnection, after the search screen is committed,
 * and after menu changes. Preferred lists can be imported from share intents, view intents, the
 * document picker, or a deferred permission result, and each import parses into a
 * TrainScheduleStore and refreshes the drawer list.
 */
package it.claudio.chimera.viaggiintreno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import app.search.AppUtils;
import app.search.DialogUtils;
import app.search.EmptyClickListener;
import app.search.NetworkUtils;
import app.search.OnBoardingFragment;
import app.search.PreferredItemListFragment;
import app.search.RetainFragment;
import app.search.StatusFragment;
import app.search.StringPair;
import app.search.TrainScheduleStore;
import app.search.TrainSearchUrls;
import app.search.TrainStop;

import it.claudio.chimera.viaggiintrenofast.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the callback target for the drawer, the preferred list, the search screen, onboarding,
 * the drawer item list and asynchronous suggestion loading.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        PreferredItemListFragment.OnPreferredItemListListener,
        StatusFragment.StatusListener, OnBoardingFragment.OnBoardingListener,
		NavigationItemFragment.OnListFragmentInteractionListener, TrainSearchUrls.SuggestionListener {

	public static final String
			TAG = MainActivity.class.getSimpleName();
	/**
	 * Hidden during onboarding; showPreferred and showSearch make it visible again.
	 */
	public Toolbar toolbar;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * activity is in the foreground.
	 */
	public BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * pathOption holds the day type ("1" or "2" from the menu), and trainName is matched against
     * TrainStop.name by refreshSearch. pendingImportUri is non-null only while a view-intent
     * import waits for onRequestPermissionsResult. trainNameType is loaded and saved but not
     * otherwise changed in this class.
     */
    public String pathOption, country, trainName, trainNameType, pendingImportUri = null;
	/**
	 * Taken from the layout in onCreate; every later caller uses it without a null check, so
	 * onCreate must run first.
	 */
	public NavigationItemFragment navHeaderFragment = null;

	/**
	 * Returns true for the four handled items and false otherwise, so BottomNavigationView does
	 * not mark an unknown item as selected.
	 */
	public BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    StatusFragment sf = fragment instanceof StatusFragment ? (StatusFragment)fragment : null;

                    switch (item.getItemId()) {
                        case R.id.menu_refresh:
                            if (sf != null)
                                sf.loadPage();
                            return true;

                        case R.id.menu_preferred:
                            showPreferred();
                            return true;

                        case R.id.menu_save:
                            // Unlike the options-menu save, this saves any edits and then closes
                            // the activity.
                            PreferredItemListFragment pf = fragment instanceof PreferredItemListFragment ? (PreferredItemListFragment)fragment : null;
                            if (pf != null)
                                pf.saveItems();
                            finish();
                            return true;

                        case R.id.menu_search:
                            // Mirrors the empty-list default in refreshSearch: the train page when
                            // the country is Italy, otherwise the station page. Clearing postData
                            // drops form data left from an earlier setRequest.
                            String url = TrainSearchUrls.getTrainUrl();
                            if (!TrainStop.isCountryIt(MainActivity.this.country))
                                url = TrainSearchUrls.getStationUrl();
                            if (sf != null) {
                                sf.url = url;
                                sf.postData = null;
                                sf.loadPage();
                            }
                            return true;
                    }
                    return false;
                }
            };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Request code 1 is the one used by pickImportFile; a cancelled pick or empty result does
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && resultData != null) {
            Uri uri = resultData.getData();

            if( uri != null) {
                Log.i(TAG, "Uri: " + uri.toString());

                ContentResolver resolver = getContentResolver();
                // A fresh store receives the import. On success, the list fragment is pointed at
                // this store so the reload shows the imported entries.
                TrainScheduleStore tss = new TrainScheduleStore(this);
                try {
                    Log.i(TAG, "Read preferences from " + uri.toString());
                    InputStream fis = resolver.openInputStream(uri);
                    if (tss.loadFromStream(fis)) {
                        navHeaderFragment.refreshList();

                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                        if (fragment != null) {
                            PreferredItemListFragment pif = (PreferredItemListFragment) fragment;
                            pif.items.clear();
                            // The lists are read again from the store that holds the import.
                            pif.store = tss;
                            pif.itemsByKey.clear();
                            // The imported list counts as saved, so onBackPressed will not prompt
                            // to save it again.
                            pif.changed = false;
                            pif.adapter.notifyDataSetChanged();
                            pif.loadItems();
                        }

                        Toast.makeText(this, R.string.preference_imported, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.preference_inport_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    Log.i(TAG, "Read preferences error", e);
                    Toast.makeText(this, R.string.preference_inport_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

	@Override
	public void updateTitleForUrl(String url) {
        // Zero means that no known page matched, and the current title is kept. For example, a
        // train page sets the train title, a URL starting with either station-page prefix sets the
        // station title, and any other URL leaves the title as it is.
        int title = 0;

        if (TrainSearchUrls.isTrainUrl(url)) {
            title = R.string.train;
        } else {
            boolean byStationUrl = url != null && (
                    url.startsWith("http://www.viaggiatreno.it/vt_pax_internet/mobile/stazione") ||
                            url.startsWith("http://www.viaggiatreno.it/viaggiatrenomobile/pages/cercaTreno/cercaTreno.jsp"));
            if (byStationUrl) {
                title = R.string.station;
            }
        }

        if (title > 0) {
            setTitle(title);
        }
    }

    /**
     * Records and saves the chosen name at once, so the next refreshSearch or restart selects this
     * stop again. When stopType is "1", info is empty and the "adts" preference is on (the
     * default), suggestions are fetched asynchronously, and onSuggestionsLoaded sets the request
     * later. Otherwise the request is sent to the search screen directly, if that screen is
     * showing.
     */
    public final void showSolution(TrainStop ts) {
        setTitle(ts.name);
        trainName = ts.name;
        savePreferences();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (ts.stopType.equals("1") && ts.info.isEmpty() && sp.getBoolean("adts", true)) {
            TrainSearchUrls.fetchSuggestions(getApplicationContext(), ts, this);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof StatusFragment)
                ((StatusFragment) fragment).setRequest(TrainSearchUrls.getUrl(ts), TrainSearchUrls.getPostData(ts));
        }
    }

    /**
     * Steps back one level at a time: close the drawer, then go back in the web history, then
     * leave the app from the search root. Any screen other than search returns to search, and the
     * preferred list first offers to save unsaved edits.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (fragment instanceof StatusFragment) {
                WebView wv = ((StatusFragment) fragment).webView;
                if (wv.canGoBack())
                    wv.goBack();
                else
                    ExitHelper.exitApp();
            }
            else if (fragment instanceof PreferredItemListFragment) {
                final PreferredItemListFragment pf = (PreferredItemListFragment) fragment;
                if (pf.changed) {
                    DialogUtils.showCustomDialog(MainActivity.this,
                            R.string.save_,
                            R.string.not_saved_save,
                            R.string.yes,
                            R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing "No" discards the edits and returns to search.
                                    // Choosing "Yes" returns only when saveItems reports 0; any
                                    // other result keeps the user on the list.
                                    if (which != DialogInterface.BUTTON_POSITIVE || (pf.saveItems() == 0)){
                                        showSearch();
                                    }
                                }
                            });
                } else {
                    showSearch();
                }
            }
            else {
                showSearch();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.nav_header_fragment);
        // This must be assigned before the drawer callback and the refreshList calls below use it.
        navHeaderFragment = (NavigationItemFragment)fragment;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshing on every open means that edits made in the preferred list appear in
                // the drawer.
                navHeaderFragment.refreshList();
            }
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        BottomNavigationView bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(bottomNavListener);

        // Fields must be loaded before onboarding or search starts, because refreshSearch reads
        // trainName and country.
        loadPreferences();

        // On first launch ("sobos" defaults to true) onboarding is shown. Otherwise a search
        // screen is created only when the container is empty, so a fragment restored after
        // recreation is kept.
        boolean firstAccess = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("sobos", true);
        if (firstAccess)
            showOnboarding();
        else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
            showSearch();

        navHeaderFragment.refreshList();
        TrainScheduleStore tss = new TrainScheduleStore(this);
        // This acts only when a StatusFragment is already in the container. A search screen that
        // was just committed is refreshed by the runOnCommit callback in showSearch instead.
        refreshSearch();
        Intent intent = getIntent();

        if (intent != null) {
            String action = intent.getAction();
            boolean success = false;
            boolean knownIntent = false;
            // The knownIntent and connected flags decide whether to show a result toast. A
            // deferred import sets connected to false, so the toast comes later from
            // onRequestPermissionsResult.
            boolean connected = true;

            if (Intent.ACTION_SEND.equals(action)) {
                knownIntent = true;
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    // Shared text is parsed directly from its bytes in the platform default
                    // charset. Without text, the EXTRA_STREAM value is turned back into a URI and
                    // opened.
                    InputStream bis = new ByteArrayInputStream(text.getBytes());
                    success = tss.loadFromStream(bis);
                }
                else {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Object uriObject = extras.get(Intent.EXTRA_STREAM);
                        if (uriObject != null) {
                            String filename = uriObject.toString();
                            ContentResolver resolver = getContentResolver();
                            try {
                                InputStream fis = resolver.openInputStream(Uri.parse(filename));
                                success = tss.loadFromStream(fis);
                            } catch (FileNotFoundException | SecurityException e) {
                                Log.e(TAG,"Import error", e);
                            }
                        }
                    }
                }
                if (success) {
                    navHeaderFragment.refreshList();
                    showPreferred();
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                knownIntent = true;
                Uri data = intent.getData();
                if (data != null) {
                    Log.i(TAG, "Importing " + data);
                    // When the check returns true, the import is postponed: the URI is stored as a
                    // string and consumed by onRequestPermissionsResult for request code 3.
                    if (!AppUtils.checkStoragePermission(this)) {
                        try {
                            InputStream fis = getContentResolver().openInputStream(data);
                            success = tss.loadFromStream(fis);
                            if (success) {
                                navHeaderFragment.refreshList();
                                showPreferred();
                            }
                        } catch (FileNotFoundException | SecurityException e) {
                            Log.e(TAG,"Import Settings error", e);
                        }
                    }
                    else {
                        connected = false;
                        pendingImportUri = data.toString();
                    }
                }
            }
            if (knownIntent && connected) {
                Toast.makeText(this, success ? R.string.preference_imported : R.string.preference_inport_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	@Override
    public void onPause() {
        // Preferences are saved before the receiver is unregistered, which pairs with the
        // registration in onResume.
        savePreferences();
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads country and day type from the store rather than the fields, so the menu reflects
        // what is saved.
        boolean trainSearch = TrainStop.isCountryIt(TrainScheduleStore.loadCountry(getApplicationContext()));
        boolean pathOption1 = "1".equals(TrainScheduleStore.loadDayType(getApplicationContext()));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean editMode = fragment instanceof PreferredItemListFragment;
        boolean bSearchMode = fragment instanceof StatusFragment;

		// Search items appear only on the search screen, and edit items only in the preferred
		// list. Each toggle pair shows only the option that switches away from the current
		// setting: when day type is "1", path2 shows and path1 hides. Import also requires
		// supportsKitKat, which matches the check in onOptionsItemSelected.
		menu.findItem(R.id.menu_refresh).setVisible(bSearchMode);
        menu.findItem(R.id.menu_station).setVisible(bSearchMode);
        menu.findItem(R.id.menu_arriving_station).setVisible(bSearchMode && !trainSearch);
        menu.findItem(R.id.menu_train).setVisible(bSearchMode && trainSearch);
        menu.findItem(R.id.menu_time).setVisible(bSearchMode);
        menu.findItem(R.id.menu_preferred).setVisible(bSearchMode);
        menu.findItem(R.id.menu_country).setVisible(bSearchMode);
        menu.findItem(R.id.menu_country_it).setVisible(bSearchMode && !trainSearch);
        menu.findItem(R.id.menu_country_uk).setVisible(bSearchMode && trainSearch);
        menu.findItem(R.id.menu_path).setVisible(bSearchMode);
        menu.findItem(R.id.menu_path1).setVisible(bSearchMode && !pathOption1);
        menu.findItem(R.id.menu_path2).setVisible(bSearchMode && pathOption1);
        menu.findItem(R.id.menu_delete_all).setVisible(editMode);
        menu.findItem(R.id.menu_import).setVisible(editMode && AppUtils.supportsKitKat);
        menu.findItem(R.id.menu_exit).setVisible(bSearchMode);
        menu.findItem(R.id.menu_add).setVisible(editMode);
        menu.findItem(R.id.menu_save).setVisible(editMode);
        menu.findItem(R.id.menu_share).setVisible(editMode);
		menu.findItem(R.id.menu_settings).setVisible(bSearchMode);

        return super.onPrepareOptionsMenu(menu);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 3 carries the deferred view-intent import; any other code returns
        // early and leaves pendingImportUri untouched.
        if (requestCode != 3) {
            return;
        }

        // Only the first grant result is checked. An empty result array counts as a denial and
        // shows the long toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingImportUri != null) {
                boolean success = false;

                try {
                    Log.i(TAG, "Importing " + pendingImportUri);

                    Uri uri = Uri.parse(pendingImportUri);
                    if (uri != null) {
                        TrainScheduleStore tss = new TrainScheduleStore(this);
                        success = tss.loadFromStream(getContentResolver().openInputStream(uri));
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Import error", e);
                    success = false;
                }

                if (success) {
                    navHeaderFragment.refreshList();
                    showPreferred();
                }

                Toast.makeText(this, success ? R.string.preference_imported : R.string.preference_inport_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_LONG).show();
        }

        // Cleared after both grant and denial, so a stale URI is never imported by a later
        // permission result.
        pendingImportUri = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the fields in case settings or other screens changed them while the activity
        // was paused.
        loadPreferences();

        // Setup for receiving connectivity broadcasts
        IntentFilter conFilter = new IntentFilter();
        conFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, conFilter);
        // Re-runs the current search after the receiver is registered.
        refreshSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
    public void onStop() {
		super.onStop();
	}

	/**
	 * Reports the selection as handled without acting on it; stops picked in the drawer list
	 * arrive through onItemClick instead.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		return true;
	}

	public final void loadPreferences() {
        country = TrainScheduleStore.loadCountry(this);
        // Keeps the static country in TrainSearchUrls in step with the activity field, as the menu
        // country branches also do. A missing train name defaults to empty, so refreshSearch falls
        // back to the first stop.
        TrainSearchUrls.country = country;
        pathOption = TrainScheduleStore.loadDayType(this);
        trainName = PreferenceManager.getDefaultSharedPreferences(this).getString("train_name","");
        trainNameType = PreferenceManager.getDefaultSharedPreferences(this).getString("train_name_type","N");
	}

    public final void savePreferences() {
        TrainScheduleStore.saveCountry(this, country);
        TrainScheduleStore.saveDayType(this, pathOption);
        // Each value is written in its own editor and applied asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("train_name", trainName).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("train_name_type", trainNameType).apply();
    }

    public final void showOnboarding() {
        // The toolbar stays hidden until onFinish or onSkip calls showSearch.
        toolbar.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 0, 0);
        ft.replace(R.id.fragment_container, new OnBoardingFragment());
        ft.commit();
    }


    public final void showPreferred() {
	    toolbar.setVisibility(View.VISIBLE);
        setTitle(R.string.preferred);

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locking the drawer closed stops the user from picking a stop while editing; showSearch
        // unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 0, 0);
        ft.replace(R.id.fragment_container, new PreferredItemListFragment());
        ft.commit();
    }

    public final void showSearch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The service type is set from the "ulvts" preference (default true) before the new search
        // screen loads anything.
        TrainSearchUrls.setServiceType(sp.getBoolean("ulvts", true));
        toolbar.setVisibility(View.VISIBLE);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 0, 0);
        transaction.replace(R.id.fragment_container, new StatusFragment());
        // The replace is applied only when the transaction commits, so refreshSearch must run
        // afterwards to find the new StatusFragment. runOnCommit cannot be combined with
        // addToBackStack.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                refreshSearch();
            }
        };
        transaction.runOnCommit(r);

        transaction.commit();
    }

    public void refreshSearch() {
        // Does nothing unless the search screen is showing. The drawer list is refreshed first so
        // the lookup sees the latest saved stops.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment instanceof StatusFragment) {
            navHeaderFragment.refreshList();
            ArrayList<TrainStop> trainPrefs = navHeaderFragment.getItems();

            if (trainPrefs.size() > 0) {
                // The search returns the first stop whose name equals trainName; with no match,
                // index stays 0. For example, with stops [A, B, C], trainName "B" gives index 1
                // and shows B, while an empty or unknown name shows A.
                int index = 0;
                int position = 0;

                for (TrainStop ts : trainPrefs) {
                    if (ts.name.equals(trainName)) {
                        index = position;
                        break;
                    }
                    position++;
                }

                TrainStop ts = trainPrefs.get(index);
                showSolution(ts);
            }
            else {
                // With no saved stops, a default page is loaded: the train page and title when the
                // country is Italy, otherwise the station page and title.
                StatusFragment sf = (StatusFragment) fragment;
                int title;
                String url = TrainSearchUrls.getTrainUrl();

                if (TrainStop.isCountryIt(country)) {
                    title = R.string.train;
                } else {
                    url = TrainSearchUrls.getStationUrl();
                    title = R.string.station;
                }

                setTitle(getString(title));
                sf.url = url;
                sf.postData = null;
                sf.loadPage();
            }
        }
    }

    /**
     * An inner class, so it can reach the activity's fragment manager. A lost connection does
     * nothing, and a regained one reloads the search if that screen is showing.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ConnectivityReceiver.onReceive");

            if (NetworkUtils.isNetworkConnected(context)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof StatusFragment)
                    refreshSearch();
            }
        }
    }


    public void pickImportFile() {
        // Request code 1 routes the chosen document to onActivityResult. CATEGORY_OPENABLE limits
        // the picker to documents that can be opened as a stream, and the type filter is plain
        // text.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        startActivityForResult(intent, 1);
    }


    @Override
	public void onFinish() {
        showSearch();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing "sobos" makes onCreate skip onboarding from now on. onSkip does not clear it,
        // so a skipped onboarding is shown again at the next launch.
        sp.edit().putBoolean("sobos", false).apply();
    }

	@Override
	public void onSkip() {
		 showSearch();
	}

	@Override
	public void onItemClick(TrainStop ts) {
		// Handling item click.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer is closed before the stop is shown; showSolution also saves it as the current
		// train.
		drawer.closeDrawer(GravityCompat.START);
        showSolution(ts);
	}

    @Override
    public void onSuggestionsLoaded(TrainStop trainStop, ArrayList<StringPair> details) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Applies the request for the stop that the fetch was started for, but only if the search
        // screen is still showing when the result arrives.
        if (fragment instanceof StatusFragment)
            ((StatusFragment) fragment).setRequest(TrainSearchUrls.getUrl(trainStop), TrainSearchUrls.getPostData(trainStop));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Re-runs the current search, which rebuilds the request for the selected stop.
        if (id == R.id.menu_time) {
            refreshSearch();
            return true;
        }

        if (id == R.id.menu_refresh) {
            if (fragment != null) {
                ((StatusFragment) fragment).loadPage();
            }

            return true;
        }

        // The arriving-station item loads the same train page as the train item.
        if (id == R.id.menu_arriving_station) {
            if (fragment != null) {
                StatusFragment sf = (StatusFragment) fragment;
                sf.url = TrainSearchUrls.getTrainUrl();
                sf.postData = null;
                sf.loadPage();
            }
            return true;
        }

        if (id == R.id.menu_train) {
            if (fragment != null) {
                StatusFragment sf = (StatusFragment) fragment;
                sf.url = TrainSearchUrls.getTrainUrl();
                sf.postData = null;
                sf.loadPage();
            }
            return true;
        }

        if (id == R.id.menu_station) {
            if (fragment != null) {
                StatusFragment sf = (StatusFragment) fragment;
                sf.url = TrainSearchUrls.getStationUrl();
                sf.postData = null;
                sf.loadPage();
            }
            return true;
        }

        if (id == R.id.menu_exit) {
            finish();
            return true;
        }

        if (id == R.id.menu_share) {
            TrainScheduleStore tss = new TrainScheduleStore(this);
            // Shares the list file that TrainScheduleStore writes in its storage path, using
            // request code 2.
            AppUtils.shareFile(this, 2, new File(tss.storagePath, "ViaggiInTreno.txt"));
            return true;
        }

        if (id == R.id.menu_preferred) {
            showPreferred();
            return true;
        }

        // The country and path branches do not return here; they fall through to the shared block
        // at the end.
        if (id == R.id.menu_country_it) {
            this.country = "1";
            TrainSearchUrls.country = country;
        }
        else if (id == R.id.menu_country_uk) {
            this.country = "2";
            TrainSearchUrls.country = country;
        }
        else if (id == R.id.menu_path1)
            this.pathOption = "1";
        else if (id == R.id.menu_path2)
            this.pathOption = "2";
        else if (id == R.id.menu_more_apps) {
            AppUtils.openDeveloperStore(this);
            return true;
        }
        else if (id == R.id.menu_help) {
            // On the search screen, help replays onboarding; elsewhere it shows a dismissable
            // dialog.
            if (fragment instanceof StatusFragment)
                showOnboarding();
            else {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(R.string.help_title);
                adb.setMessage(new SpannableString(getText(R.string.help_info)));
                adb.setCancelable(true);
                adb.setIcon(R.drawable.train);
                adb.setPositiveButton(R.string.close, new EmptyClickListener());
                adb.show();
            }
            return true;
        }
        else if (id == R.id.menu_onboarding)
            showOnboarding();
        else if (id == R.id.menu_settings) {
            // Settings lock the drawer like the preferred list does; pressing back from settings
            // returns to search through the fallback branch of onBackPressed.
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 0, 0);
            ft.replace(R.id.fragment_container, new RetainFragment());
            ft.commit();
        } else  if (id == R.id.menu_add) {
            if (fragment != null) {
                PreferredItemListFragment pif = (PreferredItemListFragment) fragment;
                pif.showDialog(null);
            }
        } else if (id == R.id.menu_delete_all) {
            if (fragment != null) {
                PreferredItemListFragment pif = (PreferredItemListFragment) fragment;
                pif.items.clear();
                // Only the in-memory list is cleared. Marking it changed means nothing is
                // persisted until a save, and back asks before discarding.
                pif.changed = true;
                pif.adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.menu_import) {
            if (AppUtils.supportsKitKat) {
                // A successful import clears the list and its changed flag, so the user
                // confirms first when there are unsaved edits.
                if (fragment != null && ((PreferredItemListFragment) fragment).changed) {
                    DialogUtils.showYesNoDialog(this, R.string.app_name, R.string.ask_confirm_import,
                            R.mipmap.ic_launcher, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    dialog.dismiss();
                                    if (item == DialogInterface.BUTTON_POSITIVE) {
                                        pickImportFile();
                                    }
                                }
                            });
                } else {
                    pickImportFile();
                }
            }
        } else if (id == R.id.menu_save) {
            if (fragment != null) {
                PreferredItemListFragment pif = (PreferredItemListFragment) fragment;
                pif.saveItems();
            }
        }

        // Every country or path change is saved, rebuilds the menu so the toggle pair flips, and
        // re-runs the search with the new setting.
        if ((id == R.id.menu_country_it) || (id ==  R.id.menu_country_uk) ||
                (id == R.id.menu_path1) || (id ==  R.id.menu_path2)) {
            savePreferences();
            invalidateOptionsMenu();
            refreshSearch();
            return true;
        }

     // All other items, including settings, add, delete-all, import and save, fall through to the
     // default handling.
     return super.onOptionsItemSelected(item);
    }

}
