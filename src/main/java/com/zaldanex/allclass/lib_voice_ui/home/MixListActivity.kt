/*
 * Shows a tabbed list screen whose starting tab comes from an optional JSON `MixTab` in the
 * "intentJsonParam" intent extra. `initBaseContent` shows a loading state and hides the filter
 * icons, then asks `MixListViewModel` to load the tabs. Its observers turn the result into one of
 * three states: an error message, an empty page, or a `ViewPager` with one custom-styled tab per
 * entry. The filter icon opens a `FilterMenuView`. Picking a value there stores it in
 * `filterParam` and posts a `UIEventUpdateFixDataFilter` on `RxBus`, which list pages such as
 * `MixListFragment` listen for. Tab titles switch between 20sp when selected and 14sp when not.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateFixDataFilter
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab
import com.zaldanex.allclass.lib_voice_ui.home.view.FilterMenuView

class MixListActivity : BaseActivity() {
    var viewModel: MixListViewModel? = null
    /**
     * Id of the tab to preselect once tabs arrive; it stays 0 when the extra is missing or cannot
     * be parsed.
     */
    var tabId = 0
    /**
     * Last value chosen in the filter menu, starting at 0; each new menu is built with it so it
     * opens on the current choice.
     */
    var filterParam = 0
    private var filterMenu: FilterMenuView? = null

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mixlist)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a filter menu that may still be open when the screen goes away.
        if (filterMenu != null) filterMenu!!.dismiss()
    }

    override fun initBaseContent() {
        super.initBaseContent()
        // Runs before loading so the spinner is visible and the filter icons stay hidden until a
        // tab list arrives.
        resetStatusView()
        val data = intent.getStringExtra("intentJsonParam")
        var tab: MixTab? = null
        if (data != null) {
            try {
                tab = Gson().fromJson(data, MixTabTypeToken().type)
            } catch (e: Exception) {
                // a malformed parameter leaves no tab preselected
            }
        }
        tabId = tab?.id ?: 0
        viewModel = ViewModelProvider(this).get(MixListViewModel::class.java)
        viewModel?.apiErrMsg?.observe(this,
            object : androidx.lifecycle.Observer<String> {
                override fun onChanged(t: String?) {
                    updateStatusView(t)
                }
            })
        // Clearing the status view first makes the filter icons visible; `onEmptyData` then hides
        // them again for a null or empty list.
        viewModel?.tabs?.observe(this, object : androidx.lifecycle.Observer<List<MixTab>?> {
            override fun onChanged(t: List<MixTab>?) {
                updateStatusView(null)
                if (t.isNullOrEmpty()) {
                    onEmptyData()
                } else {
                    setupTabs(t)
                }
            }

        })
        // Called after both observers are registered, so either outcome of the load reaches one of
        // them.
        viewModel?.loadTabs()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.ivFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFilterMenu()
            }
        })
    }

    private fun onEmptyData() {
        findViewById<CommonPageStatusView>(R.id.tabStatusView).showErrorWithMessage(
            R.drawable.ic_com_empty,
            getString(R.string.data_empty)
        )
        setVisible(findViewById<ImageView>(R.id.ivFilter), false)
        setVisible(findViewById<ImageView>(R.id.ivFilterLine), false)
        setVisible(findViewById<CommonPageStatusView>(R.id.tabStatusView), true)
    }

    /**
     * A non-empty message shows the error image and leaves the filter icons as `resetStatusView`
     * left them (hidden); null or "" hides the status view and shows both filter icons.
     */
    private fun updateStatusView(t: String?) {
        findViewById<CommonPageStatusView>(R.id.tabStatusView).stopLoading()
        if (!t.isNullOrEmpty()) {
            findViewById<CommonPageStatusView>(R.id.tabStatusView).showErrorWithMessage(
                R.drawable.ic_status_error, t
            )
        } else {
            setVisible(findViewById<CommonPageStatusView>(R.id.tabStatusView), false)
            setVisible(findViewById<ImageView>(R.id.ivFilter), true)
            setVisible(findViewById<ImageView>(R.id.ivFilterLine), true)
        }
    }

    private fun resetStatusView() {
        findViewById<CommonPageStatusView>(R.id.tabStatusView).showLoading(null)
        setVisible(findViewById<ImageView>(R.id.ivFilter), false)
        setVisible(findViewById<ImageView>(R.id.ivFilterLine), false)
    }

    private fun setupTabs(data: List<MixTab>) {
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        findViewById<ViewPager>(R.id.tabViewpager).offscreenPageLimit = 3
        val adapter = MixPagerAdapter(data, supportFragmentManager)
        findViewById<ViewPager>(R.id.tabViewpager).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.tabViewpager))
        // Jumps to the tab matching `tabId` without a scroll animation, 50 ms after the adapter
        // and tab strip are set up.
        findViewById<TabLayout>(R.id.tabLayout).postDelayed(object : Runnable {
            override fun run() {
                findViewById<ViewPager>(R.id.tabViewpager).setCurrentItem(
                    adapter.indexOfTabId(tabId),
                    false
                )
            }
        }, 50)
        // Registered before the delayed jump runs, so that jump restyles the old and new tabs
        // through `TabSelectedListener`.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(TabSelectedListener())
        val count = data.size
        // Gives every tab the custom title layout; only the tab at `indexOfTabId(tabId)` starts
        // enlarged to 20sp, and later changes come from the listener.
        for (i in 0 until count) {
            val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)
            tab?.setCustomView(R.layout.layout_mix_tab_item)
            val custom = tab?.customView
            if (custom != null) {
                val tv = custom.findViewById<TextView>(R.id.tv_tab_name)
                tv.text = data[i].title
                if (i == adapter.indexOfTabId(tabId)) {
                    tv.setSelected(true)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                }
            }
        }
    }

    private fun showFilterMenu() {
        // A new menu is created on every tap, seeded with the current `filterParam`.
        filterMenu = FilterMenuView(this, filterParam)
        filterMenu?.sexSelCallback = { sexFilter ->
            filterParam = sexFilter
            RxBus.post(UIEventUpdateFixDataFilter(filterParam))
        }
        filterMenu?.show(findViewById<ImageView>(R.id.ivFilter))
    }

    /**
     * Keeps tab title styling in step with the selection: the selected tab is marked selected at
     * 20sp, and the one left is unmarked at 14sp.
     */
    class TabSelectedListener() : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val custom = tab?.customView
            if (custom != null) {
                val tv = custom.findViewById<TextView>(R.id.tv_tab_name)
                tv.setSelected(true)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val custom = tab?.customView
            if (custom != null) {
                val tv = custom.findViewById<TextView>(R.id.tv_tab_name)
                tv.setSelected(false)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
        }

        /**
         * Reselecting the current tab changes nothing.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

    }

    /**
     * Carries the `MixTab` type for Gson when parsing the intent extra.
     */
    class MixTabTypeToken() : TypeToken<MixTab>()
}
