/*
 * Lists the vouchers a user can buy, optionally limited to one movie passed in the intent, and
 * starts payment for the voucher whose pay button is tapped. A VoucherListAdapter reads from the
 * shared AvailableVoucherCache, which pages through the shared AvailableVoucherDataSource. The
 * activity sets the data source's media id before each refresh and loads further pages as the list
 * scrolls to its end. It hides the refresh spinner when data or an error arrives. A user who is
 * not logged in is sent to the splash screen, and no list is set up.
 */
package com.minedor.plaan.activity.voucher.available;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.payment.VoucherPaymentHandler;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.activity.voucher.Voucher;

public class AvailableVoucherActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterLoadListener, ErrorListener {

    private static final String TAG = AvailableVoucherActivity.class.getName();
    private AvailableVoucherCache cache = AvailableVoucherCache.getInstance();
    private AvailableVoucherDataSource dataSource = AvailableVoucherDataSource.getInstance();

    private ListView voucherListView;
    private ProgressBar voucherLoadingBar;
    private ProgressBar bottomLoadingBar;
    private VoucherListAdapter adapter;
    private Movie movie;
    /**
     * The movie may be null. It travels as a Serializable under MOVIE_TAG, and an intent without
     * that extra lists vouchers for no particular movie.
     */
    public static Intent createIntent(Context context, Movie movie) {
        Intent intent = new Intent(context, AvailableVoucherActivity.class);
        intent.putExtra("MOVIE_TAG", movie);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        setBackEnabled(true);
        super.onCreate(bundle);
        setContentView(R.layout.available_voucher_activity);
        if (getIntent().hasExtra("MOVIE_TAG"))
            movie = (Movie) getIntent().getSerializableExtra("MOVIE_TAG");
        // When the user is not logged in, initViews is skipped, so adapter and the list views stay
        // null for this instance.
        if (!Session.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        voucherLoadingBar = (ProgressBar) findViewById(R.id.available_voucher_load_pb);
        bottomLoadingBar = (ProgressBar) findViewById(R.id.available_voucher_bottom_pb);
        voucherListView = (ListView) findViewById(R.id.available_voucher_lv);
        loadVouchers();
    }

    private void loadVouchers() {
        // A media id of 0 means no movie filter, and the data source then sends no mediaId
        // parameter. The data source is a process-wide singleton, so the id has to be set each
        // time this screen loads.
        if (movie!=null){
            dataSource.setMediaId(movie.getId());
        }else
            dataSource.setMediaId(0);
        cache.setLoader(dataSource);
        adapter = new VoucherListAdapter(cache, this, this);
        adapter.setListener(this);
        voucherListView.setOnScrollListener(this);
        voucherListView.setAdapter(adapter);
        adapter.refresh(voucherLoadingBar);
    }



    @Override
    protected String getScreenName() {
        return "Available Voucher List";
    }

    @Override
    public void onError(Exception exception) {
        hideRefreshSpinner();
        showError(TAG, exception);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listeners are detached while the activity is stopped, so that loads finishing
        // meanwhile do not report to it. onResume attaches them again.
        if (adapter != null) {
            adapter.setListener(null);
            adapter.setErrorListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setListener(this);
            adapter.setErrorListener(this);
        }
        if (dataSource != null) {
            // The media id is set again on resume because the shared data source may have been
            // pointed at another movie by a different instance of this screen.
            if (movie!=null){
                dataSource.setMediaId(movie.getId());
            }else
                dataSource.setMediaId(0);
            adapter.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // An unverified user gets an info dialog and no payment starts. Each pay button carries
        // its Voucher as its tag, set by VoucherListAdapter. The button id picks the code passed
        // to VoucherPaymentHandler: -2 for the mt button, 2 for shetab and 1 for wallet.
        if (!Session.getInstance().isVerified()) {
            showInfoDialog();
        } else {
            switch (v.getId()) {
                case R.id.available_voucher_mt_pay_bt:
                    new VoucherPaymentHandler().handle(this, (Voucher) v.getTag(),-2);
                    break;
                case R.id.available_voucher_shetab_pay_bt:
                    new VoucherPaymentHandler().handle(this, (Voucher) v.getTag(),2);
                    break;
                case R.id.available_voucher_wallet_pay_bt:
                    new VoucherPaymentHandler().handle(this, (Voucher) v.getTag(),1);
                    break;
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Sync shows the spinner and refreshes. The spinner is hidden again in onDataLoaded or
        // onError.
        if (item.getItemId() == R.id.action_sync) {
            if (adapter != null) {
                showRefreshSpinner(item);
                adapter.refresh();
            }
            result = true;
        } else result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // This runs once the last row is visible. The next page is requested while the list
            // holds fewer rows than the server's total, or while that total is still 0 because no
            // page has loaded. For example, 60 rows of 90 load more, and 90 of 90 do not. If the
            // check throws, the next page is requested anyway.
            if (totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                if (adapter.getCount() < dataSource.getTotalCount() || dataSource.getTotalCount() == 0)
                    adapter.loadNextPage(bottomLoadingBar);
            }
        } catch (Exception e) {
            adapter.loadNextPage(bottomLoadingBar);
        }
    }

    @Override
    public void onDataLoaded(Adapter adapter, boolean loaded) {
        hideRefreshSpinner();
    }
}
