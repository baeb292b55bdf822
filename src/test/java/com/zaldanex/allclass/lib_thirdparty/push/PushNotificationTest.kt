/*
 * Feeds a custom-display Umeng push through the app's message handler and follows it all the way
 * to the launcher. The push first becomes a posted notification, then the notification's tap
 * starts PushRouteActivity, which forwards to the launcher. Registration through
 * PushControl.initUmeng comes before PushAgent's handler is used. The final launch intent is
 * decoded with PushManager, so push_id and the action's id and param must survive from the custom
 * body through both intents.
 */
package com.zaldanex.allclass.lib_thirdparty.push

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import com.zaldanex.allclass.lib_thirdparty.PushControl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private lateinit var app: Application

    /** The app's launcher screen (SplashActivity), as the manifest declares it. */
    private lateinit var launcher: ComponentName

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Built with the app's own package, so it matches the launch intent only if that intent
        // targets this app's SplashActivity.
        launcher = ComponentName(app, "com.belraren.xcy.SplashActivity")
    }

    @Test
    fun aPushBecomesANotificationWhoseTapOpensTheLauncherWithThePushAction() {
        // Push is registered once the user has agreed (LoginActivity -> PushControl.initUmeng).
        PushControl.initUmeng(app, "xcy_as")

        // This JSON is sent as a string in the custom body. Title and content become the
        // notification's text, and push_id and action are what PushManager reads back at the end.
        val payload = JSONObject()
            .put("title", "Your friend is live")
            .put("content", "Tap to join the room")
            .put("push_id", "p-1")
            .put("action", JSONObject().put("id", 3).put("param", JSONObject().put("room_id", "42")))
        val push = UMessage(JSONObject()
            .put("msg_id", "uA1")
            .put("display_type", UMessage.DISPLAY_TYPE_CUSTOM)
            .put("body", JSONObject().put("custom", payload.toString())))
        PushAgent.getInstance(app).messageHandler.handleMessage(app, push)

        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if the handler posted no notification or more than one.
        val shown = shadowOf(notificationManager).allNotifications.single()
        assertEquals("Your friend is live", shadowOf(shown).contentTitle.toString())
        assertEquals("Tap to join the room", shadowOf(shown).contentText.toString())

        // The tap opens the push route screen, which hands the push on to the launcher.
        shown.contentIntent.send()
        // The PendingIntent's start is only recorded by the shadow application, not run, so the
        // test builds PushRouteActivity from that intent itself.
        val routeIntent = shadowOf(app).nextStartedActivity
        assertEquals(PushRouteActivity::class.java.name, routeIntent.component!!.className)
        Robolectric.buildActivity(PushRouteActivity::class.java, routeIntent).setup()

        // The next recorded start is the one PushRouteActivity made while it was created.
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(launcher, launch.component)
        assertTrue(PushManager.isLauncherIntent(launch))
        val message = PushManager.extractPushMessage(launch)!!
        assertEquals("p-1", message.push_id)
        assertEquals(3, message.action!!.id)
        // The action's param comes back as a Map, so room_id is read by key.
        assertEquals("42", (message.action!!.param as Map<*, *>)["room_id"])
    }
}
