/*
 * Draws a daily-task progress strip inside a text view: a progress/total caption on the left, then
 * a rounded track with a partly filled bar, with one status icon, one track marker and one label
 * per step spread across the remaining width. setSummary stores the data, builds the caption and
 * invalidates the view. onDraw lays everything out from the current bounds through one shared
 * Paint and rebuilds stepRects. onTouchEvent later hit-tests those rects, so a tap on a step whose
 * status is 1 passes that step's taskId to taskObtainAction. Until a summary has been drawn there
 * are no rects, so taps do nothing.
 */
package com.zaldanex.allclass.lib_voice_ui.task.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskSummaryEntity

class DailyTaskProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Null until setSummary is called; while it is null, onDraw paints only the base text view and
     * taps are ignored.
     */
    private var summary: DailyTaskSummaryEntity? = null
    /**
     * Called with the tapped step's taskId, and only for steps whose status is 1.
     */
    var taskObtainAction: ((Int) -> Unit)? = null

    private val drawingRect = Rect()
    private val paint = Paint()
    private var progressText = ""
    /**
     * Hit areas in step-list order, rebuilt on every draw so that entry i belongs to step i of the
     * current summary.
     */
    private val stepRects = ArrayList<Rect>()

    /**
     * Each bitmap is decoded once per view instance at construction and reused for every draw.
     */
    private val progressBar: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.ic_progress_bar)
    private val progressFinished: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.ic_progress_finished)
    private val taskUnfinished: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.ic_task_unfinished)
    private val taskObtained: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.ic_task_obtained)
    private val taskFinished: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.ic_task_finished)
    /**
     * Pixel sizes are filled in by init from dp values; stepSize is both the icon square and the
     * drop from the top to the track.
     */
    private var stepSize: Int = 0
    private var labelSpacing: Int = 0
    private var finishedIconSize: Int = 0
    private var dotSize: Int = 0


    /**
     * 0: 未完成；1:已完成未领取;2：已完成已领取
     */
    private fun getStatusBitmap(status: Int): Bitmap {
        // Status 1 maps to the finished icon, and every value other than 0 and 1, including 2,
        // maps to the obtained icon.
        return when (status) {
            0 -> {
                taskUnfinished!!
            }

            1 -> {
                taskFinished!!
            }

            else -> {
                taskObtained!!
            }
        }
    }


    fun spToPx(sp:Int): Int {
        val resources = resources
        val displayMetrics = resources.displayMetrics
        // Scales by the font-scaled density and adds 0.5 so the result rounds to the nearest
        // pixel: 14sp at a scaled density of 3.0 gives 42.
        return (sp * displayMetrics.scaledDensity + 0.5).toInt()
    }

    fun dpToPx(context: Context, dp: Float): Int {
        // Unlike spToPx this truncates, so 10dp at a density of 2.75 gives 27 rather than 28.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    init {
        stepSize = dpToPx(getContext(), 40f)
        labelSpacing = dpToPx(getContext(), 12f)
        finishedIconSize = dpToPx(getContext(), 18f)
        dotSize = dpToPx(getContext(), 8f)
        stepRects.clear()
    }

    /**
     * Turns step progress into the fill percentage that clipBitmap uses: 10 per unit up to 5, then
     * 25 plus 5 per unit. Both branches give 50 at 5, so 3 gives 30, 8 gives 65 and 15 gives 100.
     */
    fun getProgressWidth(progress: Int): Int {
        return when {
            progress <= 5 -> progress * 10
            else -> 25 + (progress * 5)
        }
    }

    fun setSummary(summary: DailyTaskSummaryEntity) {
        this.summary = summary
        // The caption is measured in onDraw to decide where the chart starts, so it must be built
        // before the next draw.
        progressText = context.getString(R.string.task_progress) + summary.progress + "/" + summary.total
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //图层转换
        val saveCount =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        // Cleared up front so that rects from an earlier summary or size never remain in
        // hit-testing.
        stepRects.clear()
        summary?.let { summary ->
            val progressWidth = getProgressWidth(summary.progress)
            getDrawingRect(drawingRect)
            paint.isAntiAlias = true
            paint.color = ContextCompat.getColor(context, R.color.cl_8d8d8d)
            paint.textSize = spToPx(14).toFloat()
            val textBounds = Rect()
            paint.getTextBounds(progressText, 0, progressText.length, textBounds)
            val textLeft = drawingRect.left.toFloat()
            // The chart starts 20dp right of the measured caption; shifting drawingRect.left makes
            // every later width exclude the caption.
            val chartLeft = textBounds.width() + dpToPx(context, 20f)
            drawingRect.left += chartLeft
            // The track sits stepSize plus 10dp below the top, under the icon row, and is
            // labelSpacing tall.
            val chartRect = Rect(
                drawingRect.left,
                drawingRect.top + stepSize + dpToPx(context, 10f),
                drawingRect.right,
                drawingRect.top + labelSpacing + stepSize + dpToPx(context, 10f)
            )
            // The caption's baseline lines up with the bottom edge of the track.
            canvas.drawText(progressText, textLeft, chartRect.bottom.toFloat(), paint)
            paint.color = ContextCompat.getColor(context, R.color.f5)
            canvas.drawRoundRect(
                chartRect.left.toFloat(),
                chartRect.top.toFloat(),
                chartRect.right.toFloat(),
                chartRect.bottom.toFloat(),
                20f,
                20f,
                paint
            )
            if (progressWidth > 0) {
                // The fill covers progressWidth percent of the track, starting at its left edge.
                val drawBitmap = clipBitmap(progressBar, 20f, chartRect, progressWidth)!!
                canvas.drawBitmap(drawBitmap, chartRect.left.toFloat(), chartRect.top.toFloat(), paint)
            }
            summary.step?.let { stepList ->
                (stepList.takeIf { it.isNotEmpty() && it.size > 1 })?.let { list ->
                    val stepInvert = (drawingRect.width() - stepSize) / (list.size - 1)
                    for (index in list.indices) {
                        paint.isAntiAlias = true
                        val step = list[index]
                        // The offset is chartLeft, the caption width plus 20dp, added to the
                        // step's multiple of the spacing.
                        val stepLeft = (stepInvert * index + chartLeft)
                        val stepRect = Rect(
                            stepLeft,
                            drawingRect.top,
                            stepLeft + stepSize,
                            drawingRect.top + stepSize
                        )
                        val drawBitmap = getStatusBitmap(step.status)
                        val bitmapBound = Rect(0, 0, drawBitmap.width, drawBitmap.height)
                        canvas.drawBitmap(drawBitmap, bitmapBound, stepRect, paint)
                        val textBounds = Rect()
                        // The shared paint still holds size and color from earlier draws, so each
                        // text resets both before measuring.
                        paint.textSize = spToPx(12).toFloat()
                        paint.color = Color.WHITE
                        paint.getTextBounds(step.money, 0, step.money.length, textBounds)
                        canvas.drawText(
                            step.money,
                            stepRect.centerX() - textBounds.width() / 2f,
                            stepRect.centerY() + textBounds.height() / 2f,
                            paint
                        )
                        // The stored rect is stretched to the bottom of the view, so taps on the
                        // marker or label also hit this step; later code reads only centerX, which
                        // this change leaves the same.
                        stepRects.add(stepRect.apply {
                            bottom = drawingRect.bottom
                        })
                        // Steps with status 1 or 2 get the finished icon centred on the track at
                        // this step's x position; all others get a dot dotSize wide.
                        if (step.status == 1 || step.status == 2) {

                            val progressFinishedBound =
                                Rect(0, 0, progressFinished!!.width, progressFinished!!.height)
                            val finishedLeft = stepRect.centerX() - finishedIconSize / 2
                            val finishedTop = chartRect.centerY() - finishedIconSize / 2
                            val finishedRight = stepRect.centerX() + finishedIconSize / 2
                            val finishedBottom = chartRect.centerY() + finishedIconSize / 2
                            canvas.drawBitmap(
                                progressFinished!!,
                                progressFinishedBound,
                                Rect(finishedLeft, finishedTop, finishedRight, finishedBottom),
                                paint
                            )
                        } else {
                            paint.color = -675785
                            canvas.drawOval(
                                (stepRect.centerX() - dotSize / 2f),
                                (chartRect.centerY() - dotSize / 2f),
                                (stepRect.centerX() + dotSize / 2f),
                                (chartRect.centerY() + dotSize / 2f),
                                paint
                            )
                        }
                        val desc = step.txt
                        // The label colour depends on status: one colour for 1, one for 2 and a
                        // third for every other value.
                        when (step.status) {
                            1 -> {
                                paint.color = ContextCompat.getColor(context,R.color.cl_fe7c39)
                            }
                            2 -> {
                                paint.color = ContextCompat.getColor(context,R.color.cl_8d8d8d)
                            }
                            else -> {
                                paint.color = ContextCompat.getColor(context,R.color.cl_000000)
                            }
                        }
                        paint.textSize = spToPx(10).toFloat()
                        val descBounds = Rect()
                        paint.getTextBounds(desc, 0, desc.length, descBounds)
                        // The label is centred under the step, with its baseline 20dp below the
                        // track.
                        canvas.drawText(
                            desc,
                            stepRect.centerX() - descBounds.width() / 2f,
                            chartRect.bottom.toFloat() + dpToPx(context, 20f),
                            paint
                        )
                    }
                }
            }
        }
        canvas.restoreToCount(saveCount);
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is the icon row plus the larger of the finished icon and the track, plus 30dp
        // for labels; with 40, 18 and 12dp that gives 88dp. The width from super is kept.
        val minViewHeight = stepSize + finishedIconSize.coerceAtLeast(labelSpacing)
        val measureHeight = minViewHeight + dpToPx(context, 30f)
        setMeasuredDimension(measuredWidth, measureHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_UP -> {
                    summary?.step?.let {
                        // An empty step list skips hit-testing.
                        it.takeIf { it.isNotEmpty() }
                    }?.let { stepList ->
                        for (index in 0 until stepRects.size) {
                            val rect = stepRects[index]
                            // The comparisons are strict, so a tap exactly on an edge misses; the
                            // first rect that matches ends the search even when its step's status
                            // is not 1.
                            if (it.x < rect.right && it.x > rect.left && it.y < rect.bottom && it.y > rect.top) {
                                // The index check covers a step list that has become shorter than
                                // the rects stored by the last draw.
                                if (index < stepList.size && (stepList[index].status == 1)) {
                                    taskObtainAction?.invoke(stepList[index].taskId)
                                }
                                break;
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        // The return value comes from the base text view whether or not a step was hit.
        return super.onTouchEvent(event)
    }


    /**
     * Returns a new bitmap that holds the left index percent of bitmap, scaled into the same
     * percentage of rect's width, with rounded corners of the given radius.
     */
    private fun clipBitmap(
        bitmap: Bitmap?,
        radius: Float,
        rect: Rect,
        index: Int,
    ): Bitmap? {
        if (bitmap == null) {
            return null
        }
        var clipBitmap: Bitmap? = null
        try {
            // Example: a 600px-wide track at index 50 gives a 300px-wide result, filled from the
            // left half of the source bitmap.
            val result = Bitmap.createBitmap(
                rect.width() * index / 100,
                rect.height(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(result)
            val paint = Paint()
            paint.isAntiAlias = true
            val rectF =
                RectF(0f, 0f, (rect.width() * index / 100).toFloat(), rect.height().toFloat())
            // The rounded rect acts as a mask, and SRC_IN then keeps the bitmap's pixels only
            // where the mask was drawn.
            canvas.drawRoundRect(rectF, radius, radius, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(
                bitmap,
                Rect(
                    0,
                    0,
                    bitmap.width * index / 100,
                    bitmap.height
                ),
                rectF,
                paint
            )
            clipBitmap = result
        } catch (e: OutOfMemoryError) {
            System.gc()
        }
        return clipBitmap
    }

}
