// Stand-in for ExoPlayer's ExoPlaybackException, which is not served here: a playback failure
// whose cause tells what went wrong.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
