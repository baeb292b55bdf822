/*
 * Checks what FollowActivity lists by reading the item type of each entry in its
 * recyclerViewSupport. One test follows the seeded anchor "100001", goes from splash to Main and
 * taps the followed-live float. The other opens the page for a user who follows no one and expects
 * recommendations.
 */
package com.belraren.xcy.home

import android.view.View
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.SplashActivity
import com.belraren.xcy.member
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** H2: followed rooms: the home float of followed anchors live (#49) opens FollowActivity (39, #48). */
class FollowActivityTest : AppTest() {
    /**
     * Waits until the support holds entries, then maps each index to getItemType. For one followed
     * live room this gives [104, -10000], with -10000 ending the list in both tests.
     */
    private fun FollowActivity.itemTypes(): List<Any> {
        AppUnderTest.await("follow page") { recyclerViewSupport!!.infos.isNotEmpty() }
        return recyclerViewSupport!!.infos.indices.map { recyclerViewSupport!!.getItemType(it) }
    }

    @Test
    fun theHomeFloatOfFollowedLiveAnchorsOpensTheirRooms() {
        val me = backend.member("Follower")
        backend.relations().follow(me.pfid, "100001")
        AppUnderTest.login(me)
        // Tapping ll_timer moves the splash on, and goTo then picks up the Main it starts.
        AppUnderTest.launch(SplashActivity::class.java).findViewById<View>(R.id.ll_timer).performClick()
        val main = AppRun.goTo(MainActivity::class.java)

        val float = main.findViewById<View>(R.id.home_float_live)
        // The float appears only after the app learns that a followed anchor is live, so the test
        // waits for it.
        AppUnderTest.await("followed live float") { float.visibility == View.VISIBLE }
        float.findViewById<View>(R.id.lc_detail).performClick()
        // The followed room, then the list's end.
        assertEquals(listOf<Any>(104, -10000), AppRun.goTo(FollowActivity::class.java).itemTypes())
    }

    @Test
    fun withNoFollowsItRecommendsLiveRooms() {
        AppUnderTest.login(backend.member("Follows nobody"))
        // The empty tip, then the three seed rooms and the list's end.
        assertEquals(listOf<Any>(-105, 104, 104, 104, -10000), AppUnderTest.launch(FollowActivity::class.java).itemTypes())
    }
}
