package com.fennemex.musicfree.musicplayer.view;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the player screen's background image, from a url or a drawable resource.
 */
public class BackgroundLoader {
    private Activity activity;
    private RelativeLayout bgLayout;
    private ImageView imageView;
    private DisplayImageOptions options;

    public BackgroundLoader(Activity activity, RelativeLayout bgLayout, ImageView imageView, DisplayImageOptions options) {
        this.activity = activity;
        this.bgLayout = bgLayout;
        this.imageView = imageView;
        this.options = options;
    }

    /**
     * Loads the image at url into the image view through Universal Image Loader.
     */
    public void loadUrl(String url) {
        if (imageView != null) {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    }

    /**
     * Shows a drawable resource, fading it in when animate is true.
     */
    public void loadResource(int resId, boolean animate) {
        if (imageView != null) {
            cancel();
            imageView.setImageResource(resId);
            if (animate) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(300);
                imageView.startAnimation(fadeIn);
            }
        }
    }

    /**
     * Cancels a pending url load, so it cannot replace what is shown; the loader may be uninitialised.
     */
    private void cancel() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
    }

    /**
     * Cancels any pending load and drops the references.
     */
    public void release() {
        if (imageView != null) {
            cancel();
        }
        activity = null;
        bgLayout = null;
        imageView = null;
        options = null;
    }
}
