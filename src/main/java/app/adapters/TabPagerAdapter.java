package app.adapters;

import androidx.fragment.app.Fragment;

import c.l.a.j;
import c.l.a.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fragments and titles in two lists. Only fragments sets the value a returns.
 */
public class TabPagerAdapter extends q {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(j fm) {
        super(fm, 1);
    }

    @Override
    public int a() {
        return fragments.size();
    }
}
