/*
 * Shows one animated banner at a time for each queued room-join event, with an optional effect
 * video. addJoin filters and enqueues events, and processJoinQueue takes the head of joinList only
 * while showJoinItem is null. If the head's effect file is not yet local, processJoinQueue starts
 * or waits on a download and polls every second. showJoin fills the views, sizes the effect view
 * and runs the show animation. The hide animation then clears showJoinItem and calls
 * processJoinQueue again. needWaitEffectComplete holds the hide back until the effect video
 * reports completion or error.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_alpha_player.VideoScaleType
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomUserJoin
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_room_join.view.*
import java.util.concurrent.TimeUnit

class RoomJoinView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the one-second polling subscription; it counts as active only while it is non-null and
     * not disposed.
     */
    private var timerDisposable: Disposable? = null

    /**
     * A FIFO queue in which index 0 is the next event to show.
     */
    var joinList: ArrayList<IMEventRoomUserJoin> = ArrayList()

    /**
     * Non-null from showJoin until the hide animation ends, so at most one banner is in flight.
     */
    var showJoinItem: IMEventRoomUserJoin? = null
    /**
     * While true, startHideAnimation returns at once, leaving the banner up for the effect video.
     */
    var needWaitEffectComplete = false

    init {
        inflate(context, R.layout.layout_room_join, this)

        setVisible(false, true)

        // Clears the flag before hiding; otherwise startHideAnimation would return early and the
        // queue would stall. On error the banner stays up another 1800 ms, while on completion it
        // hides with no delay.
        roomJoinRoomEffect.setOnErrorListener {
            needWaitEffectComplete = false
            startHideAnimation(1800L)
        }
        roomJoinRoomEffect.setOnCompleteListener {
            needWaitEffectComplete = false
            startHideAnimation(0)
        }
    }

    /**
     * Runs when the queue drains. It disposes the timer without nulling it, and startTimer's
     * isDisposed check still allows polling to restart.
     */
    fun clean() {
        clearAnimation()
        setVisible(false)
        timerDisposable?.dispose()
        joinList.clear()
        showJoinItem = null
    }

    private fun startTimer() {

        // The guard keeps repeated calls from stacking several intervals; onSubscribe stores the
        // disposable so the next call sees it.
        if (timerDisposable == null || timerDisposable!!.isDisposed) {
            Log.d("ResourceManager", "开启定时器")
            // The first tick comes after one second, and each tick reruns processJoinQueue on the
            // main thread.
            Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        timerDisposable = d
                    }

                    override fun onNext(t: Long) {
                        processJoinQueue()
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                })
        }
    }

    private fun getEffectResId(join: IMEventRoomUserJoin): Long {
        // A missing opInfo counts as 0, which means no effect.
        return (join.opInfo?.effectResId ?: 0L)
    }
    /**
     * Looks only at the head. For example, a head with effectResId 5, no local file and a task of
     * status 1 just logs, makes sure the timer runs and returns, so it is rechecked on the next
     * tick.
     */
    private fun processJoinQueue() {

        if (joinList.isNotEmpty()) {
            val join = joinList[0]
            val effectResId = getEffectResId(join)
            if (effectResId > 0) {
                val file = ResourceManager.getResourceFile(effectResId)
                if (file.isNullOrEmpty()) {
                    //下载资源文件
                    val task = ResourceManager.getResource(effectResId)
                    // An unknown resource drops the head without starting the timer, so the next
                    // event waits for another addJoin or tick.
                    if (task == null) {
                        joinList.removeAt(0)
                        return
                    }
                    if (task.status == 1) {
                        Log.d("ResourceManager", "$effectResId:正在下载")
                    } else {
                        Log.d("ResourceManager", "$effectResId:需要下载")
                        // A failed download removes that exact event by identity, so the next tick
                        // moves on to the following event.
                        ResourceManager.downloadResource(effectResId) {
                            Log.d("ResourceManager", "$effectResId:下载结果：${it.first}")
                            if (!it.first) {
                                joinList.remove(join)
                            }
                        }
                    }
                    startTimer()
                    return
                }
            }
            // While a banner is showing, the head waits; the hide animation's end calls back here.
            if (showJoinItem == null) {
                timerDisposable?.dispose()
                timerDisposable = null
                showJoin(joinList.removeAt(0))
            }
        } else {
            // An empty queue hides the view and stops polling.
            clean()
        }
    }

    fun addJoin(join: IMEventRoomUserJoin) {
        // Events without a background image are ignored entirely.
        if (join.opInfo?.backgroundImage.isNullOrEmpty()) {
            return
        }
        //如果效果资源不存在
        join.opInfo?.let {
            // Zeroing the id makes an event with an unknown resource show without an effect
            // instead of being dropped at the head check.
            if (it.effectResId > 0 && ResourceManager.getResource(it.effectResId) == null) {
                it.effectResId = 0
            }
        }
        joinList.add(join)
        // Shows the event at once if nothing is showing and no download is needed.
        processJoinQueue()

    }

    private fun showJoin(join: IMEventRoomUserJoin) {
        //播放动效
        showJoinItem = join
        // Resets the flag so a stale value from an earlier banner cannot block this banner's hide.
        needWaitEffectComplete = false
        setVisible(false, true)
        roomJoinRoomEffect.setVisible(false)
        roomJoinRoomEffect.setVideoScaleType(VideoScaleType.ScaleAspectFill)
        roomJoinRoomMsg.setRichTextList(showJoinItem?.opChat?.content)

        findViewById<SimpleDraweeView>(R.id.roomJoinPlatformAward).loadUrl(showJoinItem?.opInfo?.siteIcon)
        roomJoinRoomMsgBackGround.loadUrl(showJoinItem?.opInfo?.backgroundImage)
        roomJoinPlatformAward.setVisible(!showJoinItem?.opInfo?.siteIcon.isNullOrEmpty(), true)

        roomJoinRoomAward.loadUrl(showJoinItem?.opInfo?.roomIcon)
        roomJoinRoomAward.setVisible(!showJoinItem?.opInfo?.roomIcon.isNullOrEmpty(), true)

        // These values are captured by the show animation's listener, which reads them after the
        // animation ends.
        var hasEffect = false
        var effectPath: String? = null
        showJoinItem?.let {
            val effect = it.opInfo
            effect?.let {
                val effectResId = effect.effectResId
                var validEffect = false
                // An effect counts only when the id is positive and its file is already on disk.
                if (effectResId > 0) {
                    val file = ResourceManager.getResourceFile(effectResId)
                    if (!file.isNullOrEmpty()) {
                        validEffect = true
                    }
                }
                if (validEffect) {
                    hasEffect = true
                    effectPath = ResourceManager.getResourceFile(effectResId)
                    val lp = roomJoinRoomEffect.layoutParams as LayoutParams
                    // A positive isSmallEffect gives a 200 dp square anchored above
                    // roomJoinRoomUserContainer; otherwise the effect fills the parent from top to
                    // bottom.
                    lp.dimensionRatio = if (effect.isSmallEffect > 0) {
                        "w,1:1"
                    } else {
                        ""
                    }
                    lp.topToTop = if (effect.isSmallEffect > 0) {
                        ConstraintLayout.LayoutParams.UNSET
                    } else {
                        ConstraintLayout.LayoutParams.PARENT_ID
                    }

                    lp.bottomToBottom = if (effect.isSmallEffect > 0) {
                        ConstraintLayout.LayoutParams.UNSET
                    } else {
                        ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    lp.bottomToTop = if (effect.isSmallEffect > 0) {
                        R.id.roomJoinRoomUserContainer
                    } else {
                        ConstraintLayout.LayoutParams.UNSET
                    }
                    lp.width = if (effect.isSmallEffect>0) DensityUtils.dp2px(
                        200) else ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = if (effect.isSmallEffect > 0) DensityUtils.dp2px(
                        200) else ViewGroup.LayoutParams.MATCH_PARENT
                    roomJoinRoomEffect.layoutParams = lp
                }

            }
        }

        val anim = AnimationUtils.loadAnimation(context, R.anim.join_room_show) as AnimationSet
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                setVisible(true)
            }

            // With a path, the flag is set before playback, so the call below returns early and
            // the effect listeners start the hide instead. Without a path, the banner hides after
            // 1800 ms.
            override fun onAnimationEnd(animation: Animation) {
                val path = effectPath
                if (!path.isNullOrEmpty()) {
                    // the hide animation waits until the effect video has finished
                    needWaitEffectComplete = true
                    roomJoinRoomEffect.setVisible(hasEffect)
                    roomJoinRoomEffect.setVideoPath(path)
                }
                startHideAnimation(1800L)

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        startAnimation(anim)
    }

    private fun startHideAnimation(delay: Long) {
        if (needWaitEffectComplete) {
            return
        }
        val anim = AnimationUtils.loadAnimation(context, R.anim.join_room_hide) as AnimationSet
        // The offset delays the hide animation itself, so the banner stays fully shown until the
        // delay runs out.
        anim.startOffset = delay
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // Must be cleared before processJoinQueue runs, or the queue would see a banner
                // still showing and never advance.
                showJoinItem = null
                processJoinQueue()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        startAnimation(anim)
    }
}
