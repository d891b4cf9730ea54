/*
 * Wraps a MyVideoView with a play button overlay, a loading indicator and, in live mode only, a
 * media controller with a "more" button. A stream URL is built from a StreamQuality's base URL,
 * the movie id, the session token, the bitrate and the trailer flag. Clicks on the play button
 * start, pause or resume playback. The more button opens a QualityDialog, whose item clicks come
 * back through onClick. A quality switch releases the player, loads the new URL and seeks back to
 * the saved position. setVideoData must be called before playback starts, and state changes are
 * reported to an optional VideoPlayerListener.
 */
package com.minedor.plaan.components;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;
import com.minedor.plaan.activity.movieinfo.quality.QualityDialog;
import com.minedor.plaan.util.MyVideoView;

import java.util.List;

public class VideoPlayerView extends RelativeLayout
        implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        View.OnClickListener, MediaControllerWithMore.MoreClickListener {
    private static final String TAG = VideoPlayerView.class.getName();

    /**
     * Bitrate of the stream being played, used to ignore requests for the same quality.
     */
    private int currentKbps;

    private ImageView playButton;
    private MyVideoView videoView;
    private View loadingView;
    VideoPlayerListener listener = null;
    /**
     * True once a URI has been loaded. stopPlayback and resetForQualitySwitch clear it, so the
     * next start loads a URI again.
     */
    private boolean started = false;
    MediaControllerWithMore mediaController;

    int movieId;
    private Context context;
    List<StreamQuality> qualities;
    private boolean trailer;
    int seekPosition;

    public interface VideoPlayerListener {
        void onPlaybackReleased(VideoPlayerView playerView);

        void onQualityChangeStarted(VideoPlayerView playerView);

        void onPlaybackStarted(VideoPlayerView playerView);

        void onPlaybackPaused(VideoPlayerView playerView);

        void onPlaybackResumed(VideoPlayerView playerView);
    }

    public boolean isStarted() {
        return started;
    }

    public VideoPlayerView(Context context, boolean isLive) {
        super(context);
        initViews(context, isLive);
    }

    private void initViews(Context context, boolean isLive) {
        this.context = context;
        inflate(context, R.layout.layout_video_player, this);
        setBackgroundColor(Color.BLACK);
        playButton = (ImageView) findViewById(R.id.video_player_play_iv);

        loadingView = findViewById(R.id.video_layout_pb);
        videoView = (MyVideoView) findViewById(R.id.video_player_video_view);
        if(isLive) {
            mediaController = new MediaControllerWithMore(context);
            mediaController.setListener(this);
        }



        playButton.setOnClickListener(this);


        // Without live mode there is no controller, so only the play button controls playback.
        if (videoView != null && mediaController != null) {
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
        }
        if (videoView != null)
            videoView.setOnPreparedListener(this);
    }


    public void setVideoData(List<StreamQuality> qualities, int movieId, boolean trailer) {
        this.movieId = movieId;
        this.qualities = qualities;
        this.trailer = trailer;

    }


    public void startPlayback() {
        // Always uses the first quality. An empty qualities list throws, and so does a null list,
        // meaning setVideoData was not called.
        String fullUrl = qualities.get(0).getUrl() + "streamHandler.ashx?movieId=" + movieId + "&key=" + Session.getInstance().getToken() + "&kbps=" + qualities.get(0).getKbps() + "&trailer=" + trailer + "&Client_Type=1";
        currentKbps = qualities.get(0).getKbps();
        Uri link = Uri.parse(fullUrl);


        // The URI is set only on the first start, and the loading view is shown only then. Later
        // calls just restart the same video.
        if (!started) {
            videoView.setVideoURI(link);
            loadingView.setVisibility(VISIBLE);

        }
        started = true;


        videoView.start();

        playButton.setVisibility(INVISIBLE);
        if (listener != null) listener.onPlaybackStarted(this);

    }

    public void switchQuality(StreamQuality quality) {
        // A quality with the current bitrate is ignored entirely, including the listener call.
        if (quality.getKbps() != currentKbps) {

            String fullUrl = quality.getUrl() + "streamHandler.ashx?movieId=" + movieId + "&key=" + Session.getInstance().getToken() + "&kbps=" + quality.getKbps() + "&trailer=" + trailer + "&Client_Type=1";
            currentKbps = quality.getKbps();
            Uri link = Uri.parse(fullUrl);


            // In the switch flow, resetForQualitySwitch has just cleared started, so the new URI
            // is loaded here.
            if (!started) {
                videoView.setVideoURI(link);


            }
            started = true;


            videoView.start();
            // Returns to the position saved in onClick before the release. The loading view stays
            // up until onPrepared or onSeekComplete hides it.
            videoView.seekTo(seekPosition);

            playButton.setVisibility(INVISIBLE);
            loadingView.setVisibility(VISIBLE);

            if (listener != null) listener.onPlaybackStarted(this);
        }

    }



    public void resumePlayback() {
        // Does nothing before the first start, so a pause and resume cannot begin playback without
        // a URI.
        if (started) {
            videoView.start();

            playButton.setVisibility(INVISIBLE);
            if (listener != null) listener.onPlaybackResumed(this);


        }

    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;

    }


    public long getPosition() {
        return videoView.getCurrentPosition();
    }


    public void pausePlayback() {
        videoView.pause();
        playButton.setVisibility(VISIBLE);
        if (listener != null) listener.onPlaybackPaused(this);
    }

    @Override
    public void onClick(View v) {
        // Quality rows carry their StreamQuality in the view tag. This view is handed to
        // QualityDialog in onMoreClick.
        if(v.getId() == R.id.quality_item) {
            //Quality Switched
            // The quality already playing keeps the player as it is: released, switchQuality
            // would not load it again.
            if (((StreamQuality) v.getTag()).getKbps() == currentKbps) {
                return;
            }
            // The position must be read before stopPlayback releases the player.
            seekPosition = videoView.getCurrentPosition();
            stopPlayback();
            resetForQualitySwitch();
            switchQuality((StreamQuality) v.getTag());
        } else {
//            Regular play or pause


            if (!started) {
                startPlayback();
            } else {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }

            }
        }
    }

    public void stopPlayback() {
        videoView.releasePlayer();
        started = false;
        if (listener != null) listener.onPlaybackReleased(this);
    }

    public void resetForQualitySwitch() {

        // stopPlayback has already cleared the flag; this step adds the quality-change
        // notification.
        started = false;
        if (listener != null) listener.onQualityChangeStarted(this);
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(GONE);
        // The seek listener is attached on each prepare so that the seek in switchQuality can hide
        // the loading view when it completes.
        mp.setOnSeekCompleteListener(this);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onMoreClick(View v) {
        // The dialog gets the current bitrate and this view as its click target; its selections
        // arrive in onClick.
        new QualityDialog(context, qualities, currentKbps, this).show();
    }

}
