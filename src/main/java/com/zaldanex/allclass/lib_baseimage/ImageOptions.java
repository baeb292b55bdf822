/*
 * Holds the settings for one image load, created with Builder.build() and read by
 * FrescoImageLoader when it builds the request and the rounding. All fields are copied from the
 * Builder once, so changing the Builder later does not alter options already built. Listener and
 * postprocessor objects are shared by reference, not copied. Width and height are the only fields
 * that stay settable after build.
 */
package com.zaldanex.allclass.lib_baseimage;

import com.facebook.imagepipeline.request.Postprocessor;
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener;

/**
 * Per-request options. width/height (px) are the decode size; cornerRadius and borderWidth are in
 * dp; priority 0, 1, 2 is low, medium, high. A value left unset keeps the loader's default.
 */
public class ImageOptions {
    /**
     * Not final, so setWidth/setHeight can change the decode size after build. FrescoImageLoader
     * resizes only when both are above zero.
     */
    private int width;
    private int height;
    private final String cacheName;
    private final int cornerRadius;
    private final boolean circle;
    /**
     * Boxed so that null means no border colour was given. In that case applyRounding keeps the
     * colour already on the view's hierarchy.
     */
    private final Integer borderColor;
    private final float borderWidth;
    /**
     * The Builder starts this at -1, meaning unset. FrescoImageLoader uses any value of 0 or more
     * as an index into Fresco's Priority values, clamped to the last one.
     */
    private final int priority;
    private final ResizingImageListener controllerListener;
    private final boolean autoPlay;
    /**
     * At 0 or below, the animation keeps its own loop count. A positive value makes
     * FrescoImageLoader attach a ResizingImageListener, creating one if none was given.
     */
    private final int loopCount;
    private final boolean cacheEnabled;
    /**
     * When above zero and no postprocessor is set, FrescoImageLoader adds an iterative box blur
     * with this radius.
     */
    private final int blurRadius;
    private final int blurIterations;
    /**
     * Takes precedence over the blur settings: when set, blurRadius and blurIterations are
     * ignored.
     */
    private final Postprocessor postprocessor;

    /**
     * Public and takes the Builder itself, so it reads whatever the Builder holds at the moment of
     * the call.
     */
    public ImageOptions(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.cacheName = builder.cacheName;
        this.cornerRadius = builder.cornerRadius;
        this.circle = builder.circle;
        this.borderColor = builder.borderColor;
        this.borderWidth = builder.borderWidth;
        this.priority = builder.priority;
        this.controllerListener = builder.controllerListener;
        this.autoPlay = builder.autoPlay;
        this.loopCount = builder.loopCount;
        this.cacheEnabled = builder.cacheEnabled;
        this.blurRadius = builder.blurRadius;
        this.blurIterations = builder.blurIterations;
        this.postprocessor = builder.postprocessor;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Changes the instance in place, so every later load that reuses these options decodes at the
     * new size.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCacheName() {
        return cacheName;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public boolean isCircle() {
        return circle;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getPriority() {
        return priority;
    }

    public ResizingImageListener getControllerListener() {
        return controllerListener;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getBlurIterations() {
        return blurIterations;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    /**
     * Setters come in two naming styles (setWidth / width ...); both set the same value.
     */
    public final static class Builder {
        private int width;
        private int height;
        private String cacheName;
        private int cornerRadius;
        private boolean circle;
        private Integer borderColor;
        private float borderWidth;
        /**
         * -1 tells FrescoImageLoader to leave the request's priority at Fresco's default.
         */
        private int priority = -1;
        private ResizingImageListener controllerListener;
        /**
         * On by default, so animated images play unless a caller turns this off.
         */
        private boolean autoPlay = true;
        private int loopCount;
        /**
         * On by default. When false, FrescoImageLoader disables both the disk and the memory cache
         * for the request.
         */
        private boolean cacheEnabled = true;
        private int blurRadius;
        /**
         * Starts at 1. FrescoImageLoader also raises 0 or negative values to 1 before building the
         * blur.
         */
        private int blurIterations = 1;
        private Postprocessor postprocessor;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder width(int width) {
            return setWidth(width);
        }

        public Builder resizeWidth(int width) {
            return setWidth(width);
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder height(int height) {
            return setHeight(height);
        }

        public Builder resizeHeight(int height) {
            return setHeight(height);
        }

        public Builder setCacheName(String cacheName) {
            this.cacheName = cacheName;
            return this;
        }

        public Builder setCornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder radius(int radius) {
            return setCornerRadius(radius);
        }

        public Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /**
         * Maps to the circle flag, not to a corner radius.
         */
        public Builder setRounded(boolean rounded) {
            return setCircle(rounded);
        }

        /**
         * Sets colour and width together. The width is in dp and is converted to px in
         * applyRounding.
         */
        public Builder setBorder(int color, float width) {
            this.borderColor = color;
            this.borderWidth = width;
            return this;
        }

        /**
         * Takes an int width and widens it to the float field, leaving the border colour as it is.
         */
        public Builder setBorderWidth(int width) {
            this.borderWidth = width;
            return this;
        }

        public Builder borderWidth(int width) {
            return setBorderWidth(width);
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setControllerListener(ResizingImageListener listener) {
            this.controllerListener = listener;
            return this;
        }

        public Builder controllerListener(ResizingImageListener listener) {
            return setControllerListener(listener);
        }

        public Builder listener(ResizingImageListener listener) {
            return setControllerListener(listener);
        }

        public Builder setListener(ResizingImageListener listener) {
            return setControllerListener(listener);
        }

        public Builder setResizingListener(ResizingImageListener listener) {
            return setControllerListener(listener);
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder autoPlay(boolean autoPlay) {
            return setAutoPlay(autoPlay);
        }

        public Builder setAutoPlayAnimations(boolean autoPlay) {
            return setAutoPlay(autoPlay);
        }

        /**
         * false shows an animated image still, at its first frame.
         */
        public Builder setAnimated(boolean animated) {
            return setAutoPlay(animated);
        }

        /**
         * A positive count replaces the animation's own loop count.
         */
        public Builder setLoopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public Builder loopCount(int loopCount) {
            return setLoopCount(loopCount);
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder blurRadius(int radius) {
            this.blurRadius = radius;
            return this;
        }

        public Builder blurIterations(int iterations) {
            this.blurIterations = iterations;
            return this;
        }

        public Builder postprocessor(Postprocessor postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        /**
         * Each call makes a new ImageOptions from the Builder's current values, so one Builder can
         * produce several variants.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
