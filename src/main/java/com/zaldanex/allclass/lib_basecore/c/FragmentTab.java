/*
 * Pairs a tab title with the fragment shown for it; TabFragmentAdapter reads these for page titles
 * and pages.
 */
package com.zaldanex.allclass.lib_basecore.c;

import androidx.fragment.app.Fragment;

public class FragmentTab {

    /**
     * TAB的标题
     */
    private String title ;

    /**
     * TAB的Fragment
     */
    private Fragment fragment ;

    public FragmentTab(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title ;
    }

    public Fragment getFragment() {
        return fragment ;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
