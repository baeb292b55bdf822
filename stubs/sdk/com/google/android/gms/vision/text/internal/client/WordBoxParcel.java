// Stands in for Mobile Vision's recognised word parcel (as the native text recognizer hands it
// over); play-services-vision ships it only under obfuscated names.
package com.google.android.gms.vision.text.internal.client;

public class WordBoxParcel {
    /** Where it stands in the image. */
    public BoundingBoxParcel c;
    /** The word's text. */
    public String e;
    /** Language code of the word. */
    public String g;
}
