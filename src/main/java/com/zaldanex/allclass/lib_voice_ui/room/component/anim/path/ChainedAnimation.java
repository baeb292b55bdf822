/*
 * Base for view effects that run one after another. Each effect animates one view, links to the
 * next effect, and listens to its own end to start that next effect and then run an optional end
 * action. chain sets the link and returns its argument, so steps can be built in a row; start and
 * startChain both begin the current step. The running flag turns true in onAnimationStart and
 * false at the end or on cancel.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.Animation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChainedAnimation extends Animation implements Animation.AnimationListener {

    private boolean running;
    private boolean cancelled;
    @NotNull
    private final View view;
    private ChainedAnimation next;
    private Function0<Unit> endAction;

    /**
     * @param view The view that will be animated as a result of the animation
     */
    public ChainedAnimation(@NotNull View view) {
        this.view = view;
    }

    @NotNull
    public final View getView() {
        return view;
    }

    public final boolean isRunning() {
        return running;
    }

    @NotNull
    /**
     * Returns last animation in this chain
     */
    public ChainedAnimation getLastInChain() {
        // Follows next links recursively; for example, a.chain(b).chain(c) links a→b→c, so
        // a.getLastInChain() returns c.
        return next != null ? next.getLastInChain() : this;
    }

    @Override
    public void cancel() {
        // Detaching the listener first means that if super.cancel() fires the end event,
        // onAnimationEnd does not run, so no later step starts and no end action is invoked. The
        // cancel then repeats down the chain.
        setAnimationListener(null);
        super.cancel();
        running = false;
        if (next != null) {
            next.cancel();
        }
    }

    @Nullable
    public ChainedAnimation getNext() {
        return next;
    }

    public void startChain() {
        running = false;
        // Registers this object as its own listener, which is how onAnimationEnd advances the
        // chain.
        setAnimationListener(this);
        view.startAnimation(this);
    }

    /** Callers start an effect with start(): it runs on its view as the chain's first step. */
    @Override
    public void start() {
        startChain();
    }

    @NotNull
    public View getAnimatedView() {
        return view;
    }

    // AnimationListener

    @Override
    public void onAnimationEnd(@NotNull Animation animation) {
        // After cancelChain(true), end events only clear running; the next step and the end action
        // are skipped until cancelChain(false) resets the flag.
        if (cancelled) { running = false; return; }
        // Detaches this finished animation from its view before the next step starts, since that
        // step may animate the same view.
        view.clearAnimation();
        if (next != null) {
            next.startChain();
        }
        if (endAction != null) {
            endAction.invoke();
        }
        running = false;
    }

    @Override
    public void onAnimationRepeat(@NotNull Animation animation) {
    }

    @Override
    public void onAnimationStart(@NotNull Animation animation) {
        view.setVisibility(View.VISIBLE);
        running = true;
    }

    @NotNull
    public ChainedAnimation chain(@NotNull ChainedAnimation animation) {
        // Replaces any earlier link. Returning the argument lets calls continue from the new last
        // step.
        next = animation;
        return animation;
    }

    public final void setEndAction(@Nullable Function0<Unit> endAction) {
        this.endAction = endAction;
    }

    public final void cancelChain(boolean cancel) {
        this.cancelled = cancel;
        // The flag is set before cancelling, so the end event that cancel may fire returns early;
        // unlike cancel, the listener stays attached.
        super.cancel();
        if (next != null) {
            next.cancelChain(cancel);
        }
    }
}
