/*
 * Shows a non-cancelable bottom dialog for an RTC join request, filled from the
 * IMEventApplyJoinRTC event, with reject and accept buttons wired to the caller's blocks. Each
 * show starts a 60-second RxJava timer that calls dismiss on the main thread. dismiss and the
 * dialog's own onDismiss both dispose that timer, so a dialog closed any other way leaves no
 * pending countdown.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.views.CommonBottomAlertDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventApplyJoinRTC
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ApplyJoinDialogHelper(
    applyInfo: IMEventApplyJoinRTC,
    cancelBlock: (() -> Unit),
    confirmBlock: (() -> Unit)
) {

    private val dialog: CommonBottomAlertDialog

    var disposable: Disposable? = null

    /**
     * Disposes only a live timer; with no timer or an already disposed one it does nothing.
     */
    fun cancelTimer() {
        disposable?.takeIf { !it.isDisposed }?.dispose()
    }

    fun show(fragmentManager: FragmentManager) {
        // Drops a timer left from an earlier show, so only one countdown runs per dialog.
        cancelTimer()
        // 60 秒后自动关闭
        disposable = Completable.timer(60L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                dismiss()
            }
        dialog.show(fragmentManager, ApplyJoinDialogHelper::class.java.name)
    }

    fun dismiss() {
        cancelTimer()
        dialog.dismissAllowingStateLoss()
    }

    /**
     * Runs at construction after disposable's initializer, so dialog is set before show or dismiss
     * can be called.
     */
    init {
        val nickname = applyInfo.nickname.orEmpty()
        // seatPosition 100 picks the anchor_invite_boss_tips message; any other value picks
        // alert_invite_rtc.
        val positiveName = AppContext.context.getString(
            if (applyInfo.seatPosition == 100) R.string.anchor_invite_boss_tips else R.string.alert_invite_rtc
        )
        val negativeName = AppContext.context.getString(R.string.reject_rtc_apply)
        val rightName = AppContext.context.getString(R.string.accept_rtc_apply)
        dialog = CommonBottomAlertDialog.CommonBottomAlertDialogBuilder()
            .withNickname(nickname)
            .withMessage(positiveName)
            .withTextColor(R.color.cl_000000)
            .withPhotoUrl(applyInfo.avatar.orEmpty())
            .withSexIcon(applyInfo.userSex)
            .withNegativeCallback(negativeName, cancelBlock)
            .withPositiveCallback(rightName, confirmBlock)
            .withCancelable(false)
            .build().apply {
                // Cancels the timer on any dismissal of the dialog, including ones not routed
                // through dismiss().
                onDismiss {
                    cancelTimer()
                }
            }
    }
}
