package com.belraren.xcy.home.view

/**
 * Bottom bar callbacks of HomeTabView. byUser is true for a tap, false when the code selects a tab.
 */
interface TabSelectListener {
    fun onTabSelected(tab: enmHomeTab, byUser: Boolean)

    fun onMoreClick()
}
