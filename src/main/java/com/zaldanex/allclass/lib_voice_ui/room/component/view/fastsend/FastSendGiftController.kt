/*
 * Connects gift-send results from RoomGiftViewModel to a single FastSendGiftView centered in the
 * root FrameLayout. onGiftSent chooses a path for each gift: a fast-send gift creates or
 * reattaches the view, binds it and starts its countdown, while other gifts hide it. Taps on the
 * view come back through onQuickSend, which sends again through the view model to the positions in
 * fastSendAnchor. That send's result then flows back into onGiftSent.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.fastsend

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomGiftViewModel

class FastSendGiftController(mRootView: FrameLayout, viewModel: RoomGiftViewModel) : GiftQuickSendCallback {
    var sendTime = 0L
        private set
    private val status = -1

    var rootView = mRootView
    private var giftView: FastSendGiftView? = null
    var viewModel = viewModel

    /**
     * With no gift bound (id 0), the status is forced to 1 and the view is hidden, whatever the
     * caller asked for.
     */
    private fun changeStatus(sts: Int, show: Boolean) {
        var status = sts
        var show = show
        giftView?.apply {
            if (getGiftId() == 0L) {
                status = 1
                show = false
            }
            setGiftVisible(show, status)
            this.setVisible(show)
        }
    }

    private fun setStatus(sts: Int, show: Boolean) = changeStatus(sts, show)

    /**
     * Builds the view once and registers this as its callback; later calls only re-add it if it
     * was detached. It always refreshes the anchor info and starts hidden, leaving binding and
     * showing to the caller.
     */
    private fun resetGiftView() {
        if (null == giftView) {
            giftView = FastSendGiftView(rootView.context)
            addViewToCenter(giftView!!)
            giftView?.setOnGiftQuickSendCallBack(this)
        } else if (giftView?.parent == null) {
            rootView.addView(giftView)
        }
        giftView?.updateInfo(viewModel.fastSendAnchor)
        giftView.setVisible(false)
    }

    private fun setGiftInvisible() {
        giftView?.setVisible(false)
    }

    private fun addViewToCenter(view: View) {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        view.layoutParams = params
        rootView.addView(view)
    }

    private fun isVisible(v: View?): Boolean {
        return v != null && v.visibility == View.VISIBLE
    }

    /**
     * Acts only while the countdown runs, because isActive is false only when progressStatus is
     * -1.
     */
    fun setGiftShown(visible: Boolean) {
        giftView?.takeIf {
            !it.isActive()
        }?.also {
            it.setVisible(visible)
        }
    }

    fun onGiftSent(
        giftInfo: RoomGiftInfo,
        sendResult: RoomGiftSendResult
    ) {
        // Example: a red package goes to setGiftShown(true), and a gift with id 0 that is not a
        // red package is hidden with status 1.
        if (giftInfo.giftId > 0L && !giftInfo.isRedPackage()) {
            setGiftInvisible()
            if (giftInfo.isFastSendGift()) {
                resetGiftView()
                giftView?.bindGift(giftInfo, sendResult, sendTime)
                giftView?.setGiftVisible(true, 1)
            } else {
                setStatus(1, false)
            }
        } else if (giftInfo.isRedPackage()) {
            setGiftShown(true)
        } else {
            setStatus(1, false)
        }
    }

    override fun onQuickSend(giftInfo: RoomGiftInfo?, sendTime: Long, num: Int) {
        giftInfo?.let {
            viewModel.sendGift(
                it.giftId.toString(),
                num,
                giftInfo.giftType,
                0L,
                0,
                // Posted like a panel send, so onGiftSent restarts the countdown and updates the
                // count and balance.
                true,
                viewModel.fastSendAnchor.sendPositions
            )
        }
    }

    fun clearViews() {
        giftView?.apply {
            setGiftVisible(false, 1)
            stopCountdown()
        }
    }

    companion object {
        /**
         * These are the same codes as FastSendGiftView's progressStatus, where 0 keeps the current
         * state.
         */
        const val STATUS_UNCHANGED = 0
        const val STATUS_RUNNING = -1
        const val STATUS_STOPPED = 1
    }
}
