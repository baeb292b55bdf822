package com.zaldanex.allclass.lib_voice_ui.room

import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** R1: a room action enters the room: loaded (#53) and its pendants (#84), modules bound, both room sockets in. */
class RoomEnterTest : AppTest() {
    @Test
    fun roomActionEntersTheRoom() {
        val user = backend.users().createUser("listener")
        RoomUnderTest.enter(backend, user, "200001")

        val paths = backend.http().served().map { it.path }
        assertTrue(paths.toString(), "/voiceapp/room/enter" in paths)
        assertTrue(paths.toString(), "/voiceapp/pendant/list" in paths)
        AppUnderTest.await("user in the room") { user.pfid in backend.rooms().get("200001").present }
    }
}
