/*
 * Walks a brand-new user through the profile screen to Main. photo writes a blank 600×600 JPEG
 * into the app's files dir, and it serves as both the album pick and the crop result. The avatar
 * steps are driven by hand through Robolectric shadows. The album intent is answered with the
 * picked file's URI, the file named by the crop intent's EXTRA_OUTPUT is overwritten with a second
 * photo, and the crop is answered OK, after which the upload hides the add icon. Nickname and
 * gender then enable the done button, and the backend user and session are checked once Main
 * opens.
 */
package com.belraren.xcy.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.click
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.type
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A8: a new user's profile (RegEdit, 7): avatar picked, cropped and uploaded (#12, #13), nickname, gender (#24) → Main. */
class RegEditActivityTest : AppTest() {

    /**
     * Writes under filesDir so the file: URI points into the Robolectric application; `also`
     * returns the File once it is written.
     */
    private fun photo(name: String): File = File(RuntimeEnvironment.getApplication().filesDir, name).also {
        ImageIO.write(BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    @Test
    fun newUserSavesAvatarNicknameAndGenderThenReachesMain() {
        // An empty nickname gives a user the backend marks as new, which is what sends them to
        // this screen.
        val user = backend.users().createUser("").also { AppUnderTest.login(it) }
        assertTrue(user.isNewUser)
        val screen = AppUnderTest.launch(RegEditActivity::class.java)
        shadowOf(screen.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.click(R.id.reg_head)
        AppRoutes.pickOption(screen, screen.getString(com.zaldanex.allclass.lib_common.R.string.editinfo_from_photo))
        // Pops the recorded start-for-result; receiveResult on the same intent delivers the answer
        // to the screen's onActivityResult.
        val album = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo("picked.jpg"))))
        // Idling the main looper lets the screen handle the picked image and start the crop
        // request read next.
        shadowOf(Looper.getMainLooper()).idle()
        val crop = shadowOf(screen).nextStartedActivityForResult
        val cropped = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // No crop screen runs, so the test fills the file at the path the app named in
        // EXTRA_OUTPUT. overwrite = true lets the copy succeed if that file already exists.
        photo("cropped.jpg").copyTo(File(cropped.path!!), overwrite = true)
        // Null data: the cropped image is taken from the EXTRA_OUTPUT file rather than from the
        // result intent.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // The add icon being hidden is the sign that the upload finished and the avatar is shown.
        await("avatar uploaded") { screen.findViewById<View>(R.id.iv_add).visibility != View.VISIBLE }

        screen.type(R.id.et_nickname, "Fresh face")
        screen.click(R.id.rg_sex_female)
        assertTrue(screen.findViewById<View>(R.id.btn_login_done).isEnabled)
        AppUnderTest.lastStarted() // the album and the crop screens, answered above
        screen.click(R.id.btn_login_done)
        AppRun.goTo(MainActivity::class.java)
        assertEquals("Fresh face", user.nickname)
        // The female radio button is stored as sex 2; the phone login test seeds 1 for the other
        // choice.
        assertEquals(2, user.sex)
        // The URL is passed as the failure message so a wrong host shows up in the report.
        assertTrue(user.headimg, user.headimg.startsWith("${backend.httpUrl()}/files/"))
        assertFalse(user.isNewUser)
        // The new-user flag is cleared both on the backend user and in the session's copy.
        assertEquals(0, AuthSession.authUser.is_new_user)
    }
}
