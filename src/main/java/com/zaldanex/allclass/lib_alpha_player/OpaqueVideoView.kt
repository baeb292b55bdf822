package com.zaldanex.allclass.lib_alpha_player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.k0
import com.google.android.exoplayer2.source.d0
import com.google.android.exoplayer2.source.l0
import com.google.android.exoplayer2.t0
import com.google.android.exoplayer2.upstream.t
import com.google.android.exoplayer2.util.n0
import com.google.android.exoplayer2.video.o
import com.google.android.exoplayer2.x

/**
 * Same lifecycle as AlphaVideoView, but draws into a plain TextureView and scales to the full
 * reported video height.
 */
class OpaqueVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    GLVideoView(context, attrs, defStyleAttr) {
    private var player: t0? = null
    private var textureView: TextureView? = null
    private var completeCallback: (() -> Unit)? = null
    private var errorCallback: (() -> Unit)? = null
    private var releaseOnEnd = true
    private var scaleType = VideoScaleType.ScaleToFill
    private val playerListener = PlaybackStateListener()
    private val videoSizeListener = VideoSizeListener()

    private inner class PlaybackStateListener : k0.d_2 {
        override fun a(playWhenReady: Boolean, playbackState: Int) {
            // 4：播放结束
            if (playbackState == 4) {
                // Release before the callback, so a setVideoPath made from inside the callback
                // keeps its new player.
                if (releaseOnEnd) releasePlayer()
                completeCallback?.invoke()
            }
        }

        override fun a(error: ExoPlaybackException?) {
            // Errors always release, whatever releaseOnEnd says.
            releasePlayer()
            errorCallback?.invoke()
        }
    }

    private inner class VideoSizeListener : o {
        override fun a(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            if (width > 0 && height > 0) {
                textureView?.let {
                    // Full video height here, unlike the halved height in AlphaVideoView.
                    VideoScaleHelper.applyScaleType(
                        it,
                        scaleType,
                        this@OpaqueVideoView.width,
                        this@OpaqueVideoView.height,
                        width,
                        height
                    )
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach, start() does nothing until setVideoPath builds a new player.
        releasePlayer()
    }

    /**
     * 播放完毕
     */
    override fun setOnCompleteListener(listener: () -> Unit) {
        completeCallback = listener
    }

    /**
     * 播放异常
     */
    override fun setOnErrorListener(listener: () -> Unit) {
        errorCallback = listener
    }

    override fun setVideoScaleType(videoScaleType: VideoScaleType) {
        scaleType = videoScaleType
    }

    /**
     * Only removes the TextureView from this layout; the player is cleared second, and both fields
     * end null.
     */
    private fun releasePlayer() {
        if (textureView != null) {
            (textureView as View).also { this.removeAllViews() }
        }
        textureView = null
        player?.apply {
            a(playerListener)
            a(videoSizeListener)
            stop()
            release()
        }
        player = null
    }

    override fun release() {
        releasePlayer()
    }

    override fun start() {
        player?.b(true)
    }

    override fun pause() {
        player?.b(false)
    }

    override fun setVideoPath(path: String, repeatCount: Int) {
        // Releases any earlier player and TextureView first, so only one pair exists at a time.
        releasePlayer()
        val userAgent = n0.c(context, "alpha-video-view")
        val dataSourceFactory = t(context, userAgent)
        val mediaSourceFactory = l0.a_2(dataSourceFactory)
        val source = mediaSourceFactory.a(Uri.parse(path))
        val loopSource = d0(source, repeatCount)

        val p = x.b(context.applicationContext).apply {
            a(loopSource)
            b(true)
            b(playerListener)
            b(videoSizeListener)
        }

        textureView = TextureView(context)
        p.a(textureView)
        // The field is set only after the TextureView has been created and handed to p.
        player = p
        // Leaves the new TextureView as the only child, matching the parent in both directions.
        removeAllViews()
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun setReleaseOnEnd(releaseOnEnd: Boolean) {
        this.releaseOnEnd = releaseOnEnd
    }

    private var viewCache3: HashMap<Int, View?>? = null

    override fun getCachedView(id: Int): View? {
        if (viewCache3 == null) viewCache3 = HashMap()
        // Null lookups are stored but treated as misses, so absent ids are searched again on each
        // call.
        return viewCache3!![id] ?: findViewById<View>(id).also { viewCache3!![id] = it }
    }

    @SuppressLint("UseSparseArrays")
    override fun clearCachedViews() {
        viewCache3?.clear()
    }
}
