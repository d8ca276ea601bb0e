/*
 * Shows one onboarding page's title and body, chosen by the 1-based section number that
 * OnBoardingPagerAdapter puts in the fragment arguments.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.claudio.chimera.viaggiintrenofast.R;

public class OnBoardingPageFragment extends Fragment {
    public int sectionNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment created without arguments shows section 1.
        sectionNumber = args != null ? args.getInt("section_number") : 1;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
        
        TextView tvTitle = (TextView) rootView.findViewById(R.id.section_title);
        String title;
        // Only sections 2 and 3 have their own text. Every other number, including 1, gets the
        // first page, whose title takes the app name as a format argument.
        if (sectionNumber == 2) {
            title = getString(R.string.on_boarding_title2);
        } else if (sectionNumber == 3) {
            title = getString(R.string.on_boarding_title3);
        } else {
            title = getResources().getString(R.string.on_boarding_title1, getString(R.string.app_name));
        }
        tvTitle.setText(title);
        
        TextView tvBody = (TextView) rootView.findViewById(R.id.section_body);
        // The body follows the same choice as the title: section 3 gives body3, and section 5
        // falls back to body1.
        tvBody.setText(sectionNumber == 2 ? R.string.on_boarding_body2 : sectionNumber == 3 ? R.string.on_boarding_body3 : R.string.on_boarding_body1);

        return rootView;
    }
}
