/*
 * Shows a small transparent prompt bubble centred above an anchor view and removes it after two
 * seconds. showAtAnchor checks the activity, closes any bubble already showing, measures the
 * content to compute offsets and starts an RxJava timer. The overridden dismiss both closes the
 * window and disposes that timer, so each show keeps at most one live timer.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.ActivityUtilsKt.isActivityAlive
import com.zaldanex.allclass.lib_voice_ui.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LuckyWheelPromptPopup(
    private val context: Context,
) : PopupWindow() {

    private val contentView: View
    private var disposable: Disposable? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root, the layout's own root layout params are not applied; the size comes
        // from the WRAP_CONTENT values below.
        contentView = inflater.inflate(R.layout.item_lucky_wheel_prompt, null)
        
        setContentView(contentView)
        
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so key input stays with the screen underneath; outside touches are
        // allowed to reach the popup.
        isFocusable = false
        isOutsideTouchable = true
        update()
        
        // 设置背景为透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showAtAnchor(anchorView: View) {
        // Does nothing at all when isActivityAlive reports false.
        if (!isActivityAlive(context)) {
            return
        }
        
        if (isShowing) {
            // This also disposes the previous timer, so an older countdown cannot close the new
            // bubble.
            dismiss()
        }
        
        // 测量内容视图尺寸
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        
        // 在锚点上方显示
        val offsetX = -(width - anchorView.width) / 2
        val offsetY = -(height + anchorView.height + DensityUtils.dp(5))
        
        showAsDropDown(anchorView, offsetX, offsetY)
        
        // 2秒后自动消失
        disposable = Completable.timer(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                dismiss()
            }
    }

    override fun dismiss() {
        // Exceptions from PopupWindow.dismiss are swallowed, so the timer below is still disposed.
        runCatching {
            super.dismiss()
        }
        disposable?.takeIf { !it.isDisposed }?.dispose()
    }
}
