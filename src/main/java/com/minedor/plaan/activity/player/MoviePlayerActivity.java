/*
 * Plays a movie, a live channel or a bare stream URL full screen in landscape, choosing the source
 * from the launching intent's extras. onCreate restores state, builds the player view, and sets
 * its source and start position. onStop records the position and the player's ad list and releases
 * the player. onStart rebuilds the player from those values only after a stop, while onPause and
 * onResume just pause and resume it. A screen view is sent to the app tracker on each create.
 */
package com.minedor.plaan.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minedor.plaan.activity.home.homefagment.live.LiveItem;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.components.VideoClip;
import com.minedor.plaan.components.videoplayer.BasePlayer;
import com.minedor.plaan.components.videoplayer.VideoPlayerView;

import java.util.ArrayList;

/**
 * State(in): movie, position
 * State(out): position, advertisments if present
 */
public class MoviePlayerActivity extends ActionBarActivity {
    private static final String TAG = MoviePlayerActivity.class.getName();
    private Movie movie;
    private LiveItem channel;
    private VideoPlayerView playerView;
    private boolean isLive;
    private String url;

    /**
     * Movie mode: restoreState reads the "movie" extra, and the player gets its stream URLs, HLS
     * URL and ads.
     */
    public static Intent createIntent(Context context, Movie movie) {
        Intent i = new Intent(context, MoviePlayerActivity.class);
        i.putExtra("movie", movie);
        return i;
    }

    /**
     * Live mode: the channel's URL is played as a live source with controller offset 0, since
     * restoreState sets the offset only for URL intents.
     */
    public static Intent createIntent(Context context, LiveItem channel) {
        Intent i = new Intent(context, MoviePlayerActivity.class);
        i.putExtra("CHANNEL_TAG", channel);
        return i;
    }

    /**
     * URL mode is checked first in initPlayer; isLive and controllerOffset go straight into the
     * stream source.
     */
    public static Intent createUrlIntent(Context context, String url, boolean isLive, int controllerOffset) {
        Intent intent = new Intent(context, MoviePlayerActivity.class);
        intent.putExtra("URL_TAG", url);
        intent.putExtra("IS_LIVE_TAG", isLive);
        intent.putExtra("CONTROLLER_TIME_OFFSET_TAG", controllerOffset);
        return intent;
    }

    /**
     * True between onStop and onStart, so onStart rebuilds the player only after a stop and not on
     * the first start, which onCreate already covers.
     */
    private boolean stopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation, title and fullscreen are set before setContentView, since window features
        // must be requested before content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
        // Ads restored from saved state win; otherwise a copy of the movie's ad list is made.
        if (movie != null && advertisements == null && movie.getAdvertisments() != null) {
            advertisements = new ArrayList<VideoClip>(movie.getAdvertisments());
        }

        playerView = new VideoPlayerView(this);
        initPlayer();
        setContentView(playerView);
        setupTracker();
    }

    private void initPlayer() {
        BasePlayer.StreamSource source;
        if (!TextUtils.isEmpty(url)) {

            Log.e(TAG, "initPlayer " + url);
            source = new BasePlayer.StreamSource(url, isLive, true, controllerTimeOffset);
        } else if (channel == null) {
            source = new BasePlayer.StreamSource(movie.getId(), movie.getStreamUrlList(), movie.getHLSUrl(), false, advertisements);
        } else {
            source = new BasePlayer.StreamSource(channel.getUrl(), true, false, controllerTimeOffset);
        }
        playerView.setPlaybackSource(source);
        // 0 on a fresh start, or the position restored from a movie's saved state.
        playerView.setStartPosition(position);
        stopped = false;
    }

    private ArrayList<VideoClip> advertisements;
    private long position = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("position", position);
        if (!TextUtils.isEmpty(url)) {
            outState.putString("URL_TAG", url);
        } else {
            if (channel == null) {
                outState.putLong("moive_id", movie.getId());
                outState.putSerializable("movie", movie);
            } else {
                outState.putSerializable("CHANNEL_TAG", channel);
            }
            ArrayList<VideoClip> clips = playerView.getAdvertisments();
            // An empty ad list is stored too, so that after a restore onCreate does not copy the
            // movie's ads again and ads already watched do not play again.
            if (clips != null) {
                outState.putSerializable("ads", clips);
            }
        }
        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Intent extras pick the mode, checking channel first, then URL, then movie; only the
        // movie branch reads the saved bundle, and a missing movie extra finishes the activity.
        if (getIntent().hasExtra("CHANNEL_TAG")) {
            channel = (LiveItem) getIntent().getExtras().getSerializable("CHANNEL_TAG");
        } else if(getIntent().hasExtra("URL_TAG")) {
            this.url = getIntent().getExtras().getString("URL_TAG");
            this.isLive = getIntent().getExtras().getBoolean("IS_LIVE_TAG");
            this.controllerTimeOffset = getIntent().getExtras().getInt("CONTROLLER_TIME_OFFSET_TAG");
        }else {
            if (savedInstanceState != null) {
                advertisements = (ArrayList<VideoClip>) savedInstanceState.getSerializable("ads");
                position = savedInstanceState.getLong("position", 0);
            }
            if (getIntent().hasExtra("movie")) {
                movie = (Movie) getIntent().getExtras().getSerializable("movie");
            } else finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Position and ads are read before the player is released; while an ad is playing the
        // position is reset to 0, so the restart begins from the start.
        position = playerView.getPosition();
        advertisements = playerView.getAdvertisments();
        if (playerView.isAdPlaying()) {
            position = 0;
        }
        if (playerView != null) {
            playerView.releasePlayer();
        }
        stopped = true;
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before the default back handling finishes the activity.
        if (playerView != null)
            playerView.stopPlayback();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (stopped) {
            // The player released in onStop is created again and set to start at the position
            // recorded there.
            playerView.initPlayer();
            playerView.setStartPosition(position);
            stopped = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null)
            playerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null)
            playerView.resume();
    }
    private void setupTracker() {
        // Get tracker.
        Tracker t = ((FilmNetApplication) this.getApplication()).getTracker(FilmNetApplication.TrackerId.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Movie Player");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }
    /**
     * Set only from URL intents; channel mode keeps this 0.
     */
    private int controllerTimeOffset = 0;

}
