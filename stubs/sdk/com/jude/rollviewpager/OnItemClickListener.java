// Stand-in for RollViewPager's OnItemClickListener: told which item (real position) was tapped.
package com.jude.rollviewpager;

public interface OnItemClickListener {

    void onItemClick(int position);
}
