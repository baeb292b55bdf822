/*
 * Checks the title bar and back button of `BaseActivity` with a small subclass that sets a layout,
 * turns the title bar on, sets a title and counts calls to `fetchPageData`. Robolectric's
 * `setup()` takes the page through creation to resumed, after which the test reads the title bar
 * views, the content container and the fetch count, then taps back.
 */
package com.zaldanex.allclass.lib_basecore.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /** A page as the app's settings-style pages write it: layout, title bar on, title. */
    class TitledPage : BaseActivity() {
        /**
         * Counts the `fetchPageData` calls the base class makes during setup.
         */
        var fetches = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_fragment)
            showTitleBar(true)
            setTitle("About us")
        }

        override fun fetchPageData() {
            // The base implementation still runs, so only the counting is added.
            super.fetchPageData()
            fetches++
        }
    }

    @Test
    fun titleBarShowsThePageTitleAndBackFinishesThePage() {
        val page = Robolectric.buildActivity(TitledPage::class.java).setup().get()

        // `showTitleBar(true)` must leave the base title bar visible.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.id_base_com_title_bar)!!.visibility)
        assertEquals("About us", page.findViewById<TextView>(R.id.id_base_com_tv_title)!!.text.toString())
        // The page content sits in the base layout and the page hooks ran once.
        assertTrue(page.findViewById<View>(R.id.rl_container) != null)
        assertEquals(1, page.fetches)

        // The back icon is a field of the base class; tapping it must finish the page.
        page.mBaseComBackIv.performClick()
        assertTrue(page.isFinishing)
    }
}
