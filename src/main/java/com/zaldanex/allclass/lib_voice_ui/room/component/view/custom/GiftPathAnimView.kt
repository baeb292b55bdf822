/*
 * Draws gift animations over a voice-room seat layout. Each seat key owns a fall/hang view pair
 * that is created once, placed by updateSeatLayouts from SeatPositionCalculator rectangles and
 * tagged with the occupant's uid by updateSeats. enqueueGift throttles incoming gifts, then on the
 * main thread playGiftPath flies a temporary gift view from the sender to the block point and
 * shakes it. When that chain ends, playHangGiftPaths sends one view per receiver to that
 * receiver's seat icon, where it either fades out or hands off to the seat views and the seat
 * callback. Temporary views remove themselves when their chain ends, and clearGifts and
 * onDetachedFromWindow dispose the pending timers.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.AngleMoveEffect
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.ChainedAnimation
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.FadeOutEffect
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.FlyToEffect
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.PathPoint
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.ShakeEffect
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SeatPositionCalculator
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GiftPathAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Ten keys, each with its own view pair; updateSeats maps seat positions onto these keys, so a
     * position with no key here gets no fall or hang animation.
     */
    private val viewComposes = mapOf(
        99 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        100 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        1 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        2 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        3 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        4 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        5 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        6 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        7 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
        8 to ViewCompose(
            GiftFallAnimView(context),
            GiftHangAnimView(context)
        ),
    )

    data class ViewCompose(
        val fallView: GiftFallAnimView,
        val hangView: GiftHangAnimView
    )

    private var disposable: Disposable? = null

    private val pendingTimers = CompositeDisposable()

    /**
     * Receives the receiver uid, the flash time and whether the seat's hang icon changes, once per
     * receiver whose gift has a flash.
     */
    private var seatCallback: ((uid: String, duration: Long, isNewGift: Boolean) -> Unit)? = null

    /**
     * Arrival time of the last accepted gift, not the time it was scheduled to play.
     */
    private var lastGiftTime = 0L

    /**
     * Returns -1 to drop the gift once 160 children exist. Otherwise a gift arriving under 60 ms
     * after the previous one waits 60 ms. The delay never accumulates: gifts arriving at 0, 10 and
     * 20 ms start at 0, 70 and 80 ms, and one at 100 ms starts at once.
     */
    private fun getStartDelay(): Long {
        if (childCount >= 20 * 8) return -1
        val duration = System.currentTimeMillis() - lastGiftTime
        return if (duration < 60L) {
            lastGiftTime = System.currentTimeMillis()
            60L
        } else {
            lastGiftTime = System.currentTimeMillis()
            0L
        }
    }

    /**
     * The fall view covers the seat's hit rect and the hang view its icon rect. A null rect keeps
     * the view's previous layout, so call this again once seat positions are known.
     */
    fun updateSeatLayouts() {
        viewComposes.forEach { (pos, compose) ->
            SeatPositionCalculator.getSeatHitRect(pos)?.let { rect ->
                compose.fallView.layoutParams = LayoutParams(rect.width(), rect.height()).apply {
                    leftMargin = rect.left
                    topMargin = rect.top
                }
            }
            SeatPositionCalculator.getIconRect(pos)?.let { rect ->
                compose.hangView.layoutParams = LayoutParams(rect.width(), rect.height()).apply {
                    leftMargin = rect.left
                    topMargin = rect.top
                }
            }
        }
    }

    /**
     * Adds the 20 seat views before any gift view, so gift containers are inserted among them by
     * index. Disabling clipping lets moving children draw outside their bounds.
     */
    init {
        viewComposes.values.forEach {
            addView(it.fallView)
            addView(it.hangView)
        }
        clipChildren = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops running animations before the pending timers are dropped.
        for (i in 0 until childCount) {
            getChildAt(i).clearAnimation()
        }
        // The latest timer is also held in pendingTimers; clearing that set disposes every earlier
        // timer too.
        disposable?.takeIf { !it.isDisposed }?.dispose()
        pendingTimers.clear()
    }

    fun setOnSeatCallback(callback: (uid: String, duration: Long, isNewGift: Boolean) -> Unit) {
        this.seatCallback = callback
    }

    /**
     * Queued gifts whose timer has not fired are dropped and never play.
     */
    fun clearGifts() {
        disposable?.takeIf { !it.isDisposed }?.dispose()
        pendingTimers.clear()
        viewComposes.forEach { (_, compose) ->
            compose.fallView.reset()
            compose.hangView.reset()
        }
    }

    /**
     * Seats accepted by isValidSeat are numbered 1, 2, 3… in list order, and other positions keep
     * their own number. Positions valid, 99, valid become keys 1, 99, 2. An entry with no user
     * tags its views with an empty string.
     */
    fun updateSeats(list: List<SeatPosInfo>) {
        var ambCount = 0
        val validPos = mutableListOf<Int>()
        list.forEach {
            val uid = it.userInfo?.userId ?: ""
            val pos = if (SeatPositionCalculator.isValidSeat(it.position)) {
                ambCount += 1
                ambCount
            } else it.position
            validPos.add(pos)
            viewComposes[pos]?.let { compose ->
                compose.fallView.setCurrentTag(uid)
                compose.hangView.setCurrentTag(uid)
            }
        }
        // Keys absent from the list lose their tag, so a vacated seat stops matching its old
        // occupant.
        viewComposes.forEach { (pos, compose) ->
            if (!validPos.contains(pos)) {
                compose.fallView.setCurrentTag("")
                compose.hangView.setCurrentTag("")
            }
        }
    }

    private fun playGiftPath(data: GiftPathData) {
        // A gift sent by the signed-in user starts from the centre point. A seated sender starts
        // from its seat centre, and an unseated sender starts from the block point.
        val startPoint = if (data.sendUser == AuthSession.userId) {
            SeatPositionCalculator.getCenterPoint()
        } else {
            val seat = data.queryBlock(data.sendUser).first
            SeatPositionCalculator.getSeatCenter(seat) ?: SeatPositionCalculator.getBlockPoint()
        }
        val contactPoint = SeatPositionCalculator.getBlockPoint()
        val giftImg = data.giftIcon
        // The tail and combo count come from the last receiver that is on a seat
        var bannerImg: String? = null
        var comboTimes = 1
        data.giftPosList.forEach {
            // A non-negative seat means the receiver is seated. Later matches overwrite earlier
            // ones; with none, there is no tail and the count stays 1.
            if (data.queryBlock(it.toUid ?: "").first >= 0) {
                bannerImg = data.giftTail
                comboTimes = it.comboTimes
            }
        }

        val giftView = createGiftView(startPoint, giftImg, bannerImg, comboTimes)
        val flyToEffect = FlyToEffect(giftView, PathPoint(startPoint, contactPoint))
        flyToEffect.chain(ShakeEffect(giftView))
        flyToEffect.start()
        // The end action sits on the last link, the shake, so receiver paths begin only after both
        // the flight and the shake finish.
        flyToEffect.getLastInChain().setEndAction {
            playHangGiftPaths(data)
            removeView(giftView)
        }
    }

    /**
     * Builds every receiver's animation first and starts them together at the end, so all paths
     * leave the block point at the same moment.
     */
    private fun playHangGiftPaths(data: GiftPathData) {
        val giftImg = data.giftIcon
        val bannerImg = data.giftTail
        val animList = mutableListOf<ChainedAnimation>()
        val blockPoint = SeatPositionCalculator.getBlockPoint()
        data.giftPosList.forEach {
            // thisAnimSetted is true only when the seat has a user whose current hang icon differs
            // from this gift's icon.
            val (seat, thisAnimSetted) = data.queryBlock(it.toUid ?: "").let { pair ->
                val seatUser = pair.second
                pair.first to (seatUser != null && seatUser.hangGift?.giftIcon != data.giftIcon)
            }
            // A receiver whose seat yields no icon point gets no view and no callback.
            SeatPositionCalculator.getIconPoint(seat)?.let { destPoint ->
                val giftView = createGiftView(blockPoint, giftImg, bannerImg, it.comboTimes)
                val animMove = AngleMoveEffect(giftView, PathPoint(blockPoint, destPoint))
                val flash = data.giftFlash
                // Without a flash the view moves, fades and is removed. With a flash the seat's
                // fall view queues the webp and its hang view shows the icon for flashTime.
                if (flash == null) {
                    val fadeOut = FadeOutEffect(giftView)
                    animMove.chain(fadeOut).setEndAction {
                        removeView(giftView)
                    }
                } else {
                    animMove.setEndAction {
                        // A null uid or webp URL is passed on as an empty string.
                        findFallView(seat)?.enqueue(it.toUid ?: "", flash.webpUrl ?: "")
                        findHangView(seat)?.show(it.toUid ?: "", giftImg, flash.flashTime, thisAnimSetted)
                        seatCallback?.invoke(it.toUid ?: "", flash.flashTime, thisAnimSetted)
                        removeView(giftView)
                    }
                }
                animList.add(animMove)
            }
        }
        animList.forEach { it.start() }
    }

    fun enqueueGift(gift: GiftPathData) {
        val delay = getStartDelay()
        // A negative delay means the view limit was reached and the gift is discarded.
        if (delay < 0) return
        // Every pending timer is held here, and clearGifts and onDetachedFromWindow dispose them
        // all.
        disposable = Completable.timer(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Runs on the main thread because of observeOn, so the view tree may be changed
                // here.
                playGiftPath(gift)
            }.also { pendingTimers.add(it) }
    }

    private fun findFallView(pos: Int) = viewComposes[pos]?.fallView

    private fun findHangView(pos: Int) = viewComposes[pos]?.hangView

    /**
     * Builds a 60 dp square centred on startPoint. With a 180 px icon and x = 500, leftMargin is
     * 410. The container goes in at child index 10, above the first ten children and below later
     * ones.
     */
    private fun createGiftView(startPoint: Point, giftUrl: String, tailUrl: String?, comboTimes: Int): View {
        val container = RelativeLayout(context)
        container.clipToPadding = false
        container.clipChildren = false
        val iconSize = DensityUtils.dp2px(60)
        val params = LayoutParams(iconSize, iconSize).apply {
            leftMargin = startPoint.x - iconSize / 2
            topMargin = startPoint.y - iconSize / 2
        }
        addView(container, 10, params)

        // The tail is 44 dp tall, centred and bottom-aligned, and hangs 20 dp below the container;
        // clipping is off on the container so it stays visible.
        if (!tailUrl.isNullOrEmpty()) {
            SimpleDraweeView(context).apply {
                val tailHeight = DensityUtils.dp2px(44)
                layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tailHeight).apply {
                    bottomMargin = -DensityUtils.dp2px(20)
                    addRule(ALIGN_PARENT_BOTTOM)
                    addRule(CENTER_HORIZONTAL)
                }
                container.addView(this)
                hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                ImageHelper.loadUrl(this, tailUrl)
            }
        }

        SimpleDraweeView(context).apply {
            container.addView(
                this, LinearLayout.LayoutParams(
                    iconSize,
                    iconSize
                )
            )
            hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
            ImageHelper.loadUrl(this, giftUrl)
        }

        // The combo label, such as "x3", starts 60 dp from the left, just right of the icon, and
        // is centred vertically.
        GiftNumDrawView(context).apply {
            setText("x$comboTimes")
            setColors(0xFF6D6D6D.toInt(), 0xFFFFFFFF.toInt())
            setTextSize(12f)
            container.addView(
                this,
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = DensityUtils.dp2px(60)
                    addRule(CENTER_VERTICAL)
                }
            )
        }
        // Returned hidden at its start position.
        container.visibility = INVISIBLE
        return container
    }
}
