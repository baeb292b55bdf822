/*
 * Lays out RadioGroup children left to right and wraps them into rows. onMeasure measures children
 * in order and fills Line objects, starting a new Line when the next child would exceed the
 * available width. onLayout reads that line list, so each layout pass depends on the measure pass
 * before it. Children sit horizontalGap apart, each is centred vertically in its row, and every
 * row except the last can be stretched to share its leftover width. Gaps, stretching, single-line
 * mode and a width reserved on the first row come from XML attributes.
 */
package com.zaldanex.allclass.lib_common.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RadioGroup
import com.zaldanex.allclass.lib_common.R

/**
 * 流式布局
 */
class FlowLayout : RadioGroup {

    /**
     * When true, measuring stops at the first overflow, so at most one line holds children, the
     * measured width shrinks to that line, and no leftover width is shared out.
     */
    private var singleLineWrap = false

    /**
     * Pixel gaps, both preset to 10dp before attributes are read so that XML values override them.
     */
    private var verticalGap = 0

    private var horizontalGap = 0

    /**
     * When true, every line but the last widens its children to fill the row.
     */
    private var distributeWhiteSpace = true

    /**
     * Invoked only from notifyWrapChanged.
     */
    private var callBack: OnWrapChangeListener? = null

    /**
     * Rebuilt on every onMeasure and read by onLayout and getFirstLineChildren.
     */
    private val lines: MutableList<Line> = ArrayList()

    private var maxWidthReservedSpace = 0

    interface OnWrapChangeListener {
        fun onWrapChanged(isWrap: Boolean)
    }

    /**
     * The only constructor, so an AttributeSet is always required.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initDefaultGaps(context)
        readAttributes(context, attrs)
    }

    private fun initDefaultGaps(context: Context) {
        val defaultSpacing = dpToPx(context, 10f)
        horizontalGap = defaultSpacing
        verticalGap = defaultSpacing
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)
        // Only attributes present in XML are visited, so absent ones keep their defaults.
        for (i in 0 until obtainStyledAttributes.indexCount) {
            val attr = obtainStyledAttributes.getIndex(i)
            applyAttribute(attr, obtainStyledAttributes)
        }
        obtainStyledAttributes.recycle()
    }

    private fun applyAttribute(attr: Int, mediator: TypedArray) {
        when (attr) {
            R.styleable.FlowLayout_fl_horizontalChildGap -> horizontalGap =
                mediator.getDimensionPixelOffset(attr, horizontalGap)
            R.styleable.FlowLayout_fl_verticalChildGap -> verticalGap =
                mediator.getDimensionPixelOffset(attr, verticalGap)
            R.styleable.FlowLayout_fl_isDistributionWhiteSpacing -> distributeWhiteSpace =
                mediator.getBoolean(attr, distributeWhiteSpace)
            R.styleable.FlowLayout_fl_isSingleLineWrapWidth -> singleLineWrap =
                mediator.getBoolean(attr, singleLineWrap)
            R.styleable.FlowLayout_fl_maxWidthReservedSpace -> maxWidthReservedSpace =
                mediator.getDimensionPixelOffset(attr, maxWidthReservedSpace)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)

        lines.clear()
        // Only this first line gets the reserved space taken off.
        var line = Line(sizeWidth - maxWidthReservedSpace)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            // A child wider than a whole line fails even on an empty line, so it ends up in no
            // line and is laid out with zero size.
            if (!line.addChild(child)) {
                // In single-line mode the remaining children stay out of every line and are laid
                // out with zero size.
                if (singleLineWrap) {
                    break
                }
                lines.add(line)
                // Lines after the first use the full measured width.
                line = Line(sizeWidth)
                line.addChild(child)
            }
        }
        // Adds the final line even when it is empty, so with no children there is one line of
        // height 0.
        if (!lines.contains(line)) {
            lines.add(line)
        }

        val lineCount = lines.size
        var totalHeight = 0
        // Total is the sum of line heights plus gaps between lines; heights 40, 40 and 30 with a
        // gap of 10 give 130.
        for (i in 0 until lineCount) {
            val l: Line = lines[i]
            totalHeight += l.getLineHeight()
            if (i != lineCount - 1) {
                totalHeight += verticalGap
            }
        }
        // In single-line mode the width is the first line's used width plus horizontal
        // padding.
        setMeasuredDimension(
            if (singleLineWrap && lines.isNotEmpty() && lines[0] != null) lines[0].getUsedWidth() + paddingLeft + paddingRight else sizeWidth,
            if (modeHeight == MeasureSpec.EXACTLY) sizeHeight else totalHeight + paddingTop + paddingBottom
        )
    }

    fun setCallBack(callBack: OnWrapChangeListener?) {
        this.callBack = callBack
    }

    /**
     * Returns null before the first measure; after any measure at least one line exists, although
     * it may be empty.
     */
    fun getFirstLineChildren(): List<View>? {
        return if (lines.isNotEmpty()) lines[0].getLine() else null
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val offsetTop = paddingTop
        val lineCount = lines.size
        // Starts at paddingTop; each line moves the offset down by its height plus verticalGap.
        var previousTotalHeight = offsetTop
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (lines.none { it.getLine().contains(child) }) {
                child.layout(0, 0, 0, 0)
            }
        }
        for (i in 0 until lineCount) {
            val narrowedLine = lines[i]
            // The last line keeps natural widths so a short final row is not stretched.
            if (distributeWhiteSpace && i != lineCount - 1) {
                narrowedLine.layoutChildren(true, previousTotalHeight)
            } else {
                narrowedLine.layoutChildren(false, previousTotalHeight)
            }
            previousTotalHeight += narrowedLine.getLineHeight() + verticalGap
        }
    }

    /**
     * Truncates, so 10dp at density 2.625 gives 26 rather than 26.25.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }

    /**
     * The width passed in still includes padding; availableWidth removes left and right padding.
     */
    inner class Line(width: Int) {
        private val children: MutableList<View> = ArrayList()
        private var lineHeight: Int = 0
        private var currentWidth = 0
        /**
         * Sum of accepted child widths plus the gaps between them; currentWidth holds the
         * tentative total from the last measureWith.
         */
        private var usedWidth = 0
        private val availableWidth: Int =
            width - this@FlowLayout.paddingLeft - this@FlowLayout.paddingRight

        /**
         * A child that does not fit is rejected with no state change. With a gap of 10 and 300
         * available, children 100 and 100 use 210, and a third of width 100 would need 320, so it
         * is refused.
         */
        fun addChild(child: View): Boolean {
            val w = child.measuredWidth
            if (measureWith(w)) {
                return false
            }
            children.add(child)
            usedWidth = currentWidth
            val h = child.measuredHeight
            lineHeight = Math.max(lineHeight, h)
            return true
        }

        fun getUsedWidth(): Int {
            return usedWidth
        }

        fun setUsedWidth(usedWidth: Int) {
            this.usedWidth = usedWidth
        }

        fun getLineHeight(): Int {
            return lineHeight
        }

        fun setLineHeight(lineHeight: Int) {
            this.lineHeight = lineHeight
        }

        private fun measureWith(childWidth: Int): Boolean {
            // The first child in a line gets no leading gap.
            val gap = if (children.size == 0) 0 else horizontalGap
            currentWidth = usedWidth + childWidth + gap
            return currentWidth > availableWidth
        }

        fun getLine(): List<View> {
            return children
        }

        fun layoutChildren(distribute: Boolean, offsetHeight: Int) {
            var offsetWidth =
                this@FlowLayout.paddingLeft
            val childCount = children.size
            if (childCount == 0) {
                return
            }
            var spaceBetween = 0
            // Integer share of leftover width per child, 0 in single-line mode; with 300 available
            // and 210 used, two children get 45 each.
            spaceBetween = if (singleLineWrap) 0 else (availableWidth - usedWidth) / childCount
            for (i in 0 until childCount) {
                val child = children[i]
                var childWidth = child.measuredWidth
                val childHeight = child.measuredHeight
                if (distribute) {
                    childWidth += spaceBetween
                    // The widened width is applied only through the exact measure below, so later
                    // measure passes start from the child's own layout params.
                    if (spaceBetween > 0) {
                        child.measure(
                            MeasureSpec.makeMeasureSpec(
                                childWidth,
                                MeasureSpec.EXACTLY
                            ), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                        )
                    }
                }
                // Rounded vertical centring; a 25px child in a 40px line gets an offset of 8.
                val offsetWithin = ((lineHeight - childHeight) / 2.0 + 0.5).toInt()
                child.layout(
                    offsetWidth,
                    offsetHeight + offsetWithin,
                    offsetWidth + childWidth,
                    offsetHeight + offsetWithin + childHeight
                )
                // Advances by the widened width, so stretched children stay exactly horizontalGap
                // apart.
                offsetWidth += childWidth + horizontalGap
            }
        }

    }

    fun notifyWrapChanged(isWrap: Boolean) {
        // Does nothing when no callback is set.
        callBack?.onWrapChanged(isWrap)
    }

}
