package com.minedor.plaan.util;

import android.widget.ProgressBar;

import com.dalvenor.framework.components.image.loader.DownloadRecord;

/**
 * Shows the progress bar while an image loads and hides it when the load ends.
 */
public class ProgressImageListener extends DownloadRecord {

    public ProgressImageListener(ProgressBar progressBar) {
        super(progressBar);
    }
}
