/*
 * Sets up Fresco's image pipeline once in init, which has to run before any load or prefetch uses
 * Fresco. The url and resource loads all end in loadUriWithOptions. That method builds an
 * ImageRequest in buildRequest from the ImageOptions, applies rounding and border to the view's
 * hierarchy, optionally attaches a ResizingImageListener, and installs a new controller on the
 * view. loadUri and loadString only prefetch into the disk or bitmap cache and touch no view.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaldanex.allclass.lib_baseimage.ImageConfig;
import com.zaldanex.allclass.lib_baseimage.ImageHelper;
import com.zaldanex.allclass.lib_baseimage.ImageLoader;
import com.zaldanex.allclass.lib_baseimage.ImageOptions;
import com.zaldanex.allclass.lib_utils.DensityUtils;

import java.io.File;

/**
 * Loads through Fresco. The disk caches live in the directory named by ImageConfig: the main one
 * in its default sub-directory, the small-image one in ImageHelper.CACHE_DIR, which requests
 * with that cache name use.
 */
public class FrescoImageLoader extends ImageLoader {

    @Override
    public void init(Context context, ImageConfig config) {
        // The application context is used for everything here, so the pipeline holds no activity.
        Context appContext = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(appContext)
                .setExecutorSupplier(new ExecutorPools(Runtime.getRuntime().availableProcessors()))
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(activityManager))
                .setBitmapMemoryCacheTrimStrategy(new NoTrimCacheStrategy())
                // Lets the requested size shrink PNG and WebP too, not only JPEG.
                .setDownsampleEnabled(true);
        // A null config or empty cache name skips both disk-cache settings, leaving Fresco's
        // default disk locations.
        String cacheName = config != null ? config.getCacheName() : null;
        if (!TextUtils.isEmpty(cacheName)) {
            File cacheDir = new File(cacheName);
            builder.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(appContext)
                    .setBaseDirectoryPath(cacheDir)
                    .build());
            // Shares the base directory with the main cache but uses the ImageHelper.CACHE_DIR
            // sub-directory. buildRequest routes requests whose cache name equals CACHE_DIR here.
            builder.setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder(appContext)
                    .setBaseDirectoryPath(cacheDir)
                    .setBaseDirectoryName(ImageHelper.CACHE_DIR)
                    .build());
        }
        Fresco.initialize(appContext, builder.build());
    }

    /**
     * Prefetch into the disk cache.
     */
    @Override
    public void loadUri(Uri uri) {
        // Unlike loadString, this passes the uri on without an empty check.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
    }

    /**
     * Prefetch decoded into the memory cache.
     */
    @Override
    public void loadString(String url) {
        // A null or empty url is ignored rather than turned into a request.
        if (!TextUtils.isEmpty(url)) {
            Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(url), null);
        }
    }

    @Override
    public void clear() {
        Fresco.getImagePipeline().clearCaches();
    }

    @Override
    public void loadResource(View view, int resId, ImageOptions config) {
        // Views that are not SimpleDraweeView are silently ignored, here and in
        // loadUrlWithOptions.
        if (view instanceof SimpleDraweeView) {
            loadUriWithOptions((SimpleDraweeView) view, UriUtil.getUriForResourceId(resId), config);
        }
    }

    @Override
    public void loadUrl(View view, String url) {
        // No options means a plain request with autoplay on, no resize, and the layout's own
        // rounding kept.
        loadUrlWithOptions(view, url, null);
    }

    /**
     * An empty url clears the view back to its placeholder.
     */
    @Override
    public void loadUrlWithOptions(View view, String url, ImageOptions config) {
        if (view instanceof SimpleDraweeView) {
            loadUriWithOptions((SimpleDraweeView) view, TextUtils.isEmpty(url) ? null : Uri.parse(url), config);
        }
    }

    @Override
    public void loadUriWithOptions(SimpleDraweeView view, Uri uri, ImageOptions config) {
        // With a null view nothing happens, not even a cleared image.
        if (view == null) {
            return;
        }
        // A null uri gives a controller with no request, which clears the view. Passing the old
        // controller lets Fresco reuse it. A null config counts as autoplay on.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(uri == null ? null : buildRequest(uri, config))
                .setAutoPlayAnimations(config == null || config.isAutoPlay())
                .setOldController(view.getController());
        if (config != null) {
            applyRounding(view, config);
            ResizingImageListener listener = config.getControllerListener();
            // A listener is created only when a positive loop count must be applied. With no
            // listener and no loop count, none is set.
            if (listener == null && config.getLoopCount() > 0) {
                listener = new ResizingImageListener();
            }
            if (listener != null) {
                // The listener is bound to the view being loaded, even when the caller supplied
                // it.
                listener.setImageView(view);
                // A listener given its own loop count keeps it when the options set none.
                if (config.getLoopCount() > 0) {
                    listener.setLoopCount(config.getLoopCount());
                    listener.setAutoPlay(config.isAutoPlay());
                }
                controllerBuilder.setControllerListener(listener);
            }
        }
        view.setController(controllerBuilder.build());
    }

    private ImageRequest buildRequest(Uri uri, ImageOptions config) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (config == null) {
            return builder.build();
        }
        // Both sides must be positive; for example, width 200 with height 0 decodes at full size.
        if (config.getWidth() > 0 && config.getHeight() > 0) {
            builder.setResizeOptions(new ResizeOptions(config.getWidth(), config.getHeight()));
        }
        // A given postprocessor wins over blur. Blur with radius 10 and iterations 0 runs one
        // iteration of radius 10.
        if (config.getPostprocessor() != null) {
            builder.setPostprocessor(config.getPostprocessor());
        } else if (config.getBlurRadius() > 0) {
            builder.setPostprocessor(new IterativeBoxBlurPostProcessor(
                    Math.max(1, config.getBlurIterations()), config.getBlurRadius()));
        }
        // Priority 5 clamps to the last value, Fresco's highest priority. The Builder default of
        // -1 skips this block.
        if (config.getPriority() >= 0) {
            Priority[] priorities = Priority.values();
            builder.setRequestPriority(priorities[Math.min(config.getPriority(), priorities.length - 1)]);
        }
        if (!config.isCacheEnabled()) {
            builder.disableDiskCache().disableMemoryCache();
        }
        // Any other cache name, or null, keeps the default cache choice.
        if (ImageHelper.CACHE_DIR.equals(config.getCacheName())) {
            builder.setCacheChoice(ImageRequest.CacheChoice.SMALL);
        }
        return builder.build();
    }

    /**
     * Changes only what the options set, so rounding and border colour from the layout stay.
     */
    private void applyRounding(SimpleDraweeView view, ImageOptions config) {
        // When nothing about shape or border is set, the hierarchy is left completely untouched.
        if (!config.isCircle() && config.getCornerRadius() <= 0
                && config.getBorderColor() == null && config.getBorderWidth() <= 0) {
            return;
        }
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // Existing params are reused so layout settings not named in the options survive.
        RoundingParams params = hierarchy.getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        Context context = view.getContext();
        // Circle takes precedence: a corner radius given together with circle is ignored.
        if (config.isCircle()) {
            params.setRoundAsCircle(true);
        } else if (config.getCornerRadius() > 0) {
            params.setCornersRadius(DensityUtils.dip2px(context, config.getCornerRadius()));
        }
        if (config.getBorderColor() != null) {
            params.setBorderColor(config.getBorderColor());
        }
        if (config.getBorderWidth() > 0) {
            params.setBorderWidth(DensityUtils.dip2px(context, config.getBorderWidth()));
        }
        // The params are set back on the hierarchy so the changes take effect, including when a
        // new RoundingParams was created.
        hierarchy.setRoundingParams(params);
    }
}
