/*
 * Groups the drawables, asset video paths and label texts that one luck-draw screen needs into a
 * single value that is passed to its views.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import com.zaldanex.allclass.lib_voice_ui.R

/**
 * The first five values have no default and are open for subclasses to override; the rest fall
 * back to bundled drawables, asset URIs and fixed labels.
 */
open class AvatarLuckDrawConfig(
    open val backgroundRes:Int,
    open val sceneBgRes:Int,
    open val beginVideo: String,
    open val levelRes:Int,
    open val flashVideo:String,
    val nameBgRes:Int=R.drawable.luck_draw_name_bg,
    val boxMarkRes:Int=R.drawable.bg_luck_draw_box_mark,
    val boxBgRes:Int=R.drawable.luck_draw_ten_box_bg_r,
    val srBoxBgRes:Int=R.drawable.luck_draw_ten_box_bg_sr,
    val boxCaptureRes:Int=R.drawable.luck_draw_ten_box_capture,
    val srBoxFrameRes:Int=R.drawable.luck_draw_ten_box_frame,
    val flipVideo:String="asset:///luck_draw_ten_box_flip.mp4",
    val loopVideo:String="asset:///luck_draw_one_loop_sr.mp4",
    val ownedText:String="已有",
    val skipText:String="点击跳过动画",
    val tipText:String="点击任意空白处返回",
)
