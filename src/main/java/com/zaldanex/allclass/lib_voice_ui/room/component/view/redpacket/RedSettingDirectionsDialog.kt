/*
 * A centred dialog explaining the red packet settings. It styles the opening characters of four
 * description strings and offers a close button. Each string goes through setHighlightText, which
 * applies a dark colour span and a bold span to a fixed character range.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_voice_ui.R

class RedSettingDirectionsDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_red_setting_directions, container, false)
    }

    override fun onStart() {
        super.onStart()
        setCenterPopupAttr(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The ranges are half-open, so 0 to 8 styles the first eight characters; context!! holds
        // here because the view was just created.
        setHighlightText(context!!.resources.getString(R.string.red_pack_setting_one),
                requireView().findViewById<TextView>(R.id.tv_des_one),
                0,8)

        setHighlightText(context!!.resources.getString(R.string.red_pack_setting_two),
                requireView().findViewById<TextView>(R.id.tv_des_two),
                0,5)

        setHighlightText(context!!.resources.getString(R.string.red_pack_setting_three),
                requireView().findViewById<TextView>(R.id.tv_des_three),
                0,7)

        setHighlightText(context!!.resources.getString(R.string.red_pack_setting_four),
                requireView().findViewById<TextView>(R.id.tv_des_four),
                0,8)

        requireView().findViewById<ImageView>(R.id.bt_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both spans cover start inclusive to end exclusive; setSpan throws if end exceeds the text
     * length. The exclusive flags keep text typed at either edge outside the span.
     */
    private fun setHighlightText(text: String, textView: TextView, start: Int, end: Int) {
        with(SpannableString(text)) {
            this.setSpan(
                    ForegroundColorSpan(Color.parseColor("#181a28")),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            this.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = this
        }
    }
}
