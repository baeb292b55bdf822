/*
 * Plays queued gift effects one at a time, waiting until each effect's resource file is available.
 * enqueue adds entries and starts a one-second main-thread ticker if none is live. On each tick,
 * playNext drops, downloads or binds the head entry. The view's callback reports start and end,
 * clears current and hands the effect to controller. clear empties everything and stops the
 * ticker.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.effect

import android.util.Log
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomGiftEffectView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.Comparator
import java.util.Vector
import java.util.concurrent.TimeUnit

class GiftEffectQueue(
    var effectView: RoomGiftEffectView
) {

    companion object {
        const val EVENT_START = 0
        const val EVENT_END = 1
    }

    /**
     * playNext only ever examines the head of this queue.
     */
    private val queue = Vector<RoomEffectEntity>()
    private var disposable: Disposable? = null
    private var controller: EffectController? = null
    /**
     * current is non-null from the moment an effect is bound until EVENT_END or clear, and it
     * blocks further binds.
     */
    private var current: RoomEffectEntity? = null

    /**
     * A null or empty list does nothing, not even start the ticker.
     */
    fun enqueue(list: ArrayList<RoomEffectEntity>?) {
        list?.takeIf { it.isNotEmpty() }?.let {
            it.forEach { entity ->
                queue.add(entity)
            }
            // EffectComparator returns 0 for every pair, and Collections.sort is stable, so
            // insertion order is kept.
            Collections.sort(queue, EffectComparator())
            // A live subscription is reused, so only one ticker polls at a time.
            if (disposable == null || disposable?.isDisposed == true) {
                Log.d("ResourceManager", "开启定时器")
                // The zero initial delay runs playNext immediately, then once a second until clear
                // disposes the ticker.
                Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        override fun onNext(t: Long) {
                            playNext()
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }
                    })
            }
        }
    }

    /**
     * A head that is blocked, either downloading or waiting for current, holds back every entry
     * behind it.
     */
    private fun playNext() {
        if (queue.isNotEmpty()) {
            val entity = queue[0]
            val resId = getResourceId(entity)
            // getResourceId returns 0 when no positive id exists, and such entries are dropped
            // without playing.
            if (resId <= 0) {
                queue.removeAt(0)
                return
            }
            val list = ResourceManager.getResourceFile(resId)
            // A missing file keeps the entity at the head, so it is retried on the next tick.
            if (list.isNullOrEmpty()) {
                // A positive resId implies downTask is non-null. Status 1 is treated as a download
                // in progress, so no second request is made.
                if (entity.downTask!!.status == 1) {
                    Log.d("ResourceManager", "$resId:正在下载")
                } else {
                    Log.d("ResourceManager", "$resId:需要下载")
                    // Each tick that finds a status other than 1 issues a download request.
                    ResourceManager.downloadResource(resId) {
                        Log.d("ResourceManager", "$resId:下载结果：${it.first}")
                        // A failed download removes this entity, wherever it is in the queue at
                        // callback time.
                        if (!it.first) {
                            queue.remove(entity)
                        }
                    }
                }
            } else {
                // The entity leaves the queue only here, when nothing is playing.
                if (current == null) {
                    current = queue.removeAt(0)
                    Log.d("ResourceManager", "$resId:正在播放")
                    effectView.bindEffect(current!!)
                } else {
                    Log.d("ResourceManager", "已经有特效在播放，等待")
                }
            }
        }
    }

    /**
     * Returns 0 for a null entity, downTask or res, or for a non-positive id; otherwise it returns
     * res.id.
     */
    private fun getResourceId(entity: RoomEffectEntity?): Long {
        var resId = 0L
        entity?.downTask?.res?.apply {
            if (id > 0L) {
                resId = id
            }
        }
        return resId
    }

    /**
     * Also reached from EVENT_END when the queue is empty, which stops the ticker until the next
     * enqueue.
     */
    fun clear() {
        Log.d("ResourceManager", "清除大礼物信息")
        queue.clear()
        current = null
        disposable?.dispose()
        disposable = null
        effectView.clean()
    }


    class EffectComparator : Comparator<RoomEffectEntity> {
        override fun compare(o1: RoomEffectEntity, o2: RoomEffectEntity): Int {
            return 0
        }

    }


    init {
        // Callback values other than EVENT_START and EVENT_END are ignored.
        effectView.onPlayCallback = {
            when (it) {
                EVENT_START -> {
                    // 特效开始显示了
                    controller?.hide(current)
                }

                EVENT_END -> {
                    // 特效显示结束了
                    val finished = current
                    if (queue.isEmpty()) {
                        // 队列为空，可以隐藏了
                        clear()
                    }
                    // Releasing current lets the next tick bind the new head.
                    current = null
                    // 宣布特效显示完毕
                    controller?.show(finished)
                }
            }
        }
    }

}
