/*
 * Process-wide registry that hands out image loaders by type, with the instance created lazily by
 * the holder-class idiom on the first getInstance call.
 */
package com.zaldanex.allclass.lib_baseimage;

import com.zaldanex.allclass.lib_baseimage.fresco.FrescoImageLoader;

public class ImageLoaderBase {

    private static class InstanceHolder {
        private static final ImageLoaderBase INSTANCE = new ImageLoaderBase();
    }

    public static ImageLoaderBase getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ImageLoader frescoLoader;
    private ImageLoader fallbackLoader;


    public enum ImageLoaderType {
        image_lib_fresco,
    }

    /**
     * The Fresco loader is created on the first request and reused after that; any other value,
     * including null, gets null.
     */
    public ImageLoader getLoader(ImageLoaderType type) {

        if (type == ImageLoaderType.image_lib_fresco) {
            if (frescoLoader == null) {
                frescoLoader = new FrescoImageLoader();
            }

            return frescoLoader;
        } else {
            return null;
        }
    }
}
