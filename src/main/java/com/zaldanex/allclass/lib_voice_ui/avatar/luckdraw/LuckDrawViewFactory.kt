/*
 * Builds a one-draw or ten-draw animation view on the parent's context, adds it full-screen to the
 * parent, and returns it as LuckDrawViews for the caller to drive.
 */
@file:JvmName("LuckDrawViewFactory")

package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.view.ViewGroup

/**
 * 创建抽奖动画view
 */
fun addOneLuckDrawView(parent: ViewGroup):LuckDrawViews{
    return OneLuckDrawView(parent.context).also {  view->
        parent.addView(view, LuckDrawLayout.createFullScreenParams())
    }
}

fun addTenLuckDrawView(parent: ViewGroup):LuckDrawViews{
    return TenLuckDrawView(parent.context).also { view->
        parent.addView(view, LuckDrawLayout.createFullScreenParams())
    }
}
