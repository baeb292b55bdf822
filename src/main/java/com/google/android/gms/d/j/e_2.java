/*
 * Text detector that turns a Frame into blocks. detect takes the frame's bitmap, or decodes one
 * from its image buffer through JPEG. It rotates that bitmap upright using the metadata rotation
 * code and passes it, with the rotation reset to 0, to the wrapped recognizer. The returned
 * LineBoxParcel array is grouped into d_2 blocks keyed by each line's k field, with lines ordered
 * by l. isOperational and release delegate to the recognizer, which the nested builder creates
 * with default TextRecognizerOptions.
 */
package com.google.android.gms.d.j;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.internal.client.FrameMetadataParcel;
import com.google.android.gms.vision.text.internal.client.LineBoxParcel;
import com.google.android.gms.vision.text.internal.client.TextRecognizerOptions;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Detects text within a frame and returns it grouped into blocks.
 */
public final class e_2 extends Detector<d_2> {
    private final com.google.android.gms.vision.text.internal.client.e_2 c;

    private e_2() {
        throw new IllegalStateException("Default constructor called");
    }

    private e_2(com.google.android.gms.vision.text.internal.client.e_2 detector) {
        this.c = detector;
    }

    private Bitmap a(Bitmap bitmap, FrameMetadataParcel metadata) {
        Bitmap result;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rotation codes 1 to 3 are turned into 90, 180 or 270 degrees by b; code 0 keeps the same
        // bitmap object.
        if (metadata.f != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) b(metadata.f));
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else {
            result = bitmap;
        }
        // For quarter turns, the metadata width b and height c are swapped in place to match the
        // rotated bitmap, so a 640×480 frame with code 1 becomes 480×640; the caller sees this
        // change.
        if (metadata.f == 1 || metadata.f == 3) {
            metadata.b = height;
            metadata.c = width;
        }
        return result;
    }

    private Bitmap a(ByteBuffer buffer, int format, int width, int height) {
        byte[] nv21bytes;
        // The backing array is used directly only when it starts at offset 0. Otherwise capacity
        // bytes are copied via get, which reads from the current position and throws
        // BufferUnderflowException unless that position is 0.
        if (buffer.hasArray() && buffer.arrayOffset() == 0) {
            nv21bytes = buffer.array();
        } else {
            nv21bytes = new byte[buffer.capacity()];
            buffer.get(nv21bytes);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // YuvImage accepts only the NV21 and YUY2 formats and throws IllegalArgumentException for
        // others. The frame is compressed at quality 100 and then decoded back into a Bitmap.
        new YuvImage(nv21bytes, format, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, stream);
        byte[] imageBytes = stream.toByteArray();
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Groups the lines into blocks by their k index, each ordered by its l index.
     *
     * @param lines the detected lines
     * @return the blocks, keyed by their k index.
     */
    private SparseArray<d_2> a(LineBoxParcel[] lines) {
        SparseArray<SparseArray<LineBoxParcel>> tempBlocks = new SparseArray<>();
        for (LineBoxParcel lineBox : lines) {
            SparseArray<LineBoxParcel> temp = tempBlocks.get(lineBox.k);
            if (temp == null) {
                temp = new SparseArray<>();
                tempBlocks.append(lineBox.k, temp);
            }
            // SparseArray keeps its keys sorted, so each block's lines end up in ascending l
            // order, and a later line with the same k and l replaces the earlier one.
            temp.append(lineBox.l, lineBox);
        }
        SparseArray<d_2> result = new SparseArray<>(tempBlocks.size());
        for (int i = 0; i < tempBlocks.size(); i++) {
            result.append(tempBlocks.keyAt(i), new d_2((SparseArray<LineBoxParcel>) tempBlocks.valueAt(i)));
        }
        return result;
    }

    private int b(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                throw new IllegalArgumentException("Unsupported rotation degree.");
        }
    }

    @Override
    public SparseArray<d_2> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        FrameMetadataParcel metadata = FrameMetadataParcel.a(frame);
        // If there is no bitmap, it is decoded from the grayscale image data using the metadata
        // width and height.
        Bitmap bitmap = frame.getBitmap() != null ? frame.getBitmap() : a(frame.getGrayscaleImageData(), frame.getMetadata().getFormat(), metadata.b, metadata.c);
        Bitmap bitmap2 = a(bitmap, metadata);
        // The metadata now describes the upright bitmap2, with rotation 0 and width and height
        // already swapped.
        metadata.f = 0;
        return a(this.c.a(bitmap2, metadata));
    }

    @Override
    public boolean isOperational() {
        return this.c.a();
    }

    @Override
    public void release() {
        super.release();
        this.c.b();
    }

    /**
     * Builder for creating an associated detector.
     */
    public static class b_2 {
        private Context a;
        private TextRecognizerOptions b;

        public b_2(Context context) {
            this.a = context;
            this.b = new TextRecognizerOptions();
        }

        public e_2 a() {
            return new e_2(new com.google.android.gms.vision.text.internal.client.e_2(this.a, this.b));
        }
    }
}
