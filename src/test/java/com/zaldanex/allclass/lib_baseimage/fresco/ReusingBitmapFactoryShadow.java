package com.zaldanex.allclass.lib_baseimage.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.InputStream;

/**
 * The device decoder's bitmap reuse, which Robolectric's legacy BitmapFactory leaves out: a
 * stream decoded with options.inBitmap lands in that bitmap (reconfigured to the picture's size),
 * as Fresco's decoder requires. Native graphics mode keeps Robolectric's own. Registered for
 * every test in robolectric.properties.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ReusingBitmapFactoryShadow.Picker.class)
public class ReusingBitmapFactoryShadow extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        Bitmap reuse = opts == null || opts.inJustDecodeBounds ? null : opts.inBitmap;
        if (decoded == null || reuse == null) {
            return decoded;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] pixels = new int[width * height];
        decoded.getPixels(pixels, 0, width, 0, 0, width, height);
        reuse.reconfigure(width, height, decoded.getConfig());
        reuse.setPixels(pixels, 0, width, 0, 0, width, height);
        decoded.recycle();
        return reuse;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ReusingBitmapFactoryShadow.class, ShadowNativeBitmapFactory.class);
        }
    }
}
