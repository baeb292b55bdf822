/*
 * Base loader with no-op methods that a concrete loader overrides. The only shared logic is
 * loadUrl(String), which skips a null or empty url and otherwise parses it and passes the Uri to
 * loadUri.
 */
package com.zaldanex.allclass.lib_baseimage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {

    public ImageLoader() {
    }


    public void init(Context context, ImageConfig config){}

    public void loadUri(Uri uri){}

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUri(Uri.parse(url));
        }
    }

    /**
     * Not routed to loadUri, unlike loadUrl(String).
     */
    public void loadString(String url) {
    }


    public void clear() {
    }

    public void loadResource(View view, int resId, ImageOptions config) {

    }

    public void loadUrl(View view, String url) {

    }

    public void loadUrlWithOptions(View view, String url, ImageOptions config) {

    }

    public void loadUriWithOptions(SimpleDraweeView simpleDraweeView, Uri uri, ImageOptions config) {

    }

}
