/*
 * Drives image uploads through the app's upload handle as a logged-in user and reads the result
 * from the EventImgUpLoad that lands on RxBus. setUp starts the app, logs a fresh server user in
 * and subscribes a list to that event; upload() hands a file to the handle and waits for the list
 * to fill; tearDown disposes the subscription. The two web cases open WebActivity on the backend's
 * album page and check the JavaScript handed back to the page, one through the page's own pick and
 * one from a failed upload.
 */
package com.zaldanex.allclass.lib_common.upload

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.belraren.xcy.AppRoutes
import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.web.WebActivity
import com.zaldanex.allclass.lib_common.web.WebBridgeHelper
import com.zaldanex.allclass.lib_common.web.callback2.JsBridge
import io.reactivex.disposables.Disposable
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * C8, an image upload through the app's upload handle (UploadImpl): the sign (#12), the PUT to the
 * signed URL (#13) and the play URL on RxBus.
 */
class UploadImplTest : AppTest() {
    private lateinit var app: Application
    private val events = mutableListOf<EventImgUpLoad>()
    /**
     * Disposed after each test; JUnit makes a new instance per test, so an undisposed subscription
     * would keep feeding an earlier instance's list.
     */
    private lateinit var subscription: Disposable

    @Before
    fun setUp() {
        app = AppUnderTest.started(backend)
        AppUnderTest.login(backend.users().createUser("me"))
        subscription = RxBus.subscribe(EventImgUpLoad::class) { events.add(it) }
    }

    @After
    fun tearDown() {
        subscription.dispose()
    }

    private fun upload(file: File, bean: UpLoadImgBean): EventImgUpLoad {
        AppLifecycleTracker.uploadHandle!!.uploadImage(file.path, bean)
        // The sign and the PUT answer on other threads, so await keeps idling the main looper
        // until the event arrives.
        await("upload event") { events.isNotEmpty() }
        return events.single()
    }

    /** The file is named by its 32-digit MD5, here one with a leading 0, and the PUT carries the sign's Cache-Control. */
    @Test
    fun imageIsUploadedAndServedAtItsPlayUrl() {
        // Fixed bytes, each index times 7 wrapped to a byte (index 40 gives 280, stored as 24);
        // the expected file name depends on exactly these bytes.
        val bytes = ByteArray(300) { (it * 7).toByte() }
        val file = File(app.filesDir, "photo.jpg").apply { writeBytes(bytes) }

        // The chat-room type is why the URL sits under files/chatroom and isChat is set; imgRatio
        // comes back in the event unchanged.
        val event = upload(file, UpLoadImgBean(UpLoadImgBean.UPLOAD_CHAT_ROOM).apply { liveId = "7"; imgRatio = 1.5f })

        val url = event.url!!
        assertTrue(url, url.startsWith("${backend.httpUrl()}/files/chatroom/") && url.endsWith("/04efd1e6a4e06e3794694154279db582.jpg"))
        assertEquals("max-age=31536000", backend.http().served().last { it.path.startsWith("/upload/") }.header("Cache-Control"))
        assertTrue(event.isChat)
        assertEquals(1.5f, event.imgRatio)
        // A plain client with none of the app's headers fetches the play URL, checking that the
        // storage serves the uploaded bytes; use closes the response.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code())
            assertArrayEquals(bytes, it.body()!!.bytes())
        }
    }

    /** A page's pick that cannot be read reaches the page as a cancel: the picture uploaded before it does not go up again. */
    @Test
    fun unreadablePickReachesThePageAsCancel() {
        val web = AppUnderTest.launch(WebActivity::class.java, Intent().putExtra("intentJsonParam", Gson().toJson(WebIntent("${backend.httpUrl()}/h5/album.html"))))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val view = web.findViewById<android.webkit.WebView>(R.id.id_content_webview)
        // One pick: call the bridge's album method asking for an upload, idle so the option sheet
        // shows, and choose the photo option by its label. Then answer the started picker with the
        // file's URI and wait for the page's callback to contain the expected cancel flag.
        fun pick(file: File, answer: String) {
            (shadowOf(view).getJavascriptInterface(WebBridgeHelper.bridgeName) as JsBridge).JSPhotoAlbum("{\"upload\":1}")
            shadowOf(Looper.getMainLooper()).idle()
            AppRoutes.pickOption(web, web.getString(R.string.editinfo_from_photo))
            shadowOf(web).receiveResult(shadowOf(web).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            await(answer) { shadowOf(view).lastEvaluatedJavascript?.contains(answer) == true }
        }
        val photo = File(app.filesDir, "photo.jpg").also { ImageIO.write(BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        pick(photo, "\"cancel\":0")
        // This file is never written, so the pick cannot be read.
        pick(File(app.filesDir, "gone.jpg"), "\"cancel\":1")
    }

    /** A failed upload posts no URL, and a web page that waits for a picture gets it as a cancel. */
    @Test
    fun failedUploadReachesThePageAsCancel() {
        val page = WebIntent("${backend.httpUrl()}/h5/album.html")
        val web = AppUnderTest.launch(WebActivity::class.java, Intent().putExtra("intentJsonParam", Gson().toJson(page)))
        // an empty file: the storage refuses the PUT (400)
        val empty = File(app.filesDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }

        assertNull(upload(empty, UpLoadImgBean(UpLoadImgBean.UPLOAD_USER)).url)
        val script = shadowOf(web.findViewById<android.webkit.WebView>(R.id.id_content_webview)).lastEvaluatedJavascript
        assertEquals("javascript:JSPhotoAlbumCallBack('{\"type\":0,\"path\":\"\",\"cancel\":1}')", script)
    }
}
