/*
 * Plays a video straight into a TextureView child with an ExoPlayer, following the same lifecycle
 * as AlphaVideoView. setVideoPath releases any earlier player, builds a looping source, attaches a
 * fresh TextureView and starts playback at once. releasePlayer is the one teardown path, used by
 * release(), window detach, the end of playback when releaseOnEnd is set, and errors. A size
 * listener hands the full decoded width and height to VideoScaleHelper, which sets the child's
 * margins.
 */
package com.zaldanex.allclass.lib_alpha_player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize

class OpaqueVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    GLVideoView(context, attrs, defStyleAttr) {
    private var player: ExoPlayer? = null
    private var textureView: TextureView? = null
    private var completeCallback: (() -> Unit)? = null
    private var errorCallback: (() -> Unit)? = null
    private var releaseOnEnd = true
    /**
     * Stored only; it is applied at the next video size event, not to the current layout.
     */
    private var scaleType = VideoScaleType.ScaleToFill
    private val playerListener = PlaybackStateListener()
    private val videoSizeListener = VideoSizeListener()

    private inner class PlaybackStateListener : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // 4：播放结束
            if (playbackState == Player.STATE_ENDED) {
                // Freeing the player before the callback makes start() a no-op inside and after
                // it; calling setVideoPath from the callback starts a new player.
                if (releaseOnEnd) releasePlayer()
                completeCallback?.invoke()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Any error tears down the player even when releaseOnEnd is false.
            releasePlayer()
            errorCallback?.invoke()
        }
    }

    private inner class VideoSizeListener : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val width = videoSize.width
            val height = videoSize.height
            if (width > 0 && height > 0) {
                textureView?.let {
                    // The full frame height is used here; if this view has not been measured yet,
                    // the helper leaves the layout as it is.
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

    private fun releasePlayer() {
        if (textureView != null) {
            removeAllViews()
        }
        textureView = null
        player?.apply {
            // Listeners are removed first so stop() and release() cannot re-enter the callbacks; a
            // second call does nothing because both fields are already null.
            removeListener(playerListener)
            removeListener(videoSizeListener)
            stop()
            release()
        }
        player = null
    }

    override fun release() {
        releasePlayer()
    }

    override fun start() {
        player?.playWhenReady = true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun setVideoPath(path: String, repeatCount: Int) {
        releasePlayer()
        val userAgent = Util.getUserAgent(context, "alpha-video-view")
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
        val source = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(path)))
        // repeatCount counts total plays, and LoopingMediaSource rejects values below 1.
        val loopSource = LoopingMediaSource(source, repeatCount)

        val p = ExoPlayer.Builder(context.applicationContext).build().apply {
            prepare(loopSource)
            playWhenReady = true
            addListener(playerListener)
            addListener(videoSizeListener)
        }

        textureView = TextureView(context)
        p.setVideoTextureView(textureView)
        // The field is set once the player is bound to the TextureView, so player and textureView
        // are both non-null once setVideoPath returns.
        player = p
        removeAllViews()
        // These RelativeLayout params are the object VideoScaleHelper casts and rewrites margins
        // on.
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun setReleaseOnEnd(releaseOnEnd: Boolean) {
        this.releaseOnEnd = releaseOnEnd
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // Same lookup as the GLVideoView cache but with its own map; stale entries stay until
        // clearCachedViews.
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }

    @SuppressLint("UseSparseArrays")
    override fun clearCachedViews() {
        viewCache?.clear()
    }
}
