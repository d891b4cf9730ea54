/*
 * Shows one promotion package, a Movie, with its details, price and purchase button above a grid
 * of the films it contains. When the Movie from the intent has no title, only its id is used: a
 * wait dialog shows, the details load through the shared MovieInfoLoader, and the views are built
 * in onSuccess. bindDetails fills the header, then setupGrid wires the per-package film cache and
 * loader into a MovieAdapter, which onScroll pages further. onResume and onPause attach and detach
 * this screen's callback on the shared loader, and rotation rebuilds the layout by hand.
 */
package com.minedor.plaan.activity.promotionpackage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.MovieDescriptionDialog;
import com.minedor.plaan.activity.movieinfo.MovieImageActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoHandler;
import com.minedor.plaan.activity.movieinfo.MovieInfoLoader;
import com.minedor.plaan.activity.movieinfo.MovieRateDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.payment.CreditPurchaseHandler;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherActivity;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PackageActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterLoadListener,
        ErrorListener {

    private static final String TAG = PackageActivity.class.getName();
    private GridView gridView;
    private MovieAdapter adapter;
    private ProgressBar progressBar;
    private ResponseCallback<Movie> listener;
    private Movie movie;
    /**
     * True when the intent's Movie already had a title; false until the first successful details
     * load, and while false no view is bound.
     */
    private boolean hasDetails = true;
    private TextView rateText;
    private RatingBar ratingBar;
    /**
     * Shared singleton: setupListener replaces its loader and callback, so results go to whichever
     * screen set them last.
     */
    private MovieInfoLoader presenter = MovieInfoLoader.getInstance();
    private PackageFilmLoader filmLoader;
    private PackageFilmCache filmCache;
    private static final String PACKAGE_EXTRA = TAG + "_PACKAGE_ID";
    private View purchaseLayout;
    private ImageView purchaseIcon;
    private RTextView priceText;


    /**
     * Create {@link Intent} to start PackageActivity.
     *
     * @param context
     * @param movie package to show
     * @return Start {@link Intent}
     */
    public static Intent newIntent(Context context, Movie movie) {
        // The Movie travels as a Serializable extra, and readIntent reads it back with
        // getSerializableExtra.
        Intent intent = new Intent(context, PackageActivity.class);
        intent.putExtra(PACKAGE_EXTRA, movie);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBackEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_activity);
        // The callback must be set before readIntent, because readIntent may already call refresh,
        // whose result comes back through this listener.
        setupListener();
        readIntent();
        // Views stay unbound until the details arrive. In that case onSuccess calls initViews.
        if (hasDetails) {
            initViews();
            // Logged only when the intent brought full details; a package whose details arrive in
            // onSuccess logs no content view.
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentType(movie.getType())
                    .putContentId(String.valueOf(movie.getId()))
                    .putContentName(movie.getTitle()));
        }
    }

    private void setupListener() {
        listener = new ResponseCallback<Movie>() {
            @Override
            public void onError(Exception exception) {
                // Clears both the wait dialog and the refresh spinner so neither stays on screen
                // after a failed load.
                hideWaitDialog();
                hideRefreshSpinner();
                showError(TAG, exception);
            }

            @Override
            public void onSuccess(Movie result) {
                hideWaitDialog();
                // Keeps the intent's id on the loaded Movie, so later refreshes and the film grid
                // go on using the same package id whatever the response carries.
                result.setId(movie.getId());
                movie = result;
                // The first success for a title-less intent binds the views once; later successes
                // only rebind the details.
                if (!hasDetails) {
                    hasDetails = true;
                    initViews();
                }
                bindDetails();
                hideRefreshSpinner();
                // Relies on bindDetails having run just before, since it builds the adapter read
                // here; the film load starts only when the grid holds nothing yet.
                if (adapter.getCount() == 0)
                    adapter.refresh(progressBar);
            }
        };
        // Points the shared loader at the movie-details handler each time the listener is rebuilt,
        // rotation included.
        presenter.setLoader(MovieInfoHandler.getInstance());
        presenter.setCallback(listener);
    }

    /**
     * Must run before bindDetails, which uses purchaseIcon, purchaseLayout, priceText, ratingBar
     * and rateText.
     */
    private void bindViews() {
        rateText = (TextView) findViewById(R.id.package_rate_tv);
        purchaseLayout = findViewById(R.id.package_purchase_layout);
        purchaseIcon = (ImageView) findViewById(R.id.package_purchase_iv);
        priceText = (RTextView) findViewById(R.id.package_price_tv);
        purchaseLayout.setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.package_rb);
        findViewById(R.id.package_iv).setOnClickListener(this);
        findViewById(R.id.package_rate_ll).setOnClickListener(this);
    }

    private void bindDetails() {
        if (hasDetails) {
            ImageView movieImageView = (ImageView) findViewById(R.id.package_iv);
            ImageLoader.getInstance().displayImage(movie.getImage().getResizedUrl(), movieImageView);
            TextView movieTitle = ((TextView) findViewById(R.id.package_title_tv));
            movieTitle.setText(movie.getTitle());
            // Each bind adds a fresh one-shot layout check, so text that is cut off after this
            // bind becomes clickable.
            makeEllipsisExpandable(movieTitle, movie.getTitle());
            TextView movieDescription = ((TextView) findViewById(R.id.package_description_tv));
            movieDescription.setText(movie.getDescription());
            makeEllipsisExpandable(movieDescription, movie.getDescription());
            ((TextView) findViewById(R.id.package_view_count)).setText(
                    getString(R.string.view_count_holder, movie.getViews()));
            // Coming soon takes the place of any price: the text says so, the purchase icon is
            // hidden and the layout made visible, though the zero-price, bought and purchasable
            // checks below can still hide it.
            if (movie.isComingSoon()) {
                ((TextView) findViewById(R.id.package_price_tv)).setText(getString(R.string.coming_soon));
                purchaseIcon.setVisibility(View.GONE);
                purchaseLayout.setVisibility(View.VISIBLE);
                priceText.setText(getString(R.string.coming_soon));
            } else if (movie.hasOnlyPaymentFlag32()) {
                ((TextView) findViewById(R.id.package_price_tv)).setText(getString(R.string.subscription_purchase));
            } else {
                // A discount shows the old price struck through before the new one, each divided
                // by ten; for example 50000 before and 30000 now become 5000 and 3000, the first
                // struck through. A new price of 0 puts the free label after the old price.
                if (movie.getBeforeDiscountPrice() != movie.getPrice()) {
                    String beforeDiscountPrice = String.valueOf(movie.getBeforeDiscountPrice() / 10);
                    SpannableString wordToSpan;
                    if (movie.getPrice() != 0) {
                        String currentPrice = String.valueOf(movie.getPrice() / 10);
                        wordToSpan = new SpannableString(beforeDiscountPrice + " " + currentPrice + " " + getString(R.string.tomans));
                    } else {
                        wordToSpan = new SpannableString(beforeDiscountPrice + " " + getString(R.string.free));
                    }
                    // The span covers only the old price's characters, and its exclusive ends keep
                    // it from spreading to text inserted at either edge.
                    wordToSpan.setSpan(new StrikethroughSpan(), 0,
                            beforeDiscountPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) findViewById(R.id.package_price_tv)).setText(wordToSpan);
                } else {
                    if (movie.getPrice() != 0) {
                        ((TextView) findViewById(R.id.package_price_tv)).setText(String.valueOf(movie.getPrice() / 10) + " " + getString(R.string.tomans));
                    } else {
                        ((TextView) findViewById(R.id.package_price_tv)).setText(getString(R.string.free));
                    }
                }
            }
            // A disabled layout gets no clicks, so a coming-soon package never reaches the
            // purchase case in onClick.
            purchaseLayout.setEnabled(!movie.isComingSoon());
            // These checks only hide the layout, and outside the coming-soon branch nothing here
            // shows it again; a hidden layout stays hidden until the view is inflated anew, as
            // onConfigurationChanged does.
            if (movie.getPrice() == 0)
                purchaseLayout.setVisibility(View.GONE);
            // The fantastic-charge line appears only in portrait and only for a nonzero charge,
            // divided by ten like the prices.
            if (movie.getFantasticCharge() != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TextView priceTv = (TextView) findViewById(R.id.package_fantastic_tv);
                priceTv.setVisibility(View.VISIBLE);
                priceTv.setText(getString(R.string.fantastic_charge) + ": " + movie.getFantasticCharge() / 10 +
                        " " + getString(R.string.tomans));
            }
            if (movie.isBought())
                purchaseLayout.setVisibility(View.GONE);
            if (!movie.isPurchasable())
                purchaseLayout.setVisibility(View.GONE);
            ratingBar.setRating(movie.getRate());
            // DecimalFormat #.# keeps at most one decimal and drops a trailing zero: a rate of
            // 3.75 shows as 3.8 and 4.0 as 4.
            rateText.setText(getString(R.string.rate) + ": " +
                    new DecimalFormat("#.#").format(movie.getRate()) + " ");
            // The grid is rebuilt on every bind, so each details refresh starts the film list from
            // an empty cache.
            setupGrid();
        }
    }

    private void setupGrid() {
        progressBar = (ProgressBar) findViewById(R.id.package_pb);
        // Cache and loader come from per-package maps; setPackageId runs each time because forId
        // creates loaders without an id, and clear below drops films from an earlier visit before
        // the new adapter reads the cache.
        filmCache = PackageFilmCache.forId(movie.getId());
        filmLoader = PackageFilmLoader.forId(movie.getId());
        filmLoader.setPackageId(movie.getId());
        filmCache.setLoader(filmLoader);

        gridView = (GridView) findViewById(R.id.package_gv);
        filmCache.clear();
        adapter = new MovieAdapter(filmCache, this, false, this);
        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(gridView);
        assert animAdapter.getViewAnimator() != null;
        // Starts the grid's swing-in animation after a 300 ms delay.
        animAdapter.getViewAnimator().setInitialDelayMillis(300);
        gridView.setAdapter(animAdapter);
        gridView.setOnScrollListener(this);
        // Only the load listener is set here; the error listener is attached in onResume and
        // onConfigurationChanged.
        adapter.setListener(this);
        gridView.setOnItemClickListener(this);
    }

    private void readIntent() {
        // With no extras there is nothing to show, so the screen finishes.
        if (getIntent().getExtras() != null) {
            movie = (Movie) getIntent().getSerializableExtra(PACKAGE_EXTRA);
            // A Movie without a title carries only its id, so the details are loaded before any
            // view is bound.
            if (movie.getTitle() == null) {
                showWaitDialog();
                hasDetails = false;
                refresh();
            }
        } else
            finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Gives the shared loader back to this screen after onPause cleared it, then reloads the
        // details on every resume, including the one right after onCreate.
        if (presenter != null) {
            presenter.setCallback(listener);
        }
        refresh();
        // The adapter exists only once details were bound; films are loaded again only when the
        // cache is empty.
        if (adapter != null) {
            adapter.setListener(this);
            adapter.setErrorListener(this);
            if (filmCache.getSize() == 0)
                adapter.refresh(progressBar);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared presenter lets go of this screen, as the film screen's does; onResume takes
        // it back and loads again.
        if (presenter != null) {
            presenter.setCallback(null);
        }
    }

    @Override
    protected String getScreenName() {
        return "Package Grid";
    }

    /**
     * Reveals the grid once the adapter reports a load and stops any refresh spinner started from
     * the menu.
     */
    @Override
    public void onDataLoaded(Adapter adapter, boolean loaded) {
        gridView.setVisibility(View.VISIBLE);
        hideRefreshSpinner();
    }

    @Override
    public void onError(Exception exception) {
        showError(TAG, exception);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * When the last visible cell reaches the end of the grid, asks for the next page while fewer
     * films are shown than the server's total, or while that total reads 0, which also holds
     * during a load because loadPage resets it. With a total of 150, 120 shown films load more and
     * 150 stop. Any exception from the check falls back to asking for the next page.
     */
    @Override
    public void onScroll(AbsListView view, int firstPos, int visibleCount, int totalCount) {
        try {
            if (totalCount == 0) {
                // nothing
            } else if (firstPos + visibleCount >= totalCount) {
                if (adapter.getCount() < filmLoader.getTotalCount() ||
                        filmLoader.getTotalCount() == 0) {
                    adapter.loadNextPage();
                } else {
                    // we are done here
                }
            }
        } catch (Exception e) {
            adapter.loadNextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked cell's Movie is read from its view tag under MOVIE_TAG.
        startActivity(MovieInfoActivity.createIntent(this, (Movie) view.getTag(R.id.MOVIE_TAG)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_row_action_iv:
                MovieAdapter.openMovie(v, PackageActivity.this);
                break;
            case R.id.package_rate_ll:
                MovieRateDialog movieRateDialog = new MovieRateDialog(this, movie);
                movieRateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reloads the details after the rating dialog closes, so the header can
                        // show an updated rate.
                        refresh();
                    }
                });
                movieRateDialog.show();
                break;
            case R.id.package_purchase_layout:

                // A guest gets the info dialog; a signed-in user goes to the voucher screen for
                // subscription-only movies and to credit payment otherwise.
                if (!Session.getInstance().isLoggedIn()) {
                    showInfoDialog();
                } else {
                    if (movie.hasOnlyPaymentFlag32())
                        startActivity(AvailableVoucherActivity.createIntent(this, movie));
                    else
                        new CreditPurchaseHandler(this).startPayment(movie);
                }
                break;
            case R.id.package_iv:
                Intent picIntent = new Intent(this, MovieImageActivity.class);
                picIntent.putExtra(MovieImageActivity.EXTRA_IMAGE_URL, movie.getImage().getResizedUrl());
                startActivity(picIntent);
                break;
        }
    }

    @Override
    public void refresh() {
        // Asks the shared loader for this package's details by movieId; the result reaches
        // whichever callback is set on it, and none is set while paused.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        presenter.load(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            case R.id.action_sync:
                // The spinner shown here is hidden by the details callback or by onDataLoaded.
                showRefreshSpinner(menuItem);
                refresh();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    private void initViews() {
        bindViews();
        bindDetails();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the screen for the new configuration: the layout is inflated anew, the listener
        // and loader are reset, and initViews binds everything again, which, once details are
        // known, also clears the film cache, so the check below reloads it.
        clearContainer();
        setContentView(R.layout.package_activity);
        setupListener();
        initViews();
        if (adapter != null) {
            adapter.setListener(this);
            adapter.setErrorListener(this);
            if (filmCache.getSize() == 0)
                adapter.refresh(progressBar);
        }
    }

    /**
     * The text is clickable only when its last line is ellipsized, and a click opens the full
     * message in a dialog. The layout listener checks on the first layout pass that has the text
     * laid out and then removes itself, as every bind adds a new one.
     */
    private void makeEllipsisExpandable(final TextView textView, final String message) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    // removeOnGlobalLayoutListener exists only from API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // Check for ellipsis
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MovieDescriptionDialog descriptionDialog = new MovieDescriptionDialog(PackageActivity.this, message);
                                    descriptionDialog.show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
