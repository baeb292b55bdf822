/*
 * Shows a count and a title as one relation entry, inflated from a layout and styled from XML
 * attributes that are read once in the constructor. Colours and sizes from XML are applied only
 * when present. Callers later update the count with setCount and show or hide the add marker with
 * setAddVisible.
 */
package com.belraren.xcy.home.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.belraren.xcy.R

class MineRelationBtnView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_mine_relation_button, this)
        // Property initializers have already run at this point, so the attribute values read here
        // are not overwritten by the field declarations below.
        applyStyledAttributes(context, attrs)
        text?.let {
            findViewById<TextView>(R.id.tv_title).text = it
        }
        countTextColor?.let {
            findViewById<TextView>(R.id.tv_num).setTextColor(it)
        }
        // A size of 0 means the attribute was absent, and the layout's size is kept; values are in
        // pixels.
        if (countTextSize != 0) {
            findViewById<TextView>(R.id.tv_num).setTextSize(TypedValue.COMPLEX_UNIT_PX,countTextSize.toFloat())
        }
        titleTextColor?.let {
            findViewById<TextView>(R.id.tv_title).setTextColor(it)
        }

        if (titleTextSize != 0) {
            findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize.toFloat())
        }
    }

    var text: String? = null
    private var countTextColor: ColorStateList? = null
    private var titleTextColor: ColorStateList? = null
    /**
     * Both sizes are pixel values from XML, and 0 stands for "not given".
     */
    private var countTextSize: Int = 0
    private var titleTextSize: Int = 0

    private fun applyStyledAttributes(context: Context?, attrs: AttributeSet?) {
        if (attrs != null && context != null) {
            val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MineRelationBtnView
            )
            if (typedArray != null){
                text = typedArray.getString(R.styleable.MineRelationBtnView_relation_title)
                countTextColor = typedArray.getColorStateList(R.styleable.MineRelationBtnView_countTextColor)
                titleTextColor = typedArray.getColorStateList(R.styleable.MineRelationBtnView_titleTextColor)
                countTextSize = typedArray.getDimensionPixelSize(R.styleable.MineRelationBtnView_countTextSize,0)
                // The title size is read from the countTitleSize attribute.
                titleTextSize = typedArray.getDimensionPixelSize(R.styleable.MineRelationBtnView_countTitleSize,0)
                typedArray.recycle()
            }
        }
    }


    /**
     * 动态设置数量文字
     */
    fun setCount(num: Int) {
        // The count is widened to Long and then formatted for display by
        // NumberFormatter.formatLargeCount; the raw number is not stored.
        findViewById<TextView>(R.id.tv_num).text = NumberFormatter.formatLargeCount(num.toLong())
    }

    fun setAddVisible(visible: Boolean) {
        findViewById<View>(R.id.hasAdd).setVisible(visible)
    }




}
