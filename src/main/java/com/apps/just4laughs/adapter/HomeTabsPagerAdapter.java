package com.apps.just4laughs.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * Pager of the home tabs (voices, background); it pages fragments as the contacts screen's tabs do.
 */
public class HomeTabsPagerAdapter extends ContactsTabPagerAdapter {

    public HomeTabsPagerAdapter(FragmentManager manager) {
        super(manager);
    }
}
