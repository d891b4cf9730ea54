/*
 * Renders one HomeItem as a home-screen row with up to three independent parts: a banner image, a
 * featured movie block with a teaser player, and a list header above a HomeTripleView strip. bind
 * stores the item and then shows, fills or hides each part according to which fields the item
 * carries. onClick reads that same stored item to choose the screen a tap opens, so bind must run
 * before any tap is handled. Each bind with a movie replaces the teaser player, and the host can
 * pause it through pauseTeaser.
 */
package com.minedor.plaan.activity.home.homefagment.homeitem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;
import com.minedor.plaan.activity.webview.WebViewActivity;
import com.minedor.plaan.components.VideoPlayerView;
import com.minedor.plaan.util.roundedImageview.RoundedImageView;

@SuppressWarnings("deprecation")

public class HomeItemView extends LinearLayout implements View.OnClickListener {
    private ViewGroup listHeaderHolder;
    private TextView listHeaderText;
    private HomeTripleView tripleView;
    private RoundedImageView bannerImage;

    private TextView movieHeaderText;
    private ImageView movieInfoImage;
    private TextView movieTitleText;
    private TextView movieDescriptionText;
    private TextView moviePriceText;
    private RatingBar movieRating;
    private LinearLayout movieHolder;
    private ViewGroup teaserHolder;
    private View movieHeaderHolder;

    /**
     * Player made by the latest addTeaser. It is null until the first bind with a movie and is
     * replaced on each later one.
     */
    private VideoPlayerView teaserView = null;
    /**
     * Item from the last bind. onClick reads it for every case.
     */
    private HomeItem item;


    public HomeItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.home_item_view, this);
        bindViews();
    }

    /**
     * Runs right after inflate, since every lookup needs the inflated children. The header holder
     * and more button get this listener here, while the banner, movie info holder and movie header
     * text only get it in bind.
     */
    private void bindViews() {
        listHeaderHolder = (ViewGroup) findViewById(R.id.home_item_list_header_holder);
        listHeaderHolder.setOnClickListener(this);
        ImageView moreButton = (ImageView) findViewById(R.id.home_item_list_header_more_bt);
        listHeaderText = (TextView) findViewById(R.id.home_item_list_header_tv);
        bannerImage = (RoundedImageView) findViewById(R.id.home_item_banner_iv);
        movieHeaderText = (RTextView) findViewById(R.id.home_item_movie_header_tv);
        movieHeaderHolder = findViewById(R.id.home_item_movie_header_holder);
        movieHolder = (LinearLayout) findViewById(R.id.home_item_movie_holder);
        movieInfoImage = (ImageView) findViewById(R.id.home_movie_info_iv);
        movieTitleText = (RTextView) findViewById(R.id.home_item_movie_title_tv);
        movieDescriptionText = (RTextView) findViewById(R.id.home_item_movie_description_tv);
        moviePriceText = (RTextView) findViewById(R.id.home_item_movie_price_tv);
        movieRating = (RatingBar) findViewById(R.id.home_item_movie_rb);

        tripleView = (HomeTripleView) findViewById(R.id.home_item_movie_tiple_view);
        moreButton.setOnClickListener(this);
        teaserHolder = (ViewGroup) findViewById(R.id.home_item_teaser_holder);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_item_banner_iv:
                // A banner that carries a movie opens a screen chosen by the movie's kind: movie
                // info for a movie, a category list for a serial (fixed argument 2 plus the movie
                // id), or the package screen. A movie of none of these kinds opens nothing. Each
                // branch logs a HomeBannerClicked event only when the context is a BaseActivity.
                if (item.getBanner().getMovie() != null) {
                    if (item.getBanner().getMovie().isMovie()) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).trackEvent("HomeBannerClicked", "Movie", String.valueOf(item.getBanner().getMovie().getId()));
                        }
                        getContext().startActivity(MovieInfoActivity.createIntent(getContext(), item.getBanner().getMovie()));
                    } else if (item.getBanner().getMovie().isSerial()) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).trackEvent("HomeBannerClicked", "Serial", String.valueOf(item.getBanner().getMovie().getId()));
                        }
                        getContext().startActivity(MovieListActivityWithFragment.createCategoryIntent(getContext(),
                                item.getBanner().getMovie().getTitle(), 2,
                                item.getBanner().getMovie().getId()));
                    } else if (item.getBanner().getMovie().isPackage()) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).trackEvent("HomeBannerClicked", "Package", String.valueOf(item.getBanner().getMovie().getId()));
                        }
                        getContext().startActivity(PackageActivity.newIntent(getContext(), item.getBanner().getMovie()));

                    }
                } else if (item.getBanner().hasUrl()) {
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).trackEvent("HomeBannerClicked", "URL", item.getBanner().getUrl());
                    }

                    // Special-type URLs open in the in-app web view along with their URL type.
                    // Other URLs go to ACTION_VIEW; a URL that nothing handles opens nothing.
                    if (item.getBanner().isSpecialType()) {
                        getContext().startActivity(WebViewActivity.createIntent(getContext(),
                                item.getBanner().getUrl(), item.getBanner().getUrlType()));
                    } else {
                        try {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW).
                                    setData(Uri.parse(item.getBanner().getUrl())));
                        } catch (ActivityNotFoundException e) {
                        }

                    }
                }
                break;
            // Both the header holder and its more button open the full list, built from the header
            // text and the item's category, group and genre ids.
            case R.id.home_item_list_header_holder:
            case R.id.home_item_list_header_more_bt:
                getContext().startActivity(MovieListActivityWithFragment.createGenreIntent(getContext(), item.getListHeader(),
                        item.getCategoryId(), item.getGroupId(), item.getGenreId()));
                break;


            // The movie info block and the movie header text both open the info screen for the
            // item's featured movie.
            case R.id.home_item_movie_info_holder:
            case R.id.home_item_movie_header_tv:
                getContext().startActivity(MovieInfoActivity.createIntent(getContext(), item.getMovie()));
                break;
            default:
                break;
        }
    }

    /**
     * Views are reused for each item, so every part sets its visibility in both branches. The
     * banner shows when non-null, the movie block when the movie is non-null, and the header with
     * the triple strip when the header text is non-empty.
     */
    public void bind(HomeItem item) {
        this.item = item;
        if (this.item.getBanner() == null) {
            bannerImage.setVisibility(View.GONE);
        } else {
            bannerImage.setVisibility(View.VISIBLE);
            // Any orientation other than landscape, including undefined, counts as portrait here.
            boolean portrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) ? true : false;
            // The banner URL is picked from the screen width in pixels together with that
            // orientation flag.
            ImageLoader.getInstance().displayImage(this.item.getBanner().getImageUrl(getContext().getResources()
                    .getDisplayMetrics().widthPixels, portrait), bannerImage);
            bannerImage.setOnClickListener(this);
        }

        if (this.item.getMovie() == null) {
            movieHolder.setVisibility(View.GONE);
            movieHeaderText.setVisibility(View.GONE);
            movieHeaderHolder.setVisibility(View.GONE);
        } else {
            movieHolder.setVisibility(View.VISIBLE);
            movieHeaderText.setVisibility(View.VISIBLE);
            movieHeaderHolder.setVisibility(View.VISIBLE);
            movieTitleText.setText(this.item.getMovie().getTitle());
            // This unformatted price is replaced a few lines below by setMoviePrice.
            moviePriceText.setText(String.valueOf(this.item.getMovie().getPrice()));
            movieHeaderText.setText(this.item.getMovieHeader());
            movieDescriptionText.setText(this.item.getMovie().getDescription());
            movieRating.setRating(this.item.getMovie().getRate());
            // The movie's image must be non-null; its resized URL is loaded into the info image.
            ImageLoader.getInstance().displayImage(this.item.getMovie().getImage().getResizedUrl(), movieInfoImage);
            setMoviePrice(this.item.getMovie());
            findViewById(R.id.home_item_movie_info_holder).setOnClickListener(this);
            movieHeaderText.setOnClickListener(this);
            // Replaces any teaser left by an earlier bind.
            addTeaser(this.item.getMovie());
        }

        if (TextUtils.isEmpty(this.item.getListHeader()))
        {
            listHeaderHolder.setVisibility(View.GONE);
            tripleView.setVisibility(View.GONE);
        }
        else
        {
            listHeaderHolder.setVisibility(View.VISIBLE);
            tripleView.setVisibility(View.VISIBLE);
            // loadMovies has to come before showProgress, because showProgress does nothing until
            // loadMovies has created the strip's adapter.
            tripleView.loadMovies(this.item.getCategoryId(), this.item.getGroupId(), this.item.getGenreId());
            tripleView.showProgress();
            listHeaderText.setText(this.item.getListHeader());
        }

        // Only a banner-only item gets the large top margin and square corners applied here.
        if ((this.item.getBanner() != null) &&
                ((this.item.getMovie() == null) && (TextUtils.isEmpty(this.item.getListHeader())))) {
            LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
            bannerParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.general_margin_large), 0, 0);
            bannerImage.setCornerRadius(0f);
            bannerImage.setLayoutParams(bannerParams);
        }
    }

    // Shows the original price struck through when it differs from the current price
    private void setMoviePrice(Movie movie) {
        // Prices are divided by 10 for display, and integer division drops the remainder. For
        // example, a pre-discount price of 50000 with a price of 30000 gives "5000 3000" plus the
        // tomans label. A price of 0 gives "5000" plus the free label.
        if (movie.getBeforeDiscountPrice() != movie.getPrice()) {
            String lastPrice = String.valueOf(movie.getBeforeDiscountPrice() / 10);
            SpannableString sp = null;
            if (movie.getPrice() != 0) {
                String firstPrice = String.valueOf(movie.getPrice() / 10);
                sp = new SpannableString(lastPrice + " " + firstPrice + " " + getContext().getString(R.string.tomans));
            } else {
                sp = new SpannableString(lastPrice + " " + getContext().getString(R.string.free));
            }
            // The span covers only the characters of the pre-discount amount, from index 0 to its
            // length, so the current price and label stay unstruck.
            sp.setSpan(new StrikethroughSpan(), 0, lastPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moviePriceText.setText(sp);
        } else {
            // Without a discount, the price shows as price/10 with the tomans label (e.g. 25000
            // gives "2500"), or as the free label alone when it is 0.
            if (movie.getPrice() != 0) {
                moviePriceText.setText((movie.getPrice() / 10) + " " + getContext().getString(R.string.tomans));
            } else {
                moviePriceText.setText(R.string.free);
            }
        }
    }

    /**
     * Adds a new teaser player to the holder, after releasing and removing the one an earlier bind
     * added; tapping it pauses playback. Its size is set after
     * the holder's first layout, and the listener removes itself to run once. The aspect ratio is
     * 1.62: landscape keeps the holder's height (200 px gives width 324), portrait keeps the width
     * (1080 px gives height 666).
     */
    @SuppressWarnings("deprecation")
    protected void addTeaser(Movie movie) {
        if (teaserView != null) {
            teaserView.stopPlayback();
            teaserHolder.removeView(teaserView);
        }
        teaserView = new VideoPlayerView(getContext(), false);
        teaserView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoPlayerView) view).pausePlayback();
            }
        });
        teaserView.setVideoData(movie.getTrailerUrlList(), movie.getId(), true);

        teaserHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                // versions need the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    teaserHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    teaserHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                final RelativeLayout.LayoutParams param;
                int width;
                int height;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = teaserHolder.getHeight();
                    width = (int) (height * (1.62f));
                } else {
                    width = teaserHolder.getWidth();
                    height = (int) ((width) / (1.62f));

                }
                param = new RelativeLayout.LayoutParams(width, height);
                teaserView.setLayoutParams(param);
            }
        });
        // The player is added before it has a size. The layout pass that follows runs the listener
        // above, which then sets the size.
        teaserHolder.addView(teaserView);
    }

    /**
     * Does nothing when no teaser has been made yet or when its playback has not started.
     */
    public void pauseTeaser() {
        if (teaserView != null) {
            if (teaserView.isStarted()) {
                teaserView.pausePlayback();
            }
        }
    }


}
