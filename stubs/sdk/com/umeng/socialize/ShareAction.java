// Stand-in for the Umeng share SDK's ShareAction: sends the text, image or web link to the platform's
// client app as an ACTION_SEND intent and reports to the listener on the main thread: onStart, then
// onResult once the client took the share, or onError when there is no content, WeChat has no app id
// (PlatformConfig), the client app is not installed or does not accept it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA media = platform;
        report(l -> l.onStart(media));
        if (media == null) {
            fail(null, "no share platform set");
            return;
        }
        String content = buildText();
        String imageUrl = image != null ? image.toUrl() : null;
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(imageUrl)) {
            fail(media, "nothing to share");
            return;
        }
        if ((media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE)
                && TextUtils.isEmpty(PlatformConfig.getWeixinId())) {
            fail(media, "WeChat app id is not configured");
            return;
        }
        if (activity == null || !isInstalled(media.getClientPackage())) {
            fail(media, media + " client is not installed");
            return;
        }
        // This stub sends a plain-text ACTION_SEND intent to the client package and passes the
        // image only as a URL extra. The Umeng SDK shares through each platform's own SDK instead.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(media.getClientPackage())
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
        if (web != null && web.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            intent.putExtra("image_url", imageUrl);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(media, media + " client does not accept shares");
            return;
        }
        // onResult is reported as soon as the client's activity starts, and this stub never calls
        // onCancel. The Umeng SDK reports the outcome the platform hands back, including a cancel
        // when the user backs out.
        report(l -> l.onResult(media));
    }

    private String buildText() {
        StringBuilder sb = new StringBuilder();
        if (web != null) {
            append(sb, web.getTitle());
            append(sb, web.getDescription());
            append(sb, web.toUrl());
        } else {
            append(sb, text);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(part);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void fail(final SHARE_MEDIA media, final String reason) {
        report(l -> l.onError(media, new IllegalStateException(reason)));
    }

    private interface Report {
        void to(UMShareListener listener);
    }

    private void report(final Report report) {
        final UMShareListener l = listener;
        if (l != null) {
            mainHandler.post(() -> report.to(l));
        }
    }
}
