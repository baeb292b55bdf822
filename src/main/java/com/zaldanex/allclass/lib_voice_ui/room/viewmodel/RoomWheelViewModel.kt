/*
 * Keeps a room's lucky wheel info and answers UI questions from it. loadLuckyWheel fetches the
 * info through RoomRepository and posts it into luckyWheelLiveData, and every getter reads that
 * stored value, so they return null or false until a fetch has delivered. updateLuckyTimes changes
 * the stored object in place without posting a new value. updateDeadline turns a total and elapsed
 * pair into an absolute deadline, which getRemainSeconds later counts down against the device
 * clock.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyTimeInfo
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelInfo
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date

class RoomWheelViewModel(roomFrame: RoomFrame) : AbstractViewModel(roomFrame) {

    val luckyWheelLiveData = ObservableValue<LuckyWheelInfo>()

    /**
     * Returns true at most once per local calendar day: the first call stores today's date string,
     * and later calls that day find it equal and return false.
     */
    fun checkAndMarkPopupShown(): Boolean {
        val popupInfo =
            VoiceSettings.getString(AppLifecycleTracker.instance.context, "key_wheel_popup_info")
        val str = SimpleDateFormat("yyyy/MM/dd").format(Date())
        if (str == popupInfo) {
            return false
        }
        VoiceSettings.putValue(
            AppLifecycleTracker.instance.context, "key_wheel_popup_info", str
        )
        return true
    }

    fun loadLuckyWheel() {
        // Skips the fetch unless isFromRemoteInfo holds, which leaves luckyWheelLiveData
        // unchanged.
        if (isFromRemoteInfo.not()) return

        // Errors go to IgnoreErrorConsumer, so a failed fetch keeps the previous value.
        val subscribe = RoomRepository.getLuckyWheelInfo(liveId).subscribe({
            luckyWheelLiveData.postValue(it)
        }, IgnoreErrorConsumer)
        // Adding the subscription to compositeDisposable lets it be disposed together with that
        // container.
        compositeDisposable.add(subscribe)
    }

    // 优先返回金色幸运时刻，其次普通幸运时刻
    fun getCurLuckyTime(): LuckyTimeInfo? {
        val info = luckyWheelLiveData.value
        if (info != null) {
            if (info.goldLuckyTimes != null) {
                return info.goldLuckyTimes
            }
            if (info.luckyTimes != null) {
                return info.luckyTimes
            }
        }
        return null
    }

    fun getLuckyTimeH5Url(): String? = getCurLuckyTime()?.luckyTimeH5Url

    fun getLuckyWheelUrl(): String? {
        val info = luckyWheelLiveData.value ?: return null
        // Joins the ids with '&', which assumes the stored URL already has a query part;
        // hasLuckyWheel checks that a base URL exists.
        return "${info.luckyWheelH5Url}&anchor_pfid=${anchorUserId}&live_id=${liveId}"
    }

    fun hasLuckyWheel(): Boolean {
        val info = luckyWheelLiveData.value ?: return false
        return !info.luckyWheelH5Url.isNullOrEmpty()
    }

    fun updateLuckyTimes(luckyTimes: LuckyTimeInfo?, goldLuckyTimes: LuckyTimeInfo?) {
        // Does nothing when no info is loaded yet, and it replaces both fields, even with null.
        luckyWheelLiveData.value?.let {
            it.goldLuckyTimes = goldLuckyTimes
            it.luckyTimes = luckyTimes
        }
    }

    // 距截止时间的剩余秒数，不足 5 秒按 0 处理
    fun getRemainSeconds(luckyTimeInfo: LuckyTimeInfo?): Long {
        var remain = 0L
        if (luckyTimeInfo != null) {
            // Example: a deadline of 1000 at now 997 gives 3, which is below 5, so the result is
            // 0; at now 990 it gives 10.
            val seconds = luckyTimeInfo.deadlineSeconds - System.currentTimeMillis() / 1000
            if (seconds >= 5) {
                remain = seconds
            }
        }
        return remain
    }

    fun updateDeadline(luckyTimeInfo: LuckyTimeInfo?) {
        // Remaining is totalSeconds minus curSeconds. For example, total 300 and cur 120 set the
        // deadline to now plus 180. A null info or a non-positive remaining or total leaves
        // deadlineSeconds unchanged.
        val curSeconds = luckyTimeInfo?.totalSeconds?.minus(luckyTimeInfo.curSeconds) ?: 0L
        if (curSeconds > 0 && (luckyTimeInfo?.totalSeconds ?: 0L) > 0) {
            luckyTimeInfo?.deadlineSeconds = System.currentTimeMillis() / 1000 + curSeconds
        }
    }

    /**
     * An empty error handler means fetch failures are dropped here and never reach RxJava's global
     * error handler.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {}
    }
}
