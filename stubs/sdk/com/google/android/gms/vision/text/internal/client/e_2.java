// Stands in for Mobile Vision's handle on the native text recognizer (the OCR engine that Google
// Play services loads on a device). That engine can't be had here: this one recognises no text and
// says it is not operational.
package com.google.android.gms.vision.text.internal.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.vision.internal.client.FrameMetadataParcel;

public class e_2 {

    public e_2(Context context, TextRecognizerOptions options) {
    }

    /** Lines of text found in the (upright) bitmap: none without the engine. */
    public LineBoxParcel[] a(Bitmap bitmap, FrameMetadataParcel metadata) {
        return new LineBoxParcel[0];
    }

    /** Whether the engine is loaded. */
    public boolean a() {
        return false;
    }

    /** Releases the engine; nothing is held. */
    public void b() {
    }
}
