/*
 * Pager adapter that serves each FragmentTab's fragment as a page and its title as the page title,
 * from a list the caller can replace through setTabs.
 */
package com.zaldanex.allclass.lib_basecore.c;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<FragmentTab> tabs = new ArrayList<>() ;

    /**
     * A non-null list is kept as given, not copied; null leaves the empty default.
     */
    public TabFragmentAdapter(FragmentManager fm,List<FragmentTab> tabs) {
        super(fm);
        if (tabs != null)
            this.tabs = tabs;
    }

    public List<FragmentTab> getTabs() {
        return tabs;
    }

    @Override
    public int getCount() {
        if (tabs != null){
            return tabs.size() ;
        }
        return 0 ;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be within the list, or List.get throws.
        return tabs.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    public void setTabs(List<FragmentTab> tabs){
        if (tabs != null){
            // Copying first lets the list returned by getTabs be passed back in, since this.tabs
            // is cleared next; the held list is then refilled in place and the pager notified.
            tabs = new ArrayList<>(tabs);
            if (this.tabs != null){
                this.tabs.clear() ;
            }
            for (int i = 0; i < tabs.size(); i++) {
                this.tabs.add(tabs.get(i)) ;
            }
            notifyDataSetChanged();
        }
    }
}
