package com.zaldanex.allclass.lib_alpha_player

import android.content.Context
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlayer

/**
 * Stands in for the GL renderer view that composited the colour half of a packed-alpha frame with
 * its alpha half: a plain TextureView that the player draws the whole frame into.
 */
class EPlayerView(context: Context) : TextureView(context) {
    private var player: ExoPlayer? = null

    fun setPlayer(player: ExoPlayer?) {
        this.player = player
    }

    /**
     * The player renders into this view from now on.
     */
    fun start() {
        player?.setVideoTextureView(this)
    }

    /**
     * Detaches this view from the player; the player itself is released by its owner.
     */
    fun release() {
        player?.clearVideoTextureView(this)
        player = null
    }
}
