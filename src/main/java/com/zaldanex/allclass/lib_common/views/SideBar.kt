/*
 * Draws a vertical strip of index letters and turns the finger position into the letter under it.
 * dispatchTouchEvent maps each touch to a row of letterList and stores it in selectedIndex. It
 * reports new letters to the listener and shows them in the optional textDialog. onDraw reads
 * selectedIndex to paint that letter black and bold. Lifting or cancelling the touch clears the
 * selection, the background and the dialog.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.zaldanex.allclass.lib_common.R

class SideBar(context: Context, attr: AttributeSet? = null) : View(context, attr) {
    private var onTouchingLetterChangedListener: ((String) -> Unit)? = null

    /**
     * Touch mapping and drawing both divide the view height by this array's size, so it must not
     * be empty. Replacing it changes both at once.
     */
    var letterList = arrayOf(
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z",
        "#"
    )

    /**
     * -1 means no letter is selected.
     */
    private var selectedIndex = -1
    private val paint: Paint = Paint()
    private var textDialog: TextView? = null

    fun setOnTouchingLetterChangedListener(block: (String) -> Unit) {
        onTouchingLetterChangedListener = block
    }

    fun setTextView(mTextDialog: TextView) {
        textDialog = mTextDialog
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        val oldSelected = selectedIndex
        // Row index from the touch height: with height 540 and 27 letters, y = 100 gives 100 / 540
        // * 27 = 5, which is "F".
        val c = (y / height.toFloat() * letterList.size).toInt()
        when (action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setBackgroundDrawable(ColorDrawable(0x00000000))
                selectedIndex = -1
                invalidate()
                if (null != textDialog) {
                    textDialog!!.visibility = View.INVISIBLE
                }
            }
            else -> {
                setBackgroundResource(R.drawable.sidebar_background)
                // The listener fires only when the row changes, so sliding within one letter
                // reports it once. Rows past the end of the list are ignored.
                if (oldSelected != c) {
                    if (c >= 0 && c < letterList.size) {
                        onTouchingLetterChangedListener?.invoke(letterList[c])
                        if (null != textDialog) {
                            textDialog!!.visibility = View.VISIBLE
                            textDialog!!.text = letterList[c]
                        }
                        selectedIndex = c
                        invalidate()
                    }
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = height // 获取对应高度
        val width = width // 获取对应宽度
        // Integer division: 540 / 27 = 20 px per row, and letter i sits on baseline 20 * (i + 1).
        val singleHeight = height / letterList.size // 获取每一个字母的高度

        for (i in letterList.indices) {
            paint.color = Color.rgb(33, 65, 98)
            paint.typeface = Typeface.DEFAULT_BOLD // 设置字体
            paint.isAntiAlias = true // 设置抗锯齿
            paint.textSize = 20f // 设置字体大小
            // 选中的状态
            if (i == selectedIndex) {
                paint.color = Color.parseColor("#000000")
                paint.isFakeBoldText = true // 设置是否为粗体文字
            }
            // x坐标等于中间-字符串宽度的一半.
            val xPos = width / 2 - paint.measureText(letterList[i]) / 2
            val yPos = (singleHeight * i + singleHeight).toFloat()
            canvas.drawText(letterList[i], xPos, yPos, paint)
            // The reset clears the selected style, which is why colour, font and size are set
            // again for every letter.
            paint.reset() // 重置画笔
        }
    }
}
