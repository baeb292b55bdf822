package com.google.android.gms.d.j;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * An interface that represents a text element. {@link c_2#a()}
 * will be its normal axis aligned bounding box and {@link c_2#c()}
 * will be the corner points relative to its detected orientation.
 */
public interface c_2 {
    Rect a();

    /**
     * Child elements: a word has none, a line gives its words, and a block gives its lines.
     */
    List<? extends c_2> b();

    Point[] c();

    String getValue();
}
