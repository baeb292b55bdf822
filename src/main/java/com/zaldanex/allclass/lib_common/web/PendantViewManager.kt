/*
 * Places plugin pages as positioned LangWebView overlays inside a RelativeLayout over a
 * FragmentActivity and routes plugin messages to them. A PluginPresenter created at attach time
 * calls back onPluginsLoaded, which clears the old overlays and builds one
 * SingleViewLayout-wrapped web view per plugin, positioned by createLayoutParams and keyed by
 * viewId in viewSets. The same views are indexed by message type in viewsByMsgType:
 * onCallbackResult edits that index and onInfoReceived uses it to deliver PluginInfo. Every read
 * and change of the type index happens while holding the map's own lock. release() unregisters the
 * presenter and frees the web views.
 */
package com.zaldanex.allclass.lib_common.web

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_basecore.utils.CollectionUtils
import com.zaldanex.allclass.lib_basecore.view.Lifecycle.ActivityFragmentLifecycle
import com.zaldanex.allclass.lib_basecore.view.Lifecycle.LifecycleListener
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.PluginPosition
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.web.callback.PluginCallback
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo
import com.zaldanex.allclass.lib_common.web.callback2.WebStatusController
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2
import com.zaldanex.allclass.lib_common.web.presenter.PluginPresenter
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import com.zaldanex.allclass.lib_common.web.view.SingleViewLayout
import com.zaldanex.allclass.lib_utils.DensityUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class PendantViewManager(activity: FragmentActivity, pendantViewContainer: RelativeLayout) :
    PluginCallback {
    /**
     * Held weakly so the manager does not keep a finished activity alive; onPluginsLoaded treats a
     * null get() as having no activity.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    private var container: RelativeLayout? = null
    /**
     * Created once in attachToActivity with this manager as its callback and nulled by release(),
     * after which bridge?. calls are skipped.
     */
    private var bridge: PluginPresenter? = null
    /**
     * Maps each message type to the web views subscribed to it; these entries hold strong
     * references.
     */
    private var viewsByMsgType: ConcurrentHashMap<String, MutableList<View>> = ConcurrentHashMap()

    /**
     * Maps viewId to the wrapper layout, held weakly because the container holds the strong
     * reference once the layout is added. Every reader skips an entry whose get() returns null.
     */
    private val viewSets = ConcurrentHashMap<String, WeakReference<SingleViewLayout<View>>>()

    /**
     * Tag of the headless ActivityFragmentLifecycle fragment; attachToActivity looks it up first,
     * so one activity gets a single fragment under this tag.
     */
    val lifecycleTag = "com.belraren.xcy.support.webplugin.PendantView.TAG_LIFE_CYCLE"
    private val lifecycle: LifecycleListener = object : LifecycleListener {
        override fun onPause() {
        }

        override fun onResume() {
        }

        override fun onDestroy() {
            activityRef!!.get()?.supportFragmentManager?.findFragmentByTag(lifecycleTag)
        }
    }

    /**
     * Attaching in init means the presenter, lifecycle fragment and container exist as soon as the
     * constructor returns.
     */
    init {
        attachToActivity(activity, pendantViewContainer)
    }

    /**
     * Layouts still attached to a window are removed and their LangWebViews released, then both
     * maps are emptied. The final removeAllViews also drops any container children that viewSets
     * does not track.
     */
    fun clearViews() {
        viewSets?.let {
            val entries = it.entries
            for (entry in entries) {
                entry.value.get()?.let { singleViewLayout ->
                    if (singleViewLayout.windowToken != null) {
                        removeViewFromContainer(singleViewLayout)
                    }
                    val view = singleViewLayout.getView()
                    if (view is LangWebView) {
                        view.release()
                    }
                }
            }
            it.clear()
        }
        viewsByMsgType?.let {
            synchronized(it, { it.clear() })
        }
        container?.removeAllViews()
    }

    /**
     * Collected entries and wrapped views that are not LangWebView are skipped.
     */
    fun reloadWebViews() {
        viewSets?.apply {
            val entries = this.entries
            for (entry in entries) {
                entry.value.get()?.getView()?.takeIf { it is LangWebView }?.apply {
                    (this as LangWebView).reload()
                }
            }
        }
    }

    /**
     * A null activity returns before anything is set, leaving the presenter, activity reference
     * and container unset.
     */
    private fun attachToActivity(activity: FragmentActivity?, pendantViewContainer: RelativeLayout?) {
        var relativeLayout = pendantViewContainer
        if (activity == null) {
            return
        }

        // Guarded so a repeated attach keeps the existing presenter.
        if (bridge == null) {
            bridge = PluginPresenter(this, 2)
        }
        activityRef = WeakReference<FragmentActivity>(activity)

        //监听activity的生命周期
        var lifecycleFragment =
            activity.supportFragmentManager.findFragmentByTag(
                lifecycleTag
            ) as ActivityFragmentLifecycle?
        if (lifecycleFragment == null) {
            // The listener is added only here, when the fragment is new; a fragment already found
            // under the tag is reused as it is.
            lifecycleFragment = ActivityFragmentLifecycle()
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            activity.supportFragmentManager.beginTransaction().add(
                lifecycleFragment, lifecycleTag
            ).commitAllowingStateLoss()
            lifecycleFragment.addListener(lifecycle)
        }

        // Without a supplied container, a RelativeLayout sized -1 by -1 (MATCH_PARENT) is laid
        // over the activity's content frame and used instead.
        if (relativeLayout == null) {
            relativeLayout = RelativeLayout(activity)
            this.container = relativeLayout
            activity.findViewById<FrameLayout>(android.R.id.content)
                .addView(relativeLayout, FrameLayout.LayoutParams(-1, -1))
            return
        }
        this.container = relativeLayout
    }

    /**
     * The presenter is unregistered and dropped before the views are cleared, so later addPlugin
     * calls through bridge?. do nothing.
     */
    fun release() {
        bridge?.unregister()
        this.bridge = null
        clearViews()
    }

    fun onAttached() {
    }

    /**
     * Only layouts that still have a parent are changed. Unknown ids, collected references and
     * detached layouts are ignored. onWebHidden calls this with false.
     */
    fun setViewVisible(viewId: String?, visible: Boolean) {
        if (viewId.isNullOrEmpty() || viewSets == null) {
            return
        }

        viewSets.get(viewId)?.let {
            val layout = it.get()
            if (layout != null && layout.parent != null) {
                layout.setVisible(visible)
            }
        }
    }

    private fun removeViewFromContainer(view: View) {
        container?.removeView(view)
    }

    /**
     * The parent check keeps a view that already belongs to a ViewGroup from being added again,
     * which Android rejects with IllegalStateException. Such a view also keeps its current
     * visibility.
     */
    private fun addViewToContainer(view: View, params: ViewGroup.LayoutParams) {
        if (container == null) {
            return
        }

        if (view.parent == null) {
            container?.addView(view, params)
            view.setVisible(true)
        }
    }

    /**
     * For each non-empty type, registered subscribes the viewId's WebView to that type and
     * unregistered unsubscribes it. indexOf keeps a view from being listed twice.
     */
    override fun onCallbackResult(viewId: String?, registered: Boolean, msgType: MutableList<String>) {
        if (viewId.isNullOrEmpty()) {
            return
        }
        if (msgType.isEmpty()) {
            return
        }
        // The whole batch runs under the map's lock, so onInfoReceived, which copies under the
        // same lock, never sees a half-edited list.
        viewsByMsgType?.let {
            synchronized(it, {
                msgType.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        var list = viewsByMsgType.get(it)
                        if (registered) {
                            // modified lets the put happen only when a WebView was actually
                            // appended. A type therefore gets no empty list when viewId has no
                            // live WebView or is already listed.
                            var modified = false
                            if (null == list) {
                                list = ArrayList()
                            }

                            val singleViewLayout = if (viewSets?.containsKey(viewId)!!) {
                                viewSets?.get(viewId)?.get()
                            } else {
                                null
                            }
                            singleViewLayout?.let {
                                val view = it.getView()
                                if (view is WebView && list.indexOf<View>(view) < 0) {
                                    list.add(view)
                                    modified = true
                                }
                            }
                            if (modified) {
                                viewsByMsgType?.put(it, list)
                            }
                        } else if (null != list && list.size > 0) {
                            val singleViewLayout = if (viewSets?.containsKey(viewId)!!) {
                                viewSets?.get(viewId)?.get()
                            } else {
                                null
                            }
                            singleViewLayout?.let {
                                val view = it.getView()
                                if (view is WebView) {
                                    val index = list.indexOf(view)
                                    if (index >= 0) {
                                        list.removeAt(index)
                                    }
                                }
                            }
                            viewsByMsgType?.put(it, list)
                        }
                    }
                }
            })
        }
    }

    /**
     * Nothing is delivered when there are no pendants or handlerName is null or empty. Only
     * LangWebView entries receive the info; any other view in the chosen list is skipped.
     */
    override fun onInfoReceived(info: PluginInfo) {
        viewSets?.let {
            if (it.isEmpty()) {
                return
            }
        }
        val handlerName = info.handlerName

        if (handlerName.isNullOrEmpty()) {
            return
        }

        var views: MutableList<View>? = null
        // "-1" addresses every pendant view
        if (handlerName == "-1") {
            viewSets?.let {
                // Iterates a copy made by CollectionUtils.copyToList rather than the live map
                // values. Cleared weak references and null views are skipped.
                val copyToList = CollectionUtils.copyToList(it.values)
                copyToList.forEach {
                    val singleViewLayout = it.get()
                    if (singleViewLayout != null) {
                        val view = singleViewLayout.getView()
                        if (view != null) {
                            if (views == null) {
                                views = ArrayList()
                            }
                            views?.add(view)
                        }
                    }
                }
            }
        } else {
            viewsByMsgType?.let {
                // The list is copied while the lock is held, so the dispatch below runs outside
                // the lock, on a snapshot that later subscription changes cannot alter.
                synchronized(it, { views = viewsByMsgType.get(handlerName)?.let { ArrayList<View>(it) } })
            }
        }
        views?.let {
            if (it.size > 0) {
                it.forEach {
                    if (it is LangWebView) {
                        it.onInfoReceived(info)
                    }
                }
            }
        }
    }

    /**
     * Each non-empty batch replaces all current pendants because clearViews runs first. An empty
     * list or a missing activity leaves the old views in place. Within one batch the first plugin
     * with a given viewId wins, since addPluginView skips ids already in viewSets.
     */
    override fun onPluginsLoaded(plugins: MutableList<PluginEntity>) {
        if (activityRef?.get() == null) {
            return
        }
        if (plugins.isEmpty()) {
            return
        }
        clearViews()
        plugins.forEach {
            addPluginView(activityRef?.get(), it)
        }
    }

    /**
     * Plugins lacking a position, a viewId or a url, or whose viewId is already in viewSets, are
     * skipped silently.
     */
    private fun addPluginView(context: Context?, plugin: PluginEntity?) {
        if (context == null) {
            return
        }
        if (plugin == null) {
            return
        }
        val position = plugin.position
        if (position == null) {
            return
        }
        val viewId = plugin.viewId
        if (viewId.isNullOrEmpty()) {
            return
        }
        if (viewSets.containsKey(viewId)) {
            return
        }
        val url = plugin.url
        if (url.isNullOrEmpty()) {
            return
        }
        val params = createLayoutParams(context, position)
        val pendantView = LangWebView(context)
        // The controller sends body-size changes to resizeWebView and hide requests to
        // setViewVisible(viewId, false), using the viewId it reports.
        pendantView.initialize(
            context,
            object : WebStatusController(null, pendantView, bridge) {
                override fun onBodySizeChanged(viewId: String?, width: Int, height: Int) {
                    super.onBodySizeChanged(viewId, width, height)
                    // The non-empty viewId is used as the viewSets key for the resize.
                    viewId?.takeIf { !it.isNullOrEmpty() }?.apply {
                        this@PendantViewManager.resizeWebView(this, width, height)
                    }
                }

                override fun onWebHidden(viewId: String?) {
                    super.onWebHidden(viewId)
                    this@PendantViewManager.setViewVisible(viewId, false)
                }
            },
            WebSettings2()
                .withViewId(viewId)
                .withJsEnabled(false)
                .withTransparent(true)
                .withUseWideViewPort(true)
                .withLoadWithOverviewMode(true)
        )
        pendantView.loadPage(url)
        if (pendantView.windowToken != null) {
            return
        }
        // The same params object is set on the web view and passed to addViewToContainer for the
        // wrapper.
        pendantView.layoutParams = params
        viewSets?.apply {
            this.get(viewId)
                .takeIf { it != null }
                ?.apply {
                    val singleViewLayout = this.get()
                    if (singleViewLayout?.windowToken != null) {
                        removeViewFromContainer(singleViewLayout)
                        (singleViewLayout?.getView() as? LangWebView)?.release()
                    }
                }
        }
        // The plugin is given to the wrapper and is also stored on the web view under the
        // R.id.item_entity tag.
        val singleViewLayout = SingleViewLayout<View>(pendantView.context, plugin)
        pendantView.setTag(R.id.item_entity, plugin)
        singleViewLayout.addView(pendantView)
        addViewToContainer(singleViewLayout, params)
        viewSets?.put(
            viewId,
            java.lang.ref.WeakReference<SingleViewLayout<View>>(singleViewLayout)
        )
        // For each message type, the bridge is told about the type and the web view is appended to
        // that type's list, all under the viewsByMsgType lock. A null or empty msgType subscribes
        // the view to nothing.
        plugin.msgType?.takeIf { it.isNotEmpty() }.apply {
            this?.forEach { type ->
                synchronized(viewsByMsgType, {
                    bridge?.addPlugin(type)
                    var group: MutableList<View>? = viewsByMsgType.get(type)
                    if (null == group) {
                        group = ArrayList()
                        viewsByMsgType.put(type, group)
                    }
                    group.add(pendantView)
                })
            }
        }
    }

    /**
     * Turns a dp position into RelativeLayout params. An edge equal to -1 (after toInt()) counts
     * as unset. Each pair of set edges pins the view to that corner with dp margins. Example: top
     * 10, left 20, bottom and right -1 gives ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT with margins
     * dip2px(10) and dip2px(20). When top, left and right are all set, the first and third blocks
     * both apply, adding both the LEFT and RIGHT rules.
     */
    private fun createLayoutParams(
        context: Context,
        position: PluginPosition
    ): RelativeLayout.LayoutParams {
        // Width and height start at 0 and stay 0 unless the position gives a positive value.
        // resizeWebView can later set them from the page's body size.
        val params = RelativeLayout.LayoutParams(0, 0)
        val top = position.top
        val left = position.left
        val bottom = position.bottom
        val right = position.right

        if ((-1 != top.toInt()) && (-1 != left.toInt())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.topMargin = DensityUtils.dip2px(context, top)
            params.leftMargin = DensityUtils.dip2px(context, left)
        }
        if ((-1 != bottom.toInt()) && (-1 != left.toInt())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.bottomMargin = DensityUtils.dip2px(context, bottom)
            params.leftMargin = DensityUtils.dip2px(context, left)
        }
        if ((-1 != right.toInt()) && (-1 != top.toInt())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.rightMargin = DensityUtils.dip2px(context, right)
            params.topMargin = DensityUtils.dip2px(context, top)
        }
        if ((-1 != right.toInt()) && (-1 != bottom.toInt())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.rightMargin = DensityUtils.dip2px(context, right)
            params.bottomMargin = DensityUtils.dip2px(context, bottom)
        }

        if (position.width > 0) {
            params.width = DensityUtils.dip2px(context, position.width)
        }

        if (position.height > 0) {
            params.height = DensityUtils.dip2px(context, position.height)
        }

        return params
    }

    /**
     * Sizes an attached pendant to the page's reported body size, given in dp and converted with
     * DensityUtils.dip2px. Non-positive sizes, empty ids, unknown or collected entries and layouts
     * without a parent are ignored.
     */
    private fun resizeWebView(viewId: String?, width: Int, height: Int) {
        if (viewId == null || TextUtils.isEmpty(viewId)) {
            return
        }
        if (width <= 0 || height <= 0) {
            return
        }
        viewSets?.apply {
            this.get(viewId)
                .takeIf { it != null }
                ?.apply {
                    val singleViewLayout = this.get()
                    singleViewLayout?.apply {
                        if (this.parent != null) {
                            val layoutParams = this.layoutParams
                            layoutParams.width =
                                DensityUtils.dip2px(this.context, width)
                            layoutParams.height = DensityUtils.dip2px(context, height)
                            // Reassigning layoutParams after applyPosition makes the view request
                            // a new layout with the changed size.
                            this.applyPosition(layoutParams)
                            this.layoutParams = layoutParams
                        }
                    }
                }
        }
    }

}
