// Stands in for Mobile Vision's frame metadata parcel (the size and rotation of a frame as handed
// to the native detectors); play-services-vision ships it only under obfuscated names.
package com.google.android.gms.vision.internal.client;

import com.google.android.gms.vision.Frame;

public class FrameMetadataParcel {
    /** Width in pixels. */
    public int b;
    /** Height in pixels. */
    public int c;
    /** Rotation code: 0..3 for 0, 90, 180 and 270 degrees. */
    public int f;

    public static FrameMetadataParcel a(Frame frame) {
        Frame.Metadata metadata = frame.getMetadata();
        FrameMetadataParcel parcel = new FrameMetadataParcel();
        parcel.b = metadata.getWidth();
        parcel.c = metadata.getHeight();
        parcel.f = metadata.getRotation();
        return parcel;
    }
}
