/*
 * Base class for animations that act as their own listener and call playComplete on end, but only
 * if the view still has an animation set at that moment.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.view.View
import android.view.animation.Animation

/**
 * 带播放结束回调的动画基类
 */
open class PlayCompleteAnimation @JvmOverloads constructor(val animView: View, val playComplete:()->Unit={}):Animation(),Animation.AnimationListener{
    init {
        registerListener()
    }

    private fun registerListener(){
        // If a subclass or caller later calls setAnimationListener, it replaces this listener, and
        // playComplete then never runs.
        this.setAnimationListener(this)
    }
    override fun onAnimationRepeat(p0: Animation?) {

    }

    override fun onAnimationEnd(p0: Animation?) {
        //动画播放结束
        if (animView.animation != null){
            playComplete()
        }
    }

    override fun onAnimationStart(p0: Animation?) {

    }
}
