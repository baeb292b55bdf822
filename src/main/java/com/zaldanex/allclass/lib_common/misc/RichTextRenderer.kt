/*
 * Builds styled text for a TextView from a list of RichTextUIItem: coloured text runs, remote
 * icons, rendered badge bitmaps and line breaks, with optional click spans. Icons go through
 * loadImage, which tries an in-memory LruCache, then the disk cache via ImageHelper, then a Fresco
 * fetch. Cached icons arrive synchronously and are placed before the text is set. Fetched icons
 * replace a placeholder span later, on the view's thread. The TextView's tag ties each late result
 * to the list that asked for it, and badges are drawn offscreen from a GuardBadgeView into the
 * same bitmap cache.
 */
package com.zaldanex.allclass.lib_common.misc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.util.LruCache
import android.view.View
import android.widget.TextView
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_basecore.utils.ColorUtils
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.views.GuardBadgeView
import com.zaldanex.allclass.lib_common.widgets.FixedSizeImageSpan

/**
 * Codes compared against RichTextUIItem.type; setRichTextList also compares against the literal 1,
 * which equals TEXT_TYPE.
 */
private const val IMAGE_TYPE = 0
private const val TEXT_TYPE = 1
private const val FAMILY_TYPE = 2
private const val NEWLINE_TYPE = 3

/**
 * A 1x1 alpha-only bitmap that image spans show until the real icon loads, so the icon slot is in
 * the text from the first render.
 */
private val placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)

/**
 * Shared by remote icons (keyed by URL) and badge bitmaps (keyed with a family-view-bitmap
 * prefix); LruCache's default size counts entries, so at most 100 bitmaps are kept before the
 * least recently used is evicted.
 */
private val bitmapCache = LruCache<String, Bitmap>(100)

/**
 * 下载/读取远程图片，通过回调返回 Bitmap 结果
 */
private fun loadImage(url: String?, callback: (loaded: Boolean, ret: Bitmap) -> Unit) {
    // A null or empty URL returns without any callback, so the caller keeps its placeholder.
    if (url.isNullOrEmpty()) {
        return
    }

    val cacheBitmap = bitmapCache[url]
    if (cacheBitmap != null) {
        // 命中图片内存缓存
        callback(true, cacheBitmap)
        return
    }

    // On a disk hit the file is decoded synchronously on the calling thread; a null decode or a
    // thrown error falls through to a network fetch.
    val cacheFile = ImageHelper.getCachedFile(Uri.parse(url))
    if (cacheFile != null && cacheFile.exists()) {
        // 命中图片磁盘缓存
        try {
            val bitmap = BitmapFactory.decodeFile(cacheFile.absolutePath)
            if (bitmap != null) {
                callback(true, bitmap)
                bitmapCache.put(url, bitmap)
                return
            }
        } catch (t: Throwable) {
            // 文件损坏，触发异步下载即可
        }
    }

    // 未命中缓存，触发异步下载
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
    // CallerThreadExecutor runs the subscriber inline on whichever thread finishes the fetch, so
    // callers must move to the UI thread themselves.
    val dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null)
    dataSource.subscribe(object : BaseBitmapDataSubscriber() {
        override fun onNewResultImpl(bitmap: Bitmap?) {
            // Only the finished result is used; the bitmap given here belongs to the data source,
            // so a mutable copy is passed on before the source is closed, with loaded = false
            // marking the asynchronous path.
            if (dataSource.isFinished && bitmap != null) {
                val bitmapCopy = bitmap.copy(bitmap.config, true)
                callback(false, bitmapCopy)
                dataSource.close()
            }
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {

        }
    }, CallerThreadExecutor.getInstance())
}

/**
 * The key combines text and style, so each distinct badge look is rendered once and then served
 * from bitmapCache until evicted.
 */
private fun getGuardBadgeBitmap(text: String, style: Int): Bitmap? {
    val cacheKey = "family-view-bitmap:$text-$style"
    bitmapCache[cacheKey]?.let { return it }
    // The application context from AppLifecycleTracker is enough because the badge is never
    // attached to a window.
    val badgeView = GuardBadgeView(AppLifecycleTracker.context)
    badgeView.bindBadge(text, style)
    val bitmap = renderViewToBitmap(badgeView)
    if (bitmap != null) {
        bitmapCache.put(cacheKey, bitmap)
    }
    return bitmap
}

/**
 * 渲染家族勋章
 * @param view View
 * @return Bitmap?
 */
private fun renderViewToBitmap(view: View?): Bitmap? {
    if (view == null) return null
    // UNSPECIFIED specs let the view take its natural size, and layout gives it those bounds so
    // draw paints all of it; the measured size must be nonzero, since createBitmap rejects zero
    // dimensions.
    view.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    view.draw(canvas)
    return bitmap
}

fun appendRichText(textView: TextView?, dayicon: RichTextUIItem?, content: String?) {
    if (textView == null) {
        return
    }
    val builder = SpannableStringBuilder()
    // append returns the same builder, so itemStrBuilder.length is the prefix length and the
    // colour span covers exactly the dayicon text, with 0xFF64CFFF as the default passed to
    // parseColorOrDefault.
    if (dayicon != null && !dayicon.text.isNullOrEmpty()) {
        val itemStrBuilder = builder.append(dayicon.text ?: "")
        builder.setSpan(
            ForegroundColorSpan(
                ColorUtils.parseColorOrDefault(
                    dayicon.text_cr, 0xFF64CFFF.toInt()
                )
            ), 0, itemStrBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // Content is appended unstyled after the prefix; null content adds nothing.
    builder.append(content ?: "")
    textView.text = builder
}

fun TextView?.setRichTextList(
    richItems: List<RichTextUIItem>?,
    autoRefreshWhenImageLoad: Boolean = false,
    clearPreviousContent: Boolean = false
) {
    val textView = this
    if (textView == null) {
        return
    }
    val stringBuilder = SpannableStringBuilder()
    // A null or empty list clears the view's text.
    if (richItems.isNullOrEmpty()) {
        textView.text = stringBuilder
        return
    }

    // The list's hash is stored as the view tag; asynchronous icon callbacks compare against it so
    // a recycled TextView now showing another list is not overwritten.
    val richTag = richItems.hashCode().toString()
    textView.tag = richTag

    var preType = -1
    richItems.forEachIndexed { index, item ->
        // 开启时只渲染文本类型
        val clearPrevious = clearPreviousContent && item.type != 1
        if (clearPrevious) {
            return@forEachIndexed
        }
        // Any item with an action makes the whole view respond to link taps.
        item.action?.let {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        var itemStartIndex = stringBuilder.length
        var actionSpan: CharacterStyle? = null
        if (item.type == IMAGE_TYPE) {
            val iconURL = item.icon
            if (iconURL.isNullOrEmpty()) return@forEachIndexed
            // Image items get a separating space unless they are first or follow a newline;
            // itemStartIndex moves past it so the span starts on the icon character.
            if (index > 0 && !isNewlineType(preType)) {
                stringBuilder.append(" ")
                itemStartIndex++
            }
            // This single space is the character the image span draws over.
            stringBuilder.append(" ")
            val iconEndIndex = stringBuilder.length
            val baseSize = textView.textSize.toInt()
            // The placeholder span is sized from textSize times the item's ratio.
            val wantedHeight = (baseSize * item.ratio).toInt()
            val span = FixedSizeImageSpan(
                textView.context, placeholderBitmap, DynamicDrawableSpan.ALIGN_BASELINE, wantedHeight, baseSize
            )
            stringBuilder.setSpan(
                span, itemStartIndex, iconEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // sync is true for memory or disk hits, which run before setRichTextList sets the
            // text, so updating the builder is enough; false means a Fresco result arriving later
            // on another thread, which must also re-set the text.
            val postAction: (Boolean, Bitmap) -> Unit = { sync, iconImage ->
                run {
                    val action = run@{
                        // 加载成功时如果不是占位图
                        if (iconImage.width > 0 || iconImage.height > 0) {
                            // The width keeps the icon's aspect ratio at text height: textSize 42
                            // with a 100x50 icon gives 42*100/50 = 84.
                            val scaleWidth = (baseSize.toFloat() * iconImage.width / iconImage.height).toInt()
                            val newSpan =
                                FixedSizeImageSpan(
                                    textView.context,
                                    iconImage,
                                    DynamicDrawableSpan.ALIGN_BASELINE,
                                    scaleWidth,
                                    baseSize
                                )
                            stringBuilder.setSpan(
                                newSpan, itemStartIndex, iconEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            if (!sync) {
                                // 异步加载图片，需要回调渲染UI
                                if (richTag == textView.tag) {
                                    // 确保正确的回调，避免 TextView 被回收再复用
                                    textView.text = stringBuilder
                                }
                            }
                        }
                        Unit
                    }
                    // Asynchronous results are posted to the view's thread before they touch the
                    // builder or the text.
                    if (sync) {
                        // 同步加载
                        action()
                    } else {
                        // 异步加载
                        textView.post {
                            action()
                        }
                    }
                }
            }
            loadImage(iconURL, postAction)
            // The placeholder span is remembered so a click span can cover the same range below.
            actionSpan = span
        } else if (item.type == TEXT_TYPE) {
            if (item.text.isNullOrEmpty()) return@forEachIndexed
            // Text gets a leading space unless it is first or follows another text item or a
            // newline, so consecutive text runs join directly.
            if (index > 0 && !isTextType(preType) && !isNewlineType(preType)) {
                stringBuilder.append(" ")
                itemStartIndex++
            }
            val itemStrBuilder = stringBuilder.append(item.text.toString())
            // The default colour is opaque white.
            val color = ColorUtils.parseColorOrDefault(item.text_cr, 0xFFFFFFFF.toInt())
            val span = ForegroundColorSpan(color)
            stringBuilder.setSpan(
                span, itemStartIndex, itemStrBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            actionSpan = span
        } else if (item.type == FAMILY_TYPE) {
            // Empty badge text is replaced on the item itself with the room_family_default string;
            // if no bitmap can be rendered, the item is dropped.
            if (item.text.isNullOrEmpty()) {
                item.text = AppLifecycleTracker.context.getString(R.string.room_family_default)
            }
            val badgeText = item.text ?: ""
            val bitmap = getGuardBadgeBitmap(badgeText, item.guard_style) ?: return@forEachIndexed
            if (index > 0 && !isNewlineType(preType)) {
                stringBuilder.append(" ")
                itemStartIndex++
            }
            stringBuilder.append(" ")
            val iconEndIndex = stringBuilder.length
            val textSize = textView.textSize.toInt()
            // The badge is already rendered, so its span is set at once, at text height, with the
            // same aspect-ratio width rule as icons.
            if (bitmap.width > 0 || bitmap.height > 0) {
                val scaleWidth = (textSize.toFloat() * bitmap.width / bitmap.height).toInt()
                val newSpan =
                    FixedSizeImageSpan(textView.context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE, scaleWidth, textSize)
                stringBuilder.setSpan(newSpan, itemStartIndex, iconEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else if (item.type == NEWLINE_TYPE) {
            // preType becomes NEWLINE_TYPE, so the next item starts without a leading space.
            stringBuilder.append("\n")
        }
        // Only image and text items set actionSpan, so badges and newlines never get a click span;
        // the clickable range is copied from the styling span.
        item.action?.let { action ->
            actionSpan?.run {
                // have click action
                stringBuilder.setSpan(
                    ActionClickableSpan(textView.context, action),
                    stringBuilder.getSpanStart(this),
                    stringBuilder.getSpanEnd(this),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        preType = item.type
    }
    // The text is set once after all items; cached icons are already in place, and downloaded ones
    // re-set the text later.
    textView.text = stringBuilder
}

private fun isNewlineType(type: Int): Boolean {
    return type == NEWLINE_TYPE
}

private fun isTextType(type: Int): Boolean {
    return type == TEXT_TYPE
}
