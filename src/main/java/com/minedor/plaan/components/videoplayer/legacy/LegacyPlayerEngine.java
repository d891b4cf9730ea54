package com.minedor.plaan.components.videoplayer.legacy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.minedor.plaan.components.videoplayer.BasePlayer;
import com.minedor.plaan.components.videoplayer.NewMediaController;
import com.minedor.plaan.util.MyVideoView;

/**
 * Engine on the platform player (MyVideoView). getSupportedSourceTypes() is the
 * mask of source types it plays (1 progressive, 4 HLS).
 */
public class LegacyPlayerEngine extends BasePlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {
    private final MyVideoView videoView;
    private NewMediaController mediaController;

    public LegacyPlayerEngine(Context context) {
        super(context);
        videoView = new MyVideoView(context);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    @Override
    public void start() {
        if (mediaController != null) {
            mediaController.setEnabled(enabled);
        }
        if (autoStart) {
            videoView.start();
        }
    }

    @Override
    public void seekTo(long position) {
        videoView.seekTo((int) position);
    }

    @Override
    public void setVideoUri(Uri uri) {
        videoView.setVideoURI(uri);
    }

    @Override
    public void attachMediaController(NewMediaController mediaController) {
        this.mediaController = mediaController;
        mediaController.setPlayer(this);
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    /** Resumes playback; VideoPlayerView.resume() calls it. */
    @Override
    public void resume() {
        videoView.start();
    }

    /** Stops playback; VideoPlayerView calls it to stop. */
    @Override
    public void stop() {
        videoView.releasePlayer();
    }

    @Override
    public void release() {
        videoView.releasePlayer();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return Math.max(0, videoView.getDuration());
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public int getSupportedSourceTypes() {
        return 1 | 4;
    }

    @Override
    public NewMediaController getMediaController() {
        return mediaController;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(this);
        mp.setOnBufferingUpdateListener(this);
        listener.onPrepared(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onCompletion(this);
    }

    /** Handled here, so VideoView shows no dialog of its own. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            listener.onBuffering(this);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            listener.onPrepared(this);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onProgress(percent, videoView.getCurrentPosition() / 1000, Math.max(0, videoView.getDuration()) / 1000);
    }
}
