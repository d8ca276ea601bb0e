/*
 * Hosts an onboarding ViewPager with one page per OnBoardingPagerAdapter.TITLES entry, plus dot
 * indicators and Next, Skip and Finish buttons. While the user swipes, the pager background blends
 * between the colours of neighbouring pages. The host Context must implement OnBoardingListener:
 * onAttach stores it and onDetach clears it, so the Skip and Finish handlers check it for null.
 * currentPage is shared by the page-change listener, which sets it when a page is selected, and
 * the Next button, which increments it and moves the pager.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.claudio.chimera.viaggiintrenofast.R;

public class OnBoardingFragment extends Fragment {
    /**
     * Colour interpolator whose evaluate(fraction, start, end) result is cast to Integer and used
     * as the pager background.
     */
    public static final GammaColorEvaluator EVALUATOR = GammaColorEvaluator.instance;
    /**
     * Index of the page on screen. onPageSelected sets it and the Next button advances it.
     */
    public int currentPage = 0;
    public Button finishButton;
    public LinearLayout indicatorLayout;
    public OnBoardingListener listener;
    public ImageButton nextButton;
    public Button skipButton;

    public interface OnBoardingListener {
        void onFinish();

        void onSkip();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive the finish and skip callbacks.
        if (context instanceof OnBoardingListener) {
            this.listener = (OnBoardingListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnBoardingListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_on_boarding, viewGroup, false);
        OnBoardingPagerAdapter onBoardingPagerAdapter = new OnBoardingPagerAdapter(getContext(), getChildFragmentManager());
        // Index of the last page, 2 with three titles. All three button visibility rules compare
        // the selected page with it.
        final int length = OnBoardingPagerAdapter.TITLES.length - 1;
        this.nextButton = (ImageButton) inflate.findViewById(R.id.intro_btn_next);
        this.skipButton = (Button) inflate.findViewById(R.id.intro_btn_skip);
        this.finishButton = (Button) inflate.findViewById(R.id.intro_btn_finish);
        this.indicatorLayout = (LinearLayout) inflate.findViewById(R.id.ll_indicators);
        final ViewPager viewPager = (ViewPager) inflate.findViewById(R.id.container);
        viewPager.setAdapter(onBoardingPagerAdapter);
        // Page colours are resolved once so the scroll callback only indexes ints. COLOR_RES needs
        // at least as many entries as TITLES, because colors[position + 1] is read for every page
        // but the last.
        final int[] colors = new int[OnBoardingPagerAdapter.COLOR_RES.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = getResources().getColor(OnBoardingPagerAdapter.COLOR_RES[i]);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Example: swiping from page 0 towards page 1 at offset 0.25 gives a colour a quarter
            // of the way from colors[0] to colors[1]. On the last page both ends are that page's
            // own colour, so no index past the array is read.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blend the background from this page's colour to the next one's; the last page keeps its own.
                viewPager.setBackgroundColor((Integer) OnBoardingFragment.EVALUATOR.evaluate(positionOffset, colors[position], position + 1 == OnBoardingPagerAdapter.TITLES.length ? colors[position] : colors[position + 1]));
            }

            @Override
            public void onPageSelected(int page) {
                // Recording the page here lets the Next button continue from the right index after
                // a manual swipe.
                OnBoardingFragment.this.currentPage = page;
                // Only the indicator child whose index equals the page gets the selected drawable;
                // every other child gets the unselected one.
                for (int index = 0; index < OnBoardingFragment.this.indicatorLayout.getChildCount(); index++) {
                    OnBoardingFragment.this.indicatorLayout.getChildAt(index).setBackgroundResource(index == page ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
                }
                // Sets the page's exact colour when the selection settles, whatever blend
                // onPageScrolled applied last.
                viewPager.setBackgroundColor(colors[page]);
                // On the last page, Next and Skip are hidden and Finish is shown.
                OnBoardingFragment.this.nextButton.setVisibility(page == length ? View.GONE : View.VISIBLE);
                OnBoardingFragment.this.finishButton.setVisibility(page == length ? View.VISIBLE : View.GONE);
                OnBoardingFragment.this.skipButton.setVisibility(page == length ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The index is incremented before the pager moves. Next is hidden on the last
                // page, which keeps the index within the page count in normal use.
                OnBoardingFragment.this.currentPage++;
                // The smooth scroll triggers onPageSelected, which writes the same index back into
                // currentPage.
                viewPager.setCurrentItem(OnBoardingFragment.this.currentPage, true);
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // listener is null after onDetach, so a click that arrives late does nothing.
                if (OnBoardingFragment.this.listener != null) {
                    OnBoardingFragment.this.listener.onSkip();
                }
            }
        });
        this.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (OnBoardingFragment.this.listener != null) {
                    OnBoardingFragment.this.listener.onFinish();
                }
            }
        });
        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at its former
        // Activity.
        this.listener = null;
    }
}
