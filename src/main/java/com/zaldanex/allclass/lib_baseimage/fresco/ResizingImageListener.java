/*
 * Fresco controller listener that, once the final image is set, resizes a weakly held ImageView to
 * the decoded size and sets up animated results. setImageView, the aspect ratio, loop count and
 * autoPlay must be set before the final image arrives to take effect. The aspect ratio selects the
 * mode: zero with a fixed height and wrap-content width scales the width, non-negative fills
 * wrap-content sides with the pixel size, and negative sets a SimpleDraweeView's own aspect ratio
 * instead. Intermediate, failure, submit and release callbacks do nothing.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;

public class ResizingImageListener implements ControllerListener {
    private WeakReference<ImageView> imageViewRef;
    private AnimationListener animationListener;
    private int loopCount;
    private boolean autoPlay = true;
    private float aspectRatio = 0.f;

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }


    public ResizingImageListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public ResizingImageListener() {

    }

    @Override
    public void onSubmit(String s, Object o) {

    }

    @Override
    public void onFinalImageSet(String s, Object imageInfo, Animatable animatable) {
        // 根据结果实际尺寸，动态刷新图片宽高 （对于wrap_content支持）
        ImageView imageView = imageViewRef != null ? imageViewRef.get() : null;
        if (imageView != null && imageInfo instanceof ImageInfo) {
            ImageInfo info = (ImageInfo) imageInfo;
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null && info.getWidth() > 0 && info.getHeight() > 0) {
                // Keeps the fixed height and scales width in integer math, e.g. height 300 with an
                // 800x600 image gives 300 * 800 / 600 = 400.
                if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height > 0 && aspectRatio == 0.f) {
                    // 按照最大高度限制，确定图片宽度
                    if (info.getHeight() > 0)
                        lp.width = lp.height * info.getWidth() / info.getHeight();
                } else {
                    // A negative aspect ratio leaves both wrap-content sides unchanged here and
                    // relies on the SimpleDraweeView ratio below.
                    if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && aspectRatio >= 0)
                        lp.width = info.getWidth();

                    if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && aspectRatio >= 0)
                        lp.height = info.getHeight();
                }


                // 更新View的布局参数
                imageView.setLayoutParams(lp);

                // ImageView为SimpleDraweeView类型，更新本身的AspectRatio
                if (imageView instanceof SimpleDraweeView) {
                    if (info.getHeight() > 0 && info.getWidth() > 0 && aspectRatio < 0)
                        ((SimpleDraweeView) imageView).setAspectRatio(info.getWidth() * 1f / info.getHeight());
                }
            }
        }
        if (animatable == null || !(animatable instanceof Animatable))
            return;

        // The cast expects Fresco's AnimatedDrawable2; any other Animatable throws
        // ClassCastException.
        AnimatedDrawable2 animatedGif = (AnimatedDrawable2) animatable;
        if (animationListener != null)
            animatedGif.setAnimationListener(animationListener);

        // With the default loop count of 0, the backend keeps its own looping and playback is not
        // started here.
        if (loopCount > 0) {
            animatedGif.setAnimationBackend(new LoopCountOverrideBackend(
                    animatedGif.getAnimationBackend(), loopCount));
            if (autoPlay)
                animatable.start();
        }
    }

    @Override
    public void onIntermediateImageSet(String s, @Nullable Object o) {

    }

    @Override
    public void onIntermediateImageFailed(String s, Throwable throwable) {

    }

    @Override
    public void onFailure(String s, Throwable throwable) {

    }

    @Override
    public void onRelease(String s) {

    }

    /**
     * A null view is ignored and keeps any earlier reference; the weak reference lets the view be
     * collected while a load is pending.
     */
    public void setImageView(ImageView imageView) {
        if (imageView != null)
            imageViewRef = new WeakReference<>(imageView);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoopCount(int count) {
        this.loopCount = count;
    }

}
