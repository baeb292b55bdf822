/*
 * Thin wrappers that configure, pause, resume and release a GLVideoView; playVideo sets
 * aspect-fill scaling and the play count, and routes both completion and error to one callback.
 */
@file:JvmName("VideoPlayerHelper")

package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import com.zaldanex.allclass.lib_alpha_player.GLVideoView
import com.zaldanex.allclass.lib_alpha_player.VideoScaleType

/**
 * 播放视频
 * @param callback:播放结束的回调，出错时也会执行
 */
fun playVideo(videoView: GLVideoView, path:String, releaseOnEnd:Boolean=true, loop:Boolean=false, callback:(GLVideoView)->Unit={}){
    videoView.setReleaseOnEnd(releaseOnEnd)
    videoView.setVideoScaleType(VideoScaleType.ScaleAspectFill)
    videoView.setVideoPath(path,if (loop) Int.MAX_VALUE else 1)

    videoView.setOnCompleteListener {
        callback(videoView)
    }
    // Errors call the same callback as completion with the same view, so the argument does not
    // tell callers which of the two happened.
    videoView.setOnErrorListener {
        callback(videoView)
    }
}

fun pauseVideo(videoView: GLVideoView){
    videoView.pause()
}

fun resumeVideo(videoView: GLVideoView){
    videoView.start()
}

fun stopVideo(videoView:GLVideoView){
    videoView.release()
}
