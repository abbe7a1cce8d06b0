/*
 * Holds the pages as OnFragmentResult factories, which also supply the titles. ViewPager creates
 * one container per page when the adapter is set, so the page list is filled with setDataChanged
 * before setAdapter. instantiateItem and destroyItem are package-private and called by ViewPager,
 * which keeps the fragments they return.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of a {@link ViewPager} made of fragments. A page fragment is created when the pager first
 * shows it and is added to the page's container through the given FragmentManager; leaving the
 * pager's offscreen range removes it again.
 */
public class FragmentPageAdapter {

    private final FragmentManager fragmentManager;
    private final List<OnFragmentResult> pages = new ArrayList<>();

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentPageAdapter setDataChanged(OnFragmentResult... results) {
        return setDataChanged(Arrays.asList(results));
    }

    public FragmentPageAdapter setDataChanged(List<OnFragmentResult> results) {
        // Replaces all pages; the elements are copied, so later changes to the caller's list or
        // array do not reach it.
        pages.clear();
        pages.addAll(results);
        return this;
    }

    public int getCount() {
        return pages.size();
    }

    public String getPageTitle(int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        return pages.get(position).createTitle();
    }

    /** Adds a new page fragment into the container view with the given id. */
    Fragment instantiateItem(int containerId, int position) {
        Fragment fragment = pages.get(position).createFragment();
        // commitNowAllowingStateLoss runs the transaction before returning, so the fragment is
        // added at once, and does not throw if the host state has already been saved.
        fragmentManager.beginTransaction().add(containerId, fragment).commitNowAllowingStateLoss();
        return fragment;
    }

    void destroyItem(Fragment fragment) {
        fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
    }
}
