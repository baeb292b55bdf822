/*
 * Static entry points for image loading. Most calls delegate to the single Fresco loader held by
 * ImageLoaderBase, while cache clearing, disk-cache lookup and direct fetches use the Fresco
 * pipeline itself. Init and clearCache also go through that loader. The callback-based paths first
 * look for the image in Fresco's disk caches and skip the network on a hit. On a miss they issue a
 * full-fetch request whose outcome reaches the caller through ImageLoadListener.
 */
package com.zaldanex.allclass.lib_baseimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaldanex.allclass.lib_baseimage.fresco.ImageLoadListener;
import com.zaldanex.allclass.lib_baseimage.fresco.ImageViewLoader;
import com.zaldanex.allclass.lib_utils.DensityUtils;

import java.io.File;

public class ImageHelper extends ImageLoaderBase {

    public static final String CACHE_DIR = "room";

    public static void init(Context context, ImageConfig config) {

        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).init(context, config);
    }

    public static void clearCache() {

        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).clear();

    }

    /**
     * Empties the pipeline's memory caches and then the bitmap counting memory cache; disk caches
     * are untouched.
     */
    public static void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
        Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().clear();

    }

    public static void loadUrl(View view, String url) {

        if (view == null) return;

        // Views that are not SimpleDraweeView are ignored.
        if (view instanceof SimpleDraweeView) {
            ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrlWithOptions(view, url, null);
        }


    }

    public static void loadUrl(SimpleDraweeView view, String url) {

        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrlWithOptions(view, url, null);

    }

    public static void loadUrlWithOptions(SimpleDraweeView view, String url, ImageOptions config) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrlWithOptions(view, url, config);
    }

    /**
     * A null view skips the sizing step but is still handed to the loader.
     */
    public static void loadUrlResized(SimpleDraweeView view, String url, ImageOptions config) {
        if (view != null) {
            // 200 dp converted to pixels for this view's display.
            int size = DensityUtils.dip2px(view.getContext(), 200f);

            if (config == null) {
                // Without a size from the caller the image is decoded as a 200 dp square. A
                // supplied config without a size is changed in place.
                config = new ImageOptions.Builder().setHeight(size).setWidth(size).build();
            } else if (config.getWidth() <= 0 || config.getHeight() <= 0) {
                config.setWidth(size);
                config.setHeight(size);
            }
        }
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrlWithOptions(view, url, config);
    }

    /**
     * Goes through the loader's loadUrl(String), which in the base ImageLoader parses a non-empty
     * url and passes it to loadUri.
     */
    public static void prefetch(String url) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrl(url);
    }

    /**
     * Only ImageView instances are changed; other views are ignored.
     */
    public static void setResource(View v, @DrawableRes int resourceId) {
        if (v == null)
            return;

        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(resourceId);
        }
    }

    public static void loadUrlToView(View view, String url) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrl(view, url);

    }


    /**
     * Builds the encoded-image cache key for the uri, then looks in the main disk cache and after
     * that in the small-image disk cache. Returns null for a null uri, for a miss in both caches,
     * or for any exception during lookup, including a resource that is not file-backed.
     */
    public static File getCachedFile(Uri imageUri) {
        File localFile = null;
        if (imageUri != null) {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(imageUri), null);
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
            try {
                if (imagePipelineFactory.getMainFileCache().hasKey(cacheKey)) {
                    FileBinaryResource resource=(FileBinaryResource)imagePipelineFactory.getMainFileCache().getResource(cacheKey);
                    localFile = resource.getFile();
                } else if (imagePipelineFactory.getSmallImageFileCache().hasKey(cacheKey)) {
                    FileBinaryResource resource=(FileBinaryResource)imagePipelineFactory.getSmallImageFileCache().getResource(cacheKey);
                    localFile = resource.getFile();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return localFile;
    }

    /**
     * The options carry only the cache name, so no size or other setting is applied.
     */
    public static void loadUrlWithCacheName(SimpleDraweeView view, String url, String cacheName) {

        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUrlWithOptions(view, url, new ImageOptions.Builder().setCacheName(cacheName).build());

    }

    /**
     * Instance method, unlike the static helpers around it, so it needs an ImageHelper object.
     */
    public void loadUri(Uri uri) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUri(uri);
    }

    /**
     * Routes to the loader's loadString, not the loadUrl used by prefetch.
     */
    public static void loadUrl(String url) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadString(url);
    }

    public static void loadResource(SimpleDraweeView view, @DrawableRes int resId, ImageOptions config) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadResource(view, resId, config);
    }

    public static void loadResource(View view, @DrawableRes int resId) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadResource(view, resId, null);
    }

    public static void loadUri(SimpleDraweeView view, Uri uri) {
        loadUriWithOptions(view, uri, null);
    }

    public static void loadUriWithOptions(SimpleDraweeView view, Uri uri, ImageOptions config) {
        ImageLoaderBase.getInstance().getLoader(ImageLoaderType.image_lib_fresco).loadUriWithOptions(view, uri, config);
    }

    public static void loadUrlDefaultSize(SimpleDraweeView view, String url) {
        loadUrlWithSize(view, url, 0);
    }

    /**
     * A zero resId, or a dimension resolving to 0 px, falls back to a 32 dp square. For example, a
     * dimension of 48 px loads at 48 by 48. Only the dimension's size is read, so the result is
     * always square.
     */
    public static void loadUrlWithSize(SimpleDraweeView view, String url, @DimenRes int resId) {
        if (view == null) {
            return;
        }
        int w = 0;
        int h = 0;
        if (resId != 0) {
            w = view.getContext().getResources().getDimensionPixelSize(resId);
            h = w;
        }
        if (w == 0) {
            int size = DensityUtils.dip2px(view.getContext(), 32f);
            w = size;
            h = w;
        }
        if (view != null) {
            loadUrlWithOptions(view, url, new ImageOptions.Builder().setWidth(w).setHeight(h).build());
        }
    }

    /**
     * There are three outcomes, each reported through the callback when it is non-null. An empty
     * url calls load(view, url). A cached file on disk calls load(view, url, file) at once on the
     * calling thread. Otherwise a network-capable request is started and ImageLoadListener reports
     * later.
     */
    public static void loadUrlWithCallback(ImageView view, String url, ImageViewLoader callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.load(view, url);
            }
            return;
        }
        Uri imageUri = Uri.parse(url);
        File localFile = ImageHelper.getCachedFile(imageUri);
        // The exists() check guards against a cache entry whose file is no longer on disk.
        if (localFile != null && localFile.exists()) {
            if (callback != null) {
                callback.load(view, url, localFile);
            }
            return;
        }
        // FULL_FETCH lets the request go to the network, and progressive rendering is off so only
        // the final image is delivered.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setRequestListener(new ImageLoadListener(view, url, callback))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        // The returned data source is closed once it finishes, and the result reaches the callback
        // only through ImageLoadListener.
        closeWhenDone(Fresco.getImagePipeline().fetchDecodedImage(request, null));
    }

    /**
     * Returns a bitmap only when the image is already in a disk cache and decodes; the decode runs
     * on the calling thread. Otherwise it starts the same fetch as loadUrlWithCallback with no
     * view and returns null, leaving any later result to the loader through ImageLoadListener.
     */
    public static Bitmap fetchBitmap(String url, ImageViewLoader loader) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri imageUri = Uri.parse(url);
        File localFile = ImageHelper.getCachedFile(imageUri);
        if (localFile != null && localFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
            // A file that fails to decode falls through to a fresh fetch.
            if (bitmap != null) {
                return bitmap;
            }
        }
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setRequestListener(new ImageLoadListener(null, url, loader))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        closeWhenDone(Fresco.getImagePipeline().fetchDecodedImage(request, null));
        return null;
    }

    /**
     * The subscriber callbacks do nothing and run on whichever thread finishes the source, via
     * CallerThreadExecutor.
     */
    private static void closeWhenDone(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // BaseDataSubscriber closes the data source once it has finished or failed.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> ds) {
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> ds) {
            }
        }, CallerThreadExecutor.getInstance());
    }
}
