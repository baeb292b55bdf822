/*
 * Builds the home screen's bottom bar with four tabs and a "more" button. Clicking a tab's
 * container calls selectTab, which switches the selected style from the old tab to the new one,
 * records curTab and notifies clickListener. The more button only calls onMoreClick. Red dots are
 * found by id through a small cache that clearViewCache empties.
 */
package com.belraren.xcy.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R

class HomeTabView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until the first selectTab, so that first call restyles only the new tab.
     */
    var curTab: enmHomeTab? = null
    var clickListener : TabSelectListener? = null


    //View缓存
    private val viewCache = HashMap<Int,View?>()

    var tabHome : TextView? = null
    var tabMysteryBox : TextView? = null
    var tabMsg : TextView? = null
    var tabMine : TextView? = null

    init {
        View.inflate(context, R.layout.layout_home_bottom_tab, this)

        tabHome = findViewById<TextView>(R.id.btn_bottom_home)
        tabMysteryBox = findViewById<TextView>(R.id.btn_bottom_mysterybox)
        tabMsg = findViewById<TextView>(R.id.btn_bottom_msg)
        tabMine = findViewById<TextView>(R.id.btn_bottom_mine)

        findViewById<View>(R.id.rl_bottom_home)?.setOnClickListener {
            selectTab(enmHomeTab.enmTabHome, true)
        }
        findViewById<View>(R.id.rl_bottom_mysterybox)?.setOnClickListener {
            selectTab(enmHomeTab.enmTabMysteryBox, true)
        }

        findViewById<View>(R.id.rl_bottom_msg)?.setOnClickListener {
            selectTab(enmHomeTab.enmTabMsg, true)
        }

        findViewById<View>(R.id.rl_bottom_mine)?.setOnClickListener {
            selectTab(enmHomeTab.enmTabMine, true)
        }

        findViewById<View>(R.id.rl_bottom_more)?.setOnClickListener {
            clickListener?.onMoreClick()
        }
    }

    /**
     * Both lookups branch on the same four tab values, picking the tab's TextView and its selected
     * or normal top icon; the text color follows the same selected flag.
     */
    private fun applyTabStyle(tab: enmHomeTab, isSelected: Boolean) {
        val textView: TextView? = when (tab) {
            enmHomeTab.enmTabHome -> tabHome
            enmHomeTab.enmTabMysteryBox -> tabMysteryBox
            enmHomeTab.enmTabMsg -> tabMsg
            enmHomeTab.enmTabMine -> tabMine
        }
        val iconRes = when (tab) {
            enmHomeTab.enmTabHome -> if (isSelected) R.mipmap.ic_home_sel else R.mipmap.ic_home_nor
            enmHomeTab.enmTabMysteryBox -> if (isSelected) R.mipmap.ic_mysterybox_sel else R.mipmap.ic_mysterybox_nor
            enmHomeTab.enmTabMsg -> if (isSelected) R.mipmap.ic_msg_sel else R.mipmap.ic_msg_nor
            enmHomeTab.enmTabMine -> if (isSelected) R.mipmap.ic_mine_sel else R.mipmap.ic_mine_nor
        }
        textView?.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
            setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.home_bottom_text_sel else R.color.home_bottom_text_nor))
        }
    }

    fun selectTab(selectTab: enmHomeTab, byUser: Boolean) {
        // Selecting the current tab again skips restyling but still notifies the listener, so
        // repeat taps still reach it.
        if (selectTab == curTab) {
            clickListener?.onTabSelected(selectTab, byUser)
        } else {
            // The previous tab is set back to its normal style before the new one is styled, so
            // only one tab shows the selected look.
            curTab?.let { applyTabStyle(it, false) }
            curTab = selectTab
            applyTabStyle(selectTab, true)
            clickListener?.onTabSelected(selectTab, byUser)
        }
    }

    fun setRedDotVisible(tab: enmHomeTab, visible: Boolean) {
        when (tab) {
            enmHomeTab.enmTabMsg -> {
                findViewCached(R.id.v_msg_red_dot)?.let { dot ->
                    dot.setVisible(visible)
                }
            }
            // The home tab has no red dot, so the call does nothing for it.
            enmHomeTab.enmTabHome -> {
                //首页不显示红点
            }
            enmHomeTab.enmTabMysteryBox -> {
                findViewCached(R.id.v_mysterybox_red_dot)?.let { dot ->
                    dot.setVisible(visible)
                }
            }
            enmHomeTab.enmTabMine -> {
                findViewCached(R.id.v_mine_red_dot)?.let { dot ->
                    dot.setVisible(visible)
                }
            }
        }
    }

    /**
     * 控件缓存数据
     */
    fun findViewCached(id: Int):View?{
        // A null result is stored too, but it reads the same as a missing entry, so an id with no
        // view is looked up again on every call.
        var view = viewCache[id]
        if(view==null){
            view = findViewById<View>(id)
            viewCache[id] = view
        }
        return view
    }

    /**
     * 清理控件缓存
     */
    fun clearViewCache(){
        // After clearing, each id is found again through findViewById on its next lookup.
        viewCache.clear()
    }
}
