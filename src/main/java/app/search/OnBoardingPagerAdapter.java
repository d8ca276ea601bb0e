/*
 * Supplies the onboarding pages: one OnBoardingPageFragment for each TITLES entry, numbered from 1
 * through their arguments.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import it.claudio.chimera.viaggiintrenofast.R;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page background colours, read by OnBoardingFragment in step with the page index.
     */
    public static final int[] COLOR_RES = {android.R.color.holo_red_dark, android.R.color.holo_green_dark, android.R.color.holo_blue_dark};
    /**
     * Only its length is read: it sets the page count here and the last-page index in
     * OnBoardingFragment.
     */
    public static final int[] TITLES = {R.string.on_boarding_title1, R.string.on_boarding_title2, R.string.on_boarding_title3};

    public OnBoardingPagerAdapter(Context context, FragmentManager fragmentManager) {
        // Behaviour flag 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
        // only the visible page is moved to the resumed state.
        super(fragmentManager, 1);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Position 0 becomes section 1, matching OnBoardingPageFragment's numbering.
        args.putInt("section_number", position + 1);
        OnBoardingPageFragment fragment = new OnBoardingPageFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
