// Stand-in for ExoPlayer's MediaCodecTrackRenderer, which is not served here: only its decoder
// failure type, which the player raises when the platform cannot decode a stream.
package com.google.android.exoplayer;

public class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }
}
