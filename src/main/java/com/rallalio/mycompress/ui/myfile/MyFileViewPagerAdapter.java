/*
 * Supplies the pages of the file screen's ViewPager2: position 0 builds the unpack list and
 * position 1 the pack list, each given its title. The page count is the size of the title list, so
 * the caller's titles decide how many positions are requested.
 */
package com.rallalio.mycompress.ui.myfile;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MyFileViewPagerAdapter extends FragmentStateAdapter {
    private List<String> titles;

    /**
     * Without titles the pager has no pages, since getItemCount returns 0 for a null list.
     */
    public MyFileViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public MyFileViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<String> titles) {
        super(fragmentActivity);
        this.titles = titles;
    }

    /** Pages of a fragment live in its child fragment manager and follow its view's lifecycle. */
    public MyFileViewPagerAdapter(@NonNull Fragment fragment, List<String> titles) {
        super(fragment);
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                // The position is both the switch key and the index into titles, so titles must be
                // in the same order as the cases.
                return MyFileDeCompressFragment.newInstance(titles.get(position));
            case 1:
                return MyFileCompressFragment.newInstance(titles.get(position));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (titles == null) return 0;
        return titles.size();
    }
}
