/*
 * Factory for one pager page: createFragment builds a new fragment each time the page comes back
 * into range, and createTitle defaults to an empty string.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;

/**
 * One page of a {@link FragmentPageAdapter}: builds the page fragment when the pager needs it and
 * names the page for a tab bar. Pages without a tab give no title.
 */
public interface OnFragmentResult {

    Fragment createFragment();

    default String createTitle() {
        return "";
    }
}
