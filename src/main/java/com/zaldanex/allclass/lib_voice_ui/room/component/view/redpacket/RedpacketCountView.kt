/*
 * Shows a countdown badge for red packets by merging one preview entry, set by setRedpacketCount,
 * with a list of openable entries, set by setRedpacketList. Each setter calls refresh(), which
 * picks the entry with the smallest getLastTime() as topDelayRedpacket, shows the total count and
 * starts a single one-second interval on first use. Each tick renders curDelaySec minus tick on
 * the main thread. When the remaining time reaches zero, renderTime drops the due entry, reports
 * an opened packet through onRedpacketExpired, and calls refresh() again. When nothing is left,
 * clean() stops the timer and hides the view.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.DelayRedpacketEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketCountEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 显示可领取红包
 */
class RedpacketCountView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Reused for every render and emptied with setLength(0) first, so no text from the previous
     * second carries over.
     */
    private val timeBuilder: StringBuffer

    //计时器
    private var disposable: Disposable? = null

    //当前倒计时时间
    var curDelaySec: Int = 0

    //已走秒数
    var tick = 0

    /**
     * Gets onRedpacketClick when the cover is tapped and onRedpacketExpired when an openable
     * packet's countdown ends.
     */
    var redpacketClickListener: RedpacketClickListener? = null

    //开领红包列表
    val redpacketTimerList = ArrayList<DelayRedpacketEntity>()

    //预告红包
    var redpacketDelayItem: DelayRedpacketEntity? = null

    //排序后得到的 redpacketDelayItem和redpacketTimerList中的最靠近结束一个
    var topDelayRedpacket : DelayRedpacketEntity? = null


    init {
        View.inflate(context, R.layout.layout_redpacket_count, this)
        timeBuilder = StringBuffer()
        findViewById<ImageView>(R.id.redpacketCountCover).setOnClickListener {
            // The preview entry has a null redpacket, so a tap does nothing while it is the top
            // entry.
            topDelayRedpacket?.redpacket?.let { redpacket ->
                redpacketClickListener?.onRedpacketClick(redpacket)
            }
        }
    }

    //排序获取最近时间的
    private fun getNextDelayRedpacketEntity(): DelayRedpacketEntity? {
        // Linear scan for the smallest getLastTime(), seeded with the preview entry. The strict
        // ">" keeps the earlier candidate on ties, so the preview wins them. Example: preview 30
        // with list entries 10 and 20 gives the entry at 10.
        var min: DelayRedpacketEntity? = redpacketDelayItem
        redpacketTimerList?.takeIf { !it.isNullOrEmpty() }?.forEach {
            if (min == null || min!!.getLastTime() > it.getLastTime()) {
                min = it
            }
        }
        return min
    }

    //拆分的个数求总数
    private fun getTotalDelayNum(): Int {
        var totalNum = 0
        if (redpacketDelayItem != null) {
            // Example: a preview with delayNum 3 plus two list entries gives 5; each list entry
            // counts once.
            totalNum += redpacketDelayItem!!.delayNum
        }
        return totalNum + redpacketTimerList.size
    }

    /**
     * Does not reset topDelayRedpacket or the listener; a later refresh() recomputes
     * topDelayRedpacket.
     */
    fun clean() {
        disposable?.dispose()
        disposable = null
        setVisible(false)
        redpacketTimerList.clear()
        this.redpacketDelayItem = null
    }

    //开领的红包列表
    fun setRedpacketList(list: List<RedpacketEntity>?) {
        // A null list leaves the current entries untouched, but the display is still refreshed.
        list?.let { redpackets ->
            redpacketTimerList?.clear()
            redpackets.forEach {
                redpacketTimerList.add(DelayRedpacketEntity(it.count_down).apply {
                    delayNum = 1 //红包个数
                    this.redpacket = it
                    // Copies the entry's endTime onto the source packet, so the packet carries the
                    // same deadline as its countdown entry.
                    it.endTime = this.endTime
                })
            }
        }
        refresh()
    }

    //预告红包数据更新
    fun setRedpacketCount(redpacket: RedpacketCountEntity?) {
        // A null argument removes any existing preview entry.
        redpacketDelayItem = null
        if (redpacket != null) {
            redpacketDelayItem = DelayRedpacketEntity(redpacket!!.delaySec).apply {
                delayNum = redpacket!!.delayNum //预告红包次数
                this.redpacket = null
            }
        }
        refresh()
    }

    //排序后数据 刷新展示
    fun refresh() {
        val delaySec = getNextDelayRedpacketEntity()
        topDelayRedpacket = delaySec
        // No entries at all gives 0, which together with a zero count hides the view.
        var delay: Int = delaySec?.getLastTime() ?: 0
        var totalNum = getTotalDelayNum()
        if (delay == 0 && totalNum == 0) {
            clean()
            return
        }

        curDelaySec = delay

        // The running interval is not restarted, so resetting tick makes it count down from the
        // new curDelaySec.
        tick = 0

        setVisible(true)

        findViewById<TextView>(R.id.redpacketCountNum).text = totalNum.toString()
        // The number badge appears only for two or more packets.
        findViewById<TextView>(R.id.redpacketCountNum).setVisible(totalNum > 1)

        // Only one subscription exists at a time. doOnSubscribe stores the Disposable before the
        // first tick, so later refresh() calls reuse the same timer until clean() disposes it.
        // Errors are swallowed by the empty handler.
        if (disposable == null) {
            Observable.interval(1L, TimeUnit.SECONDS).doOnSubscribe {
                disposable = it
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tick += 1
                    // Example: with curDelaySec 65, the fifth tick renders 60, which shows "1:00".
                    renderTime(curDelaySec - tick)
                }, { })
        }
        // Renders at once so the new time appears without waiting for the next tick.
        renderTime(curDelaySec)
    }

    //construct UI sec is  left time
    private fun renderTime(sec: Int) {
        // Negative remainders are clamped, so any value of 0 or less takes the expiry branch.
        val secFinal = sec.coerceAtLeast(0)
        if (secFinal > 0) {
            val min = secFinal / 60 //分
            val newSec = secFinal % 60 //秒
            timeBuilder.setLength(0)
            // Examples: 45 gives "45s", 125 gives "2:05" and 600 gives "10:00".
            if (min == 0) {
                timeBuilder.append("${newSec}")
                timeBuilder.append("s")
            } else {
                if (min.toString().length == 1) {
                    timeBuilder.append(String.format("%d:%02d", min, newSec))
                } else {
                    timeBuilder.append(String.format("%02d:%02d", min, newSec))
                }
            }
            findViewById<TextView>(R.id.redpacketCountTime).text = timeBuilder.toString()
        } else {//倒计时结束，移除到期的红包
            // Opened packets are removed from the list here; an expired preview item is dropped.
            topDelayRedpacket?.redpacket?.let { redpacket ->
                topDelayRedpacket?.delaySec = 0
                // Finds the top entry's packet by id in the list and removes only the first match;
                // the break stops the index loop after the list shrinks.
                for (index in 0 until redpacketTimerList.size) {
                    val delayRedpacketEntity = redpacketTimerList[index]
                    if (delayRedpacketEntity.redpacket?.id == redpacket.id) {
                        redpacketTimerList.removeAt(index)
                        // endTime is zeroed before the listener is told, so the packet reaches the
                        // manager already marked as ended.
                        redpacket.endTime = 0
                        redpacketClickListener?.onRedpacketExpired(redpacket)
                        break
                    }
                }
            }
            // Identity check: the preview entry is dropped only when it is the entry that just ran
            // out.
            if (topDelayRedpacket != null && topDelayRedpacket === redpacketDelayItem) {
                redpacketDelayItem = null
            }
            // Selects the next nearest entry and restarts the count from tick 0, or hides the view
            // through clean() when nothing remains.
            refresh()
        }
        // The time text is hidden once the countdown is at zero.
        findViewById<TextView>(R.id.redpacketCountTime).setVisible(secFinal > 0)
    }


}
