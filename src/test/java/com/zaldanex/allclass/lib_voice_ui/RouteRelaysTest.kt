package com.zaldanex.allclass.lib_voice_ui

import androidx.fragment.app.FragmentActivity
import com.belraren.xcy.home.MainActivity
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.handler.ChatClientBuilder
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomTaskAction
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.server.SocketServer

class RouteRelaysTest : AppTest() {
    @Before
    fun setUp() {
        // One process per app start: Robolectric keeps this object's count of started activities
        // from the tests before.
        VoiceLifecycleCallbacks::class.java.getDeclaredField("foregroundCount").apply { isAccessible = true }
            .setInt(VoiceLifecycleCallbacks, 0)
    }

    /**
     * Route 1005 hands the room its task action (UIEventRoomTaskAction); the user's chat state
     * follows the app: A5 when its last screen stops, A6 when one starts again.
     */
    @Test
    fun roomTaskActionIsPostedAndChatStateFollowsTheAppToTheBackground() {
        val me = backend.users().createUser("wanderer")
        AppUnderTest.login(me)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        AppLifecycleTracker.routeParser!!.parserRouteAction(host.get(), ActionEntity(ActionCodes.actionCode9))
        val main = Robolectric.buildActivity(MainActivity::class.java, AppUnderTest.lastStarted()).setup()
        host.pause().stop()

        val posted = mutableListOf<UIEventRoomTaskAction>()
        val subscription = RxBus.subscribe(UIEventRoomTaskAction::class) { posted.add(it) }
        AppLifecycleTracker.routeParser!!.parserRouteAction(main.get(),
            ActionEntity(ActionCodes.actionCode1005, mapOf("type" to UIEventRoomTaskAction.ACTION_SHOW_GUARD)))
        AppUnderTest.await("the task action") { posted.isNotEmpty() }
        subscription.dispose()
        assertEquals(listOf(UIEventRoomTaskAction(UIEventRoomTaskAction.ACTION_SHOW_GUARD)), posted)

        // The app reports the background only over a connection its own client has seen open.
        val client = ChatController::class.java.getDeclaredField("socketManager").apply { isAccessible = true }
            .get(ChatController.getInstance()) as ChatClientBuilder
        AppUnderTest.await("the state socket") { backend.sockets().connections(SocketServer.NSP_STATE, me.pfid) > 0 && client.isConnected }
        main.pause().stop()
        AppUnderTest.await("the background state") { backend.sockets().stateOf(me.pfid)?.get("a") == "A5" }
        main.start().resume()
        AppUnderTest.await("the front state") { backend.sockets().stateOf(me.pfid)?.get("a") == "A6" }
        main.pause().stop().destroy()
        host.destroy()
    }
}
