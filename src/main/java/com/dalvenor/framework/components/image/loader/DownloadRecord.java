/*
 * Toggles a progress view in step with an image load. The view is shown when loading starts and
 * set to GONE when the load completes, fails or is cancelled, so every end of a load hides it.
 */
package com.dalvenor.framework.components.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows a progress view while an image loads and hides it when the load ends.
 */
public class DownloadRecord extends SimpleImageLoadingListener {
    /**
     * Owned by the caller; each callback here only changes its visibility.
     */
    private final View progress;

    public DownloadRecord(View progress) {
        this.progress = progress;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progress.setVisibility(View.GONE);
    }
}
