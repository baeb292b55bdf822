/*
 * Extension functions that pass the receiver view, and the url or resource id, straight to the
 * matching ImageHelper method. Where options default to null, leaving them out loads with no
 * options.
 */
package com.zaldanex.allclass.lib_baseimage

import androidx.annotation.DrawableRes
import com.facebook.drawee.view.SimpleDraweeView

/*
 * Kotlin forms of ImageHelper's loads, called on the view.
 */

fun SimpleDraweeView.load(url: String?) = ImageHelper.loadUrl(this, url)

/**
 * Same call as loadUrlWithOptions below, but the options may be omitted.
 */
fun SimpleDraweeView.loadUrl(url: String?, options: ImageOptions? = null) =
    ImageHelper.loadUrlWithOptions(this, url, options)

fun SimpleDraweeView.loadUrlWithOptions(url: String?, options: ImageOptions?) =
    ImageHelper.loadUrlWithOptions(this, url, options)

fun SimpleDraweeView.loadUrlResized(url: String?, options: ImageOptions? = null) =
    ImageHelper.loadUrlResized(this, url, options)

fun SimpleDraweeView.loadUrlDefaultSize(url: String?) = ImageHelper.loadUrlDefaultSize(this, url)

fun SimpleDraweeView.loadResource(@DrawableRes resId: Int, options: ImageOptions? = null) =
    ImageHelper.loadResource(this, resId, options)
