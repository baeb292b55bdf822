// Stands in for Mobile Vision's recognised line parcel (as the native text recognizer hands it
// over); play-services-vision ships it only under obfuscated names.
package com.google.android.gms.vision.text.internal.client;

public class LineBoxParcel {
    /** The line's words. */
    public WordBoxParcel[] b;
    /** Where it stands in the image. */
    public BoundingBoxParcel c;
    /** The line's text. */
    public String f;
    /** Language code of the line. */
    public String h;
    /** Whether the line runs vertically. */
    public boolean j;
    /** Block the line belongs to. */
    public int k;
    /** Place of the line within its block. */
    public int l;
}
