/*
 * Wraps one LineBoxParcel as a text element whose children are a_2 objects built from the parcel's
 * word boxes. Its corners come from f_2 rotating the line's box, and its Rect is their
 * axis-aligned hull.
 */
package com.google.android.gms.d.j;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.vision.text.internal.client.LineBoxParcel;
import com.google.android.gms.vision.text.internal.client.WordBoxParcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a line of text.
 */
public class b_2 implements c_2 {
    private LineBoxParcel a;
    private List<a_2> b;

    b_2(LineBoxParcel box) {
        this.a = box;
    }

    @Override
    public Rect a() {
        return f_2.a(this);
    }

    @Override
    public List<? extends c_2> b() {
        return g();
    }

    @Override
    public Point[] c() {
        return f_2.a(this.a.c);
    }

    public float d() {
        // This is the angle that f_2 reads as degrees.
        return this.a.c.f;
    }

    public String e() {
        return this.a.h;
    }

    public boolean f() {
        return this.a.j;
    }

    List<a_2> g() {
        // With no word boxes, a fresh empty list is returned on each call and nothing is cached.
        if (this.a.b.length == 0) {
            return new ArrayList(0);
        }
        // The words are built once, on first use, in parcel order; later calls return this same
        // list object.
        if (this.b == null) {
            this.b = new ArrayList(this.a.b.length);
            for (WordBoxParcel wordBox : this.a.b) {
                this.b.add(new a_2(wordBox));
            }
        }
        return this.b;
    }

    @Override
    public String getValue() {
        return this.a.f;
    }
}
