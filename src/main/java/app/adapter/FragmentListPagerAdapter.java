package app.adapter;

import a.i.a.j;
import a.i.a.q;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentListPagerAdapter extends q {
    public List<Fragment> fragments;

    public FragmentListPagerAdapter(j fm, int behavior, List<Fragment> fragmentList) {
        super(fm, behavior);
        fragments = fragmentList;
    }

    @Override
    public int c() {
        // A null list counts as zero pages rather than throwing.
        return fragments == null ? 0 : fragments.size();
    }
}
