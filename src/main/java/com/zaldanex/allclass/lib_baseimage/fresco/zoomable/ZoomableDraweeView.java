/*
 * Zoom and pan state lives in a ZoomableController owned by the view. Pinch and double tap call
 * zoomBy, one-finger scrolls call translateBy, and each change triggers invalidate. onDraw then
 * concatenates the controller's matrix onto the canvas around the normal drawing. The controller
 * learns the view size from onSizeChanged and clamps the translation after every change, so the
 * image never leaves an uncovered edge.
 */
package com.zaldanex.allclass.lib_baseimage.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee view whose image zooms with a pinch (1x to 3x) or a double tap (1x to 2x and back), and
 * pans with one finger while zoomed. The zoom is a matrix applied when drawing.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * One controller per view, created with it. getZoomableController hands out the same instance.
     */
    private final ZoomableController zoomableController = new ZoomableController();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors compound per event; zoomBy clamps the result to 1x to 3x.
                zoomableController.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = zoomableController.getScaleFactor();
                // Any zoom above 1x goes back to 1x; at 1x it goes to 2x. For example, at scale
                // 1.5 the factor passed is 1/1.5, which returns to 1x around the tap point.
                float target = scale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                zoomableController.zoomBy(target / scale, e.getX(), e.getY());
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the scroll is left unconsumed, since there is nothing to pan.
                if (zoomableController.getScaleFactor() <= MIN_SCALE) {
                    return false;
                }
                // GestureDetector gives the distance as previous minus current position, so it is
                // negated to move the image with the finger.
                zoomableController.translateBy(-distanceX, -distanceY);
                invalidate();
                return true;
            }
        });
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // limitTranslation needs the current size, so it re-clamps as soon as the size changes.
        zoomableController.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        // The whole gesture is kept, so the detectors see every event after the press.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring limits the zoom matrix to this view's own drawing.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Holds the zoom transform; the zoomed image always covers the whole view.
     */
    public static class ZoomableController {
        private final Matrix transform = new Matrix();
        private final float[] values = new float[9];
        private int viewWidth;
        private int viewHeight;

        /**
         * Only the X scale is read. zoomBy always scales both axes by the same amount, so it
         * stands for both.
         */
        public float getScaleFactor() {
            transform.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        Matrix getTransform() {
            return transform;
        }

        void setViewSize(int width, int height) {
            viewWidth = width;
            viewHeight = height;
            limitTranslation();
        }

        void zoomBy(float factor, float focusX, float focusY) {
            float scale = getScaleFactor();
            // For example, scale 2.5 with factor 1.5 gives 3.75, clamped to 3. The matrix is then
            // scaled by 3/2.5 = 1.2.
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
            transform.postScale(target / scale, target / scale, focusX, focusY);
            limitTranslation();
        }

        void translateBy(float dx, float dy) {
            transform.postTranslate(dx, dy);
            limitTranslation();
        }

        private void limitTranslation() {
            transform.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            // The offset stays between width·(1 − scale) and 0. At width 1000 and scale 2 that
            // range is −1000 to 0. At scale 1 both bounds are 0, so the image sits unshifted.
            float x = Math.max(viewWidth - viewWidth * scale, Math.min(0, values[Matrix.MTRANS_X]));
            float y = Math.max(viewHeight - viewHeight * scale, Math.min(0, values[Matrix.MTRANS_Y]));
            // Applies only the difference between the clamped and current offsets, so the scale
            // part of the matrix is unchanged.
            transform.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        }
    }
}
