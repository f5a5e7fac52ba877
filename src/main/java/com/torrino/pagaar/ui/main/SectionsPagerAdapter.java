/*
 * Supplies pages and tab titles to a view pager from fragments registered with AddFragment,
 * keeping two parallel lists in which index i holds a page and its title. Calling order defines
 * tab order.
 */
package com.torrino.pagaar.ui.main;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torrino.pagaar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
    private final Context mContext;
    private final List<Fragment> lstFragment = new ArrayList<>();
    private final List<String> lstFragTitle = new ArrayList<>();

    public SectionsPagerAdapter(Context context, FragmentManager fm) {

        // With this behaviour only the page on screen reaches the resumed state; the others stop
        // at started.
        super(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the registered instance itself; position must be below getCount.
        return lstFragment.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return lstFragTitle.get(position);
    }

    @Override
    public int getCount() {
        return lstFragment.size();
    }

    /**
     * Call before the pager reads the count; each call appends one page and its title at the same
     * index.
     */
    public void AddFragment(Fragment fragment, String title){
        lstFragment.add(fragment);
        lstFragTitle.add(title);
    }
}
