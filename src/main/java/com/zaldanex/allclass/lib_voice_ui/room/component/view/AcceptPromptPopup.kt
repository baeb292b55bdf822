/*
 * Shows a transparent popup centered above an anchor view with a user name, and closes it after
 * five seconds. showAcceptPrompt fills the text, measures the layout, shows the window and starts
 * an RxJava timer that calls dismiss on the main thread. The overridden dismiss closes the window
 * and also disposes that timer, so re-showing or closing early cancels the pending countdown.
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

class AcceptPromptPopup(private val context: Context):PopupWindow() {

    private val rootView: View
    private var timerDisposable: Disposable? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.item_accept_prompt, null)
        contentView = rootView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        isOutsideTouchable = true
        update()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showAcceptPrompt(anchor:View,name:String?){
        if (!context.isActivityAlive()){
            return
        }
        // Closing first disposes the previous timer, so it cannot close this new prompt early.
        if (isShowing){
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.apply_user_name).text = name?:""
        // Zero specs mean UNSPECIFIED, so the layout reports its natural size, which the offsets
        // below need.
        rootView.measure(0,0)
        val contW = rootView.measuredWidth
        val contH = rootView.measuredHeight
        val marginBottom = 5.dp
        // Centers the popup over the anchor and lifts it above: with an anchor 100px wide and
        // content 160px wide, x is -30; y rises by the content height, the anchor height and 5dp.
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
