/*
 * Supplies pager pages from two parallel lists, where addFragment appends a fragment and its title
 * together, so index i of each list belongs to the same page.
 */
package cyvodor.webschool.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Tabs of fragments with their titles. */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The title list is not read here; both lists grow only together, through addFragment.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end throws IndexOutOfBoundsException from ArrayList.
        return titles.get(position);
    }
}
