/*
 * Moves a view in a straight line by the offset from a path's start point to its end point,
 * shrinking it as it goes, as one step in a chain of effects. The step runs 400 ms and
 * decelerates. Each frame adds the interpolated offset to the translation captured at the first
 * frame, while scale falls from 1.5 to 0.7. startChain makes the view visible as the step begins.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class AngleMoveEffect extends ChainedAnimation {

    private final PathPoint path;
    private float angle;
    private final float[] startValues = new float[2];

    /**
     * @param view The view that will be animated as a result of the animation
     */
    public AngleMoveEffect(@NotNull
                                   View view, @NotNull PathPoint path) {
        super(view);
        this.path = path;

        setDuration(400);
        setInterpolator(new DecelerateInterpolator());

        computeAngle();
    }

    /**
     * Finds the angle, in degrees from the vertical, of the line from start to end: h is the
     * horizontal difference and l the vertical one, so v is the sine. For example, start (30,0)
     * and end (0,40) give h=30, l=-40, distance 50, v=0.6, asin of about 36.87°, rounded by rint
     * to 37. If start equals end, the division is 0/0.0, so v and angle become NaN.
     */
    private void computeAngle() {
        int h = path.getStartPoint().x - path.getEndPoint().x;
        double l = path.getStartPoint().y - path.getEndPoint().y;
        double v = h / Math.sqrt(h * h + l * l);
        angle = (float) Math.rint((float) (180 * Math.asin(v) / Math.PI));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        View view = getView();
        // Captures the view's translation on the frame where interpolatedTime is 0, so the move is
        // relative to where the view already sits rather than to its layout position.
        if (interpolatedTime <= 0) {
            startValues[0] = view.getTranslationX();
            startValues[1] = view.getTranslationY();
        }
        // Scale runs from 1.5 at t=0 down to 0.7 at t=1; for example, t=0.5 gives 0.7 + 0.5 × 0.8
        // = 1.1.
        float s = 0.7f + (1 - interpolatedTime) * 0.8f;
        view.setScaleX(s);
        view.setScaleY(s);

        view.setTranslationX((path.getEndPoint().x - path.getStartPoint().x) * interpolatedTime + startValues[0]);
        view.setTranslationY((path.getEndPoint().y - path.getStartPoint().y) * interpolatedTime + startValues[1]);
    }

    @Override
    public void startChain() {
        super.startChain();
        getView().setVisibility(View.VISIBLE);
    }
}
