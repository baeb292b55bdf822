/*
 * Checks that a template-4 room's scene view, CCGameRoomView, gets the room's users and gift pile
 * as JSON objects and follows an avatar change. The dancer picks an avatar, joins from outside the
 * app and sends gifts before the visitor enters through the app, so the scene has to be given
 * state that was already in the room. The second avatar change is made while the visitor's screen
 * is open.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import com.zaldanex.allclass.ccgame.room.CCGameRoomView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * R18: the avatar room (template 4) hands its users (#96, in their avatars) and its gift pile (#95,
 * pictures #107) to the scene, and a user's change of avatar at once.
 */
class RoomAvatarSceneTest : AppTest() {

    @Test
    fun avatarRoomSceneGetsTheRoomsUsersAndGiftPile() {
        val dancer = backend.users().createUser("dancer")
        // The avatar is added to the dancer first, so that "use" has an owned avatar to select.
        backend.avatars().addAvatar(dancer.pfid, 2)
        RoomUnderTest.call(backend, dancer, "avatar/user/use", mapOf("avatar_id" to "2"))
        RoomSetupTest.enterElsewhere(backend, dancer, LIVE_ID)
        // A count of 3 is what the gift-pile check below looks for in the scene.
        RoomUnderTest.call(backend, dancer, "voiceapp/consume/send_gift",
            mapOf("live_id" to LIVE_ID, "id" to "2", "cnt" to "3", "anchor_pfid" to backend.rooms().get(LIVE_ID).anchorPfid))
        val visitor = backend.users().createUser("visitor")
        val room = RoomUnderTest.enter(backend, visitor, LIVE_ID)

        val scene = Screens.find<CCGameRoomView>(room.window.decorView).single()
        AppUnderTest.await("the room's users in the scene") {
            scene.standUsers.map { it.optString("uid") }.containsAll(listOf(dancer.pfid, visitor.pfid))
        }
        AppUnderTest.await("the gift pile in the scene") { scene.giftHeap.any { it.optInt("count") == 3 } }
        // A standing user's "url" is their avatar picture, matching the user's avatarIcon.
        assertEquals(dancer.avatarIcon, scene.standUsers.single { it.optString("uid") == dancer.pfid }.optString("url"))
        backend.avatars().addAvatar(dancer.pfid, 3)
        RoomUnderTest.call(backend, dancer, "avatar/user/use", mapOf("avatar_id" to "3"))
        AppUnderTest.await("the dancer's new avatar in the scene") {
            // The new url has to end with the picture of avatar 3, the one just selected.
            scene.standUsers.single { it.optString("uid") == dancer.pfid }.optString("url").endsWith("/3.png")
        }
    }

    companion object {
        private const val LIVE_ID = "200003"
    }
}
