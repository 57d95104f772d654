/*
 * Feeds a FragmentStatePagerAdapter from two public lists that callers fill directly. getItem and
 * getPageTitle index them with the same position, so entries must be added to both lists in step.
 * If titleList is shorter than fragmentList, getPageTitle throws for the extra pages.
 */
package app.adapters;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fragments and titles in two lists. Only fragmentList sets the value getCount returns.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> titleList = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen is moved to the resumed state; other loaded
        // fragments stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
