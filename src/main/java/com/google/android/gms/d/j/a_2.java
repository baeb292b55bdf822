/*
 * Wraps one WordBoxParcel as a leaf text element: its corners come from f_2 rotating the parcel's
 * box, and its Rect is the axis-aligned hull that f_2 computes from those corners.
 */
package com.google.android.gms.d.j;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.vision.text.internal.client.WordBoxParcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single word.
 */
public class a_2 implements c_2 {
    private WordBoxParcel a;

    a_2(WordBoxParcel box) {
        this.a = box;
    }

    @Override
    public Rect a() {
        return f_2.a(this);
    }

    @Override
    public List<? extends c_2> b() {
        // A word has no children; each call returns a new empty list.
        return new ArrayList();
    }

    @Override
    public Point[] c() {
        return f_2.a(this.a.c);
    }

    public String d() {
        return this.a.g;
    }

    @Override
    public String getValue() {
        return this.a.e;
    }
}
