/*
 * Checks the geometry a recognised text block reports when it is built from recognizer parcels.
 * The `box`, `word` and `line` helpers fill the parcel fields directly, and lines go into a
 * `SparseArray` keyed by their position in the block. One test builds a two-line block and checks
 * its corners, bounds, joined text, lines and words. The other builds one line rotated 90 degrees
 * and checks its corners and their enclosing rectangle.
 */
package com.google.android.gms.d.j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.text.internal.client.BoundingBoxParcel;
import com.google.android.gms.vision.text.internal.client.LineBoxParcel;
import com.google.android.gms.vision.text.internal.client.WordBoxParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Reads a recognised block through d_2 / b_2 / a_2, built from the parcels as the recognizer hands
 * them over (lines keyed by their place in the block).
 */
@RunWith(RobolectricTestRunner.class)
public class TextBlockGeometryTest {

    @Test
    public void blockEnclosesItsLinesAndGivesThemWithTheirWords() {
        // First line: left 10, top 20, 100 wide and 30 high, so it ends at x 110; "World" starts
        // at x 60 and is 50 wide, so it also ends at 110.
        LineBoxParcel first = line("Hello World", box(10, 20, 100, 30, 0),
                word("Hello", box(10, 20, 40, 30, 0)), word("World", box(60, 20, 50, 30, 0)));
        // The second line spans y 60 to 90 and x 10 to 90, so it sets the block's bottom but not
        // its right edge.
        LineBoxParcel second = line("again", box(10, 60, 80, 30, 0), word("again", box(10, 60, 80, 30, 0)));
        SparseArray<LineBoxParcel> lines = new SparseArray<>();
        lines.append(0, first);
        lines.append(1, second);

        d_2 block = new d_2(lines);

        // The block is expected to enclose both lines: x from 10 to 110 (first line) and y from 20
        // to 90 (second line), corners given clockwise from top left.
        assertArrayEquals(new Point[]{new Point(10, 20), new Point(110, 20), new Point(110, 90), new Point(10, 90)},
                block.c());
        assertEquals(new Rect(10, 20, 110, 90), block.a());
        // The block's text is expected to be its lines' texts in key order, joined by a newline.
        assertEquals("Hello World\nagain", block.getValue());
        List<? extends c_2> blockLines = block.b();
        assertEquals(2, blockLines.size());
        assertEquals("again", blockLines.get(1).getValue());
        List<? extends c_2> words = blockLines.get(0).b();
        assertEquals("World", words.get(1).getValue());
        // The word's rectangle is 60 + 50 = 110 on the right and 20 + 30 = 50 at the bottom.
        assertEquals(new Rect(60, 20, 110, 50), words.get(1).a());
    }

    @Test
    public void rotatedLineCornersFollowItsAngleAndBoundsEncloseThem() {
        // 90 degrees: the width runs down the image and the height runs to the left.
        b_2 line = new b_2(line("up", box(10, 20, 100, 30, 90)));

        // From (10,20) the 100 width runs down to (10,120); the 30 height then runs left to x -20.
        assertArrayEquals(new Point[]{new Point(10, 20), new Point(10, 120), new Point(-20, 120), new Point(-20, 20)},
                line.c());
        // The bounds take the minimum and maximum of the four corners: x -20 to 10, y 20 to 120.
        assertEquals(new Rect(-20, 20, 10, 120), line.a());
    }

    /**
     * Stores left, top, width, height and angle in the parcel's fields in that order.
     */
    private static BoundingBoxParcel box(int left, int top, int width, int height, float angle) {
        BoundingBoxParcel box = new BoundingBoxParcel();
        box.b = left;
        box.c = top;
        box.d = width;
        box.e = height;
        box.f = angle;
        return box;
    }

    private static WordBoxParcel word(String text, BoundingBoxParcel box) {
        WordBoxParcel word = new WordBoxParcel();
        word.e = text;
        // Every word and line is tagged "en"; the tests never check the language.
        word.g = "en";
        word.c = box;
        return word;
    }

    private static LineBoxParcel line(String text, BoundingBoxParcel box, WordBoxParcel... words) {
        LineBoxParcel line = new LineBoxParcel();
        line.f = text;
        line.h = "en";
        line.c = box;
        line.b = words;
        return line;
    }
}
