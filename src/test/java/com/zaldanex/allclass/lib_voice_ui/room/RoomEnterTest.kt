package com.zaldanex.allclass.lib_voice_ui.room

import com.zaldanex.allclass.lib_common.AppUnderTest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/** R1: a room action enters the room: loaded (#53) and its pendants (#84), modules bound, both room sockets in. */
@RunWith(RobolectricTestRunner::class)
class RoomEnterTest {
    @Before
    fun setUp() {
        AppUnderTest.started(backend)
    }

    @After
    fun tearDown() {
        AppUnderTest.stop()
    }

    @Test
    fun roomActionEntersTheRoom() {
        val user = backend.users().createUser("listener")
        RoomUnderTest.enter(backend, user, "200001")

        val paths = backend.http().served().map { it.path }
        assertTrue(paths.toString(), "/voiceapp/room/enter" in paths)
        assertTrue(paths.toString(), "/voiceapp/pendant/list" in paths)
        AppUnderTest.await("user in the room") { user.pfid in backend.rooms().get("200001").present }
    }

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppUnderTest.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            AppUnderTest.stopBackend(backend)
        }
    }
}
