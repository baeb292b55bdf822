/*
 * Runs the whole app on the backend replacement and reports what it ends up showing. The launcher
 * intent opens the first screen. For eight seconds the main looper is idled and every newly
 * started activity is opened with its own intent, replacing the current screen. The last screen's
 * visible texts, and those of any shown DialogFragment, are printed. The screen is drawn to a PNG
 * with each dialog centred over a dimmed background.
 */
package com.belraren.xcy.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start (not part of `mvn test`; run with -Dtest=RunApp): the backend replacement, then
 * the app from its manifest's launcher, each screen it starts opened in turn for 8 seconds.
 * Prints the texts of the screen then shown and draws it to target/run-app.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class RunApp : AppTest() {

    /**
     * Loads the activity class named in the intent's component, so any screen the app starts can
     * be launched with its own extras; Class.forName returns Class<*>, hence the unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: android.content.Intent): Activity =
        AppUnderTest.launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var screen = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The window is wall-clock time: each pass idles the main looper, opens any screen started
        // meanwhile, and sleeps 50 ms so background threads can deliver their results.
        val end = System.currentTimeMillis() + 8_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { screen = open(it) }
            Thread.sleep(50)
        }
        // A final idle, so work posted during the last pass is done before texts are read.
        shadowOf(Looper.getMainLooper()).idle()

        // Only a FragmentActivity can hold DialogFragments; for other screens, or dialogs not yet
        // created, the list is empty.
        val dialogs = (screen as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.mapNotNull { it.dialog?.window?.decorView }.orEmpty()
        println("Screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
        dialogs.forEach { dialog -> println("Dialog on it:"); texts(dialog).forEach { println("  $it") } }

        val decor = screen.window.decorView
        // The qualifiers give 360×740 dp at xhdpi (2×), so the bitmap is 720×1480 px.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        // Zero-sized dialogs are skipped. Each one dims the picture with black at alpha 0x80 and
        // is centred: a 600 px wide dialog on 720 px is shifted right by (720 − 600) / 2 = 60.
        dialogs.filter { it.width > 0 && it.height > 0 }.forEach { dialog ->
            canvas.drawColor(Color.argb(0x80, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        // A relative path, resolved against the working directory of the test run.
        val png = File("target/run-app.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
    }

    /**
     * Hidden views and everything under them are skipped. EditText is checked before TextView
     * because it is one; an empty field prints its hint in brackets, and blank TextViews are left
     * out.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
