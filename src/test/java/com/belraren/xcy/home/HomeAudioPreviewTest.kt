package com.belraren.xcy.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.tencent.trtc.TRTCCloud
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMgr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * H5: on the home tab the first fully visible big room card joins its room's audio as a listener
 * (SlideVoiceManager), muted until the card's sound button turns it on; youth mode mutes it again.
 */
class HomeAudioPreviewTest : AppTest() {

    @Test
    fun bigRoomCardPlaysItsRoomAndYouthModeMutesIt() {
        val main = AppRun.home(backend.users().createUser("listener"))
        val hot = (main.findViewById<ViewPager>(R.id.tabViewpager).adapter as HomeTabPagerAdapter).currentFragment!!.requireView()
        val list = Screens.find<RecyclerView>(hot).first()
        AppUnderTest.await("the hot blocks") { list.adapter?.itemCount ?: 0 > 0 }
        val trtc = TRTCCloud.sharedInstance(main)
        // the card is checked a moment after the list settles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        AppUnderTest.await("the big room's audio") { trtc.isInRoom }
        assertEquals(backend.rooms().live()[0].liveId.toInt(), trtc.roomId)
        assertTrue(trtc.isAllRemoteAudioMuted)

        val sound = Screens.all(list).first { it.id == com.zaldanex.allclass.lib_voice_ui.R.id.sv_right_top_voice }
        try {
            sound.performClick()
            AppUnderTest.await("the sound on") { !trtc.isAllRemoteAudioMuted }
            YouthMgr.instance.updateOpenState(true, "1234")
            AppUnderTest.await("youth mode mutes it") { trtc.isAllRemoteAudioMuted }
        } finally {
            YouthMgr.instance.updateOpenState(false, "")
            sound.performClick()
        }
        assertFalse(YouthMgr.instance.isYouthOpen())
    }
}
