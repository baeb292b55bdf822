/*
 * Shows a dimmed overlay for a heart match between two users: a one-shot animated image, then a
 * card with both avatars and nicknames, and, for a participant, an action that saves a composed
 * share image. The three inflated layouts are children of this view and are switched by
 * visibility. playBeatAnimation shows the flow image, bindMatchResult fills the card and picks the
 * centered or bottom arrangement, and showRoomInfo fills text that appears in the captured
 * picture. Results reach the caller through dismissBlock and HeartFlowCallback, which are skipped
 * while unset. The Animation objects write view properties directly, so clearAnimations restores
 * them, and reset hides everything and cancels the auto-dismiss timer.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.deprecated

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.net.Uri
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.imagepipeline.image.CloseableBitmap
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.AnimationListener
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_utils.FileUtils
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventMatchResultInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.ImageCircleView

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class HeartFlowAnimView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attributeSet, defStyleAttr) {

    /**
     * Invoked when the overlay should close: after a one-shot flow animation stops, after the
     * five-second onlooker timer, and at the end of most captureAndShare paths.
     */
    private var dismissBlock: (() -> Unit)? = null
    /**
     * Receives onMatchAnimationEnd (type 2 flow only) and onShareImageSaved with the saved file's
     * Uri.
     */
    private var heartFlowCallback: HeartFlowCallback? = null

    /**
     * Holds the auto-dismiss timer started for onlookers in bindMatchResult; reset disposes it,
     * and a new bind replaces the reference.
     */
    private var timerDisposable: Disposable? = null

    init {
        // Inflating all three layouts into this view puts every id in one tree, so findViewById on
        // this view finds any of them; the flow image stays visible while the publish and complete
        // sections start hidden.
        View.inflate(context, R.layout.layout_friend_heart_flow, this)
        View.inflate(context, R.layout.layout_friend_heart_publish, this)
        View.inflate(context, R.layout.layout_friend_heart_complete, this)
        findViewById<ConstraintLayout>(R.id.heart_publish_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_complete_layout).visibility = View.GONE
        // ARGB value: black with alpha 0x66 out of 0xFF, dimming what lies behind the overlay.
        setBackgroundColor(0x66000000)
    }

    /**
     * Start offset for the slide-in animations; on a 1080 px wide screen this is 540, so left
     * views start at -540 and right views at +540.
     */
    private val halfScreenWidth = ScreenUtils.getScreenWidth(context) / 2

    fun setDismissBlock(dismissBlock: () -> Unit) {
        this.dismissBlock = dismissBlock
    }

    fun setHeartFlowCallback(callback: HeartFlowCallback) {
        heartFlowCallback = callback
    }

    /**
     * Stops running animations and puts their moved properties back when the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimations()
    }

    /**
     * Play beat animation
     */
    fun playBeatAnimation(type: Int) {
        // Shows only the flow image section, hiding publish and complete in case a match card was
        // up.
        findViewById<SimpleDraweeView>(R.id.heat_beat_flow).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.heart_publish_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_complete_layout).visibility = View.GONE
        // Each type loads a different animated resource that plays once; any other value loads
        // nothing, so no stop callback and no dismiss follows.
        when (type) {
            1 -> {
                val listener = ResizingImageListener(
                        object : AnimationListener {
                            override fun onAnimationStop(animatedDrawable2: AnimatedDrawable2) {
                                dismissBlock?.invoke()
                            }
                        })
                // With one loop, onAnimationStop fires after a single play, and that is what
                // closes the overlay.
                listener.setLoopCount(1)
                ImageHelper.loadResource(
                        findViewById(R.id.heat_beat_flow),
                        R.drawable.img_heart_tmxh_anim,
                        ImageOptions.Builder()
                                .setControllerListener(listener)
                                .build()
                )
            }
            2 -> {
                val listener = ResizingImageListener(
                        object : AnimationListener {
                            override fun onAnimationStop(animatedDrawable2: AnimatedDrawable2) {
                                dismissBlock?.invoke()
                                // Only type 2 also reports onMatchAnimationEnd, after dismissBlock
                                // has run.
                                heartFlowCallback?.onMatchAnimationEnd()
                            }
                        })
                listener.setLoopCount(1)
                ImageHelper.loadResource(
                        findViewById(R.id.heat_beat_flow),
                        R.drawable.img_heart_xdyz_anim,
                        ImageOptions.Builder().setControllerListener(listener).build()
                )
            }
            3 -> {
                val listener = ResizingImageListener(
                        object : AnimationListener {
                            override fun onAnimationStop(animatedDrawable2: AnimatedDrawable2) {
                                dismissBlock?.invoke()
                            }
                        })
                listener.setLoopCount(1)
                ImageHelper.loadResource(
                        findViewById(R.id.heat_beat_flow),
                        R.drawable.img_heart_xdgb_anim,
                        ImageOptions.Builder().setControllerListener(listener).build()
                )
            }
        }
    }

    /**
     * Bind match result info
     */
    fun bindMatchResult(info: IMEventMatchResultInfo) {
        // When the current user is the pfid side, the left ("male") slot shows the to* fields,
        // i.e. the other user, and the right slot shows the current user's own fields; otherwise
        // the pfid user goes left and the to* user right. The slot names reflect position, not the
        // sex values, which are checked separately below.
        val isFlow = AuthSession.isCurrentUser(info.pfid)
        val maleInfo = if (isFlow) {
            info.toSex
        } else {
            info.sex
        }
        val femaleInfo = if (isFlow) {
            info.sex
        } else {
            info.toSex
        }
        val maleNickname = if (isFlow) {
            info.toNickname
        } else {
            info.nickname
        }
        val femaleNickname = if (isFlow) {
            info.nickname
        } else {
            info.toNickname
        }
        val maleBackground = if (isFlow) {
            info.toHeadimg
        } else {
            info.headimg
        }
        val femaleBackground = if (isFlow) {
            info.headimg
        } else {
            info.toHeadimg
        }

        // Sex value 1 gives the male avatar frame; any other value gives the female one, whichever
        // slot it is in.
        findViewById<SimpleDraweeView>(R.id.heart_left_avatar).setBackgroundResource(if (maleInfo == 1) R.drawable.bg_heart_male_avatar else R.drawable.bg_heart_female_avatar)
        findViewById<SimpleDraweeView>(R.id.heart_right_avatar).setBackgroundResource(if (femaleInfo == 1) R.drawable.bg_heart_male_avatar else R.drawable.bg_heart_female_avatar)

        // Loads the left-slot head image into the drawee, then mirrors the decoded bitmap into the
        // circular placeholder.
        ImageHelper.loadUrlWithOptions(
                findViewById(R.id.heart_left_avatar),
                maleBackground,
                ImageOptions.Builder()
                        .setControllerListener(object : ResizingImageListener() {
                            override fun onFinalImageSet(id: String?, imageInfo: Any?,
                                                         animatable: Animatable?) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                (imageInfo as? CloseableBitmap)?.also {
                                    // An immutable ARGB_8888 copy gives the circle view its own
                                    // pixels apart from the pipeline's closeable bitmap; results
                                    // that are not a CloseableBitmap skip this step.
                                    findViewById<ImageCircleView>(R.id.left_avatar_place).setImageBitmap(it.underlyingBitmap.copy(Bitmap.Config.ARGB_8888, false))
                                }
                            }
                        })
                        .build()
        )

        ImageHelper.loadUrlWithOptions(
                findViewById(R.id.heart_right_avatar),
                femaleBackground,
                ImageOptions.Builder()
                        .setControllerListener(object : ResizingImageListener() {
                            override fun onFinalImageSet(id: String?, imageInfo: Any?,
                                                         animatable: Animatable?) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                (imageInfo as? CloseableBitmap)?.also {
                                    findViewById<ImageCircleView>(R.id.right_avatar_place).setImageBitmap(it.underlyingBitmap.copy(Bitmap.Config.ARGB_8888, false))
                                }
                            }
                        })
                        .build()
        )

        findViewById<TextView>(R.id.heart_left_name).setBackgroundResource(if (maleInfo == 1) R.drawable.img_heart_male_left_text_bg else R.drawable.img_heart_female_left_text_bg)
        findViewById<TextView>(R.id.heart_right_name).setBackgroundResource(if (femaleInfo == 1) R.drawable.img_heart_male_right_text_bg else R.drawable.img_heart_female_right_text_bg)

        // Null nicknames show as empty text.
        findViewById<TextView>(R.id.heart_left_name).text = maleNickname ?: ""
        findViewById<TextView>(R.id.heart_right_name).text = femaleNickname ?: ""
        // Participants (either side is the current user) get the centered card with the share
        // action and no timer; anyone else gets the bottom card, closed after five seconds.
        if ((AuthSession.isCurrentUser(info.pfid) || AuthSession.isCurrentUser(info.toPfid))) {
            showCenterLayout()
        } else {
            showBottomLayout()
            // The timer runs on the single scheduler and delivers on the main thread, so
            // dismissBlock is invoked there.
            timerDisposable = Completable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dismissBlock?.invoke()
                }
        }
    }

    /**
     * Show date and room number
     */
    fun showRoomInfo(roomId: String?) {
        // Formats today's date in the default time zone with a year-month-day pattern.
        findViewById<TextView>(R.id.heart_flow_date).text = SimpleDateFormat("yyyy年MM月dd日").format(Date())
        // A null roomId is passed as an empty string into both format resources.
        findViewById<TextView>(R.id.heart_room_number).text = resources.getString(R.string.heart_share_room_id, roomId ?: "")
        findViewById<TextView>(R.id.heart_lang_room_number).text = resources.getString(R.string.heart_share_lang_room_id, roomId ?: "")
    }

    /**
     * Each of these Animation objects writes a view property inside applyTransformation instead of
     * filling the Transformation, so the value stays after the animation ends; interpolatedTime
     * runs from 0 to 1. This one fades the owner row from alpha 0 to 1 in 400 ms.
     */
    private val ownerAlphaAnim = object : Animation() {

        init {
            interpolator = LinearInterpolator()
            duration = 400
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            findViewById<LinearLayout>(R.id.heart_owner_layout).alpha = interpolatedTime
        }
    }

    /**
     * Grows the avatar row from scale 0 to 1 in 400 ms for the bottom card.
     */
    private val avatarScaleAnim = object : Animation() {

        init {
            interpolator = LinearInterpolator()
            duration = 400
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            findViewById<RelativeLayout>(R.id.heart_avatar_layout).scaleX = interpolatedTime * 1.0F
            findViewById<RelativeLayout>(R.id.heart_avatar_layout).scaleY = interpolatedTime * 1.0F

        }
    }

    /**
     * Slides the left avatar from -halfScreenWidth to 0; the overshoot interpolator (tension 1.2)
     * briefly passes 1, so the view runs a little to the right of 0 before settling.
     */
    private val leftAvatarAnim = object : Animation() {

        init {
            interpolator = OvershootInterpolator(1.2F)
            duration = 400
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            // With halfScreenWidth 540 and interpolatedTime 0.5 this gives -270.
            findViewById<FrameLayout>(R.id.left_avatar_layout).translationX = (1.0F - interpolatedTime) * -halfScreenWidth
        }
    }

    /**
     * Mirror of leftAvatarAnim: starts at +halfScreenWidth and overshoots slightly to the left of
     * 0.
     */
    private val rightAvatarAnim = object : Animation() {

        init {
            interpolator = OvershootInterpolator(1.2F)
            duration = 400
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            findViewById<FrameLayout>(R.id.right_avatar_layout).translationX = (1.0F - interpolatedTime) * halfScreenWidth
        }
    }

    /**
     * Pops the beat image from scale 0 to 1 in 500 ms, overshooting slightly above 1 before
     * settling.
     */
    private val beatImageAnim = object : Animation() {

        init {
            interpolator = OvershootInterpolator(1.2F)
            duration = 500
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            findViewById<SimpleDraweeView>(R.id.heart_beat_image).scaleX = interpolatedTime * 1.0F
            findViewById<SimpleDraweeView>(R.id.heart_beat_image).scaleY = interpolatedTime * 1.0F
        }
    }

    /**
     * Linear slide of the left name from -halfScreenWidth to 0, with no overshoot.
     */
    private val leftNameAnim = object : Animation() {

        init {
            interpolator = LinearInterpolator()
            duration = 400
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            findViewById<TextView>(R.id.heart_left_name).translationX = (1.0F - interpolatedTime) * -halfScreenWidth
        }
    }

    /**
     * Linear slide of the right name from +halfScreenWidth to 0.
     */
    private val rightNameAnim = object : Animation() {
        init {
            interpolator = LinearInterpolator()
            duration = 400
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            findViewById<TextView>(R.id.heart_right_name).translationX = (1.0F - interpolatedTime) * halfScreenWidth
        }
    }

    /**
     * Called before capture, on reset and on detach, so a captured or reshown card starts from its
     * laid-out geometry.
     */
    private fun clearAnimations() {
        findViewById<LinearLayout>(R.id.heart_owner_layout).clearAnimation()
        findViewById<SimpleDraweeView>(R.id.heart_left_avatar).clearAnimation()
        findViewById<SimpleDraweeView>(R.id.heart_right_avatar).clearAnimation()
        findViewById<TextView>(R.id.heart_left_name).clearAnimation()
        findViewById<TextView>(R.id.heart_right_name).clearAnimation()
        findViewById<SimpleDraweeView>(R.id.heart_beat_image).clearAnimation()
        // These animations set the views' properties, so the final values are put back.
        findViewById<RelativeLayout>(R.id.heart_avatar_layout).apply { clearAnimation(); scaleX = 1f; scaleY = 1f }
        findViewById<FrameLayout>(R.id.left_avatar_layout).apply { clearAnimation(); translationX = 0f }
        findViewById<FrameLayout>(R.id.right_avatar_layout).apply { clearAnimation(); translationX = 0f }
    }

    /**
     * show center layout
     * used when the current user is one of the two matched sides
     */
    private fun showCenterLayout() {
        // Switches from the flow image to the card, with the opposite placement to
        // showBottomLayout.
        findViewById<SimpleDraweeView>(R.id.heat_beat_flow).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_publish_layout).visibility = View.VISIBLE
        (findViewById<ConstraintLayout>(R.id.heart_publish_layout).layoutParams as? RelativeLayout.LayoutParams)?.also {
            // The other rule is removed before adding because the same LayoutParams object carries
            // over from earlier calls; showBottomLayout does the reverse, so the card can move
            // between centered and bottom.
            it.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
            findViewById<ConstraintLayout>(R.id.heart_publish_layout).layoutParams = it
        }
        (findViewById<FrameLayout>(R.id.right_avatar_layout).layoutParams as? RelativeLayout.LayoutParams)?.also {
            // Start margin of -30 dp here against +30 dp in the bottom card, converted to pixels;
            // reassigning layoutParams requests a new layout.
            it.marginStart = DensityUtils.dpToPx(-30)
            findViewById<FrameLayout>(R.id.right_avatar_layout).layoutParams = it
        }
        (findViewById<TextView>(R.id.heart_left_name).layoutParams as? ConstraintLayout.LayoutParams)?.also {
            // Name top margin is 60 dp here against 25 dp in the bottom card.
            it.topMargin = DensityUtils.dpToPx(60)
            findViewById<TextView>(R.id.heart_left_name).layoutParams = it
        }
        findViewById<View>(R.id.heart_bottom_space).visibility = View.GONE
        findViewById<SimpleDraweeView>(R.id.heart_beat_image).visibility = View.GONE
        findViewById<LinearLayout>(R.id.heart_owner_layout).visibility = View.VISIBLE
        // Owner fade, avatar slides and name slides share the same 400 ms duration, so they end
        // together.
        findViewById<LinearLayout>(R.id.heart_owner_layout).startAnimation(ownerAlphaAnim)
        findViewById<FrameLayout>(R.id.left_avatar_layout).startAnimation(leftAvatarAnim)
        findViewById<FrameLayout>(R.id.right_avatar_layout).startAnimation(rightAvatarAnim)
        findViewById<TextView>(R.id.heart_left_name).startAnimation(leftNameAnim)
        findViewById<TextView>(R.id.heart_right_name).startAnimation(rightNameAnim)
        findViewById<SimpleDraweeView>(R.id.heart_background).visibility = View.VISIBLE
        // Plays the animated background with auto-play on.
        ImageHelper.loadResource(
                findViewById(R.id.heart_background),
                R.drawable.img_heart_yjzq_anim,
                ImageOptions.Builder().setAutoPlayAnimations(true).setControllerListener(object : ResizingImageListener() {

                    override fun onFinalImageSet(
                        id: String?,
                        imageInfo: Any?,
                        animatable: Animatable?
                    ) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        // When the result is an AnimatedDrawable2, it is set on the view directly
                        // as its drawable.
                        if (animatable is AnimatedDrawable2) {
                            findViewById<SimpleDraweeView>(R.id.heart_background).setImageDrawable(animatable)
                        }
                    }
                }).build()
        )
        findViewById<ConstraintLayout>(R.id.heart_complete_layout).visibility = View.VISIBLE
        // Both card sections are hidden before captureAndShare runs, and its Boolean result is
        // ignored here.
        findViewById<TextView>(R.id.heart_complete_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<ConstraintLayout>(R.id.heart_complete_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.heart_publish_layout).visibility = View.GONE
                captureAndShare()
            }
        })
    }

    /**
     * show bottom layout
     * used when the current user is neither of the two matched sides
     */
    private fun showBottomLayout() {
        // Same switch to the card as showCenterLayout, but anchored to the bottom and without the
        // owner row, complete section or animated background.
        findViewById<SimpleDraweeView>(R.id.heat_beat_flow).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_publish_layout).visibility = View.VISIBLE
        (findViewById<ConstraintLayout>(R.id.heart_publish_layout).layoutParams as? RelativeLayout.LayoutParams)?.also {
            it.removeRule(RelativeLayout.CENTER_IN_PARENT)
            it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            findViewById<ConstraintLayout>(R.id.heart_publish_layout).layoutParams = it
        }
        (findViewById<FrameLayout>(R.id.right_avatar_layout).layoutParams as? RelativeLayout.LayoutParams)?.also {
            it.marginStart = DensityUtils.dpToPx(30)
            findViewById<FrameLayout>(R.id.right_avatar_layout).layoutParams = it
        }
        (findViewById<TextView>(R.id.heart_left_name).layoutParams as? ConstraintLayout.LayoutParams)?.also {
            it.topMargin = DensityUtils.dpToPx(25)
            findViewById<TextView>(R.id.heart_left_name).layoutParams = it
        }
        // The bottom spacer is shown only in this arrangement.
        findViewById<View>(R.id.heart_bottom_space).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.heart_owner_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_complete_layout).visibility = View.GONE
        findViewById<SimpleDraweeView>(R.id.heart_background).visibility = View.GONE
        // Animates the whole avatar row by scale rather than sliding each avatar; the names still
        // slide in.
        findViewById<RelativeLayout>(R.id.heart_avatar_layout).startAnimation(avatarScaleAnim)
        findViewById<TextView>(R.id.heart_left_name).startAnimation(leftNameAnim)
        findViewById<TextView>(R.id.heart_right_name).startAnimation(rightNameAnim)
        findViewById<SimpleDraweeView>(R.id.heart_beat_image).visibility = View.VISIBLE
        findViewById<SimpleDraweeView>(R.id.heart_beat_image).startAnimation(beatImageAnim)
    }

    /**
     * Reset
     */
    fun reset() {
        // Returns the view to an empty state: animations cleared, all three sections hidden, and a
        // pending auto-dismiss timer cancelled so it cannot fire dismissBlock later.
        clearAnimations()
        findViewById<SimpleDraweeView>(R.id.heat_beat_flow).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_complete_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.heart_publish_layout).visibility = View.GONE
        // A null reference (no onlooker bind yet) and an already finished timer are both skipped.
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    /**
     * Capture and share
     */
    private fun captureAndShare(): Boolean {
        // Clearing first puts the avatars at their final positions, so the capture is not taken
        // mid-slide.
        clearAnimations()
        var publishBitmap: Bitmap? = null
        var backBitmap: Bitmap? = null
        var topBitmap: Bitmap? = null
        return try {
            // The slogan and room number appear only in the captured picture; finally hides them
            // again on every path.
            findViewById<LinearLayout>(R.id.heart_lang_slogan).visibility = View.VISIBLE
            findViewById<TextView>(R.id.heart_room_number).visibility = View.VISIBLE
            // Draws the publish layout at its unconstrained measured size, as captureView does.
            publishBitmap = captureView(findViewById(R.id.heart_publish_layout))
            backBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_heart_share_yjzq)
            // Scales the share background so its width matches the capture while keeping its
            // aspect ratio. For example, a capture 720 px wide and a 1080x1920 background give a
            // ratio of 0.667 and a 720x1280 result. A null capture or decode leaves topBitmap
            // null.
            topBitmap = backBitmap?.let { bk ->
                val ratio = publishBitmap?.let {
                    it.width.toFloat() / bk.width.toFloat()
                }
                ratio?.let {
                    Bitmap.createScaledBitmap(bk, (bk.width * it).toInt(), (bk.height * it).toInt(), false)
                }
            }
            // createScaledBitmap can return the source when the size is unchanged, so the original
            // is recycled only when a separate scaled copy exists.
            if (topBitmap !== backBitmap) recycleBitmap(backBitmap)
            // The capture is stretched into a rect covering the whole scaled background, and the
            // composite replaces backBitmap. If either input is missing, the result is null and
            // the method reaches the final false without calling dismissBlock.
            backBitmap = drawBitmapOver(topBitmap, publishBitmap, Rect(0, 0, topBitmap?.width ?: 0, topBitmap?.height ?: 0))
            // The inputs are freed once the composite exists; recycleBitmap skips already-recycled
            // bitmaps, so finally can pass them again.
            recycleBitmap(topBitmap)
            recycleBitmap(publishBitmap)
            backBitmap?.let {
                // The returns inside let leave the whole method, but finally still runs and
                // recycles every bitmap, including the composite, after the save. dismissBlock runs
                // either way; onShareImageSaved only when a URI comes back.
                saveBitmapToGallery(it)?.also { uri ->
                    dismissBlock?.invoke()
                    heartFlowCallback?.onShareImageSaved(uri)
                    return true
                }
                dismissBlock?.invoke()
                return false
            }
            // Reached only when no composite was built.
            false
        } catch (ex: Exception) {
            // Any exception, such as a zero-size capture rejected by Bitmap.createBitmap, still
            // closes the overlay and returns false.
            ex.printStackTrace()
            dismissBlock?.invoke()
            false
        } finally {
            findViewById<LinearLayout>(R.id.heart_lang_slogan).visibility = View.GONE
            findViewById<TextView>(R.id.heart_room_number).visibility = View.GONE
            recycleBitmap(publishBitmap)
            recycleBitmap(backBitmap)
            recycleBitmap(topBitmap)
        }
    }


    /**
     * Save bitmap to gallery
     */
    private fun saveBitmapToGallery(bitmap: Bitmap): Uri? {
        // Files go to the app files directory's ScreenShot folder, named by the current time in
        // milliseconds with a .jpg suffix.
        val fileLocation = StringBuilder(FileUtils.getAppFilesDir(context, "ScreenShot")?.absolutePath!!)
            .append(File.separator)
            .append(System.currentTimeMillis())
            .append(".jpg")
            .toString()
        var fos: FileOutputStream? = null
        var uri: Uri? = null
        var file: File? = null
        try {
            file = File(fileLocation)
            fos = FileOutputStream(file)
            // Written as JPEG at quality 100. The stream is closed here and again in finally,
            // where an IOException is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed write returns null before anything is added to the media store.
            return null
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        try {
            val uriString = file.toString()
            // Inserts the bitmap into MediaStore with the file path as its title; the method's
            // result is the file Uri, not the content Uri insertImage returns.
            MediaStore.Images.Media.insertImage(context.applicationContext.contentResolver, bitmap, uriString, null)
            // The broadcast asks the media scanner to index the written file.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uriFile = Uri.fromFile(file!!)
            // uri is set before the broadcast, so an exception from sendBroadcast still returns
            // the file Uri, while one from insertImage returns null.
            uri = uriFile
            intent.data = uriFile
            context.applicationContext.sendBroadcast(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return uri
    }

    /**
     * Capture view
     */
    private fun captureView(view: View?): Bitmap? {
        // No view means no capture.
        if (view == null) {
            return null
        }
        // UNSPECIFIED in both directions lets the view take its wanted size regardless of the
        // screen, and laying it out at the origin makes draw() render from (0,0) of the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Bitmap.createBitmap throws on a zero width or height, and captureAndShare catches that.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Recycle bitmap
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        // Null and already-recycled bitmaps are ignored, so one bitmap may be passed several
        // times.
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

    /**
     * draw bitmap over
     */
    private fun drawBitmapOver(bottomBitmap: Bitmap?, topBitmap: Bitmap?, bounds: Rect): Bitmap? {
        // Returns null unless both bitmaps exist and neither is recycled.
        return if (bottomBitmap != null && !bottomBitmap.isRecycled && topBitmap != null && !topBitmap.isRecycled) {
            // Draws on a mutable copy, leaving bottomBitmap unchanged for the caller to recycle.
            val bm = bottomBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(bm)
            // A null source rect means the whole top bitmap is scaled into bounds.
            canvas.drawBitmap(topBitmap, null, bounds, null)
            bm
        } else null
    }
}
