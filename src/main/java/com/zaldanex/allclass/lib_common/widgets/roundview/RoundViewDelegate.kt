/*
 * Holds the shape settings read from the RoundTextView attributes and turns them into the host
 * view's background and pressed text color. The constructor only reads the attributes. Nothing is
 * applied until updateBackground runs, which every setter and the host's layout trigger. Each
 * rebuild restyles the same normalDrawable and pressedDrawable in place and wraps them in a new
 * RippleDrawable or StateListDrawable. Press colors left unset keep UNDEFINED_COLOR, and
 * updateBackground then falls back to the solid or stroke color.
 */
package com.zaldanex.allclass.lib_common.widgets.roundview

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_common.R

class RoundViewDelegate {
    private var view: View
    private var context: Context
    private var solidColor: Int = 0
    private var gradientStartColor: Int = 0
    private var gradientEndColor: Int = 0
    private var pressColor: Int = 0
    private var cornerRadius: Int = 0
    private var strokeWidth: Int = 0
    private var strokeColor: Int = 0
    private var strokePressColor: Int = 0
    private var textPressColor: Int = 0
    private var radiusHalfHeight: Boolean = false
    private var widthHeightEqual: Boolean = false
    private var rippleEnable: Boolean = false
    private var cornerRadiusTL = 0//top-left: 左上
    private var cornerRadiusTR = 0//top-right：右上
    private var cornerRadiusBL = 0//bottom-left：左下
    private var cornerRadiusBR = 0//bottom-right ：右下


    /**
     * Replaced in loadAttributes by a top-to-bottom gradient of the start and end colors; later
     * rebuilds restyle this one instance rather than creating a new one.
     */
    private var normalDrawable: GradientDrawable = GradientDrawable()
    /**
     * Used only in the non-ripple path when a press color or press stroke color is set; it gets a
     * solid fill, never the gradient.
     */
    private val pressedDrawable = GradientDrawable()

    /**
     * Scratch buffer of x/y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left, rewritten by applyStyle on each call.
     */
    private val cornerRadii: FloatArray = FloatArray(8)

    constructor(view: View, context: Context, attrs: AttributeSet) {
        this.view = view
        this.context = context
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        // Sizes come back already in px. Gradient start and end default to the solid color, and
        // the three press colors default to UNDEFINED_COLOR.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView)
        solidColor = typedArray.getColor(R.styleable.RoundTextView_rv_backgroundColor, Color.TRANSPARENT)
        gradientStartColor = typedArray.getColor(R.styleable.RoundTextView_rv_backgroundColorStart, solidColor)
        gradientEndColor = typedArray.getColor(R.styleable.RoundTextView_rv_backgroundColorEnd, solidColor)
        pressColor = typedArray.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, UNDEFINED_COLOR)
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0)
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0)
        strokeColor = typedArray.getColor(R.styleable.RoundTextView_rv_strokeColor, Color.TRANSPARENT)
        strokePressColor = typedArray.getColor(R.styleable.RoundTextView_rv_strokePressColor, UNDEFINED_COLOR)
        textPressColor = typedArray.getColor(R.styleable.RoundTextView_rv_textPressColor, UNDEFINED_COLOR)
        radiusHalfHeight = typedArray.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false)
        widthHeightEqual = typedArray.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false)

        cornerRadiusTL = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0)
        cornerRadiusTR = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0)
        cornerRadiusBL = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0)
        cornerRadiusBR = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0)

        rippleEnable = typedArray.getBoolean(R.styleable.RoundTextView_rv_isRippleEnable, false)
        typedArray.recycle()
        // Both colors equal the solid color unless a gradient was given, so this starts as a flat
        // fill.
        normalDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(gradientStartColor, gradientEndColor))
    }


    protected fun spToPx(sp: Float): Int {
        val scale = context.resources.displayMetrics.scaledDensity
        // Same rounding as dpToPx, but scaled by the font scale factor.
        return (sp * scale + 0.5f).toInt()
    }

    protected fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adds 0.5 to round to the nearest pixel; for example, 10 dp at density 2.625 is 26.25,
        // which gives 26.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Each setter stores the value and then rebuilds the whole background at once.
     */
    fun setSolidColor(solidColor: Int) {
        this.solidColor = solidColor
        updateBackground()
    }

    fun getSolidColor(): Int {
        return solidColor
    }

    fun setPressColor(pressColor: Int) {
        this.pressColor = pressColor
        updateBackground()
    }

    fun getPressColor(): Int {
        return pressColor
    }


    fun setCornerRadius(cornerRadius: Int) {
        // Takes dp and stores px, unlike the per-corner setters, which store their argument as px;
        // getCornerRadius then returns px.
        this.cornerRadius = dpToPx(cornerRadius.toFloat())
        updateBackground()
    }

    fun getCornerRadiusBL(): Int {
        return cornerRadiusBL
    }

    fun setCornerRadiusBL(cornerRadiusBL: Int) {
        this.cornerRadiusBL = cornerRadiusBL
        updateBackground()
    }

    fun getCornerRadiusBR(): Int {
        return cornerRadiusBR
    }

    fun setCornerRadiusBR(cornerRadiusBR: Int) {
        this.cornerRadiusBR = cornerRadiusBR
        updateBackground()
    }

    fun getCornerRadiusTL(): Int {
        return cornerRadiusTL
    }

    fun setCornerRadiusTL(cornerRadiusTL: Int) {
        this.cornerRadiusTL = cornerRadiusTL
        updateBackground()
    }

    fun getCornerRadiusTR(): Int {
        return cornerRadiusTR
    }

    fun setCornerRadiusTR(cornerRadiusTR: Int) {
        this.cornerRadiusTR = cornerRadiusTR
        updateBackground()
    }

    fun getCornerRadius(): Int {
        return cornerRadius
    }

    fun getStrokeColor(): Int {
        return strokeColor
    }

    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        updateBackground()
    }

    fun getStrokePressColor(): Int {
        return strokePressColor
    }

    fun setStrokePressColor(strokePressColor: Int) {
        this.strokePressColor = strokePressColor
        updateBackground()
    }

    fun getStrokeWidth(): Int {
        return strokeWidth
    }

    fun setStrokeWidth(strokeWidth: Int) {
        // Also takes dp and stores px, so getStrokeWidth does not return the value that was passed
        // in.
        this.strokeWidth = dpToPx(strokeWidth.toFloat())
        updateBackground()
    }

    fun getTextPressColor(): Int {
        return textPressColor
    }

    fun setTextPressColor(textPressColor: Int) {
        this.textPressColor = textPressColor
        updateBackground()
    }

    fun isRadiusHalfHeight(): Boolean {
        return radiusHalfHeight
    }

    fun setRadiusHalfHeight(radiusHalfHeight: Boolean) {
        this.radiusHalfHeight = radiusHalfHeight
        updateBackground()
    }

    fun isWidthHeightEqual(): Boolean {
        return widthHeightEqual
    }

    fun setWidthHeightEqual(widthHeightEqual: Boolean) {
        this.widthHeightEqual = widthHeightEqual
        updateBackground()
    }

    fun updateBackground() {
        val drawable: Drawable
        val stateListDrawable = StateListDrawable()
        // In the ripple path the press color only tints the ripple; pressedDrawable and
        // strokePressColor are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnable) {
            applyStyle(normalDrawable, solidColor, strokeColor)

            // applyStyle set a solid fill; assigning colors afterwards replaces it with the
            // gradient when start and end differ.
            if (gradientStartColor != gradientEndColor) {
                normalDrawable.colors = intArrayOf(gradientStartColor, gradientEndColor)
            }
            val colorStateList = createColorStateList(solidColor, if (pressColor == UNDEFINED_COLOR) solidColor else pressColor)
            // No mask layer is given, so the ripple is masked against normalDrawable.
            drawable = RippleDrawable(colorStateList, normalDrawable, null)
            view.background = drawable
        } else {
            applyStyle(normalDrawable, solidColor, strokeColor)
            if (gradientStartColor != gradientEndColor) {
                normalDrawable.colors = intArrayOf(gradientStartColor, gradientEndColor)
            }
            // A fresh StateListDrawable is built on each call, with the not-pressed state mapped
            // to the normal shape.
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_pressed), normalDrawable)
            // The pressed state is added only when a press fill or press stroke color is set;
            // whichever of the two is unset falls back to the solid or stroke color.
            if (pressColor != UNDEFINED_COLOR || strokePressColor != UNDEFINED_COLOR) {

                applyStyle(pressedDrawable, if (pressColor == UNDEFINED_COLOR) solidColor else pressColor, if (strokePressColor == UNDEFINED_COLOR) strokeColor else strokePressColor)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            }
            // setBackground exists from API 16; older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.background = stateListDrawable
            } else {
                view.setBackgroundDrawable(stateListDrawable)
            }
        }

        if (view is TextView) {
            // Rebuilds the text colors on each call: the not-pressed state keeps the current
            // default color, and the pressed state uses textPressColor.
            if (textPressColor != UNDEFINED_COLOR) {
                val textView = (view as TextView)
                val defaultColor = textView.textColors
                val colors = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(android.R.attr.state_pressed)), intArrayOf(defaultColor.defaultColor, textPressColor))
                textView.setTextColor(colors)
            }
        }
    }

    private fun applyStyle(gradientDrawable: GradientDrawable, mColor: Int, mStrokeColor: Int) {
        gradientDrawable.setColor(mColor)
        // Any positive per-corner radius switches to per-corner mode, where unset corners stay
        // square; for example, TL 12 and BR 8 give [12,12,0,0,8,8,0,0]. Otherwise the single
        // cornerRadius applies to all four corners.
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            cornerRadii[0] = cornerRadiusTL.toFloat()
            cornerRadii[1] = cornerRadiusTL.toFloat()
            cornerRadii[2] = cornerRadiusTR.toFloat()
            cornerRadii[3] = cornerRadiusTR.toFloat()
            cornerRadii[4] = cornerRadiusBR.toFloat()
            cornerRadii[5] = cornerRadiusBR.toFloat()
            cornerRadii[6] = cornerRadiusBL.toFloat()
            cornerRadii[7] = cornerRadiusBL.toFloat()
            gradientDrawable.cornerRadii = cornerRadii
        } else {
            gradientDrawable.cornerRadius = cornerRadius.toFloat()
        }
        gradientDrawable.setStroke(strokeWidth, mStrokeColor)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun createColorStateList(normal: Int, pressed: Int): ColorStateList {
        val colors = intArrayOf(pressed, pressed, pressed, normal)
        val states = arrayOfNulls<IntArray>(4)
        var i = 0
        states[i] = intArrayOf(android.R.attr.state_pressed)
        states[++i] = intArrayOf(android.R.attr.state_focused)
        states[++i] = intArrayOf(android.R.attr.state_activated)
        states[++i] = IntArray(0)
        return ColorStateList(states, colors)
    }

    companion object {
        // Marks a color attribute that was not set
        private const val UNDEFINED_COLOR = Int.MAX_VALUE
    }
}
