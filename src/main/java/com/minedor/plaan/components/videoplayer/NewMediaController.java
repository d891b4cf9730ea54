package com.minedor.plaan.components.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minedor.plaan.R;

import java.util.Locale;

/**
 * Play/pause button, seek bar with position and length texts and a full screen button, shown for
 * a few seconds by a tap on the player's view. It reports to its listener: key 1 when shown, 2 when
 * hidden, 3 with a Long position in ms while the seek bar is dragged, and 4 when the drag ends.
 */
public class NewMediaController extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final int SHOW_TIMEOUT = 3000;
    private static final int SEEK_MAX = 1000;

    public interface MediaControllerListener {
        void onControllerEvent(NewMediaController controller, int key, Object data);
    }

    public interface FullScreenHandler {
        boolean isFullScreen();

        void toggleFullScreen();
    }

    private MediaControllerListener eventListener;
    private FullScreenHandler fullScreenHandler;
    private BasePlayer player;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView lengthText;
    private ImageButton fullScreenButton;
    private int progressOffset = 0;
    private boolean dragging = false;

    private Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, 500);
        }
    };

    private Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public NewMediaController(Context context) {
        this(context, null);
    }

    public NewMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x80000000);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setContentDescription(context.getString(R.string.media_controller_play_pause));
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    updatePlayPause();
                }
            }
        });
        positionText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(this);
        lengthText = new TextView(context);
        lengthText.setTextColor(Color.WHITE);
        fullScreenButton = new ImageButton(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullScreenButton.setBackgroundColor(Color.TRANSPARENT);
        fullScreenButton.setContentDescription(context.getString(R.string.media_controller_full_screen));
        fullScreenButton.setVisibility(GONE);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenHandler != null) {
                    fullScreenHandler.toggleFullScreen();
                }
            }
        });
        addView(playPauseButton);
        addView(positionText);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(lengthText);
        addView(fullScreenButton);
        setVisibility(INVISIBLE);
    }

    public void setEventListener(MediaControllerListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        this.fullScreenHandler = fullScreenHandler;
        fullScreenButton.setVisibility(fullScreenHandler == null ? GONE : VISIBLE);
    }

    /**
     * Added to the shown times, e.g. the time of day an archived live stream starts at.
     */
    public void setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
    }

    public int getSeekbarWidth() {
        return seekBar.getWidth();
    }

    /**
     * Called by an engine when it attaches this controller; a tap on the engine's view toggles
     * the controller.
     */
    public void setPlayer(BasePlayer player) {
        this.player = player;
        player.getView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getVisibility() == VISIBLE) {
                        hide();
                    } else {
                        show();
                    }
                }
                return false;
            }
        });
    }

    /** A disabled controller (live streams) cannot seek. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(updater);
        post(updater);
        removeCallbacks(hider);
        postDelayed(hider, SHOW_TIMEOUT);
        fireEvent(1, null);
    }

    public void hide() {
        setVisibility(INVISIBLE);
        removeCallbacks(updater);
        removeCallbacks(hider);
        fireEvent(2, null);
    }

    private void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        updatePlayPause();
        long position = player.getCurrentPosition();
        long length = player.getDuration();
        // The bar runs from 0 to SEEK_MAX: 30000 ms of 120000 ms gives 250.
        seekBar.setProgress(length > 0 ? (int) (position * SEEK_MAX / length) : 0);
        positionText.setText(formatTime(position + progressOffset));
        lengthText.setText(formatTime(length + progressOffset));
    }

    private void updatePlayPause() {
        playPauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private long seekPosition(int progress) {
        return player == null ? 0 : progress * player.getDuration() / SEEK_MAX;
    }

    /** h:mm:ss, e.g. 3725000 ms gives 1:02:05. */
    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private void fireEvent(int key, Object data) {
        if (eventListener != null) {
            eventListener.onControllerEvent(this, key, data);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            positionText.setText(formatTime(seekPosition(progress) + progressOffset));
            fireEvent(3, Long.valueOf(seekPosition(progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        removeCallbacks(hider);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (player != null) {
            player.seekTo(seekPosition(seekBar.getProgress()));
        }
        fireEvent(4, null);
        postDelayed(hider, SHOW_TIMEOUT);
    }
}
