/*
 * Shows a transparent popup centered above an anchor view with a content string, and closes it
 * after five seconds. showApplyPrompt fills the text, measures the layout, shows the window and
 * starts an RxJava timer whose completion calls dismiss on the main thread. The overridden dismiss
 * both closes the window and disposes that timer, so an early close or a re-show cancels the
 * countdown.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zaldanex.allclass.lib_common.misc.dp
import com.zaldanex.allclass.lib_common.misc.isActivityAlive
import com.zaldanex.allclass.lib_voice_ui.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ApplyPromptPopup(private val context: Context):PopupWindow() {

    private val rootView: View
    private var timerDisposable: Disposable? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.item_apply_prompt, null)
        contentView = rootView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        isOutsideTouchable = true
        update()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showApplyPrompt(anchor:View,content:String?){
        if (!context.isActivityAlive()){
            return
        }
        // Dismissing first disposes the old timer, so it cannot close this new prompt early.
        if (isShowing){
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.apply_prompt_content).text = content?:""
        // Zero specs are UNSPECIFIED, which gives the natural content size used for the offsets.
        rootView.measure(0,0)
        val contW = rootView.measuredWidth
        val contH = rootView.measuredHeight
        val marginBottom = 5.dp
        // With an anchor 80px wide and content 200px wide, x is -60, which centers the popup; y
        // moves it up by its own height plus the anchor height plus 5dp, so it sits above the
        // anchor.
        showAsDropDown(anchor, -(contW - anchor.width) / 2,-(contH+ anchor.height + marginBottom))
        timerDisposable = Completable.timer(5L,TimeUnit.SECONDS) // 延迟 5秒后关闭
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                dismiss()
            }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        }catch (e:Throwable){

        }
        timerDisposable?.apply {
            if (!isDisposed){
                dispose()
            }
        }
    }

}
