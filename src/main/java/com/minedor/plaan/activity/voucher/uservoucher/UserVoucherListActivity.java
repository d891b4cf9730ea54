/*
 * Lists the vouchers the user holds and starts payment for one of them. On creation it sets the
 * shared UserVoucherLoader on the shared UserVoucherCache, clears the cache and hands it to a
 * UserVoucherAdapter, with this activity as error, load and click listener. Scrolling to the last
 * row loads more pages, and the sync menu item reloads the list. onDataLoaded switches between the
 * list and the empty text.
 */
package com.minedor.plaan.activity.voucher.uservoucher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.payment.VoucherPaymentHandler;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.voucher.Voucher;
import com.minedor.plaan.activity.voucher.voucherinfo.PaymentCaptchaDialog;
import com.minedor.plaan.api.Urls;

public class UserVoucherListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterLoadListener, ErrorListener, ResponseCallback<Boolean> {

    private static final String TAG = UserVoucherListActivity.class.getName();

    private UserVoucherAdapter adapter;

    private ProgressBar loadingProgressBar;

    private ProgressBar bottomProgressBar;

    private ListView listView;

    private UserVoucherCache cache = UserVoucherCache.getInstance();

    private UserVoucherLoader loader = UserVoucherLoader.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasSyncMenu(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_voucher_activity);
        initViews();
    }

    private void initViews() {
        loadingProgressBar = (ProgressBar) findViewById(R.id.user_voucher_loading_pb);
        bottomProgressBar = (ProgressBar) findViewById(R.id.user_voucher_bottom_pb);
        listView = (ListView) findViewById(R.id.user_voucher_gv);

        // The loader must be set before any refresh, because getInstance built the cache with a
        // null loader.
        cache.setLoader(loader);
        cache.clear();

        adapter = new UserVoucherAdapter(cache, this, this);
        adapter.setListener(this);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // A cache with no items gets a full refresh that shows the center progress bar; otherwise
        // that bar is only hidden.
        if (cache.getSize() == 0)
            adapter.refresh(loadingProgressBar);
        else
            loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "User Voucher Info";
    }

    @Override
    public void onError(Exception ex) {
        showError(TAG, ex);
    }

    @Override
    public void onSuccess(Boolean result) {
    }

    @Override
    public void onDataLoaded(Adapter adapter, boolean loaded) {
        if (adapter.getCount() == 0) {
            findViewById(R.id.user_voucher_empty_tv).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_voucher_empty_tv).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Stops the spinner that refresh() started; it runs after every load, including pages
        // loaded by scrolling.
        hideRefreshSpinner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            refresh(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refresh(MenuItem item) {
        showRefreshSpinner(item);
        // The list stays hidden until onDataLoaded shows it again or replaces it with the empty
        // text.
        listView.setVisibility(View.INVISIBLE);
        adapter.refresh(loadingProgressBar);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the activity is stopped the adapter has no load listener, so finished loads do not
        // touch these views; onResume attaches it again.
        if (cache != null)
            adapter.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cache != null)
            adapter.setListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Fires once the last row is visible; for example, rows 55 to 59 shown out of 60 gives
            // 55 + 5 >= 60. Another page is requested while fewer rows are shown than the server
            // total, or while that total is still 0.
            if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                if (adapter.getCount() < loader.getTotalCount() || loader.getTotalCount() == 0)
                    adapter.loadNextPage(bottomProgressBar);
            }
        } catch (Exception ignored) {
            adapter.loadNextPage(bottomProgressBar);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_voucher_mt_pay_bt: {
                // The Integer cast relies on the operator button's tag being the voucher id that
                // the adapter set.
                new PaymentCaptchaDialog(this, (Integer) view.getTag(), this, PaymentCaptchaDialog.PAYMENT_OPERATOR).show();
                break;
            }
            case R.id.user_voucher_shetab_pay_bt: {
                // Opens the purchase page in an external browser, with the session token and the
                // voucher id as query parameters.
                String url = Urls.getBuyVoucherUrl() + "?key=" + Session.getInstance().getToken() + "&VoucherId=" + view.getTag();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            }
            case R.id.user_voucher_wallet_pay_bt: {
                // The wallet button's tag holds the whole Voucher, not just its id.
                new VoucherPaymentHandler().handle(this, (Voucher) view.getTag(), 1);
            }
            break;
        }
    }
}
