/*
 * Shows one movie's detail screen: its texts, price and action buttons, an embedded trailer
 * player, and grids of related and recommended titles. The movie arrives in the intent and is
 * replaced by each matching result of a movie-info request, which is sent on resume, on the sync
 * action and after rating. The views are built in a fixed order: initVideoPlayer creates the
 * player, then setupViews binds views, fills them and attaches that player, so the player must
 * exist before setupViews runs. The shouldReload and playerInitialized flags decide when the
 * player and views are built. The fullScreen flag swaps the whole content view for the player
 * alone and back again.
 */
package com.minedor.plaan.activity.movieinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.downloads.Helpers;
import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.comment.CommentActivity;
import com.minedor.plaan.activity.download.DownloadListActivity;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.list.BooleanLoader;
import com.minedor.plaan.activity.movieinfo.list.ListHandler;
import com.minedor.plaan.activity.movieinfo.download.DownloadQualityDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;
import com.minedor.plaan.activity.movieinfo.recommendation.RecommendationLoader;
import com.minedor.plaan.activity.movieinfo.related.LimitedRelatedAdapter;
import com.minedor.plaan.activity.movieinfo.related.RelatedListCache;
import com.minedor.plaan.activity.movieinfo.listaction.BooleanListActionTask;
import com.minedor.plaan.activity.movieinfo.listaction.RemoveFromListLoader;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.payment.CreditPurchaseHandler;
import com.minedor.plaan.activity.player.MoviePlayerActivity;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.components.videoplayer.NewMediaController;
import com.minedor.plaan.components.videoplayer.VideoPlayerView;
import com.minedor.plaan.components.videoplayer.BasePlayer.StreamSource;
import com.minedor.plaan.util.RoundedImageButton;
import com.minedor.plaan.util.storage.DownloadPathDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own listener for view clicks, grid item clicks and long clicks, adapter load
 * results, errors, the media controller's full-screen requests and player state events.
 */
public class MovieInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterLoadListener,
        ErrorListener, NewMediaController.FullScreenHandler, VideoPlayerView.VideoPlayerListener {
    private static final String TAG = MovieInfoActivity.class.getName();
    /**
     * The key is derived from the class name, so createIntent and readMovieFromIntent use the same
     * key.
     */
    private static final String MOVIE_EXTRA_KEY = TAG + "_MOVIE_TAG";

    /**
     * Holds the movie being shown; movieCallback swaps in each accepted result after copying the
     * id and advertisements over from the instance it replaces.
     */
    private Movie movie;
    private ResponseCallback<Movie> movieCallback;
    private DownloadManager downloadManager;
    private GridView relatedGrid;
    private GridView recommendedGrid;
    private ResponseCallback<Boolean> addToListCallback;
    private ResponseCallback<Boolean> removeFromListCallback;
    private RelatedListCache relatedLoader;
    private RecommendationLoader recommendedLoader;
    private LimitedRelatedAdapter relatedAdapter;
    private LimitedRelatedAdapter recommendedAdapter;
    private ScrollView scrollView;
    private TextView originalPriceText;
    private RoundedImageButton purchaseButton;
    private RoundedImageButton purchaseButtonTop;
    private RoundedImageButton downloadButton;
    private RoundedImageButton downloadButtonTop;
    private RoundedImageButton addToListButton;
    private RoundedImageButton addToListButtonTop;
    private RoundedImageButton playButton;
    private RoundedImageButton playButtonTop;
    private View buttonsHolder;
    private View topButtonsHolder;
    private TextView storyText;
    private TextView crowText;
    private TextView ratingText;
    private TextView awardsText;
    private View storyHeader;
    private View crowHeader;
    private View awardsHeader;
    private View teaserHeader;
    private View teaserHolder;
    private TextView awardsExpandText;
    private TextView crowExpandText;
    private TextView storyExpandText;
    private TextView teaserExpandText;
    private RatingBar ratingBar;
    private VideoPlayerView videoPlayer;
    private LinearLayout videoHolder;
    /**
     * True while the player alone is the content view; populateMovieInfo does nothing then, and
     * back, stopping playback and the controller's toggle all end it.
     */
    private boolean fullScreen = false;

    /**
     * These request objects come from getInstance, so other screens can use the same objects; this
     * screen sets its callbacks in initCallbacks and onResume and clears them in onPause.
     */
    private BooleanLoader addToListRequest = BooleanLoader.getInstance();
    private BooleanListActionTask removeFromListRequest =
            BooleanListActionTask.getInstance();
    private MovieInfoLoader movieInfoRequest = MovieInfoLoader.getInstance();
    /**
     * False when the intent's movie has no title, and again after onStop; while false, the next
     * accepted movieCallback result builds a new player and the views before filling them.
     */
    private boolean shouldReload = true;
    /**
     * Set only by initVideoPlayer; onStart builds the player and views only while it is still
     * false.
     */
    private boolean playerInitialized = false;

    /**
     * A related-list load error hides the whole related section, grid and header together.
     */
    private ErrorListener relatedErrorListener = new ErrorListener() {
        @Override public void onError(Exception e) {
            findViewById(R.id.movie_info_related_layout).setVisibility(View.GONE);
        }
    };
    private ErrorListener recommendedErrorListener = new ErrorListener() {
        @Override public void onError(Exception e) {
            findViewById(R.id.movie_info_recommended_layout).setVisibility(View.GONE);
        }
    };

    /**
     * readMovieFromIntent reads the extra back with getSerializableExtra, so the movie passed here
     * has to arrive as a Serializable.
     */
    public static Intent createIntent(Context context, Movie movie) {
        Intent intent = new Intent(context, MovieInfoActivity.class);
        intent.putExtra(MOVIE_EXTRA_KEY, movie);
        return intent;
    }

    /**
     * initCallbacks runs before readMovieFromIntent because that method may call refresh, which
     * needs the handler and callback already set on movieInfoRequest.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        setBackEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_info_activity);
        initCallbacks();
        readMovieFromIntent();
        if (shouldReload) {
            initVideoPlayer();
            setupViews();
            // The content-view event is logged only when the views were built here, using the
            // movie's id, title and type.
            Answers.getInstance().logContentView(
                    new ContentViewEvent().putContentId(String.valueOf(movie.getId()))
                                          .putContentName(movie.getTitle())
                                          .putContentType(movie.getType()));
        }
        // The download manager comes from the application object and is used later by
        // startDownload.
        downloadManager = ((FilmNetApplication) getApplication()).getDownloadProvider();
        // The scroll view is looked up again here because setupViews, which normally binds it, is
        // skipped when the movie must be fetched first, and onPostCreate still scrolls it.
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.scrollTo(0, scrollView.getTop());
    }

    @Override
    protected String getScreenName() {
        return "Movie Info";
    }

    /**
     * Creates a new player on each call, so after onStop has released the old one a rebuild gets a
     * fresh player. The stream source is built from the movie's id, trailer URL list and
     * advertisements.
     */
    protected void initVideoPlayer() {
        videoPlayer = new VideoPlayerView(this);
        videoPlayer.setFullScreenHandler(this);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setPlaybackSource(
                new StreamSource(movie.getId(), movie.getTrailerUrlList(),
                        null, true,
                        movie.getAdvertisments()));
        playerInitialized = true;
    }

    /**
     * Both list callbacks make the add-to-list buttons clickable again on success and on error,
     * because onClick disables them before sending a request. A success only flips the local
     * inMyList flag and relabels the buttons, without fetching the movie again.
     */
    private void initCallbacks() {
        addToListCallback = new ResponseCallback<Boolean>() {
            @Override public void onError(Exception e) {
                showError(TAG, e);
                addToListButton.setClickable(true);
                addToListButtonTop.setClickable(true);
            }

            @Override public void onSuccess(Boolean result) {
                movie.setInMyList(true);
                updateAddToListButtons();
                addToListButton.setClickable(true);
                addToListButtonTop.setClickable(true);
            }
        };

        removeFromListCallback = new ResponseCallback<Boolean>() {
            @Override public void onError(Exception e) {
                showError(TAG, e);
                addToListButton.setClickable(true);
                addToListButtonTop.setClickable(true);
            }

            @Override public void onSuccess(Boolean result) {
                movie.setInMyList(false);
                updateAddToListButtons();
                addToListButton.setClickable(true);
                addToListButtonTop.setClickable(true);
            }
        };

        movieCallback = new ResponseCallback<Movie>() {
            @Override public void onError(Exception e) {
                hideWaitDialog();
                hideRefreshSpinner();
                showError(TAG, e);
            }

            @Override public void onSuccess(Movie result) {
                // A result whose id differs from the shown movie is dropped; the request objects
                // are shared, so a response started for another movie can reach this callback.
                if (movie == null || result.getId() == movie.getId()) {
                    hideWaitDialog();
                    // The fetched movie takes the current id and advertisements, so a rebuilt
                    // player's stream source gets the same ads as before.
                    result.setId(movie.getId());
                    result.setAdvertisments(movie.getAdvertisments());
                    movie = result;
                    // This branch builds the player and views when they were deferred, either
                    // because the intent's movie had no title or because onStop released the
                    // player.
                    if (!shouldReload) {
                        shouldReload = true;
                        initVideoPlayer();
                        setupViews();
                    }
                    populateMovieInfo();

                    hideRefreshSpinner();
                }
            }
        };

        // Each request gets its own handler: ListHandler for adding, RemoveFromListLoader for
        // removing and MovieInfoHandler for the movie details.
        addToListRequest.setHandler(ListHandler.getInstance());
        addToListRequest.setCallback(addToListCallback);
        removeFromListRequest.setHandler(RemoveFromListLoader.getInstance());
        removeFromListRequest.setCallback(removeFromListCallback);
        movieInfoRequest.setHandler(MovieInfoHandler.getInstance());
        movieInfoRequest.setCallback(movieCallback);
    }

    /**
     * Needs movie and videoPlayer already set. onConfigurationChanged calls it again after
     * setContentView, and bindViews then picks up the new views of the fresh layout.
     */
    private void setupViews() {
        bindViews();
        populateMovieInfo();
        setClickListeners();
        videoHolder = (LinearLayout) findViewById(R.id.movie_info_video_holder_frame);

        // A one-shot layout listener sizes the player to a 1.3 width-to-height ratio once real
        // sizes are known. In portrait, a holder width of 1040 gives a height of 800; in
        // landscape, a scroll height of 600 gives a width of 780.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older devices
                // use the older removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int height;
                int width;
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = scrollView.getHeight();
                    width = (int) (height * 1.3f);
                } else {
                    width = videoHolder.getWidth();
                    height = (int) (width / 1.3f);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                videoPlayer.setLayoutParams(params);
            }
        });

        // Show the top button bar once the inline buttons scroll out of view
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                // The two y positions in window coordinates are compared, so the top bar shows as
                // soon as the inline buttons' top edge passes above the scroll view's top edge.
                int[] scrollLocation = new int[2];
                int[] buttonsLocation = new int[2];
                scrollView.getLocationInWindow(scrollLocation);
                buttonsHolder.getLocationInWindow(buttonsLocation);
                if (buttonsLocation[1] < scrollLocation[1]) {
                    topButtonsHolder.setVisibility(View.VISIBLE);
                } else {
                    topButtonsHolder.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A view can have only one parent, and addView throws if it already has one. The player
        // may still sit in an older layout's holder or in the full-screen content, so it is
        // detached first.
        videoHolder.removeAllViews();
        final ViewGroup parent = (ViewGroup) videoPlayer.getParent();
        if (parent != null) {
            parent.removeView(videoPlayer);
        }
        videoHolder.addView(videoPlayer);

        // The teaser hint is hidden if playback already started before this rebuild, matching what
        // onPlayerStarted does.
        if (videoPlayer.isStarted()) {
            if (findViewById(R.id.movie_info_tease_hint_tv) != null) {
                findViewById(R.id.movie_info_tease_hint_tv)
                        .setVisibility(View.INVISIBLE);
            }
        }

        // Both loaders are keyed by movie id, and the related one comes from a cache. Related
        // items are fetched only when the cache is empty; otherwise the grid is shown from cached
        // data at once.
        relatedLoader = RelatedListCache.getOrCreate(movie.getId());
        recommendedLoader = RecommendationLoader.forId(movie.getId());
        relatedAdapter = new LimitedRelatedAdapter(relatedLoader, relatedErrorListener, false, this);
        relatedAdapter.setListener(this);
        relatedGrid.setAdapter(relatedAdapter);
        relatedGrid.setLongClickable(true);
        relatedGrid.setOnItemLongClickListener(this);
        relatedGrid.setOnItemClickListener(this);
        if (relatedLoader.getSize() == 0) {
            relatedAdapter.refresh();
        } else {
            updateRelatedVisibility(relatedAdapter);
        }

        recommendedAdapter = new LimitedRelatedAdapter(recommendedLoader, recommendedErrorListener, false, this);
        recommendedAdapter.setListener(this);
        recommendedGrid.setAdapter(recommendedAdapter);
        recommendedGrid.setLongClickable(true);
        recommendedGrid.setOnItemLongClickListener(this);
        recommendedGrid.setOnItemClickListener(this);
        // The recommended grid decides whether to fetch by the adapter's count instead of the
        // loader's size.
        if (recommendedAdapter.getCount() == 0) {
            recommendedAdapter.refresh();
        } else {
            updateRecommendedVisibility(recommendedAdapter);
        }
    }

    /**
     * Must run after every setContentView, because each inflation creates new view objects and the
     * old references would point at detached views.
     */
    private void bindViews() {
        purchaseButton = (RoundedImageButton) findViewById(R.id.movie_info_purchase_bt);
        purchaseButtonTop = (RoundedImageButton) findViewById(R.id.movie_info_purchase_bt_top);
        downloadButton = (RoundedImageButton) findViewById(R.id.movie_info_download_bt);
        downloadButtonTop = (RoundedImageButton) findViewById(R.id.movie_info_download_bt_top);
        originalPriceText = (TextView) findViewById(R.id.movie_info_original_price_tv);
        crowText = (TextView) findViewById(R.id.movie_info_crow_tv);
        awardsText = (TextView) findViewById(R.id.movie_info_awards_tv);
        storyText = (TextView) findViewById(R.id.movie_info_story_tv);
        teaserHolder = findViewById(R.id.movie_info_teaser_holder);
        teaserHeader = findViewById(R.id.movie_info_teaser_header);
        awardsHeader = findViewById(R.id.movie_info_awards_header);
        crowHeader = findViewById(R.id.movie_info_crow_header);
        storyHeader = findViewById(R.id.movie_info_story_header);
        storyExpandText = (TextView) findViewById(R.id.movie_info_story_expand);
        awardsExpandText = (TextView) findViewById(R.id.movie_info_awards_expand);
        crowExpandText = (TextView) findViewById(R.id.movie_info_crow_expand);
        teaserExpandText = (TextView) findViewById(R.id.movie_info_teaser_expand);
        addToListButton = (RoundedImageButton) findViewById(R.id.movie_info_add_list_bt);
        addToListButtonTop = (RoundedImageButton) findViewById(R.id.movie_info_add_list_bt_top);
        ratingBar = (RatingBar) findViewById(R.id.movie_info_rb);
        ratingText = (TextView) findViewById(R.id.movie_info_rating);
        playButton = (RoundedImageButton) findViewById(R.id.movie_info_play_bt);
        playButtonTop = (RoundedImageButton) findViewById(R.id.movie_info_play_bt_top);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        relatedGrid = (GridView) findViewById(R.id.movie_info_related_gv);
        recommendedGrid = (GridView) findViewById(R.id.movie_info_recommended_gv);
        buttonsHolder = findViewById(R.id.movie_info_buttons_holder);
        topButtonsHolder = findViewById(R.id.movie_info_buttons_holder_top);
    }

    /**
     * Skipped in full screen, since the content view is then only the player and findViewById
     * would return null for these layout views.
     */
    private void populateMovieInfo() {
        if (!fullScreen) {
            TextView descriptionText;
            TextView titleText = (TextView) findViewById(R.id.movie_info_title_tv);
            titleText.setText(movie.getTitle());
            enableExpandOnEllipsis(titleText, movie.getTitle());
            descriptionText = (TextView) findViewById(R.id.movie_info_description_tv);
            descriptionText.setText(movie.getDescription());
            enableExpandOnEllipsis(descriptionText, movie.getDescription());
            TextView views = (TextView) findViewById(R.id.movie_info_view_count);
            // The view count is placed into the view_count_holder string resource.
            views.setText(getString(R.string.view_count_holder, movie.getViews()));
            // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
            // genre also hides the genre view.
            if (TextUtils.isEmpty(movie.getGenre())) {
                findViewById(R.id.movie_info_genre).setVisibility(View.GONE);
            } else {
                TextView genreText = (TextView) findViewById(R.id.movie_info_genre);
                genreText.setText(movie.getGenre());
            }
            updatePurchaseButtons();
            // A missing crew text hides only the header; the crew body stays as laid out.
            if (TextUtils.isEmpty(movie.getCrew())) {
                crowHeader.setVisibility(View.GONE);
            } else {
                crowText.setText(movie.getCrew());
            }
            // An awards value of a single space counts as empty, just like null or an empty
            // string.
            if (!TextUtils.isEmpty(movie.getAwards()) && !movie.getAwards().equals(" ")) {
                awardsText.setText(movie.getAwards());
            } else {
                awardsHeader.setVisibility(View.GONE);
            }

            // A missing story hides both the header and the body text.
            if (TextUtils.isEmpty(movie.getStory())) {
                storyHeader.setVisibility(View.GONE);
                storyText.setVisibility(View.GONE);
            } else {
                storyText.setText(movie.getStory());
            }
            ImageLoader.getInstance()
                       .displayImage(movie.getImage().getBaseUrl(true),
                               (ImageView) findViewById(R.id.movie_info_iv));
            updateAddToListButtons();

            findViewById(R.id.movie_info_iv).setOnClickListener(this);

            // The "#.#" pattern keeps at most one decimal and drops a trailing zero: a rate of 7.0
            // shows as "7" and 6.48 as "6.5", after the rate label, a colon and a space.
            ratingBar.setRating(movie.getRate());
            ratingText.setText(
                    getString(R.string.rate) + ": " + new DecimalFormat("#.#").format(
                            movie.getRate()) + " ");
        }
    }

    /**
     * The first matching case sets all the defaults: coming soon, then free, then bought, then
     * hasOnlyPaymentFlag32, then discounted, then plain priced. Later checks can then only take
     * things away: no downloads hides and disables download, a non-purchasable movie hides
     * purchase and drops the price, and no stream source hides play.
     */
    private void updatePurchaseButtons() {
        SpannableString price = null;
        String msg = null;
        boolean purchaseClickable = true;
        int priceVisibility;
        int purchaseVisibility;
        int playVisibility;
        boolean downloadClickable;
        int downloadVisibility;
        int purchaseIcon = R.drawable.ic_purchase_48dp;
        // A coming-soon movie shows the purchase button with its own icon and message but makes it
        // unclickable; onClick also returns early for it.
        if (movie.isComingSoon()) {
            msg = getString(R.string.coming_soon);
            priceVisibility = View.GONE;
            purchaseVisibility = View.VISIBLE;
            purchaseClickable = false;
            playVisibility = View.GONE;
            purchaseIcon = R.drawable.ic_coming_soon;
            downloadClickable = true;
        } else if (movie.isFree()) {
            price = new SpannableString(getString(R.string.free));
            downloadClickable = true;
            purchaseVisibility = View.GONE;
            priceVisibility = View.VISIBLE;
            playVisibility = View.VISIBLE;
        } else if (movie.isBought()) {
            price = movie.buildPriceText(this);
            downloadClickable = true;
            purchaseVisibility = View.GONE;
            priceVisibility = View.VISIBLE;
            playVisibility = View.VISIBLE;
        } else if (movie.hasOnlyPaymentFlag32()) {
            msg = getString(R.string.subscription_purchase);
            downloadClickable = true;
            priceVisibility = View.GONE;
            purchaseVisibility = View.VISIBLE;
            playVisibility = View.GONE;
        } else if (movie.hasDiscount()) {
            msg = getString(R.string.price_holder, movie.getPrice() / 10);
            price = movie.buildPriceText(this);
            downloadClickable = false;
            purchaseVisibility = View.VISIBLE;
            priceVisibility = View.GONE;
            playVisibility = View.GONE;
        } else {
            msg = getString(R.string.price_holder, movie.getPrice() / 10);
            price = movie.buildPriceText(this);
            downloadClickable = false;
            purchaseVisibility = View.VISIBLE;
            priceVisibility = View.VISIBLE;
            playVisibility = View.GONE;
        }
        // A movie without downloads hides both download buttons and overrides any earlier
        // clickable choice.
        if (movie.hasDownloads()) {
            downloadVisibility = View.VISIBLE;
        } else {
            downloadVisibility = View.GONE;
            downloadClickable = false;
        }
        if (!movie.isPurchasable()) {
            purchaseVisibility = View.GONE;
            price = null;
        }
        if (!movie.hasStreamSource()) {
            playVisibility = View.GONE;
        }
        // The font span covers the whole price text, from index 0 to its length.
        if (price != null) {
            price.setSpan(
                    new RTypefaceSpan(FontUtils.getTypeface(getAssets(), "byekan.ttf")),
                    0,
                    price.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceText.setText(price);
        }
        // This method only ever makes the fantastic-price text visible; it shows one tenth of the
        // charge when the charge is non-zero and the movie is purchasable, not bought and not
        // flag-32-only.
        if (movie.getFantasticCharge() != 0 && movie.isPurchasable() && !movie.isBought() &&
                !movie.hasOnlyPaymentFlag32()) {
            TextView fantasticTextView = (TextView) findViewById(R.id.movie_info_fantastic_tv);
            fantasticTextView.setVisibility(View.VISIBLE);
            fantasticTextView.setText(
                    getString(R.string.fantastic_price_holder, movie.getFantasticCharge() / 10));
        }

        originalPriceText.setVisibility(priceVisibility);
        downloadButton.setVisibility(downloadVisibility);
        downloadButtonTop.setVisibility(downloadVisibility);
        // Both download buttons get setEnabled as well as setClickable, so a disabled button also
        // looks disabled.
        downloadButton.setClickable(downloadClickable);
        downloadButton.setEnabled(downloadClickable);
        downloadButtonTop.setEnabled(downloadClickable);
        downloadButtonTop.setClickable(downloadClickable);
        playButton.setVisibility(playVisibility);
        playButtonTop.setVisibility(playVisibility);
        purchaseButton.setVisibility(purchaseVisibility);
        purchaseButtonTop.setVisibility(purchaseVisibility);
        purchaseButton.setImageResource(purchaseIcon);
        purchaseButtonTop.setImageResource(purchaseIcon);
        // The button text changes only when a message was chosen; in the free and bought cases it
        // keeps its earlier text, but the button is hidden then.
        if (!TextUtils.isEmpty(msg)) {
            purchaseButton.setText(msg);
            purchaseButtonTop.setText(msg);
        }
        purchaseButton.setClickable(purchaseClickable);
        purchaseButtonTop.setClickable(purchaseClickable);
    }

    /**
     * The listener removes itself on the first layout pass that has laid out the text, as each
     * populateMovieInfo adds a new one. The dialog is attached only when the last visible line is
     * ellipsized, and once attached it is not removed.
     */
    private void enableExpandOnEllipsis(final TextView textView, final String description) {
        textView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Layout layout = textView.getLayout();
                        // The layout is null until the text has been laid out, so the listener
                        // stays registered and tries again on the next layout pass.
                        if (layout != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            int lines = layout.getLineCount();
                            if (lines > 0) {
                                // A non-zero ellipsis count on the last line means the text was
                                // cut there; for example, a description longer than the view's
                                // line limit ends in an ellipsis and becomes tappable.
                                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                if (ellipsisCount > 0) {
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            new MovieDescriptionDialog(MovieInfoActivity.this,
                                                    description).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This handles the return to portrait outside full screen: the layout is inflated again
        // and setupViews rebinds every field and puts the existing player back into the new
        // holder.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !fullScreen) { //back to normal screen mode
            clearContainer();
            setContentView(R.layout.movie_info_activity);
            setupViews();
        }
    }

    /**
     * In full screen, back only leaves full screen and keeps the activity open.
     */
    @Override public void onBackPressed() {
        if (!fullScreen) {
            super.onBackPressed();
        } else {
            fullScreen = false;
            setFullScreen(false);
        }
    }

    /**
     * Both copies of the button, inline and in the top bar, get the same icon and label.
     */
    private void updateAddToListButtons() {
        if (movie.isInMyList()) {
            addToListButton.setImageResource(R.drawable.ic_list_added_unpressed);
            addToListButtonTop.setImageResource(R.drawable.ic_list_added_unpressed);
            addToListButton.setText(R.string.added_to_list);
            addToListButtonTop.setText(R.string.added_to_list);
        } else {
            addToListButton.setImageResource(R.drawable.ic_list_unpressed);
            addToListButtonTop.setImageResource(R.drawable.ic_list_unpressed);
            addToListButton.setText(R.string.add_to_list);
            addToListButtonTop.setText(R.string.add_to_list);
        }
    }

    /**
     * The comment buttons get their label here, and the share and rate views are only looked up
     * for their listeners, without being kept in fields.
     */
    private void setClickListeners() {
        awardsHeader.setOnClickListener(this);
        crowHeader.setOnClickListener(this);
        teaserHeader.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        purchaseButtonTop.setOnClickListener(this);
        storyHeader.setOnClickListener(this);
        RoundedImageButton commentButton = (RoundedImageButton) findViewById(R.id.movie_info_comment_bt);
        RoundedImageButton commentButtonTop = (RoundedImageButton) findViewById(R.id.movie_info_comment_bt_top);
        commentButton.setText(R.string.comment);
        commentButtonTop.setText(R.string.comment);
        commentButton.setOnClickListener(this);
        commentButtonTop.setOnClickListener(this);
        findViewById(R.id.movie_info_share_bt).setOnClickListener(this);
        findViewById(R.id.movie_info_share_bt_top).setOnClickListener(this);
        findViewById(R.id.movie_info_rate_ll).setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadButtonTop.setOnClickListener(this);
        addToListButton.setOnClickListener(this);
        addToListButtonTop.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playButtonTop.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        // Every case that needs the movie reads the movie field, so the actions always use the
        // latest accepted info result.
        switch (view.getId()) {
            // Each section header pauses the trailer before expanding or collapsing its body.
            case R.id.movie_info_story_header:
                videoPlayer.pause();
                toggleSection(storyHeader, storyExpandText, storyText);
                break;
            case R.id.movie_info_crow_header:
                videoPlayer.pause();
                toggleSection(crowHeader, crowExpandText, crowText);
                break;
            case R.id.movie_info_awards_header:
                videoPlayer.pause();
                toggleSection(awardsHeader, awardsExpandText, awardsText);
                break;
            case R.id.movie_info_teaser_header:
                videoPlayer.pause();
                toggleSection(teaserHeader, teaserExpandText, teaserHolder);
                break;
            // Closing the rating dialog triggers refresh, so the rating shown comes from a fresh
            // info load.
            case R.id.movie_info_rate_ll:
                MovieRateDialog dialog = new MovieRateDialog(this, movie);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        refresh();
                    }
                });
                dialog.show();
                break;
            case R.id.movie_info_iv:
                Intent intent = new Intent(this, MovieImageActivity.class);
                intent.putExtra(MovieImageActivity.EXTRA_IMAGE_URL, movie.getImage().getBaseUrl(true));
                startActivity(intent);
                break;
            case R.id.movie_info_purchase_bt:
            case R.id.movie_info_purchase_bt_top:
                // A user who is not logged in gets the info dialog and nothing else from the
                // purchase buttons.
                if (!Session.getInstance().isLoggedIn()) {
                    showInfoDialog();
                    break;
                }
                if (movie.isComingSoon()) {
                    return;
                }
                // Flag-32-only movies go to the voucher screen; any other purchasable movie starts
                // credit payment.
                if (movie.isPurchasable()) {
                    if (movie.hasOnlyPaymentFlag32()) {
                        startActivity(AvailableVoucherActivity.createIntent(this, movie));
                    } else {
                        new CreditPurchaseHandler(this).startPayment(movie);
                    }
                }
                break;
            case R.id.movie_info_download_bt:
            case R.id.movie_info_download_bt_top:
                if (movie.hasDownloads()) {
                    showDownloadDialog();
                }
                break;
            // This case takes clicks whose view id is download_bt, reading the chosen
            // StreamQuality from the view's tag.
            case R.id.download_bt:
                StreamQuality quality = (StreamQuality) view.getTag();
                startDownload(quality);
                break;
            case R.id.movie_info_add_list_bt:
            case R.id.movie_info_add_list_bt_top:
                // Both buttons stay unclickable until one of the list callbacks answers, which
                // blocks a second request while one is running.
                addToListButton.setClickable(false);
                addToListButtonTop.setClickable(false);
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
                // The current inMyList flag picks the request: remove when the movie is listed,
                // add otherwise. Both send the same movieId pair.
                if (movie.isInMyList()) {
                    removeFromListRequest.load(pairs);
                } else {
                    addToListRequest.load(pairs);
                }
                break;
            case R.id.movie_info_play_bt:
            case R.id.movie_info_play_bt_top:
                if (movie.hasStreamSource()) {
                    trackEvent("Movie Play", String.valueOf(movie.getId()), "");
                    startActivity(MoviePlayerActivity.createIntent(this, movie));
                }
                break;
            case R.id.movie_info_share_bt:
            case R.id.movie_info_share_bt_top:
                trackEvent("Share", String.valueOf(movie.getId()), "");
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_message resource with the title and app name,
                // followed by a fixed line and a link; the chooser title goes through
                // TextFormatter.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_message, movie.getTitle(), getString(R.string.app_name))+
                                "\nلینک دانلود اپلیکیشن: \n" + "http://downloads.example/app.apk");
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, TextFormatter.format(getString(R.string.share_movie))));
                break;
            case R.id.movie_info_comment_bt:
            case R.id.movie_info_comment_bt_top:
                Intent commentIntent = new Intent(this, CommentActivity.class);
                commentIntent.putExtra(CommentActivity.MOVIE_ID_EXTRA, movie.getId());
                startActivity(commentIntent);
                break;
            // Clicks on a row's action icon go to MovieAdapter.openMovie.
            case R.id.movie_row_action_iv:
                MovieAdapter.openMovie(view, this);
                break;
            // The full-screen view flips the flag and then applies the new state.
            case R.id.movie_info_full_screen:
                fullScreen = !fullScreen;
                setFullScreen(fullScreen);
                break;
        }
    }

    /**
     * This activity is handed to the dialog as well. The download_bt case in onClick reads a
     * StreamQuality from the clicked view's tag.
     */
    private void showDownloadDialog() {
        DownloadQualityDialog qualityDialog = new DownloadQualityDialog(this, movie, this);
        qualityDialog.show();
    }

    private void readMovieFromIntent() {
        // Without extras, movie stays null.
        if (getIntent().getExtras() != null) {
            movie = (Movie) getIntent().getSerializableExtra(MOVIE_EXTRA_KEY);
            // A movie without a title is treated as incomplete: a wait dialog shows, the view
            // setup is deferred, and the full details are requested.
            if (movie.getTitle() == null) {
                showWaitDialog();
                shouldReload = false;
                refresh();
            }
        }
    }

    private void toggleSection(View header, TextView expandText, View body) {

        // The body's current visibility decides the direction: a visible body collapses to GONE
        // with the collapsed header and down arrow, and anything else expands.
        if (body.getVisibility() == View.VISIBLE) {
            header.setBackgroundResource(R.drawable.collapsed_header_selector);
            expandText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_drop_down_indicator), null, null,
                    null);
            expandText.setText(getString(R.string.show));
            body.setVisibility(View.GONE);
        } else {
            header.setBackgroundResource(R.drawable.expanded_header_selector);
            expandText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this,
                            R.drawable.ic_drop_down_indicator_expanded), null, null, null);
            expandText.setText(getString(R.string.collapse));
            body.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Stopping and releasing here frees the player whenever the screen is no longer visible.
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer.releasePlayer();
        }
        // The cleared flag makes the next accepted info result, from the refresh in onResume,
        // build a new player and the views again.
        shouldReload = false;
    }

    @Override protected void onResume() {
        super.onResume();
        // The callbacks cleared in onPause are set again first, so the refresh below reports back
        // to this screen.
        if (addToListRequest != null) {
            addToListRequest.setCallback(addToListCallback);
        }
        if (removeFromListRequest != null) {
            removeFromListRequest.setCallback(removeFromListCallback);
        }
        if (movieInfoRequest != null) {
            movieInfoRequest.setCallback(movieCallback);
        }
        refresh();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The sync item shows a spinner, which movieCallback hides, reloads the movie and both
        // grids, and returns true to consume the selection.
        if (item.getItemId() == R.id.action_sync) {
            showRefreshSpinner(item);
            refresh();
            reloadRelated();
            reloadRecommended();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void reloadRelated() {
        if (relatedAdapter != null) {
            // The grid is hidden and the progress bar shown until onDataLoaded hands the result to
            // updateRelatedVisibility. This does nothing before setupViews has created the
            // adapter.
            relatedGrid.setVisibility(View.INVISIBLE);
            findViewById(R.id.movie_info_pb_related).setVisibility(View.VISIBLE);
            relatedAdapter.refresh();
        }
    }

    private void reloadRecommended() {
        if (recommendedAdapter != null) {
            recommendedGrid.setVisibility(View.INVISIBLE);
            findViewById(R.id.movie_info_pb_recommended).setVisibility(
                    View.VISIBLE);
            recommendedAdapter.refresh();
        }
    }

    @Override public void refresh() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        // The callback is set again before each load so the response reaches this screen even if
        // another screen set its own callback on the shared request.
        movieInfoRequest.setCallback(movieCallback);
        movieInfoRequest.load(pairs);
        reloadRelated();
    }

    /**
     * The list and info requests are shared with the next screen of this kind and the package
     * screen, which set their own callbacks after this pause but before this screen's onStop and
     * onDestroy. So this screen drops its callbacks here, and onResume sets them again.
     */
    @Override protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (addToListRequest != null) {
            addToListRequest.setCallback(null);
        }
        if (removeFromListRequest != null) {
            removeFromListRequest.setCallback(null);
        }
        if (movieInfoRequest != null) {
            movieInfoRequest.setCallback(null);
        }
    }

    private void startDownload(final StreamQuality quality) {
        // The last chosen folder is kept in the "downloadpath" preferences under "downloadPath",
        // and an empty string is used before any choice.
        final SharedPreferences pathPreferences =
                getSharedPreferences("downloadpath", Context.MODE_PRIVATE);
        final DownloadPathDialog downloadPathDialogFragment =
                DownloadPathDialog.newInstance("FilmNetDownloads",
                        pathPreferences.getString("downloadPath", ""), true);
        downloadPathDialogFragment.setListener(new DownloadPathDialog.DownloadPathListener() {
            @Override
            public void onPathSelected(@NonNull String downloadPath) {
                // The chosen folder is saved right away so the next download's dialog starts from
                // it.
                pathPreferences.edit().putString("downloadPath", downloadPath).apply();
                trackEvent("Movie Download", String.valueOf(movie.getId()),
                        String.valueOf(quality.getKbps()));
                // The download URL is built from the quality's base URL plus query parameters for
                // the movie id, the session token as key, the bitrate and a client type of 1.
                final String downloadUrl = quality.getUrl() + "DownloadByTokenHandler.ashx?movieId="
                        + movie.getId()
                        + "&key=" + Session.getInstance().getToken() + "&kbps="
                        + quality.getKbps() + "&Client_Type=1";
                trackEvent("Download", String.valueOf(movie.getId()), "");
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(movie.getTitle());
                request.setDescription(TextFormatter.format(getString(R.string.app_name)));
                downloadPath += File.separator;
                // The name is the folder, title and bitrate. In the fallback branch, folder
                // "/sdcard/Movies", title "Up" and 800 kbps give "/sdcard/Movies/Up_800.mp4".
                String fileName = downloadPath + movie.getTitle() + "_" + quality.getKbps();
                try {
                    // Helpers.chooseUniqueFilename is given the path without an extension and
                    // ".mp4" separately; if it throws, the plain ".mp4" name is used as is.
                    fileName = Helpers.chooseUniqueFilename(0, fileName, ".mp4", false);
                } catch (Helpers.GenerateSaveFileError e) {
                    Log.w(TAG, "can not generate filename", e);
                    fileName = fileName + ".mp4";
                }
                // The folder prefix is stripped so that only the file name gets appended to the
                // folder's file URI.
                fileName = fileName.replace(downloadPath, "");
                request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(new File(downloadPath)), fileName));
                // The id that enqueue returns is stored with the quality in the application-wide
                // list, and then the download list screen opens.
                long downloadId = downloadManager.enqueue(request);
                MovieRef movieRef = new MovieRef(quality, downloadId);
                FilmNetApplication.getMovieInfos().add(movieRef);
                startActivity(new Intent(MovieInfoActivity.this, DownloadListActivity.class));
                downloadPathDialogFragment.dismiss();
            }

            @Override public void onCancelled() {

            }
        });
        downloadPathDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * When playback stops in full screen, the normal layout comes back.
     */
    @Override public void onPlayerStopped(VideoPlayerView sender) {
        if (fullScreen) {
            fullScreen = false;
            setFullScreen(false);
        }
    }

    @Override public void onPlayerReleased(VideoPlayerView sender) {

    }

    /**
     * The hint view is null-checked because in full screen the content view is only the player.
     */
    @Override public void onPlayerStarted(VideoPlayerView sender) {
        if (findViewById(R.id.movie_info_tease_hint_tv) != null) {
            findViewById(R.id.movie_info_tease_hint_tv)
                    .setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onPlayerPaused(VideoPlayerView sender) {

    }

    @Override public void onPlayerResumed(VideoPlayerView sender) {

    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    /**
     * The player and views are built here only if they were not built yet and no info fetch is
     * pending.
     */
    @Override protected void onStart() {
        super.onStart();
        if (!playerInitialized) {
            if (shouldReload) {
                initVideoPlayer();
                setupViews();
            }
        }
    }

    /**
     * The scroll is reset again after creation, and the view event is tracked with the movie id.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scrollView.scrollTo(0, scrollView.getTop());
        trackEvent("Movie", "View", String.valueOf(movie.getId()));
    }

    /**
     * Errors passed to this activity as the ErrorListener are shown through showError with this
     * class's tag.
     */
    @Override public void onError(Exception e) {
        showError(TAG, e);
    }

    /**
     * The tapped cell carries its Movie in the MOVIE_TAG tag. A movie opens a new info screen, a
     * serial opens a category list with 2 and its id, and a package opens the package screen; any
     * other kind is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Movie movie = (Movie) view.getTag(R.id.MOVIE_TAG);
        if (movie != null) {
            if (movie.isMovie()) {
                startActivity(MovieInfoActivity.createIntent(MovieInfoActivity.this, movie));
            } else if (movie.isSerial()) {
                startActivity(MovieListActivityWithFragment.createCategoryIntent(
                        MovieInfoActivity.this, movie.getTitle(),
                        2, movie.getId()));
            } else if (movie.isPackage()) {
                startActivity(
                        PackageActivity.newIntent(MovieInfoActivity.this, movie));
            }
        }
    }

    /**
     * Returning true consumes the long press, so no item click fires after it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Movie movie = (Movie) view.getTag(R.id.MOVIE_TAG);
        MovieInfoDialog movieInfoDialog = new MovieInfoDialog(this, movie);
        movieInfoDialog.show();
        return true;
    }

    /**
     * The loaders are released and the error listeners detached, because those listeners call
     * findViewById on this activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (recommendedLoader != null) {
            recommendedLoader.release();
        }
        if (recommendedAdapter != null) {
            recommendedAdapter.setErrorListener(null);
        }
        if (relatedLoader != null) {
            relatedLoader.release();
        }
        if (relatedAdapter != null) {
            relatedAdapter.setErrorListener(null);
        }
    }

    /**
     * The adapter is matched by identity to decide which grid's visibility to update.
     */
    @Override public void onDataLoaded(Adapter adapter, boolean dataChanged) {
        if (adapter == relatedAdapter) {
            updateRelatedVisibility(adapter);
        } else if (adapter == recommendedAdapter) {
            updateRecommendedVisibility(adapter);
        }
    }

    /**
     * An empty result hides the whole related section; a non-empty one swaps the progress bar for
     * the grid.
     */
    private void updateRelatedVisibility(Adapter adapter) {
        if (adapter.getCount() != 0) {
            findViewById(R.id.movie_info_pb_related).setVisibility(View.GONE);
            relatedGrid.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.movie_info_related_layout).setVisibility(View.GONE);
        }
    }

    private void updateRecommendedVisibility(Adapter adapter) {
        if (adapter.getCount() != 0) {
            // The recommended progress bar becomes INVISIBLE, where the related one becomes GONE.
            findViewById(R.id.movie_info_pb_recommended).setVisibility(View.INVISIBLE);
            recommendedGrid.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.movie_info_recommended_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The parameter has the same name as the field; callers set the field first and pass its value
     * in.
     */
    private void setFullScreen(boolean fullScreen) {
        // The player is detached from its holder or content root first, so it can become the
        // content view or be added to a holder again.
        final ViewGroup parent = (ViewGroup) videoPlayer.getParent();
        if (parent != null) {
            parent.removeView(videoPlayer);
        }

        clearContainer();

        // Full screen forces landscape, hides the action bar, sets the full-screen window flags,
        // makes the player the whole content view and hides the system bars in sticky immersive
        // mode.
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoHolder.removeAllViews();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The player is given FrameLayout params that fill the parent, since it becomes the
            // activity's whole content view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            videoPlayer.setLayoutParams(params);

            setContentView(videoPlayer);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            videoPlayer.resume();
        } else {
            // Leaving full screen forces portrait and shows the bars. When that change reaches
            // onConfigurationChanged with fullScreen false, the layout is rebuilt and the player
            // goes back into videoHolder.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            videoPlayer.resume();
        }
    }

    /**
     * The media controller calls this through FullScreenHandler; the flag flips and the new state
     * is applied.
     */
    @Override
    public void toggleFullScreen() {
        fullScreen = !fullScreen;
        setFullScreen(fullScreen);
    }
}
