/*
 * Shows two stacked texts, tv_num on top and tv_title below, styled from XML attributes. initAttrs
 * only copies attribute values into fields. The init block then applies them after the layout is
 * inflated, so the views already exist. After construction the fields are not read again; only
 * setTopText changes the top text.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.zaldanex.allclass.lib_common.R

import kotlinx.android.synthetic.main.view_top_bottom_text_view.view.*

class TopBottomTypeTextView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    // Bottom text from tbt_bottom_text; assigning it later does not update tv_title.
    var text: String? = null
    private var topTextColor: ColorStateList? = null
    private var bottomTextColor: ColorStateList? = null
    // Sizes and the gap are in pixels. A value of 0 means the attribute was absent, and the views
    // keep their layout values.
    private var topTextSize: Int = 0
    private var bottomTextSize: Int = 0
    private var topBottomGap: Int = 0

    init {
        View.inflate(context, R.layout.view_top_bottom_text_view, this)
        initAttrs(context, attrs)
        text?.let {
            tv_title.text = it
        }
        tv_title?.let {
            if (topBottomGap != 0) {
                (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = topBottomGap
                    it.layoutParams = this
                }
            }
        }
        topTextColor?.let {
            tv_num.setTextColor(it)
        }
        if (topTextSize != 0) {
            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the
            // dimension to pixels.
            tv_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize.toFloat())
        }
        bottomTextColor?.let {
            tv_title.setTextColor(it)
        }
        if (bottomTextSize != 0) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize.toFloat())
        }
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // With null attrs no styled array is read, and every field keeps its default.
        val typedArray = attrs?.let {
            context.obtainStyledAttributes(
                it, R.styleable.TopBottomTypeTextView
            )
        }
        typedArray?.let {
            text = it.getString(R.styleable.TopBottomTypeTextView_tbt_bottom_text)
            topTextColor = it.getColorStateList(R.styleable.TopBottomTypeTextView_tbt_top_text_color)
            bottomTextColor =
                it.getColorStateList(R.styleable.TopBottomTypeTextView_tbt_bottom_text_color)
            topTextSize =
                it.getDimensionPixelSize(R.styleable.TopBottomTypeTextView_tbt_top_text_size, 0)
            bottomTextSize =
                it.getDimensionPixelSize(R.styleable.TopBottomTypeTextView_tbt_bottom_text_size, 0)
            topBottomGap =
                it.getDimensionPixelSize(R.styleable.TopBottomTypeTextView_tbt_top_bottom_gap, 0)
            it.recycle()
        }
    }

    fun setTopText(text: String) {
        tv_num?.let {
            it.text = text
        }
    }
}
