/*
 * Walks the onboarding pager that a first launch shows: three pages driven by next, skip and
 * finish buttons. Each page fragment is found by its pager tag, and dot indicators mark the
 * current page by their drawable. Finish, or the listener's onFinish, brings in the search
 * fragment and shows the toolbar again. The tests also check which exit is remembered across
 * launches, and that two menu items reopen the pager.
 */
package it.claudio.chimera.viaggiintreno;

import static it.claudio.chimera.viaggiintreno.TestApp.current;
import static it.claudio.chimera.viaggiintreno.TestApp.idle;
import static it.claudio.chimera.viaggiintreno.TestApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.search.OnBoardingFragment;
import app.search.StatusFragment;

import it.claudio.chimera.viaggiintrenofast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Test
    public void pagerLeadsFromFirstStartToSearch() {
        MainActivity activity = launch().get();
        OnBoardingFragment onBoarding = (OnBoardingFragment) current(activity);
        // There is no TestApp.onboardingDone call here, so the first launch shows onboarding with
        // the toolbar hidden.
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        View root = onBoarding.getView();
        ViewPager pager = root.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pageText(pager, R.id.section_title).contains(activity.getString(R.string.app_name)));
        assertEquals(activity.getString(R.string.on_boarding_body1), pageText(pager, R.id.section_body));

        root.findViewById(R.id.intro_btn_next).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Moving to page 1 turns the pager background holo_green_dark.
        assertEquals(activity.getColor(android.R.color.holo_green_dark), ((ColorDrawable) pager.getBackground()).getColor());
        assertSelectedIndicator(onBoarding, 1);
        assertEquals(activity.getString(R.string.on_boarding_title2), pageText(pager, R.id.section_title));

        root.findViewById(R.id.intro_btn_next).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertSelectedIndicator(onBoarding, 2);
        assertEquals(activity.getString(R.string.on_boarding_body3), pageText(pager, R.id.section_body));
        // On the last page, next and skip are hidden, leaving only finish.
        assertEquals(View.GONE, root.findViewById(R.id.intro_btn_next).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.intro_btn_skip).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.intro_btn_finish).getVisibility());

        root.findViewById(R.id.intro_btn_finish).performClick();
        idle();
        assertTrue(current(activity) instanceof StatusFragment);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void finishIsRememberedButSkipIsNot() {
        MainActivity activity = launch().get();
        ((OnBoardingFragment) current(activity)).getView().findViewById(R.id.intro_btn_skip).performClick();
        idle();
        assertTrue(current(activity) instanceof StatusFragment);
        // Skip reaches search but is not stored, so a fresh launch shows onboarding again.
        assertTrue(current(launch().get()) instanceof OnBoardingFragment);

        activity = launch().get();
        ((OnBoardingFragment) current(activity)).listener.onFinish();
        idle();
        assertTrue(current(launch().get()) instanceof StatusFragment);
    }

    @Test
    public void helpAndOnboardingItemsReopenItFromSearch() {
        TestApp.onboardingDone();
        MainActivity activity = launch().get();
        for (int item : new int[]{R.id.menu_help, R.id.menu_onboarding}) {
            // This returns to search first, so each menu item is clicked from the same screen.
            activity.showSearch();
            idle();
            shadowOf(activity).clickMenuItem(item);
            idle();
            assertTrue(current(activity) instanceof OnBoardingFragment);
            assertEquals(View.GONE, activity.toolbar.getVisibility());
        }
    }

    private static String pageText(ViewPager pager, int id) {
        // A FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, and the
        // current item's page is looked up by that tag.
        Fragment page = ((OnBoardingFragment) FragmentManager.findFragment(pager)).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void assertSelectedIndicator(OnBoardingFragment onBoarding, int selected) {
        ViewGroup indicators = onBoarding.indicatorLayout;
        for (int i = 0; i < indicators.getChildCount(); i++) {
            // The shadow reports which drawable resource each dot's background came from; only the
            // selected position should use indicator_selected.
            int res = shadowOf(indicators.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals(i == selected ? R.drawable.indicator_selected : R.drawable.indicator_unselected, res);
        }
    }
}
