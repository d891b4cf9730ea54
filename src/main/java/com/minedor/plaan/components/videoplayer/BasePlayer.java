/*
 * Sets out what each concrete video player must provide: playback control, seeking, media
 * controller wiring, the view to show and the source types it supports. The base class keeps the
 * shared auto-start and enabled flags, the listener and the source type. StreamSource describes
 * what to play: either a movie with bitrate variants served through a stream handler, or a single
 * direct or local URI. Its URL builders read the session token on each call, so a URL built
 * earlier keeps the old token until replaceKey swaps it.
 */
package com.minedor.plaan.components.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;
import com.minedor.plaan.components.VideoClip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePlayer {
	protected boolean autoStart = true;
	protected boolean enabled = true;
	protected PlayerListener listener;
	/**
	 * Stored and returned as is; nothing here checks it against getSupportedSourceTypes.
	 */
	protected int sourceType;

	/**
	 * The context argument is ignored in the base class.
	 */
	public BasePlayer(Context ctx) {
		// do nothing
	}

	public abstract void start();

	public abstract void seekTo(long position);

	public abstract void setVideoUri(Uri uri);

	public abstract void attachMediaController(NewMediaController mediaController);

	public abstract void pause();

	public abstract void resume();

	public abstract void stop();

	public abstract void release();

	public abstract boolean isPlaying();

	public abstract long getCurrentPosition();

	public abstract long getDuration();

	public abstract View getView();

	public abstract int getSupportedSourceTypes();

	public abstract NewMediaController getMediaController();

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public interface PlayerListener {
		void onProgress(int progress, long currentSec, long totalSec);

		void onCompletion(BasePlayer player);

		void onError(BasePlayer player, Exception e);

		void onPrepared(BasePlayer player);

		void onBuffering(BasePlayer player);
	}

	public static class StreamSource {
		private long movieId;
		private String baseUrl;
		/**
		 * Keyed by kbps; LinkedHashMap keeps insertion order, which getDefaultBitrate relies on to
		 * pick the first variant added.
		 */
		private Map<Integer, StreamQuality> variants = new LinkedHashMap<>();
		private boolean trailer;
		private List<VideoClip> components;
		private boolean direct = false;
		private boolean local = false;
		private int controllerTimeOffset = 0;

		public StreamSource(long movieId, List<StreamQuality> variants, String baseUrl, boolean trailer, List<VideoClip> components) {
			this.movieId = movieId;
			this.trailer = trailer;
			this.components = components;
			// A null list makes setVariants throw NullPointerException.
			setVariants(variants);
			this.baseUrl = baseUrl;
		}

		/**
		 * Single-URI source: variants stay empty, components null and movieId 0, so
		 * getDefaultBitrate and getStreamUrl throw if called on it.
		 */
		public StreamSource(String movieUri, boolean direct, boolean local, int controllerTimeOffset) {
			this.baseUrl = movieUri;
			this.direct = direct;
			this.local = local;
			this.controllerTimeOffset = controllerTimeOffset;
		}

		public boolean isLocal() {
			return local;
		}

		public boolean isDirect() {
			return direct;
		}

		public List<StreamQuality> getVariants() {
			// Returns a new list in insertion order, so changing it does not touch the map.
			return new ArrayList<>(variants.values());
		}

		public void setVariants(List<StreamQuality> variants) {
			// A repeated kbps keeps the last StreamQuality, at the position where that kbps was
			// first added.
			this.variants.clear();
			for (StreamQuality v : variants) {
				this.variants.put(v.getKbps(), v);
			}
		}

		public boolean isTrailer() {
			return trailer;
		}

		public List<VideoClip> getComponents() {
			return components;
		}

		public long getMovieId() {
			return movieId;
		}

		public String getUrl() {
			// Non-direct example: baseUrl "u", movieId 5, token "t" gives "u?id=5&key=t"; direct
			// URLs are returned unchanged.
			return direct ? baseUrl : baseUrl + "?id=" + movieId + "&key=" + Session.getInstance().getToken();
		}

		public boolean hasUrl() {
			return !TextUtils.isEmpty(baseUrl);
		}

		public int getDefaultBitrate() {
			// Throws NoSuchElementException when no variants are set.
			return variants.keySet().iterator().next();
		}

		public int getControllerTimeOffset() {
			return controllerTimeOffset;
		}


		public String getStreamUrl(int kbps) {
			// A kbps that is not in the map gives null, and the next statement then throws
			// NullPointerException.
			StreamQuality variant = variants.get(kbps);
			StringBuilder sb = new StringBuilder();
			// The variant URL is used as a plain prefix with no separator added, and Client_Type
			// is always "1".
			sb.append(variant.getUrl()).append("streamHandler.ashx?")
					.append("movieId=").append(movieId)
					.append("&key=").append(Session.getInstance().getToken())
					.append("&kbps=").append(variant.getKbps())
					.append("&trailer=").append(trailer)
					.append("&Client_Type=").append("1");
			return sb.toString();
		}

		/**
		 * Swaps the value between "&key=" and "&kbps=" for key and keeps the rest. Both markers must
		 * be present, key first, or the array index throws. Example:
		 * "a?movieId=5&key=old&kbps=800&trailer=false" with "new" gives
		 * "a?movieId=5&key=new&kbps=800&trailer=false".
		 */
		public static String replaceKey(String url, String key) {
			String[] splits = url.split("&key=");
			String part1 = splits[0];
			String part2 = splits[1];
			String[] splits2 = part2.split("&kbps=");
			String part2_2 = splits2[1];
			StringBuilder s2 = new StringBuilder();
			s2.append(part1).append("&key=").append(key)
					.append("&kbps=").append(part2_2);
			return s2.toString();
		}
	}
}
