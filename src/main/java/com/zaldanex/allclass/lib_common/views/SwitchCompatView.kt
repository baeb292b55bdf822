/*
 * Wraps a switch with a title, a description and a divider, all read from XML attributes once at
 * construction. Switch changes reach the listener from setOnCheckedChangeListener as 1 or 0.
 * Changes made through setCheckedInternal are kept from that listener by the forceReset flag,
 * which the switch's own listener clears after each change.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.misc.setVisible

import kotlinx.android.synthetic.main.view_switch_compat.view.*

private const val COLOR_UNSET = 0

class SwitchCompatView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var checkedChangeListener: ((Int) -> Unit)? = null

    var showDivide: Boolean = false
    var title: String? = null
    var des: String? = null
    var textColor: Int = 0
    var desColor: Int = 0
    /**
     * True only between setCheckedInternal flipping the switch and the switch's listener running.
     */
    var forceReset = false

    init {
        View.inflate(context, R.layout.view_switch_compat, this)
        initAttrs(context, attrs)
        btnSwitchOnOff.setOnCheckedChangeListener { compoundButton, b ->
            // Changes made through setCheckedInternal don't reach the listener
            if (!forceReset) {
                checkedChangeListener?.invoke(if (b) 1 else 0)
            }
            forceReset = false
        }
    }

    fun setOnCheckedChangeListener(block: (Int) -> Unit) {
        checkedChangeListener = block
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // Without attributes, the title and description views keep their layout values.
        if (attrs == null) {
            return
        }
        val typedArray = attrs?.let {
            context.obtainStyledAttributes(
                it, R.styleable.SwitchCompatView
            )
        }
        typedArray?.let {
            showDivide = it.getBoolean(R.styleable.SwitchCompatView_sc_showDivide, false)
            title = it.getString(R.styleable.SwitchCompatView_sc_title)
            // A colour attribute whose value is 0, which is fully transparent black, is treated as
            // unset and leaves the layout colour.
            textColor = it.getColor(R.styleable.SwitchCompatView_sc_title_color, COLOR_UNSET)
            des = it.getString(R.styleable.SwitchCompatView_sc_des)
            desColor = it.getColor(R.styleable.SwitchCompatView_sc_des_color, COLOR_UNSET)
            it.recycle()
        }

        divide_line.setVisible(showDivide)
        title?.let {
            tvTitle.text = it
        }
        if (textColor != COLOR_UNSET) {
            tvTitle.setTextColor(textColor)
        }

        // The description row is hidden when sc_des is missing or empty.
        tvDes.setVisible(!des.isNullOrEmpty())

        des?.let {
            tvDes.text = it
        }
        if (desColor != COLOR_UNSET) {
            tvDes.setTextColor(desColor)
        }
    }

    fun setCheckedInternal(b: Boolean) {
        // The flag is set only when the state really changes. Otherwise no change event follows,
        // and a true flag would swallow the next user toggle.
        forceReset = btnSwitchOnOff.isChecked != b
        if (btnSwitchOnOff.isChecked != b) {
            btnSwitchOnOff.isChecked = b
        }
    }
}
