/*
 * Checks that the view's image-loading calls give a SimpleDraweeView a Fresco controller whose
 * request matches one built directly from the same URI and resize. sameRequestAs builds that
 * reference request and asks the view's controller whether it is the same request. One test covers
 * a URL and a drawable resource, the other the resize rule of loadUrlResized.
 */
package com.zaldanex.allclass.lib_baseimage

import android.content.Context
import android.net.Uri
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The xxhdpi qualifier fixes the density at 3, so 200 dp is 600 px in the second test; another
 * density changes that expectation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ImageLoadingTest {

    private lateinit var context: Context

    @Before
    fun setUp() {
        // ImageHelper as the app's start (AppBootstrap.init) set it up, with its disk cache directory.
        context = RuntimeEnvironment.getApplication()
    }

    /** A controller built straight with Fresco for the same request, to compare cache keys with. */
    private fun sameRequestAs(view: SimpleDraweeView, uri: Uri, resize: ResizeOptions? = null): Boolean {
        // A null resize builds a request with no resize options, the form that loadUrl and
        // loadResource are expected to produce.
        val request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resize).build()
        return view.controller!!.isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(request).build())
    }

    @Test
    fun urlAndDrawableResourceLoadIntoDraweeView() {
        val view = SimpleDraweeView(context)
        val url = "https://img.example.com/avatar/1.png"

        view.loadUrl(url)
        assertTrue(sameRequestAs(view, Uri.parse(url)))

        view.loadResource(android.R.drawable.ic_delete)
        assertTrue(sameRequestAs(view, UriUtil.getUriForResourceId(android.R.drawable.ic_delete)))
    }

    @Test
    fun loadUrlResizedKeepsCallersSizeElseDecodesAt200dp() {
        val view = SimpleDraweeView(context)
        val url = "https://img.example.com/luck/theme.webp"

        // An explicit width of 300 and height of 400 reach the request unchanged.
        view.loadUrlResized(url, ImageOptions.Builder().width(300).height(400).build())
        assertTrue(sameRequestAs(view, Uri.parse(url), ResizeOptions(300, 400)))

        // xxhdpi: 200 dp = 600 px
        view.loadUrlResized(url, ImageOptions.Builder().radius(20).build())
        assertTrue(sameRequestAs(view, Uri.parse(url), ResizeOptions(600, 600)))
    }
}
