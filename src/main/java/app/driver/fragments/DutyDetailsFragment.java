/*
 * Shows a two-tab screen of ongoing and upcoming duties. onViewCreated finds the tab strip and the
 * pager, fills a pager adapter with one fragment and one title per tab, and links the tab strip to
 * the pager.
 */
package app.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.adapters.TabPagerAdapter;

import in.fenbenix.R;
import in.fenbenix.ui.CustomViewPager;

public class DutyDetailsFragment extends Fragment {
    public TabLayout tabLayout;
    public CustomViewPager viewPager;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        // Paging is turned off on the custom pager before any adapter is attached.
        viewPager.setPagingEnabled(false);

        //Setup with viewpager here
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        OngoingDutyFragment ongoingFragment = new OngoingDutyFragment();
        // fragmentList and titleList are matched by index, so each fragment must be added together
        // with its title, in the same order.
        adapter.fragmentList.add(ongoingFragment);
        adapter.titleList.add("Ongoing");
        UpcomingFragment upcomingFragment = new UpcomingFragment();
        adapter.fragmentList.add(upcomingFragment);
        adapter.titleList.add("Upcoming");

        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must already
        // be set.
        tabLayout.setupWithViewPager(viewPager);
    }


    public DutyDetailsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_duty_details, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


}
