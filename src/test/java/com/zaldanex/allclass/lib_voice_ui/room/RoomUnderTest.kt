package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewDelegate
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelX
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewStore
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomAvatarModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomBasicModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomChatModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomGiftModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomRTCModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomSeatModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomUserModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomWheelModuleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.SocketServer
import stubs.server.UserStore
import kotlin.reflect.KClass

/**
 * A live room entered the way the app enters one: a room action (route 2, as a home block or a
 * pushed link carries it) through the app's ActionParser → RoomLauncher → RoomFloatController →
 * LiveRoomActivity, whose LiveLoadFragment loads the room (#53) and hands it to VoiceRoomFragment.
 * The app must have started against the backend first (AppUnderTest.startBackend, started).
 */
object RoomUnderTest {

    /** The modules VoiceRoomFragment registers. */
    val MODULES: List<KClass<out ViewDelegate<out ViewModelX>>> = listOf(
        RoomBasicModuleView::class, RoomHostModuleView::class, RoomUserModuleView::class,
        RoomRTCModuleView::class, RoomChatModuleView::class, RoomGiftModuleView::class,
        RoomAvatarModuleView::class, RoomSeatModuleView::class, RoomWheelModuleView::class
    )

    /**
     * Logs user in, routes to room liveId as a room action does and waits until the room screen has
     * the room: loaded, every module bound, and both room sockets (/chat_nsp, /control_nsp) in.
     * from is the screen the action is taken on.
     */
    fun enter(
        backend: BackendServer, user: UserStore.User, liveId: String,
        from: FragmentActivity = AppUnderTest.launch(FragmentActivity::class.java)
    ): LiveRoomActivity {
        AppUnderTest.login(user)
        val room = backend.rooms().get(liveId)
        // the action comes from a screen (a home block, a user page …): from
        val action = ActionEntity(
            ActionCodes.actionCode2,
            mapOf("pfid" to room.anchorPfid, "live_id" to room.liveId, "live_key" to room.liveKey, "from" to "live_list")
        )
        AppLifecycleTracker.routeParser!!.parserRouteAction(from, action)
        val intent = AppUnderTest.lastStarted()
        assertEquals("route 2 opens the live room", LiveRoomActivity::class.java.name, intent?.component?.className)
        val activity = AppUnderTest.launch(LiveRoomActivity::class.java, intent)
        awaitBound(backend, user, activity, liveId)
        return activity
    }

    /**
     * Waits until the room screen shows the room with its modules bound and the user's room sockets
     * in, the chat socket joined to room liveId.
     */
    fun awaitBound(backend: BackendServer, user: UserStore.User, activity: LiveRoomActivity, liveId: String) {
        AppUnderTest.await("room bound") {
            activity.findViewById<View>(R.id.load_fragment_holder).visibility != View.VISIBLE &&
                    storeOrNull(activity)?.let { store -> MODULES.all { module(store, it).isBound } } == true
        }
        AppUnderTest.await("room sockets connected") {
            backend.sockets().connections(SocketServer.NSP_CHAT, user.pfid) > 0 &&
                    backend.sockets().connections(SocketServer.NSP_CONTROL, user.pfid) > 0 &&
                    backend.roomSockets().joined(liveId, user.pfid)
        }
    }

    /**
     * Back on the room screen, as on a device: Robolectric's Activity.onBackPressed marks the
     * activity finished without calling its finish(), where LiveRoomActivity releases the room;
     * here finish() follows as the framework's back does.
     */
    fun pressBack(activity: LiveRoomActivity) {
        activity.onBackPressed()
        if (activity.isFinishing) activity.finish()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A call of the backend's HTTP API by another client of the server (a second user, the
     * anchor on their own phone): the answer's envelope.
     */
    fun call(backend: BackendServer, user: UserStore.User, path: String, params: Map<String, String>): JSONObject {
        val form = FormBody.Builder().apply { params.forEach { (name, value) -> add(name, value) } }.build()
        val request = Request.Builder().url(backend.httpUrl() + "/" + path)
            .header("USER-PFID", user.pfid).header("USER-TOKEN", user.accessToken).post(form).build()
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body()!!.string()) }
    }

    /** Confirms the alert dialog the screen shows (CommonAlertDialog). */
    fun confirmAlert(activity: FragmentActivity) {
        val dialog = alerts(activity.supportFragmentManager).lastOrNull()
        assertNotNull("an alert is shown", dialog)
        dialog!!.requireView().findViewById<View>(com.zaldanex.allclass.lib_common.R.id.alert_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alerts(manager: FragmentManager): List<CommonAlertDialog> =
        manager.fragments.filterIsInstance<CommonAlertDialog>().filter { it.isAdded } +
                manager.fragments.flatMap { alerts(it.childFragmentManager) }

    /** The room fragment of the room screen. */
    fun fragment(activity: LiveRoomActivity): VoiceRoomFragment =
        activity.supportFragmentManager.findFragmentById(R.id.room_fragment_holder) as VoiceRoomFragment

    /** The room fragment's module store (VoiceRoomFragment keeps it to itself). */
    fun store(activity: LiveRoomActivity): ViewStore = storeOrNull(activity)!!

    /** One of the room's modules. */
    fun <T : ViewDelegate<out ViewModelX>> module(activity: LiveRoomActivity, type: KClass<T>): T =
        store(activity).getModule(type)

    @Suppress("UNCHECKED_CAST")
    private fun module(store: ViewStore, type: KClass<out ViewDelegate<out ViewModelX>>): ViewDelegate<*> =
        store.getModule(type as KClass<ViewDelegate<ViewModelX>>)

    private fun storeOrNull(activity: LiveRoomActivity): ViewStore? {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.room_fragment_holder)
                as? VoiceRoomFragment ?: return null
        val field = VoiceRoomFragment::class.java.getDeclaredField("viewStore\$delegate").apply { isAccessible = true }
        return (field.get(fragment) as Lazy<*>).value as ViewStore
    }
}
