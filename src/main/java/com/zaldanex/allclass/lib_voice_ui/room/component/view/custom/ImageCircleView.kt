/*
 * Draws its image clipped to a circle with an optional ring border, by painting a circle filled
 * with a BitmapShader. Every image setter and size change turns the drawable into sourceBitmap and
 * calls updateShader. updateShader rebuilds the paints and the inner and outer circles from the
 * view size and border width. It also builds a centre-crop matrix for the shader, then invalidates
 * so onDraw paints both circles. Updates requested before the init block finishes are held in
 * pendingUpdate and replayed once.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.zaldanex.allclass.lib_voice_ui.R
import kotlin.math.min

class ImageCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {

    companion object {

        private val DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP

        const val DEFAULT_BORDER_WIDTH = 0
        const val DEFAULT_BORDER_COLOR = Color.TRANSPARENT
        private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888

        private const val FLAG_READY = 1
    }

    private var sourceBitmap: Bitmap? = null
    private var shader: BitmapShader? = null
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * innerRadius is the image circle's radius; outerRadius is the radius of the border stroke's
     * centre line.
     */
    private var innerRadius = 0f
    private var outerRadius = 0f
    private val innerRect = RectF()
    private val outerRect = RectF()
    private val shaderMatrix = Matrix()

    private val fillPaint: Paint = Paint()
    private val borderPaint: Paint = Paint()

    var borderWidth: Int = DEFAULT_BORDER_WIDTH
        set(value) {
            // Setting the same value does nothing; a new width changes the circle geometry, so the
            // shader is rebuilt, while a new colour only needs a repaint.
            if (value == field) return
            field = value
            updateShader()
        }
    var borderColor = DEFAULT_BORDER_COLOR
        set(value) {
            if (value == field) return
            field = value
            borderPaint.color = value
            invalidate()
        }

    private var pendingUpdate: Boolean = false

    /**
     * Reads as false until the init block assigns it, so setter calls made earlier in the init
     * block only set pendingUpdate.
     */
    private val initialized: Boolean

    init {
        // Goes through super because this class's setScaleType override only validates and never
        // stores the value.
        super.setScaleType(DEFAULT_SCALE_TYPE)
        val attrArray = context.obtainStyledAttributes(attrs, R.styleable.ImageCircleView, defStyle, 0)
        borderWidth = attrArray.getDimensionPixelSize(R.styleable.ImageCircleView_border_width, DEFAULT_BORDER_WIDTH)
        borderColor = attrArray.getColor(R.styleable.ImageCircleView_border_color, DEFAULT_BORDER_COLOR)
        attrArray.recycle()
        sourceBitmap = toBitmap(drawable)
        initialized = true
        if (pendingUpdate) {
            updateShader()
            pendingUpdate = false
        }
    }

    private fun toBitmap(drawable: Drawable?): Bitmap? {
        drawable ?: return null
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        try {
            val bitmap: Bitmap = if (drawable is ColorDrawable) {
                // A colour drawable becomes a single pixel, which scaling and CLAMP tiling spread
                // over the whole circle.
                Bitmap.createBitmap(1, 1, BITMAP_CONFIG)
            } else {
                Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, BITMAP_CONFIG)
            }
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        } catch (e: IllegalArgumentException) {
            return null
        } catch (e: OutOfMemoryError) {
            return null
        }
    }

    private fun updateShader() {
        if (!initialized) {
            // 等到初始化完成再执行更新
            pendingUpdate = true
            return
        }

        // Without a bitmap, the previous shader and geometry stay in place.
        val bitmap = sourceBitmap ?: return

        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        fillPaint.apply {
            isAntiAlias = true
            shader = this@ImageCircleView.shader
        }
        borderPaint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = borderColor
            strokeWidth = borderWidth.toFloat()
        }
        bitmapHeight = bitmap.height
        bitmapWidth = bitmap.width

        outerRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // Example: a 100x100 view with a 4px border gives outerRadius 48, so the stroke, centred
        // on that radius, spans 46 to 50 from the centre.
        outerRadius = min((outerRect.height() - borderWidth) / 2.0f, (outerRect.width() - borderWidth) / 2.0f)

        innerRect.set(borderWidth.toFloat(), borderWidth.toFloat(), outerRect.width() - borderWidth, outerRect.height() - borderWidth)
        // Continuing the example, innerRect spans 4 to 96, so innerRadius is 46 and the image
        // meets the ring's inner edge.
        innerRadius = min(innerRect.height() / 2f, innerRect.width() / 2.0f)

        updateShaderMatrix()
        invalidate()
    }

    private fun updateShaderMatrix() {
        // Resize matrix
        shaderMatrix.set(null)

        val scale: Float
        var dx = 0f
        var dy = 0f
        // Compares aspect ratios by cross-multiplying: a relatively wider bitmap is scaled to the
        // rect height and centred horizontally, otherwise it is scaled to the width, so it always
        // covers the rect.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            // 基于高度进行缩放
            scale = innerRect.height() / bitmapHeight
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f
        } else {
            // 基于宽度进行缩放
            scale = innerRect.width() / bitmapWidth
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f
        }
        shaderMatrix.setScale(scale, scale)
        // Offsets are rounded to whole pixels, then shifted by borderWidth to innerRect's origin;
        // e.g. a 200x100 bitmap in a 92x92 rect gives scale 0.92 and dx -46, so x = -45 + 4 = -41.
        shaderMatrix.postTranslate((dx + 0.5f).toInt().toFloat() + borderWidth, (dy + 0.5f).toInt().toFloat() + borderWidth)
        shader!!.setLocalMatrix(shaderMatrix)
    }

    override fun getScaleType(): ScaleType {
        return DEFAULT_SCALE_TYPE
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn without a drawable, even when an older shader remains.
        drawable ?: return

        canvas.drawCircle(width / 2f, height / 2f, innerRadius, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, outerRadius, borderPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The circles depend on the view size, so they are rebuilt on every size change; any build
        // before the first layout uses a zero size.
        updateShader()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        sourceBitmap = bm
        updateShader()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        sourceBitmap = toBitmap(drawable)
        updateShader()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        sourceBitmap = toBitmap(drawable)
        updateShader()
    }

    override fun setScaleType(scaleType: ScaleType) {
        // Any other scale type throws IllegalArgumentException.
        require(scaleType == DEFAULT_SCALE_TYPE) {
            String.format("ScaleType %s not supported.", scaleType)
        }
    }

}
