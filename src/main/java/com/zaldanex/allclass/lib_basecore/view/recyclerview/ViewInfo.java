package com.zaldanex.allclass.lib_basecore.view.recyclerview;

/**
 * Pairs a view class with how much span it takes, given either as a span count (default 4) or as a
 * span percent (default 0). Each constructor sets at most one of the two and leaves the other at
 * its default.
 */
public class ViewInfo {
    private Class viewClass;// view type
    private float spanPercent = 0; // span space percent, allow 0
    private int spanCount = 4; // span space, default 4

    public ViewInfo(Class viewClass) {
        setViewClass(viewClass);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public float getSpanPercent() {
        return spanPercent;
    }

    public Class getViewClass() {
        return viewClass;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanPercent(float spanPercent) {
        this.spanPercent = spanPercent;
    }

    public void setViewClass(Class viewClass) {
        this.viewClass = viewClass;
    }

    /**
     * Leaves spanPercent at its default of 0.
     */
    public ViewInfo(Class viewClass, int spanCount) {
        this.setViewClass(viewClass);
        this.setSpanCount(spanCount);
    }

    public ViewInfo(Class viewClass, float spanPercent) {
        this.setViewClass(viewClass);
        this.setSpanPercent(spanPercent);
    }
}
