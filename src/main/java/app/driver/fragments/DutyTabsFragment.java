/*
 * Builds the three-step duty screen from the arguments it is given. onCreate reads the journey
 * details and status from the arguments. onViewCreated then fills a pager adapter with the
 * opening, report and release pages, links the tabs to the pager and chooses the starting page
 * from the status.
 */
package app.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.adapters.TabPagerAdapter;
import app.journey.model.JourneyDetails;

import in.fenbenix.R;
import in.fenbenix.ui.CustomViewPager;

/**
 * Hosts the duty's steps, Opening, Report and Release, as tabs in a pager. Status OPENING opens
 * the first tab, GSO the second and GSC the third.
 */
public class DutyTabsFragment extends Fragment {
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    public JourneyDetails journeyDetails;
    /**
     * Defaults to empty, which lands on the first tab when no Status argument is given.
     */
    public String status = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("oStartJourneyDetails")) {
                // Stays null when the key is absent, and journeyArguments then passes null on to
                // the opening and release pages.
                journeyDetails = (JourneyDetails) args.getSerializable("oStartJourneyDetails");
            }
            if (args.containsKey("Status")) {
                // If the stored value is null, both equalsIgnoreCase checks below are false and
                // the first tab is used.
                status = args.getString("Status");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.duty_viewpager);
        viewPager.setPagingEnabled(false);

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        OpeningFragment openingFragment = new OpeningFragment();
        // Each page gets its own fresh bundle from journeyArguments rather than sharing a single
        // one.
        openingFragment.setArguments(journeyArguments());
        adapter.fragmentList.add(openingFragment);
        adapter.titleList.add("Opening");
        ReportFragment reportFragment = new ReportFragment();
        // The report page is created without arguments.
        adapter.fragmentList.add(reportFragment);
        adapter.titleList.add("Report");
        ReleaseFragment releaseFragment = new ReleaseFragment();
        releaseFragment.setArguments(journeyArguments());
        adapter.fragmentList.add(releaseFragment);
        // The order of the adds fixes the page indexes 0, 1 and 2 used by setCurrentItem below;
        // titleList must stay parallel to fragmentList.
        adapter.titleList.add("Release");

        viewPager.setAdapter(adapter);
        // Must come after setAdapter, so that the tabs are built from the already filled adapter.
        tabLayout.setupWithViewPager(viewPager);

        if ("GSO".equalsIgnoreCase(status)) {
            // Passing false jumps without the scroll animation. Because the match ignores case, a
            // status of "gso" also opens Report directly.
            viewPager.setCurrentItem(1, false);
        } else if ("GSC".equalsIgnoreCase(status)) {
            viewPager.setCurrentItem(2, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * The opening and release steps read the journey details under "oStartJourneyDetails".
     */
    public Bundle journeyArguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("oStartJourneyDetails", journeyDetails);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duty_tabs, container, false);
    }
}
