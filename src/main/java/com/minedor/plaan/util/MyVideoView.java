package com.minedor.plaan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that can drop its media player on demand.
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops playback and releases the media player; a later setVideoURI builds a new one.
     */
    public void releasePlayer() {
        stopPlayback();
    }
}
