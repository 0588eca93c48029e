/*
 * Serves a list of fragments to a ViewPager, with the count and each page read straight from the
 * list.
 */
package com.solvano.heyfive.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * description: 动态fragment适配器
 */


public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from each fragment's hash code, and getItemPosition reports every page as
        // gone. So after notifyDataSetChanged, a replaced fragment gets a new page instead of a
        // cached one.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(@NotNull Object object) {
        return POSITION_NONE; // 强制重新加载所有
    }

}
