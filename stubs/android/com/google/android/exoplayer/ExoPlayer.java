// Stand-in for ExoPlayer (r1), which is not served here: it has no renderers of its own and plays
// through the platform MediaPlayer on the given surface, reporting in ExoPlayer-like states.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.upstream.HttpDataSource;

public class ExoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Listener listener;
    private int state = STATE_IDLE;
    private boolean prepared = false;
    private boolean playWhenReady = false;
    /** The last known position; before preparation, the position to start from. */
    private long position = 0;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Starts loading uri; playback starts from the current position once ready. */
    public void prepare(Context context, Uri uri) {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            fail(new HttpDataSource.HttpDataSourceException(String.valueOf(e)));
            return;
        }
        setState(STATE_PREPARING);
        mediaPlayer.prepareAsync();
    }

    /**
     * Changing playWhenReady notifies no listener here, unlike ExoPlayer, whose listeners get
     * onPlayerStateChanged when it changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        if (prepared) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /** The length in ms, or 0 while unknown. */
    public long getDuration() {
        // An unknown length gives 0 here, where ExoPlayer gives UNKNOWN_TIME.
        return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    public void stop() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        listener = null;
        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (position > 0) {
            mp.seekTo((int) position);
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    /**
     * Unsupported or malformed media fail as a decoder failure, I/O and server failures as an
     * HTTP data source failure, anything else without a cause.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        String message = "MediaPlayer error " + what + ", " + extra;
        if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            fail(new MediaCodecTrackRenderer.DecoderInitializationException(message));
        } else if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            fail(new HttpDataSource.HttpDataSourceException(message));
        } else {
            fail(null);
        }
        return true;
    }

    private void fail(Exception cause) {
        setState(STATE_IDLE);
        if (listener != null) {
            listener.onPlayerError(new ExoPlaybackException(cause == null ? "playback failed" : cause.getMessage(), cause));
        }
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
