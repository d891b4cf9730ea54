/*
 * Hosts a swappable playback engine inside a layout, along with its media controller, ad overlays,
 * a quality selector and seek-preview thumbnails. A caller hands a stream source to
 * setPlaybackSource, which loads ads keyed by start second and the quality variants, and then
 * calls startPlayback or setStartPosition. Those play the ad keyed at second 0 first; playMovie
 * then picks an HLS or bitrate stream, and playUrl starts the engine. While playback runs, a
 * one-second runnable shows image ads as their times pass. A background MediaMetadataRetriever
 * fills a shared thumbnail map that controller seek events display. Errors from the ExoPlayer
 * engine either retry or switch for good to the legacy engine, which resumes at the same position.
 */
package com.minedor.plaan.components.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.movieinfo.ImageInfo;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.components.VideoClip;
import com.minedor.plaan.components.videoplayer.exo.ExoPlayerEngine;
import com.minedor.plaan.components.videoplayer.legacy.LegacyPlayerEngine;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Acts as its own click listener, controller listener and engine listener, so every button tap,
 * controller event and engine callback comes back into this class.
 */
public class VideoPlayerView extends RelativeLayout implements View.OnClickListener, NewMediaController.MediaControllerListener, BasePlayer.PlayerListener{
	
	private static final String TAG = VideoPlayerView.class.getName();

	private Context context;

	private View progressBar;
	
	private ViewGroup videoHolder;

	/**
	 * Receives start, resume, pause, stop and release notifications; each call site checks it for
	 * null, so it is optional.
	 */
	VideoPlayerListener listener = null;

	private ImageView playButton;
	
	/**
	 * Bound to the thread that builds the view; it runs progressUpdater and the delayed ad timers,
	 * and releasePlayer drops everything queued on it.
	 */
	Handler handler = new Handler();

	private LinearLayout qualityHolder;
	
	private ImageView advImage;
	
	private TextView advSubtitle;
	
	private View skipButton;

	private View moreInfoButton;

	/**
	 * Rebuilt by initPlayer; null after releasePlayer until initPlayer runs again.
	 */
	private BasePlayer player;

	private NewMediaController mediaController;

	private BasePlayer.StreamSource playbackSource;

	private MediaMetadataRetriever metadataRetriever;

	/**
	 * Number of thumbnail slots across the whole duration; extractThumbnails replaces the default
	 * 10, and the same value maps seek positions to slots and slots to screen offsets.
	 */
	private int lookAheadCount = 10;

	/**
	 * Set only by onError and not cleared anywhere in this class, so once set, every later
	 * initPlayer builds the legacy engine.
	 */
	private boolean legacyPlayerForced = false;
	
	/**
	 * Quality buttons keyed by kbps; if two variants share a kbps, the later button replaces the
	 * earlier one here.
	 */
	private SparseArray<TextView> qualityViews = new SparseArray<>();

	/**
	 * Source type last passed to playUrl (1 plain stream, 4 HLS, -1 before any playback); only 1
	 * lets onControllerEvent show the quality selector.
	 */
	private int sourceType = -1;

	private int currentQuality;

	// Written by the extraction thread and read on the UI thread, so a concurrent map.
	private Map<Integer, Drawable> thumbnails = new ConcurrentHashMap<Integer, Drawable>();

	private ImageView lookAheadImage;

	private boolean lookAheadReady = false;

	/**
	 * Ads keyed by start second, with key 0 the pre-roll; entries are removed as they are picked
	 * up, so each ad is handled at most once, and a second clip with the same start time replaces
	 * the first.
	 */
	private Map<Integer, VideoClip> advertisements;

	private boolean adPlaying = false;

	/**
	 * Set on the first skipAdvertisement and not cleared in this class, so the ad-to-movie switch
	 * runs once even if the skip button, the timer and completion all fire.
	 */
	private boolean adDismissed = false;

	/**
	 * True once playUrl has run; it decides whether playUrl hands the engine a new URI and whether
	 * a tap starts playback or toggles pause.
	 */
	private boolean started = false;

	/**
	 * Movie start point in milliseconds; playUrl seeks to it, and onPrepared seeks again if the
	 * engine is still near the beginning.
	 */
	long startPosition;

	private long lastSeekPosition = 0;

	/**
	 * Inflates the layout and builds an engine right away, so setPlaybackSource can use player as
	 * soon as the view exists.
	 */
	public VideoPlayerView(Context context) {
		super(context);
		initViews(context);
	}


	// runs every second and shows an image advertisement whose start time has been reached
	Runnable progressUpdater = new Runnable() {
		
		@Override
		public void run() {
			if (player != null) {
				final long p = player.getCurrentPosition();
				if(advertisements != null && advertisements.size() > 0){
					
					// Advertisement keys are start times compared against whole seconds, so the
					// millisecond value from getCurrentPosition() is truncated here.
					final long seconds = p / 1000;
					
					VideoClip adv = null;
					// Checks the current second and the two before it, so an ad still fires when a
					// tick lands late. Example: at 65,300 ms it tries keys 65, 64 and 63 and stops
					// at the first hit.
					for(int i = (int) seconds; i >= seconds - 2; i--){
						adv = advertisements.remove(i);
						if(adv != null){
							break;
						}
					}
					
					// Type 1 is an image ad. A video ad found here has already been removed from
					// the map, so it is dropped and not played.
					if(adv != null && adv.getType() == 1){
						showAdvertisement(adv, false, false);
					}
				}
				
				// Reschedules itself only while an engine exists, so the loop ends by itself after
				// releasePlayer.
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * showSkip marks the skippable pre-roll, which ends the ad and starts the movie; center places
	 * the image in the middle rather than at the bottom.
	 */
	private void showAdvertisement(final VideoClip adv, final boolean showSkip, boolean center) {
		final int maxWidth = getWidth();
		final int maxHeight = getHeight();
		final ImageInfo image = adv.getImage();
		final int h = image.scaleHeight(maxWidth);
		final int w = image.scaleWidth(maxHeight);
		// If the height returned for the full view width is more than the view height, the image
		// is fitted by height instead. Example: for a 1000x500 view where scaleHeight(1000)
		// returns 750, it requests scaleWidth(500) by 500.
		final int finalWidth = h > maxHeight ? w : maxWidth;
		final int finalHeight = h > maxHeight ? maxHeight : h;
		
		// A view that has not been laid out yet has a zero size, so the unresized URL is
		// requested.
		String imgUrl = finalWidth == 0 || finalHeight == 0 ? image.getResizedUrl() : image.getResizedUrl(finalWidth, finalHeight);
		if(center){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			advImage.setLayoutParams(params);
		}else{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			advImage.setLayoutParams(params);
		}
		ImageLoader.getInstance().displayImage(imgUrl, advImage, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A skippable (pre-roll) image that cannot be loaded ends the ad at once and starts
				// the movie, as its timer would have.
				if(showSkip){
					skipAdvertisement();
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				advImage.setVisibility(VISIBLE);
				advImage.setTag(adv);
				if(showSkip){
					showSkipButton();
				}
				// The image stays up for getSkipTime seconds; after that a skippable ad hands over
				// to the movie, and a mid-roll image just disappears.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						advImage.setVisibility(View.INVISIBLE);
						if(showSkip){
							skipAdvertisement();
						}
					}
				}, adv.getSkipTime() * 1000);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Releases the look ahead metadata retriever on a background thread.
	 * @param clear whether the extracted thumbnails are cleared too
	 */
	private void releaseRetriever(final boolean clear) {
		// Releases on a separate thread so the caller does not wait on release. The field is
		// cleared at once, so running extraction loops see a different retriever and stop. With
		// clear false, the thumbnails survive for the next retriever.
		lookAheadReady = false;
		if(clear){
			thumbnails.clear();
		}
		currentUrl = null;
		final MediaMetadataRetriever retriver = metadataRetriever;
		if(retriver != null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						retriver.release();
					} catch (java.io.IOException e) {
						Log.w(TAG, "Can not release metadata retriever", e);
					}
				}
			}).start();
			metadataRetriever = null;
			}
	}

	private void clearLookAhead() {
		releaseRetriever(true);
	}

	private void resetPlayback() {
		resetPlayer(true);
	}

	/**
	 * Replaces the engine with a fresh one and resets started, so the next playUrl sets the URI
	 * again. With clearLookAheadData false, the retriever and thumbnails are kept, as
	 * changeQuality and the engine switch need.
	 */
	private void resetPlayer(boolean clearLookAheadData) {
		errorCount = 0;
		if(clearLookAheadData){
			clearLookAhead();
		}
		if (player != null) {
			player.stop();
			player.release();
		}
		lastSeekPosition = 0;
		player = null;
		initPlayer();
		started = false;
	}

	/**
	 * Uses the ExoPlayer engine from API 16 unless a legacy switch was forced. It reattaches the
	 * controller and the listener and swaps the engine's view into videoHolder, dropping the
	 * previous one.
	 */
	public void initPlayer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !legacyPlayerForced) {
			player = new ExoPlayerEngine(context);
		} else {
			player = new LegacyPlayerEngine(context);
		}

		mediaController = (NewMediaController) findViewById(R.id.video_player_media_controller);
		mediaController.setEventListener(this);
		mediaController.setFullScreenHandler(fullScreenHandler);
		
		// Before API 11 the controller height is forced to 100dp.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ViewGroup.LayoutParams layoutParams = mediaController.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
			}
		}
		
		player.attachMediaController(mediaController);
		player.setListener(this);
		videoHolder.removeAllViews();
		videoHolder.addView(player.getView(), new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Called by the skip button, the image timer, a failed image load and ad completion. The movie
	 * starts on a brand-new engine: stopPlayback first, then resetPlayback, then playMovie.
	 */
	private void skipAdvertisement() {
		adPlaying = false;
		hideSkipButton();
		if(!adDismissed){
			adDismissed = true;
			advImage.setVisibility(View.INVISIBLE);
			advSubtitle.setVisibility(View.INVISIBLE);
			stopPlayback();
			resetPlayback();
			playMovie();
		}
	}

	private void hideSkipButton() {
		skipButton.setVisibility(View.GONE);
		hideMoreInfoButton();
	}
	
	private void hideMoreInfoButton() {
		moreInfoButton.setVisibility(View.INVISIBLE);
	}
	
	private void showMoreInfoButton(VideoClip clip) {
		if(clip != null && clip.hasMoreInfoUrl()){
			moreInfoButton.setTag(clip);
			moreInfoButton.setVisibility(View.VISIBLE);
		}
	}
	private void showSkipButton() {
		skipButton.setVisibility(View.VISIBLE);
	}
	
	public boolean isStarted() {
		return started;
	}

	/**
	 * initPlayer comes last because it needs videoHolder and the controller view found above.
	 */
	private void initViews(Context context) {
		this.context = context;

		inflate(context, R.layout.layout_new_video_player, this);

		playButton = (ImageView) findViewById(R.id.video_player_play_iv);
		progressBar = findViewById(R.id.video_player_pb);
		videoHolder = (ViewGroup) findViewById(R.id.video_player_video_holder);
		advImage = (ImageView) findViewById(R.id.video_player_adv_image);
		advSubtitle = (TextView) findViewById(R.id.video_player_adv_subtitle);
		skipButton = findViewById(R.id.video_player_adv_skip_button);
		moreInfoButton = findViewById(R.id.video_player_adv_more_info_button);
		qualityHolder = (LinearLayout) findViewById(R.id.video_player_qulity_holder);
		lookAheadImage = (ImageView) findViewById(R.id.video_player_look_ahead_iv);

		skipButton.setOnClickListener(this);
		moreInfoButton.setOnClickListener(this);
		advImage.setOnClickListener(this);
		playButton.setOnClickListener(this);

		initPlayer();
	}

	/**
	 * Needs a live engine, since it calls player directly. setEnabled(false) is used only for
	 * direct sources that are not local.
	 */
	public void setPlaybackSource(BasePlayer.StreamSource source) {
		this.playbackSource = source;
		if(source.isLocal()){
			player.setEnabled(true);
		}else if(source.isDirect()){
			player.setEnabled(false);
		}else{
			player.setEnabled(true);
		}
 		player.getMediaController().setProgressOffset(source.getControllerTimeOffset());
 		// Ads and quality buttons are rebuilt only when the source has components; otherwise the
 		// previous advertisements map stays as it was.
 		if(source.getComponents() != null){
 			advertisements = new HashMap<Integer, VideoClip>();
 			for(VideoClip clip : source.getComponents()){
 				advertisements.put(clip.getStartTime(), clip);
 			}
 			currentQuality = source.getDefaultBitrate();
 			buildQualityButtons(source.getVariants());
 		}
	}

	
	/**
	 * Fewer than two variants leaves the selector empty. All buttons share one LayoutParams, and
	 * each button's tag holds its kbps for the click handler.
	 */
	private void buildQualityButtons(List<StreamQuality> variants) {
		qualityHolder.removeAllViews();
		qualityViews.clear();
		
		if(variants != null && variants.size() >= 2){
			int margin = getContext().getResources().getDimensionPixelSize(R.dimen.general_margin_small);
			LinearLayout.LayoutParams layoutParams;
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			
			for (final StreamQuality streamQuality : variants) {
				final TextView button = new TextView(getContext());
				final int kbps = streamQuality.getKbps();
				final String name = streamQuality.getQualityName();
				if(!TextUtils.isEmpty(name)){
					button.setText(name);
				}else{
					button.setText(kbps + "kbps");
				}
				if(kbps == currentQuality){
					button.setTextColor(Color.WHITE);
				}else{
					button.setTextColor(Color.GRAY);
				}
				button.setMinHeight(0);
				button.setPadding(0, 0, 0, 0);
				button.setLayoutParams(layoutParams);
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final int q = (Integer) v.getTag();
						
						trackEvent("VideoPlayer", "change_quality", String.valueOf(q) + " kbps, id:" + playbackSource.getMovieId() + ", trailer:" + playbackSource.isTrailer());
						
						// Greys the previous button and highlights the new one before switching,
						// using the kbps keys stored in qualityViews.
						qualityViews.get(currentQuality).setTextColor(Color.GRAY);
						qualityViews.get(q).setTextColor(Color.WHITE);
						changeQuality(q);
					}
				});
				qualityViews.put(kbps, button);
				button.setTag(kbps);
				qualityHolder.addView(button);
			}
		}
		
		
	}

	/**
	 * Setting the position also starts playback, so this is a start call and not just a setter.
	 */
	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
		startPlayback();
	}

	private NewMediaController.FullScreenHandler fullScreenHandler;
	

	public void setFullScreenHandler(NewMediaController.FullScreenHandler fullScreenHandler) {
		this.fullScreenHandler = fullScreenHandler;
		if(this.mediaController != null){
			mediaController.setFullScreenHandler(this.fullScreenHandler);
		}
	}

	public void startPlayback() {
		playButton.setVisibility(View.INVISIBLE);
		
		handler.post(progressUpdater);
		
		VideoClip head = null;
		if(advertisements != null && advertisements.size() > 0){
			// The pre-roll is removed even when it is not played below.
			head = advertisements.remove(0);
		}
		// The pre-roll plays unless the movie is already running. After an engine switch started
		// is false, so a pre-roll put back by onError plays again.
		if(head != null && !(started && !adPlaying)){
			currentAdvertisement = head;
			playAdvertisement(head);
		}else{
			playMovie();
		}
	}

	/**
	 * Type 0 is a video ad played from 0 through the engine; type 1 is an image shown as a
	 * skippable overlay.
	 */
	private void playAdvertisement(final VideoClip head) {
		adPlaying = true;
		if(head.getType() == 0){
			final boolean hlsEnabled = true;
			final boolean hasHls = head.hasHlsUrl();
			int b = player.getSupportedSourceTypes();
			handler.removeCallbacks(progressUpdater);
			handler.post(progressUpdater);
			// The HLS URL is used only when getSupportedSourceTypes() has a bit of mask 6 set and the
			// clip has an HLS URL. Type 4 marks HLS and type 1 the plain URL. Only type 1 lets the
			// quality selector appear.
			if((b & 6) != 0 && hasHls && hlsEnabled){
				playUrl(head.getHlsUrl(), 4, 0, false);
			}else{
				playUrl(head.getVideo().getUrl(), 1, 0, false);
			}
		}else if(head.getType() == 1){
			showAdvertisement(head, true, true);
		}
	}
	
	private void playUrl(String uri, int type, long startPos, boolean force){
		setKeepScreenOn(true);
		playButton.setVisibility(View.INVISIBLE);
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
		this.sourceType = type;
		
		Uri videoUri = Uri.parse(uri);
		player.setSourceType(type);
    	
		// The URI is set only on a fresh engine; every path here comes after resetPlayer or
		// stopPlayback, which clear started.
		if(!started){
			player.setVideoUri(videoUri);
			progressBar.setVisibility(View.VISIBLE);
		}
    	player.setAutoStart(true);
    	player.start();
    	// The seek comes after start; onPrepared repeats it for engines that are not ready yet.
    	player.seekTo(startPos);
    	
    	playButton.setVisibility(View.INVISIBLE);
    	
    	// Fires for ads as well as for the movie.
    	if(listener != null){
    		listener.onPlayerStarted(this);
    	}
    	started = true;
	}

	private String currentUrl;

	/**
	 * Tries up to three times, one second apart. A success starts thumbnail extraction and ends
	 * the loop; a failure releases the retriever but keeps the thumbnails.
	 */
	private void initMetadataRetriever(final String url) {
		new Thread(new Runnable(){
			public void run() {
				for(int i = 0; i < 3; i++){
					try {
						metadataRetriever = new MediaMetadataRetriever();
						currentUrl = url;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							// From API 14 the overload with a headers map is used, passed empty.
							metadataRetriever.setDataSource(currentUrl, new HashMap<String, String>());
						}else{
							metadataRetriever.setDataSource(currentUrl);
						}
						lookAheadReady = true;
						extractThumbnails();
						break;
					} catch (Exception e) {
						trackEvent("VideoPlayer", "can not init lookahead", "id: " + playbackSource.getMovieId() + ", trailer: " + playbackSource.isTrailer() + ", cause: " + e.getMessage());
						Log.w(TAG, "Can not initialize metadata retrive", e);
						releaseRetriever(false);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
				}
			}
		}).start();
	}
	
	private void playMovie(){
		if(player != null){
			int type;
			String url;
			handler.removeCallbacks(progressUpdater);
			handler.post(progressUpdater);
			hideSkipButton();
			advImage.setVisibility(View.INVISIBLE);
			
			int b = player.getSupportedSourceTypes();
			// Uses HLS when the engine supports it and the source has a URL; otherwise it falls
			// back to the default-bitrate stream, which a direct source does not have.
			if((b & 6) != 0 && playbackSource.hasUrl()){
				url = playbackSource.getUrl();
				type = 4;
			}else{
				if(playbackSource.isDirect()){
					// A direct source that cannot use HLS goes through onError, which shows a
					// toast and does not switch engines.
					onError(player, new Exception("HLS not suported"));
					return;
				}
				currentQuality = playbackSource.getDefaultBitrate();
				url = playbackSource.getStreamUrl(currentQuality);
				type = 1;
			}
			
			if(!playbackSource.isDirect()){
				// The retriever always reads the default bitrate stream, whatever quality is
				// playing. The parameter is appended with '&', so getStreamUrl must return a URL
				// that already has a query. A retriever kept by resetPlayer(false) is released
				// first; its thumbnails stay.
				releaseRetriever(false);
				initMetadataRetriever(playbackSource.getStreamUrl(playbackSource.getDefaultBitrate()) + "&lookahead=true");
			}
			
			playUrl(url, type, startPosition, true);
			
		}
	}

	/**
	 * Does nothing for the quality already playing. The position is read before resetPlayer
	 * replaces the engine. Example: switching from 800 to 1500 kbps at 120,000 ms starts the new
	 * stream at 120,000 on a fresh engine and keeps the thumbnails.
	 */
	public void changeQuality(int quality){
		
		if(quality != currentQuality){
			String url = playbackSource.getStreamUrl(quality);
			currentQuality = quality;
			long currPos = 0;
			if(player != null){
				// The value from getCurrentPosition() is used here as the current playback position in
				// milliseconds.
				currPos = player.getCurrentPosition();
			}
			startPosition = currPos;
			resetPlayer(false);
			playUrl(url, 1, currPos, true);
		}
	}
	
	/**
	 * Does nothing but keep the screen on until playback has started.
	 */
	public void resume(){
		setKeepScreenOn(true);
		if(started){
			player.resume();
			handler.removeCallbacks(progressUpdater);
			handler.post(progressUpdater);
			playButton.setVisibility(View.INVISIBLE);
			
			if(listener != null){
				listener.onPlayerResumed(this);
			}
		}
	}
	
	public void setVideoPlayerListener(VideoPlayerListener vpl){
		this.listener = vpl;
	}
	
	/**
	 * Needs a live engine; player is null after releasePlayer.
	 */
	public long getPosition(){
		return player.getCurrentPosition();
	}
	

	public boolean isAdPlaying() {
		return adPlaying;
	}

	public interface VideoPlayerListener{
		public void onPlayerResumed(VideoPlayerView playerView);
		public void onPlayerPaused(VideoPlayerView playerView);
		public void onPlayerReleased(VideoPlayerView playerView);
		public void onPlayerStopped(VideoPlayerView playerView);
		public void onPlayerStarted(VideoPlayerView playerView);
	}
	
	/**
	 * Safe to call with no engine. Stopping the updater also pauses the image ad checks.
	 */
	public void pause(){
		setKeepScreenOn(false);
		if(player != null){
			player.pause();
		}
		handler.removeCallbacks(progressUpdater);
		playButton.setVisibility(View.VISIBLE);
		if(listener != null){
			listener.onPlayerPaused(this);
		}
	}
	
	private VideoClip currentAdvertisement;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.quality_item){
			startPosition = player.getCurrentPosition();
			
				stopPlayback();
				releasePlayer();
				changeQuality(((StreamQuality) v.getTag()).getKbps());
		}else if(v.getId() == R.id.video_player_adv_skip_button) {
			long cp = 0;
			if(player != null){
				cp = player.getCurrentPosition();
			}
			// The event label depends on the session's account type; the position is recorded with
			// it.
			if(Session.getInstance().isAccountTypeTwo()){
				trackEvent("advertisment", "Irancell skipped", String.valueOf(cp));
			}else{
				trackEvent("advertisment","MCI skipped", String.valueOf(cp));
			}
			skipAdvertisement();
		} else if (v.getId() == R.id.video_player_adv_more_info_button || v.getId() == R.id.video_player_adv_image) {
			// The more-info button and the ad image both carry the clip as their tag, set by
			// showMoreInfoButton and onLoadingComplete.
			VideoClip c = (VideoClip) v.getTag();
			if(Session.getInstance().isAccountTypeTwo()){
				trackEvent("advertisment", "Irancell User open site", c.getMoreInfoUrl());
			}else{
				trackEvent("advertisment", "Mci User open site", c.getMoreInfoUrl());
			}
			if(c != null && c.hasMoreInfoUrl()){
				openUrl(c.getMoreInfoUrl());
			}
		}else {
			if(!started){
				startPlayback();
			}else if(player.isPlaying()){
				pause();
			}else{
				resume();
			}
		}
	}
	
	/**
	 * Opens the clip's page through an ACTION_VIEW intent started from this view's context.
	 */
	private void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}

	/**
	 * Stops the engine but keeps it for reuse, while the retriever and thumbnails are dropped.
	 */
	public void stopPlayback() {
		errorCount = 0;
		setKeepScreenOn(false);
		if(player != null){
			player.stop();
		}
		clearLookAhead();
		started = false;
		adPlaying = false;
		handler.removeCallbacks(progressUpdater);
		if(listener != null){
			listener.onPlayerStopped(this);
		}
	}
	
	public void releasePlayer() {
		errorCount = 0;
		setKeepScreenOn(false);
		clearLookAhead();
		// Passing null drops every pending runnable, including ad timers and the delayed skip
		// button.
		handler.removeCallbacksAndMessages(null);
		started = false;
		adPlaying = false;
		if(player != null){
			player.release();
		}
		player = null;
		lastSeekPosition = 0;
		if(listener != null){
			listener.onPlayerReleased(this);
		}
	}

	/**
	 * A finished ad moves on to the movie; a finished movie is only tracked.
	 */
	@Override
	public void onCompletion(BasePlayer player) {
		
		if(adPlaying){
			if(Session.getInstance().isAccountTypeTwo()){
				trackEvent("advertisment","Irancell complete","");
			}else{
				trackEvent("advertisment","Mci complete","");
			}
			skipAdvertisement();
		}else{
			if(Session.getInstance().isAccountTypeTwo()){
				trackEvent("VideoPlayer","Irancell Movie complete","id: " + playbackSource.getMovieId() + ", trailer: " + playbackSource.isTrailer());
			}else{
				trackEvent("VideoPlayer","Mci Movie complete","id: " + playbackSource.getMovieId() + ", trailer: " + playbackSource.isTrailer());
			}
		}
	}

	/**
	 * fontSize is a dimension resource id, resolved to pixels here; the font comes from the app's
	 * assets.
	 */
	public SpannableString buildTitleText(String title, int fontSize){
		String newTitle = TextFormatter.format(title);

		SpannableString sstring = new SpannableString(newTitle);
		sstring.setSpan(new RTypefaceSpan(FontUtils.getTypeface(context.getAssets(), "byekan.ttf")), 0, newTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sstring.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(fontSize)), 0, newTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sstring;
	}
	
	/**
	 * Counts non-network errors from the ExoPlayer engine since the last reset, stop or release;
	 * the fifth forces the legacy switch.
	 */
	private int errorCount = 0;

	@Override
	public void onError(BasePlayer player, Exception cause) {
		setKeepScreenOn(false);
		Log.w(TAG, "can not play video", cause);
		
		trackEvent("VideoPlayer","error", cause.getClass().getSimpleName() + ": " + cause.getMessage());
		
		// Connection failures only show a toast, and only while something is playing; no retry or
		// switch follows.
		if(cause instanceof HttpHostConnectException || cause instanceof ConnectException || cause instanceof UnknownHostException || cause instanceof SocketException 
				|| cause instanceof HttpDataSource.HttpDataSourceException){
			if(isPlayerPlaying()){
				Toast.makeText(context, buildTitleText(context.getString(R.string.connection_error_message), R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
			}
		}else{
			if(this.player instanceof ExoPlayerEngine){
				errorCount++;
				// Decoder-init failures, bad HTTP responses and the fifth error switch engines;
				// any other error retries on the same engine. Example: four generic errors retry,
				// and the fifth switches with the label "exceed retry count".
				if(cause.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException || cause.getCause() instanceof HttpDataSource.InvalidResponseCodeException || cause.getCause() instanceof HttpDataSource.InvalidContentTypeException || errorCount >= 5){
					if(!legacyPlayerForced){
						// A direct source only gets a toast, and legacyPlayerForced stays false,
						// so later errors repeat this branch.
						if(playbackSource.isDirect()){
							Log.i(TAG, cause.getMessage());
							Toast.makeText(getContext(), "ویدئو پشتیبانی نمیشود", Toast.LENGTH_SHORT).show();
						}else{
							Log.i(TAG, "change video player to old version");
							legacyPlayerForced = true;
							if(currentAdvertisement != null && adPlaying){
								// An ad that was cut off is put back as the pre-roll so
								// startPlayback plays it again on the legacy engine.
								advertisements.put(0, currentAdvertisement);
								hideSkipButton();
							}
							// Read before resetPlayer, which replaces this.player;
							// setStartPosition then restarts at that point.
							final long d = this.player.getCurrentPosition();
							Log.i(TAG, "video position when palyer switched: " + d);
							String cause_message = cause.getMessage();
							if(errorCount >= 5) {
								cause_message = "exceed retry count";
							}
							trackEvent("VideoPlayer","switch",String.valueOf(d) + ", Cause: " + cause_message);
							resetPlayer(false);
							setStartPosition(d);
						}
					}
				}else{
					trackEvent("VideoPlayer","retry",cause.getMessage());
					((ExoPlayerEngine)this.player).retryPlayback();
				}
			}
		}
	}

	/**
	 * For a pre-roll video ad, the more-info button shows at once and the skip button after
	 * getSkipTime seconds. Clearing currentAdvertisement keeps later prepares from doing this
	 * again.
	 */
	@Override
	public void onPrepared(BasePlayer player) {
		setKeepScreenOn(true);
		progressBar.setVisibility(View.GONE);

		if(currentAdvertisement != null && currentAdvertisement.getStartTime() == 0 && currentAdvertisement.getType() == 0){
			showMoreInfoButton(currentAdvertisement);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showSkipButton();
				}
			}, currentAdvertisement.getSkipTime() * 1000);
		}
		currentAdvertisement = null;
		long position = player.getCurrentPosition();
		if(startPosition != 0l){
			// Seeks only while the engine is within its first 2 s, so a prepare that already
			// reached the target is not pulled back. Example: target 600,000 at position 0 seeks,
			// but at position 600,000 (600 s) it does not.
			if(position / 1000 < 2){
				player.seekTo(startPosition);
			}
		}
	}

	@Override
	public void onBuffering(BasePlayer player) {
		// onPrepared hides the progress bar again.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgress(int progress, long currentSec, long totalSec) {
		Log.d(TAG, "bitrate: " + progress + ", " + currentSec + ", " + totalSec);
		
	}

	@Override
	public void onControllerEvent(final NewMediaController controller, int key, Object data){

		// Key 3 carries a Long seek position, key 4 ends the preview, and other keys show (key 1)
		// or hide the quality selector.
		if(key == 3){
			// show the look ahead thumbnail nearest to the requested position
			if(player != null && player.getDuration() != 0){
				// Maps the position to a slot; data and getDuration must share a unit. Example:
				// 1,500,000 of 6,000,000 with 200 slots gives slot 50. A slot that has no frame
				// yet leaves the preview unchanged.
				int req = (int) (((Long)data * lookAheadCount) / player.getDuration());
				Drawable d = thumbnails.get(req);
				if(d != null){
					lookAheadImage.setVisibility(View.VISIBLE);
					showThumbnail(d, req);
				}
			}
		}else if(key == 4){
			lookAheadImage.setVisibility(View.INVISIBLE);
		}else {
			// Quality changes are not offered during an ad or without an engine.
			if(adPlaying || player == null){
				return;
			}
			if(sourceType == 1){
				if(key == 1){
					qualityHolder.setVisibility(View.VISIBLE);
				}else{
					qualityHolder.setVisibility(View.INVISIBLE);
				}
			}
		}
		  
	}

	/**
	 * Returns 2 if the slot is cached, 0 with no retriever or a zero duration, 1 after extracting
	 * a frame, and -1 when three tries give none.
	 */
	private int extractFrame(final int i, final long duration){
		if(thumbnails.get(i) == null){
			if(metadataRetriever == null){
				return 0;
			}
			if(duration == 0){
				return 0;
			}
			// duration is in milliseconds, and getFrameAtTime takes microseconds. Example: slot 50
			// of 200 in a 6,000,000 ms video gives 1,500,000,000 µs; the retries add 50 ms and
			// then 100 ms.
			long lookAheadUs = i * duration * 1000 / lookAheadCount;
			Bitmap bitmap = null;
			for(int k = 0; k < 3; k++){
				Log.d(TAG, "Trying to retrive frame, pos: " + i+ ", Us:" + lookAheadUs);
				bitmap = metadataRetriever.getFrameAtTime(lookAheadUs + 50000 * k, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if(bitmap  != null){
					break;
				}
			}
			if(bitmap  != null){
				Drawable d = new BitmapDrawable(context.getResources(), bitmap);
				thumbnails.put(i, d);
				Log.d(TAG, "Frame retrived, pos: "+  i);
				return 1;
			}else{
				Log.d(TAG, "Retrived frame is null, pos: "+ i);
				return -1;
			}
		}
		return 2;
	}

	/**
	 * Returns a new list of the ads not yet played, in no set order, or null if no source set any.
	 */
	public ArrayList<VideoClip> getAdvertisments() {
		return advertisements == null ? null : new ArrayList<VideoClip>(advertisements.values());
	}

	
	protected void extractThumbnails(){
		// The thread extracts with this retriever only; once it is released or replaced, the
		// thread ends.
		final MediaMetadataRetriever retriever = metadataRetriever;
		if(metadataRetriever != null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						boolean framesRead = false;
						long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
						// One slot per 3 s, capped at 200. Example: a 5,400,000 ms video gives
						// 1800, capped to 200. Clips under 3 s fall back to 10.
						lookAheadCount = (int) Math.min(200, duration / 3000);
						if(lookAheadCount == 0){
							lookAheadCount = 10;
						}
						// positions are visited in ten interleaved passes
						for(int j = 0; j < 10; j++){
							for(int i = 0; i < lookAheadCount/10; i++){
								// Pass j visits j, 10+j, 20+j and so on, so pass 0 already spreads
								// coarse thumbnails over the whole video before the gaps fill.
								final int ir = i * 10 + j;
								try{
									if(retriever != metadataRetriever){
										return;
									}
									if(player != null){
										int res = extractFrame(ir, duration);
										if(res == 1){
											framesRead = true;
										}
										// Rebuilds the retriever on the same URL and starts the
										// loop over. Thumbnails are kept, and extractFrame returns
										// 2 for cached indices, so only missing frames are fetched
										// again. Only a retriever that has read a frame is rebuilt:
										// a position where the fresh one gets no frame either is
										// skipped, so a frame that is always null cannot restart
										// the retriever again and again.
										if(res < 0 && framesRead){
											String url = currentUrl;
											releaseRetriever(false);
											initMetadataRetriever(url);
											return;
										}
									}else{
										// With no engine left, extraction stops and the retriever
										// and thumbnails are released.
										clearLookAhead();
										return;
									}
								}catch(IllegalStateException iEx){
									
									Log.d(TAG, "Media metadata retriver is not valid, pos: " + ir);
									
								}catch (Exception e) {
									
									Log.w(TAG, "Can not retrive frame, pos: " + ir);
								}
							}
						}
					}catch (Exception e) {
						
						Log.w(TAG, "Can not extract metadata", e);
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * r is the slot index; the preview is placed above that slot's spot on the seek bar.
	 */
	protected void showThumbnail(final Drawable d, int r) {
		if(d == null){
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lookAheadImage.getLayoutParams();
		Bitmap b = ((BitmapDrawable)d).getBitmap();
		if(b != null){
			int h = lp.height;
			
			// Keeps the bitmap's aspect ratio at the layout height. Example: height 90 with a
			// 1280x720 frame gives width 160.
			int w = h * b.getWidth() / b.getHeight();
			ScaleDrawable scaled = new ScaleDrawable(d, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, w, h);
			lookAheadImage.setImageDrawable(scaled.getDrawable());
			lp.width = w;
			final int seekBarWidth;
			if(mediaController != null){
				seekBarWidth = mediaController.getSeekbarWidth();
			}else{
				seekBarWidth = 0;
			}
			if(seekBarWidth != 0){
				// Assumes the seek bar is centered in this view and centers the thumbnail on the
				// slot. Example: view 1280, bar 1000, slot 50 of 200, width 160 gives 140 + 250 -
				// 80 = 310.
				int k = (getWidth() - seekBarWidth) / 2 + seekBarWidth * r / lookAheadCount - w / 2;
				lp.setMargins(k, 0, 0, 0);
			}else{
				lp.setMargins((getWidth() - w ) * r/ lookAheadCount, 0, 0, 0);
			}
		}
	}
	
	public boolean isPlayerPlaying(){
		return player != null && player.isPlaying();
	}
	
	/**
	 * Fetched lazily from the application object; the cast needs the application class used at
	 * construction.
	 */
	Tracker tracker;
	public void trackEvent(String category, String action, String label){
		try {
			if(tracker == null){
				tracker = ((FilmNetApplication) context.getApplicationContext()).getTracker(FilmNetApplication.TrackerId.APP_TRACKER);
			}
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		} catch (Exception e) {
			Log.w(TAG, "Can not send google analytics event", e);
			// Dropped after any failure so the next event fetches the tracker again.
			tracker = null;
		}
	}

	private int timeOffset = 0;
	
	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
		
	}
}
