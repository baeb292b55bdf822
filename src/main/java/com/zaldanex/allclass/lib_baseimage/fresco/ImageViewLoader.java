/*
 * Declares two ways to load an image URL into an ImageView, one also taking a File.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import android.widget.ImageView;

import java.io.File;

public interface ImageViewLoader {

    void load(ImageView imageView, String url);
    void load(ImageView imageView, String url,File file);
}
