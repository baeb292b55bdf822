/*
 * Shows a volume level as a horizontal slice of a wave image. setVoiceDb turns a decibel value
 * into a 0–1 fraction, and clipBitmap masks the cached wave bitmap to that fraction of its width.
 * The result goes into the iv_cover image of the inflated layout, and a left view keeps its slice
 * at the right edge. Each call creates a new ARGB_8888 bitmap.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.belraren.xcy.R

/**
 * 声音音量桌均控件
 */
class VoiceDBWaveView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    /**
     * Decoded once on first use and reused as the source for every clip.
     */
    val waveBitmap by lazy { BitmapFactory.decodeResource(resources, R.mipmap.ic_db_wave_top) }

    init {
        inflate(context, R.layout.voice_db_wave_view, this)
    }


    /**
     * 截取bitmap 如果对应比例未有输入
     * @param bitmap 图片
     * @param ratio  0-1比例 显示比例
     * @param mirror 是否镜像显示
     * @return 显示效果
     */
    private fun clipBitmap(bitmap: Bitmap, ratio: Float, mirror: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.isAntiAlias = true
        val path = Path()
        if (ratio == 1f) {
            //全部显示出来
            path.moveTo(width.toFloat(), 0f)
            path.lineTo(width * 1f, height * 1f)
            path.lineTo(0f, height * 1f)
            path.lineTo(0f, 0f)
        } else {
            //显示部分
            if (mirror) {//左边镜像
                path.moveTo(width * 1f, 0f)
                path.lineTo(width * 1f, height * 1f)
                // Mirror keeps the right part: with width 200 and ratio 0.3, the rectangle runs
                // from x 140 to 200.
                path.lineTo(width * (1 - ratio), height * 1f)
                path.lineTo(width * (1 - ratio), 0f)
            } else {//平常
                path.moveTo(0f, 0f)
                path.lineTo(0f, height * 1f)
                path.lineTo(width * ratio, height * 1f)
                path.lineTo(width * ratio, 0f)
            }
        }
        path.close()
        canvas.drawPath(path, paint)
        // The path was drawn first as an opaque mask. SRC_IN now keeps bitmap pixels only where
        // that mask is and leaves the rest transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    fun setVoiceDb(dbSize: Int, left: Boolean) {
        // Integer subtraction, then float division: 65 dB gives 25 / 50 = 0.5, 30 dB gives -0.2,
        // which becomes 0.1, and 100 dB gives 1.2, which becomes 1. Exactly 40 dB stays 0, an
        // empty mask, so no wave shows.
        var ratio = (dbSize - 40) / 50f
        if (ratio < 0) {
            ratio = 0.1f
        }
        if (ratio > 1f) {
            ratio = 1f
        }
        // With the safe call, no bitmap is clipped when iv_cover is absent.
        findViewById<ImageView>(R.id.iv_cover)?.setImageBitmap(clipBitmap(waveBitmap, ratio, left))
    }
}
