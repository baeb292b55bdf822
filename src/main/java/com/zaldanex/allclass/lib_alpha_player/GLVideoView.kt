/*
 * Declares, as an abstract RelativeLayout, the playback contract shared by AlphaVideoView and
 * OpaqueVideoView, plus a lazily created id-to-view cache that subclasses may override. The
 * default repeatCount of 1 on setVideoPath carries over to every override, so setVideoPath(path)
 * plays once.
 */
package com.zaldanex.allclass.lib_alpha_player

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

abstract class GLVideoView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * 设置视频路径
     */
    abstract fun setVideoPath(path: String, repeatCount: Int = 1)

    /**
     * 设置播放结束是否Release
     */
    abstract fun setReleaseOnEnd(releaseOnEnd: Boolean)

    /**
     * 对应player的pause
     */
    abstract fun pause()

    /**
     * 对应player的release
     */
    abstract fun release()

    /**
     * 对应player的start
     */
    abstract fun start()

    /**
     * 设置播放结束回调
     */
    abstract fun setOnCompleteListener(listener: () -> Unit)

    /**
     * 设置播放异常回调
     */
    abstract fun setOnErrorListener(listener: () -> Unit)

    abstract fun setVideoScaleType(videoScaleType: VideoScaleType)

    private var viewCache: HashMap<Int, View?>? = null

    open fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A stored null still counts as a miss, so missing ids reach findViewById on each call.
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }

    @SuppressLint("UseSparseArrays")
    open fun clearCachedViews() {
        viewCache?.clear()
    }
}
