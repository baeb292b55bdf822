// Stands in for Mobile Vision's text bounding box parcel (as the native text recognizer hands it
// over); play-services-vision ships it only under obfuscated names.
package com.google.android.gms.vision.text.internal.client;

public class BoundingBoxParcel {
    /** Left of the first corner. */
    public int b;
    /** Top of the first corner. */
    public int c;
    /** Width, along the angle. */
    public int d;
    /** Height, across the angle. */
    public int e;
    /** Angle in degrees; a positive angle turns +x toward +y. */
    public float f;
}
