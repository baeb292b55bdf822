/*
 * Runs the sticker management screen against the in-process backend. Stickers are seeded through
 * the backend, and the screen's RecyclerView is read through its FaceBagAdapter items. Pictures
 * are picked by intercepting the album intent and returning a file Uri as its result. Each step
 * waits until the adapter shows the server's reloaded order. The test then checks the stored file,
 * the server's request log, or the event sent when the screen closes.
 */
package com.zaldanex.allclass.lib_common.views

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventInputFaceChanged
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * C5, "my stickers" (route 37): the list (#3), a picture added through the album, the upload and
 * create (#5), move to top (#4) and delete (#6). The screen has no VIP gate of its own (the chat
 * input's sticker tab has it).
 */
class FaceBagManageActivityTest : AppTest() {
    /**
     * This is set in setUp and gives the cache directory for the picked files and the shadow used
     * to grant permissions.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = AppUnderTest.started(backend)
    }

    @Test
    fun stickersAreAddedMovedToTopAndDeleted() {
        val user = backend.users().createUser("me").also { AppUnderTest.login(it) }
        // addSticker returns a map whose "res_id" entry identifies the seeded sticker. The ids are
        // compared below in list order.
        val first = backend.common().addSticker(user.pfid, "${backend.httpUrl()}/files/res/template_1.png", "1.0")["res_id"] as String
        val second = backend.common().addSticker(user.pfid, "${backend.httpUrl()}/files/res/template_2.png", "1.0")["res_id"] as String
        val activity = AppUnderTest.launch(FaceBagManageActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        val adapter = list.adapter as FaceBagAdapter
        // The add tile has no place in the order being checked, so it is left out.
        fun ids() = adapter.items.filter { !it.isAdd }.map { it.resId }
        // This finds the row by resId and clicks its view. The !! requires that row to be laid out
        // already.
        fun tap(resId: String?) = list.findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it.resId == resId })!!.itemView.performClick()

        // The sticker seeded later comes first, so the list order is newest to oldest.
        await("sticker list") { ids() == listOf(second, first) && list.isShown }
        // Outside manage mode, the add tile takes position 0.
        assertTrue(adapter.items[0].isAdd)

        // add: the add tile opens the album, the picked picture is previewed, "use" uploads it
        // as a sticker and creates it
        val picture = File(app.cacheDir, "picked.png")
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture)
        val preview = pick(activity, picture)
        preview.findViewById<View>(R.id.tv_use).performClick()
        // Waiting for the preview to hide as well as for the count makes sure the "use" flow has
        // fully finished.
        await("sticker added") { ids().size == 3 && !preview.isShown }
        // Index 1 is the newest sticker, because the add tile still holds index 0.
        val added = adapter.items[1]
        assertEquals(listOf(added.resId, second, first), ids())
        assertTrue(added.imgUrl!!, added.imgUrl!!.startsWith("${backend.httpUrl()}/files/sticker/${user.pfid}/"))
        // The ratio is width over height of the picked picture: 60 / 40 = 1.5.
        assertEquals("1.5", added.ratio)

        // manage: the oldest to the top, then the newest deleted; each reloads the server's list
        activity.findViewById<View>(R.id.tv_manage).performClick()
        // In manage mode the add tile is gone, so index 0 is a sticker.
        await("manage mode") { list.findViewHolderForAdapterPosition(2) != null && !adapter.items[0].isAdd }
        tap(first)
        activity.findViewById<View>(R.id.tv_move).performClick()
        await("moved to top") { ids() == listOf(first, added.resId, second) }
        tap(added.resId)
        activity.findViewById<View>(R.id.tv_delete).performClick()
        // Delete asks for confirmation first. The alert is found by its class-name tag once its
        // view exists.
        await("delete confirmation") { activity.supportFragmentManager.findFragmentByTag(CommonAlertDialog::class.java.name)?.view != null }
        activity.supportFragmentManager.findFragmentByTag(CommonAlertDialog::class.java.name)!!
            .requireView().findViewById<View>(R.id.alert_dialog_confirm).performClick()
        await("deleted") { ids() == listOf(first, second) }
        assertTrue(list.isShown)

        // leaving tells the chat input to reload its stickers
        val changed = mutableListOf<EventInputFaceChanged>()
        // The subscription must exist before finish(), or the event sent on leaving would be
        // missed.
        val subscription = RxBus.subscribe(EventInputFaceChanged::class) { changed.add(it) }
        activity.finish()
        await("change event") { changed.isNotEmpty() }
        assertTrue(changed.single().fetch)
        // Disposing stops later tests from adding to this list.
        subscription.dispose()
    }

    /** A GIF goes up as it is (re-encoding would lose its frames), and only up to 1 MB. */
    @Test
    fun gifIsAddedAsItIsUpTo1Mb() {
        val user = backend.users().createUser("me").also { AppUnderTest.login(it) }
        val activity = AppUnderTest.launch(FaceBagManageActivity::class.java)
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_list).adapter as FaceBagAdapter
        await("sticker list") { adapter.items.size == 1 }

        // The file is 1024 * 1024 + 1 = 1048577 bytes, one byte over the limit.
        val big = File(app.cacheDir, "big.gif").apply { writeBytes(ByteArray(1024 * 1024 + 1)) }
        pick(activity, big).findViewById<View>(R.id.tv_use).performClick()
        await("size tip") { activity.supportFragmentManager.findFragmentByTag(CommonAlertDialog::class.java.name)?.view != null }
        // No upload-sign request from this user shows that the oversized GIF never began
        // uploading.
        assertTrue(backend.http().served().none { it.path == "/voiceapp/user/qc_upload_sign" && it.header("USER-PFID") == user.pfid })

        // The GIF header is followed by 2000 varied bytes. The byte-for-byte comparison below
        // shows the file was stored without re-encoding.
        val gif = "GIF89a".toByteArray() + ByteArray(2000) { it.toByte() }
        val preview = pick(activity, File(app.cacheDir, "small.gif").apply { writeBytes(gif) })
        preview.findViewById<View>(R.id.tv_use).performClick()
        await("GIF added") { adapter.items.size == 2 && !preview.isShown }
        val url = adapter.items[1].imgUrl!!
        assertTrue(url, url.endsWith(".gif"))
        assertArrayEquals(gif, backend.common().file(url.substringAfter("/files/")).bytes)
    }

    /** The add tile opens the album (storage allowed); the picture picked there is previewed. */
    private fun pick(activity: FaceBagManageActivity, picture: File): ImgPreviewView {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap is expected to start an ACTION_PICK for a result. The shadow hands back that
        // request, and the test then answers it with the picked file's Uri.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val preview = activity.findViewById<ImgPreviewView>(R.id.img_preview)
        assertTrue(preview.isShown)
        return preview
    }
}
