/*
 * Shows super danmu items one at a time, queuing any that arrive while one is on screen. Items of
 * type 3 go to `LuckyWheelNoticeView` and all others to `SuperDanmuView`. Both children report
 * back through `onDisplayEnd`, which frees the slot and shows the oldest queued item.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.SuperDanmuInfo
import java.util.LinkedList

class SuperDanmuContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), DanmuContainerApi, NoticeDisplayEndCallback {

    init {
        View.inflate(context, R.layout.view_super_danmu_container, this)
        findViewById<SuperDanmuView>(R.id.superDanmu).setNoticeDisplayEndCallback(this)
        findViewById<LuckyWheelNoticeView>(R.id.luckyWheelNotice).setNoticeDisplayEndCallback(this)
    }

    private var currentInfo: SuperDanmuInfo? = null

    /**
     * First-in, first-out: `add` appends and `poll` takes the oldest item.
     */
    private val noticeQueue by lazy { LinkedList<SuperDanmuInfo>() }

    private fun hasCurrentInfo(): Boolean {
        return currentInfo != null
    }

    private fun getCurrentView(): DanmuItemView {
        // The view is picked from `currentInfo`, so `show` must set it before dispatching and
        // `clear` must use it before nulling it.
        return if (currentInfo?.type == 3) {
            findViewById<LuckyWheelNoticeView>(R.id.luckyWheelNotice)
        } else {
            findViewById<SuperDanmuView>(R.id.superDanmu)
        }
    }

    override fun show(info: SuperDanmuInfo?) {
        currentInfo = info
        getCurrentView().show(info)
    }

    override fun clear() {
        getCurrentView().clear()
        noticeQueue.clear()
        currentInfo = null
    }

    /**
     * Clearing `currentInfo` first marks the slot free, so enqueues after this point show
     * immediately unless the queue refills it.
     */
    override fun onDisplayEnd() {
        currentInfo = null
        if (!noticeQueue.isEmpty()) {
            show(noticeQueue.poll())
        }
    }

    fun enqueue(info: SuperDanmuInfo?) {
        if (null != info) {
            // While an item is showing, new ones wait; otherwise they show immediately. Null info
            // is ignored.
            if (hasCurrentInfo()) {
                noticeQueue.add(info)
            } else {
                show(info)
            }
        }
    }
}
