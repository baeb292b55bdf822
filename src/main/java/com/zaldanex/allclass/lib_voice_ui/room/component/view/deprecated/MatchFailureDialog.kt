/*
 * Shows a full-screen, centered match-failure notice. It loads a circular image, prints today's
 * date, and fills a description with the success percentage, which must be set through
 * updatePercent before the view is created. Tapping retry reports true to the callback and closes
 * the dialog. Tapping the root layout closes it without calling the callback.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.deprecated

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_voice_ui.R
import java.text.SimpleDateFormat
import java.util.Date

class MatchFailureDialog(private val callback: (isRetry: Boolean) -> Unit) : BaseDialogFragment() {

    private var percent: Int = 0

    /**
     * percent is read only once, when the description text is built in onViewCreated.
     */
    fun updatePercent(percent: Int) {
        this.percent = percent
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_match_failure, container, false)
    }

    override fun onStart() {
        super.onStart()
        setCenterPopupAttr(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SimpleDraweeView>(R.id.id_match_failure_webp).let {
            ImageHelper.loadResource(
                it,
                R.drawable.voice_match_failure,
                ImageOptions.Builder().setPriority(1).setCircle(true).build()
            )
        }
        // The date uses the device's default locale and the current time on each view creation.
        requireView().findViewById<TextView>(R.id.id_match_failure_date).text =
            SimpleDateFormat("yyyy年MM月dd日").format(Date())
        // The callback runs before the dialog is dismissed, so the host reacts while the dialog is
        // still attached.
        requireView().findViewById<TextView>(R.id.id_match_failure_retry).setOnClickListener {
            callback.invoke(true)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.id_match_failure_root).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // percent is turned into a string such as 35 → "35%", substituted into the string
        // resource, and then parsed as HTML so markup in the resource is rendered.
        requireView().findViewById<TextView>(R.id.id_match_failure_des).let {
            it.text =
                Html.fromHtml(String.format(getString(R.string.voice_match_failure_des), "$percent%"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
