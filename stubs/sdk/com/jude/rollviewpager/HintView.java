// Stand-in for RollViewPager's HintView: the page indicator a RollPagerView shows over its pages.
package com.jude.rollviewpager;

public interface HintView {

    /** The pager's item count changed to {@code length}. */
    void initView(int length, int gravity);

    /** Item {@code current} (real position) is now shown. */
    void setCurrent(int current);
}
