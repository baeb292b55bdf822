/*
 * Combines several LineBoxParcel lines into one block element. getValue joins their texts, d()
 * picks the most frequent line language, and f() wraps each line as a b_2. Corners are found by
 * expressing every line box in the first line's rotated frame, taking the min and max there, and
 * rotating that box back; the Rect is then the axis-aligned hull of those corners. Corners, Rect,
 * language and line list are computed on first use and cached in fields, so later calls return the
 * first results.
 */
package com.google.android.gms.d.j;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.text.internal.client.BoundingBoxParcel;
import com.google.android.gms.vision.text.internal.client.LineBoxParcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a group of lines of text.
 */
public class d_2 implements c_2 {
    private Point[] b;
    private List<b_2> c;
    private String d;
    private Rect e;
    private LineBoxParcel[] a;

    d_2(SparseArray<LineBoxParcel> parcels) {
        // valueAt walks keys in ascending order, so a[0] is the line with the smallest key; it
        // becomes the reference frame for corners and the first line of text.
        this.a = new LineBoxParcel[parcels.size()];
        for (int i = 0; i < this.a.length; i++) {
            this.a[i] = parcels.valueAt(i);
        }
    }

    // Rotates the axis-aligned box by the angle of box and moves it to box's origin.
    private static Point[] a(int minX, int minY, int maxX, int maxY, BoundingBoxParcel box) {
        // This applies the forward rotation x' = x·cos − y·sin, y' = x·sin + y·cos, then shifts by
        // the box origin (b, c). With angle 0 and origin (100, 50), corner (0, 30) becomes (100,
        // 80).
        int offsetX = box.b;
        int offsetY = box.c;
        double s = Math.sin(Math.toRadians((double) box.f));
        double c = Math.cos(Math.toRadians((double) box.f));
        Point[] corners = new Point[4];
        corners[0] = new Point(minX, minY);
        corners[1] = new Point(maxX, minY);
        corners[2] = new Point(maxX, maxY);
        corners[3] = new Point(minX, maxY);
        for (int i = 0; i < 4; i++) {
            int x2 = (int) ((((double) corners[i].x) * c) - (((double) corners[i].y) * s));
            int y2 = (int) ((((double) corners[i].x) * s) + (((double) corners[i].y) * c));
            corners[i].x = x2;
            corners[i].y = y2;
            corners[i].offset(offsetX, offsetY);
        }
        return corners;
    }

    // Corners of box expressed in the rotated coordinate frame of parent.
    private static Point[] a(BoundingBoxParcel box, BoundingBoxParcel parent) {
        // This inverts the other a: it shifts by minus the parent origin, then rotates by minus
        // the parent angle. Only the origin is rotated; the other three corners are placed
        // axis-aligned from it using d and e, so they match the line's real corners when its angle
        // equals the parent's.
        int offsetX = -parent.b;
        int offsetY = -parent.c;
        double s = Math.sin(Math.toRadians((double) parent.f));
        double c = Math.cos(Math.toRadians((double) parent.f));
        Point[] corners = new Point[4];
        corners[0] = new Point(box.b, box.c);
        corners[0].offset(offsetX, offsetY);
        int x2 = (int) ((((double) corners[0].x) * c) + (((double) corners[0].y) * s));
        int y2 = (int) (((-((double) corners[0].x)) * s) + (((double) corners[0].y) * c));
        corners[0].x = x2;
        corners[0].y = y2;
        corners[1] = new Point(box.d + x2, y2);
        corners[2] = new Point(box.d + x2, box.e + y2);
        corners[3] = new Point(x2, box.e + y2);
        return corners;
    }

    @Override
    public Rect a() {
        if (this.e == null) {
            this.e = f_2.a(this);
        }
        return this.e;
    }

    @Override
    public List<? extends c_2> b() {
        return f();
    }

    @Override
    public Point[] c() {
        if (this.b == null) {
            e();
        }
        return this.b;
    }

    public String d() {
        if (this.d != null) {
            return this.d;
        }
        Map<String, Integer> languages = new HashMap<>();
        LineBoxParcel[] lineBoxParcelArr = this.a;
        for (LineBoxParcel lineBox : lineBoxParcelArr) {
            int count;
            // Null and empty languages are counted as keys like any other; only a winning null or
            // empty value is replaced by "und" below.
            if (languages.containsKey(lineBox.h)) {
                count = languages.get(lineBox.h);
            } else {
                count = 0;
            }
            count++;
            languages.put(lineBox.h, count);
        }
        // Ties between equal counts resolve by HashMap iteration order, which is unspecified.
        this.d = (String) Collections.max(languages.entrySet(), new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> entryA, Map.Entry<String, Integer> entryB) {
                return entryA.getValue().compareTo(entryB.getValue());
            }
        }).getKey();
        if (this.d == null || this.d.isEmpty()) {
            this.d = "und";
        }
        return this.d;
    }

    void e() {
        if (this.a.length == 0) {
            this.b = new Point[0];
            return;
        }
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < this.a.length; i++) {
            // Each line, the first included, is measured in the first line's frame. For example,
            // with angle 0, the first line at (100, 50) and another line at (100, 80) sized
            // 200×20, that line's corners span (0, 30) to (200, 50).
            Point[] lineCorners = a(this.a[i].c, this.a[0].c);
            for (int j = 0; j < 4; j++) {
                Point point = lineCorners[j];
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y);
            }
        }
        // The hull found in that frame is mapped back to image coordinates through the first
        // line's angle and origin.
        this.b = a(minX, minY, maxX, maxY, this.a[0].c);
    }

    List<b_2> f() {
        if (this.a.length == 0) {
            return new ArrayList(0);
        }
        if (this.c == null) {
            this.c = new ArrayList(this.a.length);
            LineBoxParcel[] lineBoxParcelArr = this.a;
            for (LineBoxParcel lineBox : lineBoxParcelArr) {
                this.c.add(new b_2(lineBox));
            }
        }
        return this.c;
    }

    @Override
    public String getValue() {
        if (this.a.length == 0) {
            return "";
        }
        // Lines are joined by newlines with none at the end, so lines "ab" and "cd" give "ab\ncd".
        StringBuilder buffer = new StringBuilder(this.a[0].f);
        for (int i = 1; i < this.a.length; i++) {
            buffer.append("\n");
            buffer.append(this.a[i].f);
        }
        return buffer.toString();
    }
}
