package com.belraren.xcy.home.view

/**
 * The four selectable tabs of the bottom bar (HomeTabView).
 */
enum class enmHomeTab {
    enmTabHome,
    enmTabMysteryBox,
    enmTabMsg,
    enmTabMine
}
