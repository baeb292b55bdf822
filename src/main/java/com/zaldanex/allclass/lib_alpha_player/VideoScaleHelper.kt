/*
 * Fits a video into its container only by rewriting the margins of a MATCH_PARENT child, whose
 * size is then the container minus those margins. Positive margins leave empty bands around the
 * picture; negative margins stretch the child past the container, so part of the picture lies
 * outside it. Both video views call applyScaleType from their size listener, passing the container
 * size and a positive video size. The margins stay on the shared params object until the next
 * call.
 */
package com.zaldanex.allclass.lib_alpha_player

import android.view.TextureView
import android.widget.RelativeLayout
import kotlin.math.abs
import kotlin.math.ceil

object VideoScaleHelper {

    /**
     * 应用视频缩放和填充方式
     *
     * @param textureView 用于播放视频的TextureView
     * @param scaleType 缩放和填充方式
     * @param vWidth 容器视图的宽度
     * @param vHeight 容器视图的高度
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     */
    @JvmStatic
    fun applyScaleType(
        textureView: TextureView,
        scaleType: VideoScaleType,
        vWidth: Int,
        vHeight: Int,
        videoWidth: Int,
        videoHeight: Int
    ) {
        // Guards against an unmeasured container; the video sizes are not checked here and must be
        // positive, which both callers ensure.
        if (vWidth <= 0 || vHeight <= 0) {
            // 视图尺寸异常时直接返回
            return
        }

        // The cast needs RelativeLayout params, which both views pass to addView. The params are
        // changed in place without setLayoutParams, so the requestLayout call at the end is what
        // applies them.
        val layoutParams = textureView.layoutParams as RelativeLayout.LayoutParams

        // Video-to-container ratio per axis; the branches below compare them to decide which axis
        // matches the container exactly.
        val rw = videoWidth.toFloat() / vWidth
        val rh = videoHeight.toFloat() / vHeight

        // 按另一方向的缩放比例计算等比例宽高，向上取整
        val fitWidth = ceil(videoWidth.toDouble() / rh).toInt()
        // fitWidth is the video width scaled to the container height, and fitHeight is the video
        // height scaled to the container width. E.g. container 1000x2000, video 1600x900: rw =
        // 1.6, rh = 0.45, fitWidth = ceil(3555.6) = 3556, fitHeight = ceil(562.5) = 563.
        val fitHeight = ceil(videoHeight.toDouble() / rw).toInt()

        when (scaleType) {
            // Stretches to fill: the view keeps its MATCH_PARENT size and, with no margins, covers the
            // whole container.
            VideoScaleType.ScaleToFill -> {
                // Every branch sets all four margins because the params object keeps whatever an
                // earlier scale type wrote.
                layoutParams.setMargins(0, 0, 0, 0)
            }

            VideoScaleType.ScaleAspectFitCenter -> {
                // 等比例适应填满
                if (rw > rh) {
                    // 宽度适应，上下留白
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        // In the example rw > rh, giving 718 at top and bottom (1437 / 2,
                        // truncated) and leaving a child 564 pixels tall across the full width.
                        topMargin = abs(vHeight - fitHeight) / 2
                        bottomMargin = abs(vHeight - fitHeight) / 2
                    }
                } else {
                    // 高度适应，左右留白
                    layoutParams.apply {
                        leftMargin = abs(vWidth - fitWidth) / 2
                        rightMargin = abs(vWidth - fitWidth) / 2
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleAspectFill -> {
                // 等比例填满，超出部分裁剪
                if (rw < rh) {
                    // 宽度适应，上下需要裁剪
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        // abs() only measures the gap; each branch supplies the sign. The minus
                        // applies before the division, and integer division truncates toward zero,
                        // so an odd gap of 1437 gives -718.
                        topMargin = -abs(vHeight - fitHeight) / 2
                        bottomMargin = -abs(vHeight - fitHeight) / 2
                    }
                } else {
                    // 高度适应，左右需要裁剪
                    layoutParams.apply {
                        // The example lands here: -(3556 - 1000) / 2 = -1278 on each side, making
                        // the child 3556 wide with equal overflow left and right.
                        leftMargin = -abs(vWidth - fitWidth) / 2
                        rightMargin = -abs(vWidth - fitWidth) / 2
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleTopFill -> {
                // 视频顶部和屏幕顶部对齐
                if (rw < rh) {
                    // 宽度适应，左右不裁剪，顶部对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = 0
                        // The whole vertical overflow goes to the bottom, so the child's top edge
                        // stays on the container's top.
                        bottomMargin = -abs(vHeight - fitHeight)
                    }
                } else {
                    // 高度适应，左右裁剪
                    layoutParams.apply {
                        leftMargin = -abs(vWidth - fitWidth) / 2
                        rightMargin = -abs(vWidth - fitWidth) / 2
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleBottomFill -> {
                // 视频底部和屏幕底部对齐
                if (rw < rh) {
                    // 宽度适应，左右不裁剪，底部对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = -abs(vHeight - fitHeight)
                        bottomMargin = 0
                    }
                } else {
                    // 高度适应，左右裁剪
                    layoutParams.apply {
                        leftMargin = -abs(vWidth - fitWidth) / 2
                        rightMargin = -abs(vWidth - fitWidth) / 2
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleLeftFill -> {
                // 视频左侧和屏幕左侧对齐
                if (rw < rh) {
                    // 宽度适应，左右不裁剪
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        // In this branch the overflow is split equally above and below, as in
                        // ScaleAspectFill.
                        val verticalMargin = -abs(vHeight - fitHeight) / 2
                        topMargin = verticalMargin
                        bottomMargin = verticalMargin
                    }
                } else {
                    // 高度适应，左对齐
                    layoutParams.apply {
                        leftMargin = 0
                        // The whole horizontal overflow goes to the right, keeping the left edges
                        // together.
                        rightMargin = -abs(vWidth - fitWidth)
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleRightFill -> {
                // 视频右侧和屏幕右侧对齐
                if (rw < rh) {
                    // 宽度适应，左右不裁剪，中心对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        val verticalMargin = -abs(vHeight - fitHeight) / 2
                        topMargin = verticalMargin
                        bottomMargin = verticalMargin
                    }
                } else {
                    // 高度适应，右对齐
                    layoutParams.apply {
                        leftMargin = -abs(vWidth - fitWidth)
                        rightMargin = 0
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleTopFit -> {
                // 视频顶部和屏幕顶部对齐，等比例缩放
                if (rw > rh) {
                    // 宽度适应屏幕，底部留白，顶部对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = 0
                        // Positive: in the example it is 2000 - 563 = 1437, an empty band under a
                        // full-width picture pinned to the top.
                        bottomMargin = abs(vHeight - fitHeight)
                    }
                } else {
                    // 宽度适应屏幕，底部裁剪，顶部对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = 0
                        // Here rw <= rh, so fitHeight is at least the container height and the
                        // child extends below the container by the gap.
                        bottomMargin = -abs(vHeight - fitHeight)
                    }
                }
            }

            VideoScaleType.ScaleBottomFit -> {
                // 视频底部和屏幕底部对齐，等比例缩放
                if (rw > rh) {
                    // 宽度适应屏幕，顶部留白，底部对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = abs(vHeight - fitHeight)
                        bottomMargin = 0
                    }
                } else {
                    // 宽度适应屏幕，顶部裁剪，底部对齐
                    layoutParams.apply {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = -abs(vHeight - fitHeight)
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleLeftFit -> {
                // 视频左侧和屏幕左侧对齐，等比例缩放
                if (rw > rh) {
                    // 高度适应屏幕，右侧裁剪，左对齐
                    layoutParams.apply {
                        leftMargin = 0
                        // rw > rh makes fitWidth larger than the container width, so the child
                        // overflows on the right only.
                        rightMargin = -abs(vWidth - fitWidth)
                        topMargin = 0
                        bottomMargin = 0
                    }
                } else {
                    // 高度适应屏幕，右侧留白，左对齐
                    layoutParams.apply {
                        leftMargin = 0
                        // Here fitWidth is at most the container width, leaving an empty band on
                        // the right.
                        rightMargin = abs(vWidth - fitWidth)
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }

            VideoScaleType.ScaleRightFit -> {
                // 视频右侧和屏幕右侧对齐，等比例缩放
                if (rw > rh) {
                    // 高度适应屏幕，左侧裁剪，右对齐
                    layoutParams.apply {
                        // Mirror of ScaleLeftFit: the overflow or band sits on the left, so the
                        // right edges meet.
                        leftMargin = -abs(vWidth - fitWidth)
                        rightMargin = 0
                        topMargin = 0
                        bottomMargin = 0
                    }
                } else {
                    // 高度适应屏幕，左侧留白，右对齐
                    layoutParams.apply {
                        leftMargin = abs(vWidth - fitWidth)
                        rightMargin = 0
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }
        }

        // 更新布局
        textureView.requestLayout()
    }
}
