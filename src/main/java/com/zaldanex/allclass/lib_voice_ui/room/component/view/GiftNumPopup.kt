/*
 * Pops up a column of radio buttons, one for each gift quantity, next to an anchor view, and
 * reports the tapped quantity through selectCallback. The constructor inflates the layout and
 * builds the buttons right away, so the list is fixed for the popup's lifetime. The two show
 * methods measure the content first and use that size to place the popup above the anchor. Each
 * button's click listener calls back and then dismisses the popup.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.zaldanex.allclass.lib_common.misc.dp
import com.zaldanex.allclass.lib_voice_ui.R

class GiftNumPopup(context: Context, numList: IntArray,currentNum: Int, private val selectCallback: (num: Int) -> Unit) : PopupWindow() {

    private var contentView: View? = null
    private var radioGroup: RadioGroup? = null

    init {
        initView(context)
        addNumButtons(context,numList,currentNum)
    }

    private fun initView(context: Context) {
        contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_gift_num_choose, null)
        radioGroup = contentView?.findViewById(R.id.rg)

        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so the window behind keeps key input; a touch outside the popup dismisses
        // it.
        isFocusable = false
        isOutsideTouchable = true
        update()

        // A transparent background drawable lets the outside-touch dismissal take effect while
        // keeping the layout's own look.
        setBackgroundDrawable(ColorDrawable(0))
    }
    
    private fun addNumButtons(context: Context, numList: IntArray,currentNum: Int){
        if (numList.isNotEmpty()) {
            for (num in numList){
                val radioButton = createNumButton(context)
                radioButton.text = context.resources.getString(R.string.gift_send_unit,num)
                // Both the tag and the view id hold the quantity, so RadioGroup's checked id
                // equals the selected number.
                radioButton.tag = num
                // Only the button matching currentNum starts checked; if none matches, no button
                // is checked.
                radioButton.isChecked = currentNum == num
                radioButton.id = num
                radioButton.setOnClickListener(GiftNumClickListener(num,this,context,currentNum))
                radioGroup?.addView(radioButton)
            }
        }
    }

    private fun createNumButton(context: Context): RadioButton {
        val radioButton = RadioButton(context)
        radioButton.setButtonDrawable(null)
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        radioButton.setTextColor(ContextCompat.getColor(context, R.color.cl_ffffff))
        radioButton.setBackgroundResource(R.drawable.voice_gift_general_selector_bg)
        radioButton.gravity = Gravity.CENTER
        radioButton.layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dp(22)).apply {
            topMargin = dp(5)
        }
        radioButton.minWidth = dp(70)
        return radioButton
    }

    /**
     * Does nothing when there are no buttons, so an empty numList never shows an empty popup.
     */
    fun showAtAnchor(view: View, gravity: Int) {
        if (isShowing) {
            dismiss()
        }
        if (radioGroup == null || (radioGroup?.childCount ?: 0) <= 0) {
            return
        }
        // Zero specs mean UNSPECIFIED, so the content reports its natural size before it is
        // attached to a window.
        contentView?.measure(0,0)
        val startHeight = contentView?.measuredHeight ?: 0
        val startWidth = contentView?.measuredWidth ?: 0
        // showAsDropDown places the popup below the anchor, so a y offset of minus the anchor
        // height, the popup height and 5dp lifts it to sit 5dp above the anchor; RIGHT gravity
        // also shifts it left by its own width.
        showAsDropDown(
            view,
            if (gravity == Gravity.RIGHT) -startWidth else 0,
            -(view.height + startHeight + dp(5)),
            gravity
        )
    }

    /**
     * Anchors at the anchor's right edge, 5dp to the right, and lifts the popup by its own height
     * only.
     */
    fun showAboveAnchor(view: View){
        if (isShowing) {
            dismiss()
        }
        radioGroup?.let {
            if (it.childCount <= 0) {
                return
            }
        }
        // The null check above covers only the radio group, while contentView is dereferenced
        // directly here.
        contentView!!.measure(0,0)
        val startHeight = contentView!!.measuredHeight
        showAsDropDown(
            view,
            dp(5),
            -startHeight,
            Gravity.RIGHT
        )
    }

    private class GiftNumClickListener(
        private val num: Int,
        private val popup: GiftNumPopup,
        private val context: Context,
        private val currentNum: Int
    ): View.OnClickListener{
        /**
         * Reports the tapped quantity and then closes the popup; the constructor's currentNum
         * plays no part here.
         */
        override fun onClick(view: View?) {
            popup.selectCallback.invoke(num)
            popup.dismiss()
        }
    }
}
