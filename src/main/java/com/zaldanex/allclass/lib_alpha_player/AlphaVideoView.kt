/*
 * Plays a video through an EPlayerView that replaces all children of this layout, fed by an
 * ExoPlayer built in setVideoPath. setVideoPath first tears down any earlier player, so at most
 * one player and child pair is alive at a time. releasePlayer is the single teardown path, reached
 * from release(), window detach, the end of playback when releaseOnEnd is set, and errors. One
 * inner listener fires the complete and error callbacks; the other resizes the child through
 * VideoScaleHelper once the decoded size is known.
 */
package com.zaldanex.allclass.lib_alpha_player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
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

/**
 * 播放透明蒙板视频
 */
class AlphaVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GLVideoView(
    context,
    attrs,
    defStyleAttr
) {
    private var player: ExoPlayer? = null
    private var playerView: EPlayerView? = null
    private var completeCallback: (() -> Unit)? = null
    private var errorCallback: (() -> Unit)? = null
    /**
     * When true, the end of playback frees the player and child before the complete callback runs,
     * so start() afterwards does nothing until setVideoPath is called again.
     */
    private var releaseOnEnd = true
    /**
     * Read only when a video size event arrives, so a new value reaches the current video only if
     * set before that event; setVideoScaleType itself triggers no re-layout.
     */
    private var scaleType = VideoScaleType.ScaleToFill
    private val playerListener = PlaybackStateListener()
    private val videoSizeListener = VideoSizeListener()

    private inner class VideoSizeListener : Player.Listener {

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val width = videoSize.width
            val height = videoSize.height
            if (width > 0 && height > 0) {
                playerView?.let {
                    // The helper receives half of the decoded frame height as the video height,
                    // e.g. a 720x2560 frame is laid out as 720x1280. Nothing changes while this
                    // view is still unmeasured, because the helper returns on a zero container
                    // size.
                    VideoScaleHelper.applyScaleType(
                        it,
                        scaleType,
                        this@AlphaVideoView.width,
                        this@AlphaVideoView.height,
                        width,
                        height / 2
                    )
                }
            }
        }
    }

    private inner class PlaybackStateListener : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // 4：播放结束
            if (playbackState == Player.STATE_ENDED) {
                if (releaseOnEnd) releasePlayer()
                completeCallback?.invoke()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Errors release the player whatever releaseOnEnd says, and the error object is not
            // passed on to the callback.
            releasePlayer()
            errorCallback?.invoke()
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
        playerView?.let {
            removeAllViews()
            playerView!!.release()
        }
        playerView = null
        player?.apply {
            // Listeners come off before stop() and release(), so those calls report nothing back
            // into the callbacks above.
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
        // repeatCount is the total number of plays (1 by default from GLVideoView);
        // LoopingMediaSource requires it to be positive.
        val loopSource = LoopingMediaSource(source, repeatCount)

        player = ExoPlayer.Builder(context.applicationContext).build().apply {
            prepare(loopSource)
            // Playback starts by itself once prepared; start() is only needed after pause().
            playWhenReady = true
            addListener(playerListener)
            addListener(videoSizeListener)
        }
        playerView = EPlayerView(context)
        playerView?.setPlayer(player)
        removeAllViews()
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        playerView?.start()
    }

    override fun setReleaseOnEnd(releaseOnEnd: Boolean) {
        this.releaseOnEnd = releaseOnEnd
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A cached null reads as a miss, so ids that are not found are looked up again on every
        // call; entries outlive removeAllViews and stay until clearCachedViews.
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }

    @SuppressLint("UseSparseArrays")
    override fun clearCachedViews() {
        viewCache?.clear()
    }
}
