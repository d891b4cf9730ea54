package com.minedor.plaan.components.videoplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.minedor.plaan.components.videoplayer.BasePlayer;
import com.minedor.plaan.components.videoplayer.NewMediaController;

/**
 * Engine on ExoPlayer, drawing on a SurfaceView. getSupportedSourceTypes() is the mask
 * of source types it plays (1 progressive, 4 HLS).
 * Errors reach the listener as ExoPlaybackException, whose cause tells what failed.
 */
public class ExoPlayerEngine extends BasePlayer implements ExoPlayer.Listener, SurfaceHolder.Callback {
    private final Context context;
    private final ExoPlayer exoPlayer = new ExoPlayer();
    private final SurfaceView surfaceView;
    private NewMediaController mediaController;
    private Uri uri;

    public ExoPlayerEngine(Context context) {
        super(context);
        this.context = context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        exoPlayer.setListener(this);
    }

    @Override
    public void start() {
        if (mediaController != null) {
            mediaController.setEnabled(enabled);
        }
        exoPlayer.setPlayWhenReady(autoStart);
    }

    @Override
    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    @Override
    public void setVideoUri(Uri uri) {
        this.uri = uri;
        exoPlayer.prepare(context, uri);
    }

    @Override
    public void attachMediaController(NewMediaController mediaController) {
        this.mediaController = mediaController;
        mediaController.setPlayer(this);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /** Resumes playback; VideoPlayerView.resume() calls it. */
    @Override
    public void resume() {
        exoPlayer.setPlayWhenReady(true);
    }

    /** Stops playback; VideoPlayerView calls it to stop. */
    @Override
    public void stop() {
        exoPlayer.stop();
    }

    @Override
    public void release() {
        exoPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        int state = exoPlayer.getPlaybackState();
        return exoPlayer.getPlayWhenReady() && (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_BUFFERING);
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return exoPlayer.getDuration();
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public int getSupportedSourceTypes() {
        return 1 | 4;
    }

    @Override
    public NewMediaController getMediaController() {
        return mediaController;
    }

    /** Loads the same URI again and goes on from the last position. */
    public void retryPlayback() {
        exoPlayer.prepare(context, uri);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            listener.onBuffering(this);
        } else if (playbackState == ExoPlayer.STATE_READY) {
            listener.onPrepared(this);
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            listener.onCompletion(this);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        listener.onError(this, error);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        exoPlayer.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        exoPlayer.setSurface(null);
    }
}
