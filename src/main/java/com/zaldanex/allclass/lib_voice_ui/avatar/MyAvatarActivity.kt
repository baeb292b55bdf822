/*
 * Shows the user's avatar collection in a three-page pager, with one three-column grid per rarity
 * filter and a detail area for the current avatar. Avatar info from MyAvatarViewModel is split by
 * rarity into the three adapters. Tapping an item selects it and refreshes the detail, while the
 * other click code asks the view model to use the item, which triggers a reload and a
 * UIEventUpdateAvatar post on RxBus. The selection lives in the companion's selectedItem, which
 * the click handler, the info observer and the detail loader all read or write, and onCreate
 * clears it. The detail shows either a static image or an alpha video fetched through
 * ResourceManager, falling back to the image when that download fails.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.zaldanex.allclass.lib_alpha_player.AlphaVideoView
import com.zaldanex.allclass.lib_alpha_player.VideoScaleType
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarInfo
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarItem
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateAvatar

class MyAvatarActivity : BaseActivity() {

    companion object {
        /**
         * Rarity codes handed to each adapter; TYPE_ALL (0) means no filter in filterItemsByRare,
         * while 2 and 3 must equal MyAvatarItem.rare values to match.
         */
        const val TYPE_ALL = 0
        const val TYPE_R = 2
        const val TYPE_SR = 3

        /**
         * Static, so it outlives any one activity instance; onCreate resets it to null so a
         * previous visit's choice does not carry over.
         */
        var selectedItem: MyAvatarItem? = null
    }

    private val viewModelLazy = lazy { ViewModelProvider(this).get(MyAvatarViewModel::class.java) }

    /**
     * One adapter per pager page, in page order; every rarity list and every selection refresh is
     * pushed through this list.
     */
    private val adapters = ArrayList<MyAvatarAdapter>()

    override fun initBaseContent() {
        super.initBaseContent()
        setBackgroundResource(R.mipmap.ic_my_avatar_bg)
        findViewById<ImageView>(R.id.iv_avatar_back).setOnClickListener {
            finish()
        }
        // Keeps the neighbouring pages attached, so with only three pages none is destroyed and
        // rebuilt while swiping.
        findViewById<ViewPager>(R.id.avatarViewPager).offscreenPageLimit = 3
        findViewById<AlphaVideoView>(R.id.avatarAnim).setVideoScaleType(VideoScaleType.ScaleAspectFill)
        val views = arrayListOf<View>()
        repeat(3) {
            val v = LayoutInflater.from(this).inflate(R.layout.layout_myavatar_tabpage_item, null)
            val gridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            gridLayoutManager.orientation = StaggeredGridLayoutManager.VERTICAL
            v.findViewById<RecyclerView>(R.id.myavatarTabpageRvList).apply {
                layoutManager = gridLayoutManager
                itemAnimator = DefaultItemAnimator()
                // Page index 0..2 becomes tab number 1..3 and then a rarity, so the pages hold
                // all, R and SR in that order.
                val adapter = MyAvatarAdapter(this, tabPositionForRare(it + 1))
                adapter.setItemClickListener { code, item ->
                    if (code == 0) {
                        if (selectedItem == null || selectedItem!!.avatar_id != item.avatar_id) {
                            selectedItem = item
                            showAvatarDetail(item)
                            // Every page rebinds, not just this one, because the shared
                            // selectedItem changed for all of them.
                            adapters.forEach(MyAvatarAdapter::notifyDataSetChanged)
                        }
                    } else if (code == 1) {
                        // The result arrives on getAvatarItemLiveData, whose observer below
                        // reloads the info.
                        viewModel?.useAvatar(item)
                    }
                }
                setAdapter(adapter)
                adapters += adapter
            }
            views += v
        }
        findViewById<ViewPager>(R.id.avatarViewPager).adapter = AvatarPagerAdapter(views)
        // setupWithViewPager creates the tabs from the pager, so the custom-view loop below must
        // run after it or getTabAt would return null.
        findViewById<TabLayout>(R.id.avatar_tabLayout).setupWithViewPager(findViewById(R.id.avatarViewPager))
        findViewById<TabLayout>(R.id.avatar_tabLayout).addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs without a custom view are skipped; the tag read here is the 1-based number
                // set in the loop below.
                tab?.customView?.apply {
                    setTabIconState(tag.toString().toInt(), findViewById(R.id.iv_tab_name), true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    setTabIconState(tag.toString().toInt(), findViewById(R.id.iv_tab_name), false)
                }
            }

        })
        repeat(3) {
            findViewById<TabLayout>(R.id.avatar_tabLayout).getTabAt(it)?.apply {
                setCustomView(R.layout.layout_myavatar_tab_item)
                customView?.apply {
                    tag = it + 1
                    // Only the first tab starts with its selected icon, matching the pager's
                    // initial page.
                    setTabIconState(tag.toString().toInt(), findViewById(R.id.iv_tab_name), it == 0)
                }
            }
        }
        // Listeners are set again on each emission so that they route with the latest info's
        // actions and URLs.
        viewModel?.getAvatarInfoLiveData()?.observe(this, Observer<MyAvatarInfo> { info ->
            findViewById<ImageView>(R.id.iv_avatar_help)?.setOnClickListener {
                // routeParser is force-unwrapped, so a tap throws if AppLifecycleTracker has none
                // set.
                AppLifecycleTracker.routeParser!!
                    .parserRouteAction(this@MyAvatarActivity, info.faq_action)
            }
            findViewById<ImageView>(R.id.iv_get_mysterbox).setOnClickListener {
                AppLifecycleTracker.routeParser!!
                    .parserRouteAction(this@MyAvatarActivity, info.action)
            }
            findViewById<ImageView>(R.id.iv_achievement)?.setOnClickListener {
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode1
                // WebIntent is built through its no-arg constructor, which may not be public
                val constructor = WebIntent::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val webIntent = constructor.newInstance()
                entity.param = webIntent
                // The url is set after the WebIntent is attached, which works because entity.param
                // holds the same instance.
                webIntent.url = info.achievement_url
                AppLifecycleTracker.routeParser!!
                    .parserRouteAction(this@MyAvatarActivity, entity)
            }
            var default = info.default
            // Without a server default, the first list item is used and also overwrites the
            // selection; for example, list [A, B] with no default shows and selects A.
            if (default == null && !info.list.isNullOrEmpty()) {
                default = info.list?.get(0)
                selectedItem = default
            }
            if (selectedItem == null) selectedItem = default
            showAvatarDetail(default)
            adapters.forEach {
                // Each adapter gets its own filtered copy; a null list yields empty pages rather
                // than stale ones.
                it.setItems(filterItemsByRare(info.list ?: emptyList(), it.rare))
            }
        })
        viewModel.apiErrMsg.observe(this, ApiErrorObserver)
        // Fires after useAvatar succeeds: the info is reloaded so the default and lists reflect
        // the new avatar, and the new image is broadcast.
        viewModel.getAvatarItemLiveData().observe(this, Observer<MyAvatarItem> {
            viewModel?.loadAvatarInfo()
            RxBus.post(UIEventUpdateAvatar(it.image))
        })
        viewModel?.loadAvatarInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_avatar)
        selectedItem = null
    }

    /**
     * Does nothing for a null item, so a reload with no default and an empty list leaves the
     * previous detail in place.
     */
    private fun showAvatarDetail(default: MyAvatarItem?) {
        default?.apply {
            // The raw string wraps the description in literal quote marks, e.g. des Hello is shown
            // as "Hello".
            findViewById<TextView>(R.id.tv_avatar_bubble).text = """"${des ?: ""}""""
            findViewById<TextView>(R.id.iv_avatar_sr_name).text = "${mark ?: ""}"

            findViewById<TextView>(R.id.tv_avatar_bubble).setVisible(!des.isNullOrEmpty())
            findViewById<TextView>(R.id.iv_avatar_sr_name).setVisible(!mark.isNullOrEmpty())
            // Only rare 3 gets the SR badge; any other value, including 0, shows the R badge.
            findViewById<ImageView>(R.id.iv_avatar_sr).setImageResource(if (rare == 3) R.mipmap.ic_avatar_sr else R.mipmap.ic_avatar_r)

            findViewById<ConstraintLayout>(R.id.iv_avatar_sr_container).clearAnimation()
            // Without an animation resource id only the static image is shown
            val noAnim = image_index.isNullOrEmpty() || image_index == "0"
            findViewById<ViewGroup>(R.id.iv_avatar_sr_container).apply {
                // Resetting alpha before the 400 ms fade makes the container fade in again on
                // every detail change.
                alpha = 0.0f
                setVisible(true)
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.iv_avatar_sr_container), "alpha", 0.0f, 1.0f).apply {
                    duration = 400
                    start()
                }
            }
            findViewById<AlphaVideoView>(R.id.avatarAnim).setVisible(!noAnim, true)
            findViewById<SimpleDraweeView>(R.id.ivPreviewAvatar).setVisible(noAnim)
            if (noAnim) {
                ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.ivPreviewAvatar), image)
            } else {
                // A non-numeric image_index makes toLong throw; the static image is shown instead
                // so the detail still shows.
                runCatching {
                    // image_index is known to be non-empty and not "0" here, so it is parsed as
                    // the resource id.
                    ResourceManager.downloadResource(image_index?.toLong() ?: 0) {
                        val dynamicRes = it.second?.res
                        if (dynamicRes != null) {
                            // The video is applied only if the download succeeded and the finished
                            // resource still matches the current selection; e.g. if index 12
                            // finishes after the user picked an item with index 15, it is ignored.
                            if (selectedItem != null && it.first && selectedItem?.image_index == dynamicRes.id.toString()) {
                                findViewById<AlphaVideoView>(R.id.avatarAnim).setVideoPath(it.second?.filePath ?: "", Int.MAX_VALUE)
                            }
                        }
                        // On failure or a missing resource, the static image is shown only while
                        // this item is still selected, so a late failure cannot overwrite a newer
                        // choice.
                        if ((!it.first || dynamicRes == null) && selectedItem?.image_index == this@apply.image_index) {
                            showStaticAvatar(this@apply)
                        }
                    }
                }.onFailure {
                    showStaticAvatar(this@apply)
                }
            }
        }
    }

    /**
     * Shared fallback for the download callback and for a parse failure: it swaps the video view
     * for the preview image.
     */
    private fun showStaticAvatar(item: MyAvatarItem) {
        ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.ivPreviewAvatar), item.image)
        findViewById<AlphaVideoView>(R.id.avatarAnim).setVisible(false, true)
        findViewById<SimpleDraweeView>(R.id.ivPreviewAvatar).setVisible(true)
    }

    private fun filterItemsByRare(list: List<MyAvatarItem>, rare: Int): ArrayList<MyAvatarItem> {
        val items = arrayListOf<MyAvatarItem>()
        list.forEach {
            // The unfiltered page also seeds selectedItem with the first item when nothing is
            // selected yet.
            if (rare == 0) {
                if (selectedItem == null) selectedItem = it
                items += it
            } else if (it.rare == rare) {
                items += it
            }
        }
        return items
    }

    private fun setTabIconState(tag: Int, iv: ImageView, select: Boolean = false) {
        // Tags outside 1..3 leave the icon unchanged.
        when (tag) {
            1 -> {
                iv.setImageResource(if (select) R.mipmap.ic_all_sel else R.mipmap.ic_all_nor)
            }
            2 -> {
                iv.setImageResource(if (select) R.mipmap.ic_r_sel else R.mipmap.ic_r_nor)
            }
            3 -> {
                iv.setImageResource(if (select) R.mipmap.ic_sr_sel else R.mipmap.ic_sr_nor)
            }
        }

    }

    // Maps a 1-based tab number to the rarity listed on that tab
    private fun tabPositionForRare(tag: Int): Int {
        // Any tag other than 1 or 2, not only 3, maps to TYPE_SR.
        return when (tag) {
            1 -> {
                TYPE_ALL
            }
            2 -> {
                TYPE_R
            }
            else -> TYPE_SR
        }
    }

    /**
     * The view model is created on first access and scoped to this activity, so every use shares
     * one instance.
     */
    val viewModel: MyAvatarViewModel
        get() = viewModelLazy .value

    override fun immersiveIntoStatusBar(): Boolean {
        return false
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    /**
     * Shows each API error message from the view model as a toast.
     */
    private object ApiErrorObserver : Observer<String> {
        override fun onChanged(t: String?) {
            ToastUtil.showToast(t)
        }
    }
}
