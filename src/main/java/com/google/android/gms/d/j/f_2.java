/*
 * Geometry helpers shared by the text elements: one turns a rotated BoundingBoxParcel into four
 * corners, and the other takes any element's corners and returns their axis-aligned bounding Rect.
 */
package com.google.android.gms.d.j;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.vision.text.internal.client.BoundingBoxParcel;

/**
 * Helpers for backing out geometry from elements.
 */
final class f_2 {

    static Rect a(c_2 element) {
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (Point corner : element.c()) {
            minX = Math.min(minX, corner.x);
            maxX = Math.max(maxX, corner.x);
            minY = Math.min(minY, corner.y);
            maxY = Math.max(maxY, corner.y);
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    static Point[] a(BoundingBoxParcel box) {
        Point[] corners = new Point[4];
        double s = Math.sin(Math.toRadians((double) box.f));
        double c = Math.cos(Math.toRadians((double) box.f));
        corners[0] = new Point(box.b, box.c);
        // Corners run from origin (b, c), then along width d at angle f, then along height e
        // perpendicular to it. For example, b=10, c=20, d=100, e=30 and angle 0 give (10,20),
        // (110,20), (110,50), (10,50). The int casts truncate toward zero.
        corners[1] = new Point((int) ((((double) box.d) * c) + ((double) box.b)), (int) ((((double) box.d) * s) + ((double) box.c)));
        corners[2] = new Point((int) (((double) corners[1].x) - (((double) box.e) * s)), (int) (((double) corners[1].y) + (((double) box.e) * c)));
        corners[3] = new Point(corners[0].x + (corners[2].x - corners[1].x), corners[0].y + (corners[2].y - corners[1].y));
        return corners;
    }
}
