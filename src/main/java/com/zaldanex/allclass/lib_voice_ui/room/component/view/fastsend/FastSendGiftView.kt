/*
 * A quick-send button that shows the bound gift's icon, count and the user's balance inside a
 * countdown ring. A single runnable posted on the view's handler every 100 ms lowers the ring by
 * one, and when it reaches zero the view resets and hides itself. progressStatus is -1 while
 * ticking and 1 once stopped, and isActive is true whenever it is not -1, which decides whether
 * setGiftVisible restarts or resets the countdown. Tapping the button passes the gift, start time
 * and count to the registered GiftQuickSendCallback.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.fastsend

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.FastSendInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult

class FastSendGiftView @JvmOverloads constructor(context: Context) : ConstraintLayout(context),
    View.OnClickListener {

    /**
     * 快捷赠送相关
     */
    private var sendTime = 0L//快捷赠送开始时间
    private var clickAnimation: ScaleAnimation? = null//动画：快捷赠送礼物图标被点击
    private var countdownRunnable: Runnable? = null//倒计时，结束后重置倒计时
    private var quickSendCallback: GiftQuickSendCallback? = null//快捷赠送
    private var progressStatus = 1//快捷赠送进度状态：-1表示倒计时中，1表示倒计时结束
    private var giftInfo: RoomGiftInfo? = null //快捷赠送提示的礼物信息
    private var giftNum = 1//快捷赠送礼物数量
    /**
     * Tick interval in milliseconds; starting from the default of 300, the ring empties after 300
     * ticks, about 30 seconds.
     */
    private val countdownDelay = 100

    /**
     * The bounds are set here because setCompoundDrawables draws with the drawable's own bounds.
     */
    private val giftDrawLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_money_flag)?.also {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
        }
    }
    private val catFoodDrawLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_cat_food)?.also {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
        }
    }

    private val giftDraw: Drawable? by giftDrawLazy


    private val catFoodDraw: Drawable? by catFoodDrawLazy


    init {
        View.inflate(context, R.layout.layout_fast_send_gift, this)
        findViewById<FastSendGiftProgressView>(R.id.progressView).apply {
            setColors(R.color.transparent, R.color.cl_ffffff_40, R.color.cl_ffbace)
            setTotalProgress(FastSendGiftProgressView.DEFAULT_TOTAL_PROGRESS)
        }
        findViewById<RelativeLayout>(R.id.rl_fast_send).setOnClickListener(this)
    }

    /**
     * Clears the bound gift and start time, cancels any pending tick and refills the ring to 300.
     */
    private fun reset() {
        giftInfo = null
        sendTime = 0
        cancelCountdown(countdownRunnable)
        resetProgress()
    }

    private fun resetProgress() {
        findViewById<FastSendGiftProgressView>(R.id.progressView).setCurrentProgress(
            FastSendGiftProgressView.DEFAULT_TOTAL_PROGRESS
        )
    }

    /**
     * 状态为0时保持原状态
     */
    private fun setProgressStatus(status: Int) {
        if (status != 0) {
            progressStatus = status
        }
    }

    fun getGiftId(): Long {
        return giftInfo?.giftId ?: 0L
    }

    /**
     * Ignored until a gift is bound; it then sends the current gift, start time and count, and
     * plays the press animation.
     */
    override fun onClick(v: View?) {
        quickSendCallback?.takeIf { giftInfo != null }?.run {
            onQuickSend(giftInfo, sendTime, giftNum)
            playClickAnimation(findViewById(R.id.sv_gift_icon))
        }
    }

    fun setOnGiftQuickSendCallBack(h: GiftQuickSendCallback) {
        quickSendCallback = h
    }

    /**
     * 显示或隐藏，并启动或重置倒计时
     */
    fun setGiftVisible(visible: Boolean, status: Int) {
        // The tick runnable is created once and reused, so postCountdown and cancelCountdown
        // always refer to the same instance.
        if (countdownRunnable == null) {
            countdownRunnable = Runnable {
                /**
                 * 每次倒计时进度减一
                 */
                val currentProgress =
                    findViewById<FastSendGiftProgressView>(R.id.progressView).getCurrentProgress()
                // Each tick lowers the progress by one and posts the next tick; at zero it marks
                // the state as stopped, clears everything and hides the view.
                if (currentProgress > 0) {
                    setProgressStatus(-1)
                    findViewById<FastSendGiftProgressView>(R.id.progressView).setCurrentProgress(
                        currentProgress - 1
                    )
                    postCountdown(countdownRunnable, countdownDelay.toLong())
                } else {
                    setProgressStatus(1)
                    reset()
                    visibility = View.GONE
                }
            }
        }

        setProgressStatus(status)
        if (visible) {
            // The countdown restarts from full only when it is not already running, so showing the
            // view again during a running countdown leaves it going.
            if (isActive()) {
                resetProgress()
                postCountdown(countdownRunnable, countdownDelay.toLong())
            }
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
            // If the view is hidden with status 0 during a countdown, the ticks keep running;
            // status 1 makes isActive true, so reset cancels them.
            if (isActive()) reset()
        }
    }

    fun postCountdown(runnable: Runnable?, delays: Long) {
        runnable?.run {
            // Removing the callback first keeps at most one pending tick for this runnable.
            handler.removeCallbacks(this)
            handler.postDelayed(this, delays)
        }
    }


    private fun cancelCountdown(runnable: Runnable?) {
        if (runnable != null) {
            handler.removeCallbacks(runnable)
        }
    }

    fun stopCountdown() {
        countdownRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    fun isActive(): Boolean {
        return progressStatus != -1
    }

    /**
     * 点击动画
     */
    private fun playClickAnimation(view: View?) {
        view?.apply {
            clearAnimation()
            // Built once as a 100 ms shrink to 90% around the center, which is not kept after it
            // ends.
            if (clickAnimation == null) {
                clickAnimation =
                    ScaleAnimation(1f, 0.9f, 1f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
                clickAnimation?.duration = 100
                clickAnimation?.fillAfter = false
            }
            startAnimation(clickAnimation)
        }
    }

    //绑定数据

    fun bindGift(giftInfo: RoomGiftInfo, sendResult: RoomGiftSendResult, startTime: Long) {
        // The progress and icon are reset only when the gift changes, so the same gift keeps its
        // start time and ring position.
        if (this.giftInfo == null || this.giftInfo!!.giftId != giftInfo.giftId) {
            this.giftInfo = giftInfo
            this.sendTime = startTime
            resetProgress()
            ImageHelper.loadUrl(findViewById(R.id.sv_gift_icon), giftInfo.giftIcon)
        }

        giftNum = sendResult.sendGiftNum
        // Currency 1 shows the money icon and the account balance, and any other value shows the
        // cat-food icon and count.
        findViewById<RoundTextView>(R.id.tv_money).setCompoundDrawables(
            if (giftInfo.currency == 1) {
                giftDraw
            } else {
                catFoodDraw
            }, null, null, null
        )
        findViewById<TextView>(R.id.tv_money).text = if (giftInfo.currency == 1) {
            AuthSession.balance.toLong().toString()
        } else {
            AuthSession.catFood.toString()
        }
        findViewById<TextView>(R.id.tv_gift_number).text =
            resources.getString(R.string.item_gift_number, giftNum)
    }

    fun updateInfo(wheatSelected: FastSendInfo) {
        findViewById<RoundTextView>(R.id.allMic).setVisible(wheatSelected.isAllMic)
        findViewById<SimpleDraweeView>(R.id.anchor_avatar).setVisible(!wheatSelected.isAllMic)
        var  headImage:String? = null
        // The avatar URL stays null when all mic positions are targeted or no head image is set.
        if (wheatSelected.anchorHeadimg != null && !wheatSelected.isAllMic) {
            headImage = wheatSelected.anchorHeadimg
        }
        ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.anchor_avatar),headImage)
    }
}
