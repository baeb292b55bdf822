/*
 * Checks the PendantViewManager in a bare host activity. The plugin list sent through
 * WebMessageHub turns into one wrapped web view per plugin inside the container. Each view loads
 * its page from the backend and is pinned by its position. A typed message is then sent through
 * the hub, and the test checks which page received it as a JSUpdateData call. Sending again after
 * a page registers a new type through its JsBridge shows that the registration widens what that
 * page receives.
 */
package com.zaldanex.allclass.lib_common.web

import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.PluginPosition
import com.zaldanex.allclass.lib_common.web.callback2.JsBridge
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import com.zaldanex.allclass.lib_common.web.view.SingleViewLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PendantViewManagerTest : AppTest() {
    /**
     * This is nullable so tearDown releases the manager only when a test has built one.
     */
    private var pendants: PendantViewManager? = null

    @After
    fun tearDown() {
        pendants?.release()
    }

    /**
     * Every plugin gets the same box: 100 from the top, 10 from the right, 80 wide and 120 high.
     */
    private fun plugin(viewId: String, url: String, vararg msgTypes: String) = PluginEntity().apply {
        this.viewId = viewId
        this.url = url
        msgType = msgTypes.toList()
        position = PluginPosition().apply { top = 100f; right = 10f; width = 80f; height = 120f }
    }

    /**
     * The room's plugin list becomes pendant web views in the room's container; a typed message
     * reaches only the pages that registered its msg_type.
     */
    @Test
    fun pluginsBecomePendantsAndTypedMessagesReachTheirPages() {
        val room = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = RelativeLayout(room)
        room.setContentView(container)
        pendants = PendantViewManager(room, container)

        WebMessageHub.sendPluginsToPendant(
            mutableListOf(plugin("gift_box", "/h5/gift/box.html", "301"), plugin("lucky", "/h5/lucky/wheel.html", "302")), 2
        )
        // Pendants are added after the send returns, so the test waits for both to appear.
        AppUnderTest.await("pendants") { container.childCount == 2 }

        // Each child is a SingleViewLayout whose first child is the page's web view, in plugin
        // order.
        val pages = (0 until container.childCount).map {
            ((container.getChildAt(it) as SingleViewLayout<*>).getChildAt(0) as LangWebView)
        }
        val (giftBox, lucky) = pages
        // The relative plugin url is joined to the backend's address, with a CLIENT_STAMP query
        // added.
        assertTrue(shadowOf(giftBox).lastLoadedUrl.startsWith(backend.httpUrl() + "/h5/gift/box.html?CLIENT_STAMP="))
        val params = container.getChildAt(0).layoutParams as RelativeLayout.LayoutParams
        // A top and right offset places the pendant by aligning it to the parent's top right.
        assertEquals(RelativeLayout.TRUE, params.rules[RelativeLayout.ALIGN_PARENT_RIGHT])
        assertEquals(RelativeLayout.TRUE, params.rules[RelativeLayout.ALIGN_PARENT_TOP])

        WebMessageHub.sendTypedMessage("{\"msg_type\":\"301\",\"content\":{\"count\":3}}", "301")
        AppUnderTest.await("message for 301") { shadowOf(giftBox).lastEvaluatedJavascript != null }
        // The message JSON is passed unchanged as the argument of JSUpdateData.
        assertEquals(
            "javascript:JSUpdateData({\"msg_type\":\"301\",\"content\":{\"count\":3}})",
            shadowOf(giftBox).lastEvaluatedJavascript
        )
        // The lucky page registered only "302", so it gets nothing for "301".
        assertNull(shadowOf(lucky).lastEvaluatedJavascript)

        // A pendant page registers one more msg_type through its bridge.
        val luckyBridge = shadowOf(lucky).getJavascriptInterface(WebBridgeHelper.bridgeName) as JsBridge
        // The argument is a JSON array of types. After it, the lucky page also receives "301".
        luckyBridge.JSRegMsgType("[\"301\"]")
        WebMessageHub.sendTypedMessage("{\"msg_type\":\"301\",\"content\":{\"count\":4}}", "301")
        AppUnderTest.await("message for 301 on the second page") { shadowOf(lucky).lastEvaluatedJavascript != null }
        assertEquals(
            "javascript:JSUpdateData({\"msg_type\":\"301\",\"content\":{\"count\":4}})",
            shadowOf(lucky).lastEvaluatedJavascript
        )
    }
}
