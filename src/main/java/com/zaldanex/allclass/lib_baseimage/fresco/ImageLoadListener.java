/*
 * Passes Fresco's request-level outcome on to an ImageViewLoader callback, together with the
 * target view and URL given at construction. On success it also looks up the cached file for the
 * URL. Per-producer events and cancellation are ignored.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaldanex.allclass.lib_baseimage.ImageHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Fresco加载图片回调监听
 */
public class ImageLoadListener implements RequestListener {
    private ImageViewLoader callback;
    /**
     * Held weakly so a pending request does not keep the view alive. Once the view is collected,
     * the callback receives null for it.
     */
    private WeakReference<ImageView> viewRef=null;
    private String url;

    public ImageLoadListener(ImageView view, String url, ImageViewLoader callback) {
        this.callback = callback;
        this.url = url;
        viewRef = new WeakReference<>(view);
    }

    /**
     * Returns null when the view has already been garbage collected.
     */
    private ImageView getImageView(){
        if(viewRef!=null){
          return viewRef.get();
        }
        return null;
    }

    @Override
    public void onProducerStart(String requestId, String producerName) {
    }

    @Override
    public void onProducerEvent(String requestId, String producerName, String eventName) {

    }

    @Override
    public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
    }

    @Override
    public void onProducerFinishWithFailure(String requestId, String producerName, Throwable t, Map<String, String> extraMap) {

    }

    @Override
    public void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap) {

    }

    @Override
    public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
    }

    @Override
    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        if (callback != null) {
            // A null or empty URL skips the cache lookup, so the callback gets a null file instead
            // of a parsed Uri.
            File f = TextUtils.isEmpty(url)?null: ImageHelper.getCachedFile(Uri.parse(url));
            callback.load(getImageView(), url, f);
        }
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        if (callback != null) {
            // On failure there is no cached file to report, so the callback's overload without a
            // file is used.
            callback.load(getImageView(), url);
        }
    }

    @Override
    public void onRequestCancellation(String requestId) {

    }

    @Override
    public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {

    }

    @Override
    public boolean requiresExtraMap(String requestId) {
        // Producers need not build extra maps for this listener, because every producer callback
        // here ignores them.
        return false;
    }
}
