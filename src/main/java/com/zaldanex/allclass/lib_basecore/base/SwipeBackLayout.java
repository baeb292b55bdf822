/*
 * Lets the single child page be dragged away from the chosen screen edge, and closes the hosting
 * activity once the page has slid fully out. Touch events go to a ViewDragHelper only while
 * pulling is enabled and a child exists. The helper starts a drag only from the tracked edge,
 * clamps the page to one axis, and reports each move, which updates draggingOffset and the
 * listener. On release the page settles either fully out or back to 0. computeScroll drives that
 * animation frame by frame and calls finish when the offset reaches the full width or height.
 */
package com.zaldanex.allclass.lib_basecore.base;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds the page content and lets it be dragged away from one screen edge. A drag released past a
 * third of the page, or flung that way, slides the page out and finishes the activity; otherwise
 * it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The side the drag starts from: LEFT and RIGHT move the page horizontally, TOP and BOTTOM
     * move it vertically.
     */
    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface OnSwipeBackListener {
        /**
         * @param fractionAnchor dragged distance over the finish distance, at most 1
         * @param fractionScreen dragged distance over the page's width or height
         */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    /**
     * A release past this share of the drag range finishes the page; for a 1080 px wide page that
     * is 360 px.
     */
    private static final float FINISH_FRACTION = 1 / 3f;
    /**
     * Release speed, in pixels per second as ViewDragHelper reports it, that finishes the page
     * regardless of distance, once it is signed toward the closing side.
     */
    private static final float FLING_VELOCITY = 2000f;

    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.LEFT;
    private boolean enablePullToBack = true;
    private OnSwipeBackListener onSwipeBackListener;
    /**
     * Absolute distance of the page from its resting place, in pixels, updated on every move;
     * computeScroll and onViewReleased read it.
     */
    private int draggingOffset;

    public SwipeBackLayout(Context context) {
        super(context);
        // Edge tracking can only be set once the helper exists, which is why applyEdgeTracking
        // runs after this line.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        applyEdgeTracking();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener onSwipeBackListener) {
        this.onSwipeBackListener = onSwipeBackListener;
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
        // Re-applied so the helper watches the new edge for later gestures.
        applyEdgeTracking();
    }

    private void applyEdgeTracking() {
        switch (dragEdge) {
            case TOP:
                dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
                break;
            case RIGHT:
                dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
                break;
            case BOTTOM:
                dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
                break;
            // LEFT lands here, as the enum's remaining value.
            default:
                dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
                break;
        }
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int getDragRange() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * Only the first child is dragged; with no children, touch handling falls back to FrameLayout.
     */
    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack || getTarget() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enablePullToBack || getTarget() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees its moves
        // and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // While settling, another frame is requested until the page reaches its target.
        // Afterwards, the nonzero check keeps a 0 offset from matching a 0 range before layout,
        // and the isFinishing check keeps later passes from calling finish again.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (draggingOffset != 0 && draggingOffset >= getDragRange() && getContext() instanceof Activity
                && !((Activity) getContext()).isFinishing()) {
            // The page has slid all the way out.
            ((Activity) getContext()).finish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only a drag that starts at the tracked edge moves the page (see onEdgeDragStarted).
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View target = getTarget();
            if (enablePullToBack && target != null) {
                // captureChildView takes the view without consulting tryCaptureView, so the false
                // returned there does not block this path.
                dragHelper.captureChildView(target, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero range only on the active axis tells the helper which direction the page
            // can be dragged in.
            return isHorizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return isHorizontal() ? 0 : getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // LEFT keeps left within 0..width and RIGHT keeps it within -width..0, so the page
            // only moves toward the side it leaves through; a vertical edge pins left to 0.
            if (dragEdge == DragEdge.LEFT) {
                return Math.min(Math.max(left, 0), getWidth());
            } else if (dragEdge == DragEdge.RIGHT) {
                return Math.min(Math.max(left, -getWidth()), 0);
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The same clamping as the horizontal case, applied to top for the TOP and BOTTOM
            // edges.
            if (dragEdge == DragEdge.TOP) {
                return Math.min(Math.max(top, 0), getHeight());
            } else if (dragEdge == DragEdge.BOTTOM) {
                return Math.min(Math.max(top, -getHeight()), 0);
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // The sign is dropped, so RIGHT and BOTTOM drags, whose positions are negative, also
            // count up from 0.
            draggingOffset = Math.abs(isHorizontal() ? left : top);
            int range = getDragRange();
            // The range is 0 before layout; skipping the listener then avoids dividing by a zero
            // range.
            if (onSwipeBackListener != null && range > 0) {
                float fractionScreen = (float) draggingOffset / range;
                // With a 1080 px range, an offset of 180 gives fractionScreen 0.167 and
                // fractionAnchor 0.5; from 360 px on, fractionAnchor stays at 1.
                float fractionAnchor = Math.min(1f, fractionScreen / FINISH_FRACTION);
                onSwipeBackListener.onViewPositionChanged(fractionAnchor, fractionScreen);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int range = getDragRange();
            float velocity;
            // The velocity is signed so that positive always means toward the closing side; a
            // RIGHT page leaves leftward, so its negative xvel is flipped.
            switch (dragEdge) {
                case RIGHT:
                    velocity = -xvel;
                    break;
                case TOP:
                    velocity = yvel;
                    break;
                case BOTTOM:
                    velocity = -yvel;
                    break;
                default:
                    velocity = xvel;
                    break;
            }
            // For a 1080 px LEFT page, a release at 400 px finishes. A release at 100 px finishes
            // only when moving right faster than 2000 px/s; otherwise the page returns to 0.
            boolean finish = draggingOffset > range * FINISH_FRACTION || velocity > FLING_VELOCITY;
            int finalLeft = 0;
            int finalTop = 0;
            if (finish) {
                // A finishing page settles one full range off screen, which is the offset
                // computeScroll waits for before closing the activity.
                switch (dragEdge) {
                    case RIGHT:
                        finalLeft = -range;
                        break;
                    case TOP:
                        finalTop = range;
                        break;
                    case BOTTOM:
                        finalTop = -range;
                        break;
                    default:
                        finalLeft = range;
                        break;
                }
            }
            // The helper returns true while motion is still needed, and this frame request starts
            // the computeScroll loop.
            if (dragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        }
    }
}
