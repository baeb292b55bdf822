/*
 * Runs the luck-draw result scene inside a FrameLayout. bindLayout chooses a single-result intro
 * or a ten-box sequence from the shared state holder. Each path chains videos, view animations and
 * image loads through end callbacks, so each stage starts when the one before it finishes. Both
 * paths read and advance the same holder (current index, pending message, draw types) and the
 * theme from LuckDrawConfig. Both also install a skip handler that jumps straight to the final
 * state; the remaining helpers load images, style text and wrap the animation classes.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.loadResource
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw.LuckDrawStateHolder.getInstance
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R

/**
 * A getter rather than a stored value, so every access reads the theme currently held by
 * LuckDrawConfig.INSTANCE.
 */
val luckDrawTheme: AvatarLuckDrawConfig
    get() = LuckDrawConfig.INSTANCE.theme

fun bindLayout(frame: FrameLayout) {
    frame.findViewById<SimpleDraweeView>(R.id.luck_draw_background).loadResource(luckDrawTheme.backgroundRes)
    // Deferred through post, so fitToView and the chosen scene run after bindLayout returns, on a
    // later pass of the frame's message queue, rather than during this call.
    frame.post {
        LuckDrawLayout.fitToView(frame)
        if (getInstance().hasSingleItem()) {
            runIntroAnimation(addOneLuckDrawView(frame))
        } else {
            runOutroAnimation(addTenLuckDrawView(frame))
        }
    }
}

/**
 * Undoes what the intro reveal leaves on the result views: running animations, partial alpha, the
 * drawImage tint and transforms. Once skipped, the image and texts therefore show at full opacity
 * with no transform; it also releases the opaque texture that played the opening video.
 */
private fun clearViews(views: LuckDrawViews) {
    with(views.drawLevel) {
        clearAnimation()
        alpha = 1f
    }
    with(views.imageName) {
        clearAnimation()
        alpha = 1f
    }
    with(views.imageDesc) {
        clearAnimation()
        alpha = 1f
    }
    with(views.drawImage) {
        clearAnimation()
        clearColorFilter()
        translationX = 0f
        translationY = 0f
        scaleX = 1f
        scaleY = 1f
        rotation = 0f
        alpha = 1f
    }
    views.opaqueTexture.release()
}

/**
 * Pauses rather than releases the box texture, so resumeBoxTexture can continue the same video
 * after the result flash in runOutroAnimation.
 */
private fun stopBoxTexture(views: LuckDrawViews) = pauseVideo(views.boxTexture)

private fun layoutBoxTexture(views: LuckDrawViews) {
    // Centres the texture on the current box. For example, a position of (300, 400) with a 200x100
    // texture gives margins of left 200 and top 350; this relies on the texture already having a
    // measured size.
    val center = LuckDrawLayout.getPosition(getInstance().indexOfCurrent())
    val left = center.x - views.boxTexture.width / 2f
    val top = center.y - views.boxTexture.height / 2f
    with(views.boxTexture.layoutParams as FrameLayout.LayoutParams) {
        leftMargin = left.toInt()
        topMargin = top.toInt()
    }
    views.boxTexture.requestLayout()
}

private fun resumeBoxTexture(views: LuckDrawViews) = resumeVideo(views.boxTexture)

/**
 * The result layer of the ten-box path; hideAlphaViews is its exact counterpart. The two are
 * toggled around each revealed box, so a change to one must be mirrored in the other.
 */
private fun showAlphaViews(views: LuckDrawViews) {
    views.alphaTexture.setVisible(true)
    views.drawImage.setVisible(true)
    views.drawLevel.setVisible(true)
    views.imageName.setVisible(true)
    views.imageDesc.setVisible(true)
    views.boxGroup.setVisible(false, true)
    views.boxTexture.setVisible(false, true)
    views.boxCapture.setVisible(false)
}

private fun resetBoxGroup(views: LuckDrawViews) {
    // Moves the holder to the last item before the box visuals are reset, so both the normal end
    // and the skip handler leave the same final index.
    getInstance().selectLast()
    views.boxTexture.release()
    views.boxCapture.clearAnimation()
    views.boxGroup.clearAnimation()
    views.boxGroup.alpha = 1f
    views.boxGroup.groupChilds.forEach {
        with(it) {
            clearAnimation()
            scaleX = 1f
            place.clearAnimation()
            place.translationX = 0f
            place.translationY = 0f
            cover.setVisible(true)
            marker.setVisible(true)
        }
    }
}

private fun hideAlphaViews(views: LuckDrawViews) {
    views.alphaTexture.setVisible(false)
    views.alphaTexture.release()
    views.drawImage.setVisible(false)
    views.drawLevel.setVisible(false)
    views.imageName.setVisible(false)
    views.imageDesc.setVisible(false)
    views.boxGroup.setVisible(true)
    views.boxTexture.setVisible(true)
    views.boxCapture.setVisible(false)
}

private fun showRepeatPrompt(views: LuckDrawViews) {
    // consumeMsg is read once per call. A null or empty message shows nothing, and the dialog only
    // opens when drawContext is a FragmentActivity.
    val msg = getInstance().consumeMsg()
    if (!msg.isNullOrEmpty()) {
        (views.drawContext as? FragmentActivity)?.supportFragmentManager?.run {
            val fragment: BaseDialogFragment = LuckDrawRepeatPrompt(msg)
            fragment.show(this, LuckDrawRepeatPrompt::class.java.name)
        }
    }
}

private fun runIntroAnimation(views: LuckDrawViews) {
    runSceneAnimation(views) {
        fadeInPositionImage(it.backgroundImage)
        // The single-result chain: the begin video ends, then the glass fades and the image reveal
        // starts. When the reveal has been shown, the flash video plays and then the loop. When
        // the reveal is done, level, name and description fade in over 1600 ms, and 200 ms after
        // the description the repeat prompt appears.
        playVideo(it.opaqueTexture, luckDrawTheme.beginVideo, callback = { _ ->
            applyResizedImage(it.groundGlass) { glass ->
                glass.fadeView()
            }
            applyCurrentImage(it.drawImage) { image ->
                image.startRevealAnimation({
                    // The flash and loop videos share alphaTexture, so the loop only starts from
                    // the flash callback and never overlaps it.
                    playVideo(it.alphaTexture, luckDrawTheme.flashVideo, callback = { _ ->
                        playVideo(it.alphaTexture, luckDrawTheme.loopVideo, loop = true)
                        setupBackButton(it.drawAction) { action -> action.startBlinkAnimation() }
                    })
                }, {
                    applyStyleImage(it.drawLevel) { level ->
                        level.fadeView(duration = 1600)
                    }
                    styleMarkText(it.imageName) { name ->
                        name.fadeView(duration = 1600)
                    }
                    setupDescText(it.imageDesc) { desc ->
                        desc.fadeView(duration = 1600, onEnd = { view ->
                            view.startTimedAnimation(200) {
                                showRepeatPrompt(it)
                            }
                        })
                    }
                })
            }
            setupSkipButton(it.drawAction) { action -> action.startBlinkAnimation() }
        })
        // Skip path: drops the staged timing and sets every end-state view at once. clearViews
        // runs after the styling calls so the texts end at full alpha with animations cleared.
        installDrawActionHandler(it) { skipped ->
            setupBackButton(skipped.drawAction) { action -> action.startBlinkAnimation() }
            playVideo(skipped.alphaTexture, luckDrawTheme.loopVideo, loop = true)
            applyStyleImage(skipped.drawLevel)
            styleMarkText(skipped.imageName)
            setupDescText(skipped.imageDesc)
            clearViews(skipped)
            showRepeatPrompt(skipped)
        }
    }
}

private fun runOutroAnimation(views: LuckDrawViews) {
    runSceneAnimation(views) {
        fadeInPositionImage(it.backgroundImage)
        // Ten-box chain: the begin video ends, then the box group fades in. Each box is revealed
        // in turn by runBoxReveal, and when no box is left the back button is shown, the boxes are
        // reset and any repeat prompt is shown.
        playVideo(it.opaqueTexture, luckDrawTheme.beginVideo, callback = { _ ->
            openBoxGroup(it) { group ->
                hideAlphaViews(it)
                runBoxReveal(group, { onEnd ->
                    layoutBoxTexture(it)
                    // For an SR box, runBoxReveal passes nextStep as onEnd here, so the next box
                    // starts when the flip video finishes.
                    playVideo(it.boxTexture, luckDrawTheme.flipVideo, callback = { _ -> onEnd() })
                }, { onEnd ->
                    stopBoxTexture(it)
                    showAlphaViews(it)
                    // Called without a callback, so nothing waits on the flash video; the pause of
                    // 600 ms after the pulse decides when the box texture resumes.
                    playVideo(it.alphaTexture, luckDrawTheme.flashVideo)
                    applyCurrentImage(it.drawImage) { image ->
                        image.startPulseAnimation {
                            image.startTimedAnimation(600) {
                                resumeBoxTexture(it)
                                hideAlphaViews(it)
                                onEnd()
                            }
                        }
                    }
                    applyStyleImage(it.drawLevel) { level -> level.fadeView(duration = 1200) }
                    styleMarkText(it.imageName) { name -> name.fadeView(duration = 1200) }
                    setupDescText(it.imageDesc) { desc -> desc.fadeView(duration = 1200) }
                }, {
                    setupBackButton(it.drawAction) { action -> action.startBlinkAnimation() }
                    resetBoxGroup(it)
                    showRepeatPrompt(it)
                })
            }
            setupSkipButton(it.drawAction) { action -> action.startBlinkAnimation() }
        })
        // Posted, so the capture frame and the box contents are set up after the current scene
        // setup returns.
        postRunnable(it) {
            fadeInFrame(it.boxCapture)
            bindBoxes(it.boxGroup)
        }
        // Skip in the ten-box path hides the result layer and resets the boxes; any reveal still
        // running is cut short by the cleared animations.
        installDrawActionHandler(it) { skipped ->
            setupBackButton(skipped.drawAction) { action -> action.startBlinkAnimation() }
            clearViews(skipped)
            hideAlphaViews(skipped)
            resetBoxGroup(skipped)
            showRepeatPrompt(skipped)
        }
    }
}

// Prefetches the result images into the bitmap cache before the scene starts.
private fun runSceneAnimation(views: LuckDrawViews, step: (LuckDrawViews) -> Unit) {
    // With one result the alpha texture only comes to the front for SR, so for other types the
    // opaque video layer stays above it. With ten results it always comes to the front.
    if (getInstance().hasSingleItem()) {
        prefetchImage(getInstance().currentImage)
        if (getInstance().toDrawType().isSR) {
            views.alphaTexture.bringToFront()
        }
    } else {
        views.alphaTexture.bringToFront()
        // Prefetch requests are only started; nothing waits for them before step runs.
        getInstance().tenDrawImages.forEach { prefetchImage(it) }
    }
    step(views)
}

private fun fadeInFrame(view: SimpleDraweeView) {
    view.centerCropView()
    view.loadResource(luckDrawTheme.boxCaptureRes)
    // Hidden first and shown only when the default 1000 ms timed animation ends, so the frame
    // appears after that delay.
    view.setVisible(false, true)
    view.startTimedAnimation(onEnd = {
        view.setVisible(true)
    })
}

private fun fadeInPositionImage(view: SimpleDraweeView) {
    view.centerCropView()
    view.loadResource(luckDrawTheme.sceneBgRes)
    view.setVisible(false, true)
    view.startTimedAnimation(onEnd = {
        view.setVisible(true)
    })
}

private fun applyCurrentImage(view: SimpleDraweeView, onApplied: (SimpleDraweeView) -> Unit = {}) {
    view.centerCropView()
    // Reads currentImage at call time, so in the ten-box path it follows the holder's current
    // index as moveNext advances it.
    view.loadUrl(getInstance().currentImage)
    onApplied(view)
}

private fun applyStyleImage(view: SimpleDraweeView, onApplied: (SimpleDraweeView) -> Unit = {}) {
    view.centerCropView()
    view.loadResource(luckDrawTheme.levelRes)
    onApplied(view)
}

private fun SimpleDraweeView.centerCropView() {
    hierarchy?.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
}

private fun applyResizedImage(view: SimpleDraweeView, onApplied: (SimpleDraweeView) -> Unit = {}) {
    view.centerCropView()
    // Sized to the view's width and height at call time, so the view must already be laid out for
    // these to be non-zero; corners are rounded by 20 with a border of 4.
    view.loadResource(
        luckDrawTheme.sceneBgRes,
        ImageOptions.Builder()
            .radius(20)
            .borderWidth(4)
            .width(view.width)
            .height(view.height)
            .build()
    )
    onApplied(view)
}

private fun setupSkipButton(view: TextView, onBind: (TextView) -> Unit = {}) =
    view.styleTextView(luckDrawTheme.skipText, textColor = 0xB2FFFFFF.toInt(), textSize = 14f, tag = LuckDrawAction.SKIP, onBind = onBind)

private fun setupBackButton(view: TextView, onBind: (TextView) -> Unit = {}) =
    view.styleTextView(luckDrawTheme.tipText, textColor = 0xB2FFFFFF.toInt(), textSize = 14f, tag = LuckDrawAction.BACK, onBind = onBind)

private fun setupDescText(view: TextView, onBind: (TextView) -> Unit = {}) =
    view.styleTextView(getInstance().currentDesc, textColor = 0xFFFFFFFF.toInt(), textSize = 15f, onBind = onBind)

private fun styleMarkText(view: TextView, onBind: (TextView) -> Unit = {}) =
    view.styleTextView(
        getInstance().currentMark,
        gravity = Gravity.CENTER,
        textColor = 0xFFFFFFFF.toInt(),
        textSize = 28f,
        backgroundRes = luckDrawTheme.nameBgRes,
        onBind = onBind
    )

/**
 * tag is assigned on every call, so text styled without a tag ends with a null tag.
 */
private fun TextView.styleTextView(
    text: String,
    gravity: Int = Gravity.LEFT,
    textColor: Int,
    textSize: Float,
    backgroundRes: Int = 0,
    tag: Any? = null,
    onBind: (TextView) -> Unit = {}
) {
    val view = this
    view.text = text
    view.gravity = gravity
    view.setTextColor(textColor)
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    // The default of 0 leaves the existing background untouched, since only positive resource ids
    // are applied.
    if (backgroundRes > 0) {
        view.setBackgroundResource(backgroundRes)
    }
    view.tag = tag
    onBind(view)
}

private fun View.fadeView(
    duration: Long = 1000L,
    fromAlpha: Float = 0f,
    toAlpha: Float = 1f,
    onEnd: (View) -> Unit = {}
) {
    // onEnd receives this view, letting callers chain further animations on the same view.
    startAnimation(FadeInAnimation(this, fromAlpha, toAlpha, { onEnd(this) }).apply {
        this.duration = duration
    })
}

private fun View.startTimedAnimation(duration: Long = 1000L, onEnd: () -> Unit = {}) {
    // TimedAnimation is used as a delay: callers attach work to its end, such as the 200 ms wait
    // before the repeat prompt.
    startAnimation(TimedAnimation(this, duration, onEnd))
}

private fun View.startBlinkAnimation() = startAnimation(BlinkAnimation(this))

/**
 * PulseAnimation's end drives onEnd. The shrink (ImageScaleAnimation, 1 to 0.8) only runs
 * alongside it.
 */
private fun ImageView.startPulseAnimation(onEnd: () -> Unit) {
    startAnimation(AnimationSet(false).apply {
        addAnimation(PulseAnimation(this@startPulseAnimation, onEnd))
        addAnimation(ImageScaleAnimation(this@startPulseAnimation))
    })
}

private fun ImageView.startRevealAnimation(onShown: () -> Unit, onDone: () -> Unit) {
    // isSr is read once before the animations start, so the branch taken at the end of the shake
    // uses the draw type from this moment.
    val isSr = getInstance().toDrawType().isSR
    setColorFilter(-0x1)
    val flip = FlipAnimation(this)
    val scaleUp = ScaleUpAnimation(this)
    OvershootScaleAnimation(this)
    // The shake's end drives the rest: onShown first, then for SR a rotate shake plus scale set
    // whose end calls onDone, clears the tint and starts a pulse. For other types onDone and the
    // tint clear follow immediately.
    val shake = TranslateShakeAnimation(this) {
        onShown()
        if (isSr) {
            startAnimation(AnimationSet(false).apply {
                addAnimation(ShakeRotateAnimation(this@startRevealAnimation) {
                    onDone()
                    clearColorFilter()
                    startAnimation(PulseAnimation(this@startRevealAnimation))
                })
                addAnimation(ImageScaleAnimation(this@startRevealAnimation))
            })
        } else {
            onDone()
            clearColorFilter()
        }
    }
    startAnimation(AnimationSet(false).apply {
        addAnimation(flip)
        addAnimation(scaleUp)
        addAnimation(shake)
    })
}

private fun postRunnable(views: LuckDrawViews, onRun: () -> Unit) {
    (views as View).post {
        onRun()
    }
}

private fun bindBoxes(group: LuckDrawBoxGroup) {
    group.setVisible(false, true)
    // Boxes are matched to results by position, so groupChilds must be in the same order as the
    // holder's per-index accessors.
    group.groupChilds.forEachIndexed { index, box ->
        val sr = getInstance().getRareTypeAt(index).isSR
        val config = luckDrawTheme
        val bgRes = if (sr) config.srBoxBgRes else config.boxBgRes
        box.place.centerCropView()
        box.place.setBackgroundResource(bgRes)
        box.cover.centerCropView()
        box.cover.setVisible(false, true)
        box.cover.loadUrl(getInstance().getTenDrawImageAt(index))
        if (sr) {
            // SR boxes get a shake on place and an extra frame image; other boxes keep only the
            // plain background.
            box.place.startAnimation(ShakeAnimation(box.place))
            box.frame.centerCropView()
            box.frame.loadResource(luckDrawTheme.srBoxFrameRes)
        }
        box.marker.setVisible(false, true)
        // Alpha, not visibility, carries the repeat state. runBoxReveal later makes every marker
        // visible, but non-repeat markers stay at alpha 0 and never show.
        if (getInstance().isRepeatAt(index)) {
            box.marker.alpha = 1f
            box.marker.styleTextView(
                text = luckDrawTheme.ownedText,
                gravity = Gravity.CENTER,
                textColor = 0xFFFFFFFF.toInt(),
                textSize = 10f,
                backgroundRes = luckDrawTheme.boxMarkRes
            )
        } else {
            box.marker.alpha = 0f
        }
    }
}

// Opens the current box, then moves on to the next one until all are revealed.
private fun runBoxReveal(
    group: LuckDrawBoxGroup,
    onShow: (() -> Unit) -> Unit,
    onHide: (() -> Unit) -> Unit = {},
    onDone: () -> Unit
) {
    // Each step re-enters runBoxReveal while moveNext reports another box; once it reports none,
    // onDone runs a single time.
    val nextStep = {
        if (getInstance().moveNext()) {
            runBoxReveal(group, onShow, onHide, onDone)
        } else {
            onDone()
        }
    }
    fun View.scaleInReverse(onEnd: () -> Unit) {
        startAnimation(ScaleInAnimation(this, onEnd).apply {
            interpolator = ReverseLinearInterpolator()
        })
    }

    fun View.scaleInLinear(onEnd: () -> Unit) {
        startAnimation(ScaleInAnimation(this, onEnd).apply { interpolator = LinearInterpolator() })
    }

    // For SR, onShow starts at the same time as the reverse scale, and the next box follows
    // onShow's completion. onHide runs after the scale, and the linear scale it triggers ends with
    // no follow-up.
    val isSr = getInstance().toDrawType().isSR
    val box = group.groupChilds[getInstance().indexOfCurrent()]
    box.cover.setVisible(false)
    box.marker.setVisible(false)
    box.place.setVisible(true)
    if (isSr) {
        box.scaleInReverse {
            with(box.place) {
                clearAnimation()
                translationX = 0f
                translationY = 0f
            }
            box.cover.setVisible(true)
            box.marker.setVisible(true)
            onHide {
                box.scaleInLinear {
                }
            }
        }
        onShow {
            nextStep()
        }
    } else {
        // Non-SR boxes never call onShow or onHide: the reverse scale reveals the cover and
        // marker, and the end of the linear scale moves on.
        box.scaleInReverse {
            box.cover.setVisible(true)
            box.marker.setVisible(true)
            box.scaleInLinear(onEnd = nextStep)
        }
    }
}

private fun openBoxGroup(views: LuckDrawViews, onOpened: (LuckDrawBoxGroup) -> Unit = {}) {
    views.boxGroup.setVisible(true)
    // The group fades in while boxCapture fades out over the same 1600 ms, and onOpened waits only
    // for the group's fade.
    views.boxGroup.fadeView(duration = 1600, onEnd = {
        onOpened(views.boxGroup)
    })
    views.boxCapture.fadeView(duration = 1600, fromAlpha = 1f, toAlpha = 0f)
}

private fun installDrawActionHandler(views: LuckDrawViews, onSkip: (LuckDrawViews) -> Unit) {
    views.setInitializer {
        // Dispatch depends on the tag last set by styleTextView. A missing or foreign tag does
        // nothing, and BACK only finishes the screen when drawContext is a FragmentActivity.
        when (it.drawAction.tag as? LuckDrawAction) {
            LuckDrawAction.SKIP -> onSkip(it)
            LuckDrawAction.BACK -> (it.drawContext as? FragmentActivity)?.finish()
            else -> Unit
        }
    }
}

private fun prefetchImage(url: String) {
    val pf = Fresco.getImagePipeline()
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
    // The data source returned by prefetchToBitmapCache is not kept, so the request's outcome is
    // not observed here.
    pf.prefetchToBitmapCache(request, null)
}
