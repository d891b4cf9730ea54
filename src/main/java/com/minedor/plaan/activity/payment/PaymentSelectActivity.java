/*
 * Lets the user choose how to pay for one movie and reports the outcome to the screen that
 * launched it. The movie comes from the launch intent or from saved state. onCreate binds the
 * views and shows only the payment options that the movie's flags and the account type allow. It
 * also wires the shared balance and purchase requests to callbacks held by this activity. Credit
 * and operator payments go through CaptchaDialog and report back through paymentCallback. Bank
 * payment opens a browser, and its result returns as a new intent carrying status and movieId
 * query parameters. Any successful purchase sends a local broadcast, sets RESULT_OK and finishes.
 * The balance is refreshed on start, on sync and after every new intent.
 */
package com.minedor.plaan.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.payment.balance.BalanceInfo;
import com.minedor.plaan.activity.payment.balance.BalanceLoader;
import com.minedor.plaan.activity.payment.balance.BalanceRequest;
import com.minedor.plaan.activity.payment.captcha.CaptchaDialog;
import com.minedor.plaan.activity.payment.purchase.PurchaseLoader;
import com.minedor.plaan.activity.payment.purchase.PurchaseRequest;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.api.Urls;
import com.dalvenor.framework.text.format.TextFormatter;

public class PaymentSelectActivity extends BaseActivity implements View
        .OnClickListener {
    private static final String TAG = PaymentSelectActivity.class.getName();
    /**
     * One key serves both the launch extra and the saved-instance bundle, so restoreMovie can read
     * the movie from either.
     */
    private static final String MOVIE_EXTRA_KEY = TAG + "_MOVIE_TAG";

    private Movie movie;
    private ImageView movieImage;
    private RTextView creditText;
    private RTextView infoText;
    private MenuItem syncMenuItem;
    /**
     * Shared by every CaptchaDialog opened from onClick. On success it does the same work as
     * onPaymentSucceeded: toast, broadcast, RESULT_OK and finish.
     */
    private ResponseCallback<Boolean> paymentCallback = new
            ResponseCallback<Boolean>() {
                @Override
                public void onError(Exception e) {
                    showError(TAG, e);
                }

                @Override
                public void onSuccess(Boolean success) {
                    Toast.makeText(PaymentSelectActivity.this, R.string.payment_successfull, Toast.LENGTH_LONG).show();
                    sendPurchaseBroadcast();

                    setResult(RESULT_OK);
                    finish();
                }
            };
    /**
     * Built in loadData and registered again on every refresh, because onStop detaches it from the
     * shared request.
     */
    private ResponseCallback<BalanceInfo> creditCallback;
    /**
     * A singleton also used by CreditPurchaseHandler and VoucherPaymentHandler, so the callback is
     * set again before each execute.
     */
    private BalanceRequest creditLoader = BalanceRequest.getInstance();

    private PurchaseRequest purchaseLoader = PurchaseRequest.getInstance();

    // Credit info
    private int credit = -1;

    public static Intent createIntent(Context context, Movie movie) {
        return new Intent(context, PaymentSelectActivity.class).putExtra
                (MOVIE_EXTRA_KEY, movie);
    }

    private void sendPurchaseBroadcast() {
        // A local broadcast with no extras: receivers learn only that some purchase finished, not
        // which movie was bought.
        Intent localIntent = new Intent("PURCHASE_BROADCAST_EVENT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_select_activiy);

        // May call finish. finish does not end onCreate early, so the movie null check below still
        // guards the binding.
        restoreMovie(savedInstanceState);

        bindViews();

        if (movie != null) {
            bindMovieInfo();
            loadData();
        }
    }

    private void loadData() {
        creditCallback = new ResponseCallback<BalanceInfo>() {
            @Override
            public void onError(Exception e) {
                hideRefreshSpinner();
                creditText.setText("خطا در به روز رسانی");
                showError(TAG, e);
            }

            @Override
            public void onSuccess(BalanceInfo balance) {
                hideRefreshSpinner();
                // Stored in the unconverted unit. The display divides by 10 with integer division,
                // so 125005 shows as 12500.
                credit = balance.getTotalBalance();
                // Balance is kept in rials and shown in tomans
                creditText.setText(getString(R.string.current_credit) + balance.getTotalBalance() / 10 + getString(R
                        .string.tomans));
            }
        };
        // The loader is set once here. The callback is set by refreshCredit on every run.
        creditLoader.setLoader(BalanceLoader.getInstance());
        refreshCredit();

        // Every purchase result, including an error or a false success, triggers a balance
        // refresh. Only a true result ends the screen.
        ResponseCallback<Boolean> purchaseCallback = new
                ResponseCallback<Boolean>() {
                    @Override
                    public void onError(Exception e) {
                        showError(TAG, e);
                        refreshCredit();
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        refreshCredit();
                        if (success) {
                            onPaymentSucceeded();
                        }
                    }
                };
        purchaseLoader.setCallback(purchaseCallback);
        purchaseLoader.setLoader(PurchaseLoader.getInstance());
    }

    private void onPaymentSucceeded() {
        sendPurchaseBroadcast();
        Toast.makeText(this, R.string.payment_successfull, Toast.LENGTH_LONG).show();

        setResult(RESULT_OK);
        // RESULT_OK tells the screen that started this one for result that the movie was bought.
        finish();
    }

    private void restoreMovie(Bundle savedInstanceState) {
        // The intent extra takes priority over saved state. With neither present, the screen
        // closes because there is no movie to show.
        if (getIntent().hasExtra(MOVIE_EXTRA_KEY)) {
            movie = (Movie) getIntent().getSerializableExtra(MOVIE_EXTRA_KEY);
        } else if (savedInstanceState != null && savedInstanceState.getSerializable(MOVIE_EXTRA_KEY) != null) {
            movie = (Movie) savedInstanceState.getSerializable(MOVIE_EXTRA_KEY);
        } else {
            finish();
        }
    }

    private void bindMovieInfo() {
        ImageLoader.getInstance().displayImage(movie.getImage().getResizedUrl(), movieImage);
        // The price is divided by 10 like the balance, so a price of 50000 fills the template as
        // 5000, together with the session phone number and the movie title.
        infoText.setText(TextFormatter.format(getString(R.string.payment_info_place_holder,
                Session.getInstance().getPhoneNumber(),
                movie.getTitle(), movie.getPrice() / 10)));
        // Each option row is visible only when its flag is set. The two operator rows also need
        // the matching account type, so an account of type one never sees the flag-8 row.
        if (movie.hasPaymentFlag1()) {
            findViewById(R.id.payment_credit_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_credit_layout).setVisibility(View.GONE);
        }

        if (movie.hasPaymentFlag8() && Session.getInstance().isAccountTypeTwo()) {
            findViewById(R.id.payment_mtn_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_mtn_layout).setVisibility(View.GONE);
        }

        if (movie.hasPaymentFlag4() && Session.getInstance().isAccountTypeOne()) {
            findViewById(R.id.payment_mci_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_mci_layout).setVisibility(View.GONE);
        }

        if (movie.hasPaymentFlag2()) {
            findViewById(R.id.payment_shetab_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_shetab_layout).setVisibility(View.GONE);
        }

        if (movie.hasPaymentFlag32()) {
            findViewById(R.id.payment_voucher_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_voucher_layout).setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        infoText = (RTextView) findViewById(R.id.payment_info_tv);
        movieImage = (ImageView) findViewById(R.id.payment_movie_iv);
        creditText = (RTextView) findViewById(R.id.payment_credit_tv);

        findViewById(R.id.payment_pay_bt).setOnClickListener(this);
        findViewById(R.id.payment_increase_credit_bt).setOnClickListener(this);
        findViewById(R.id.payment_mci_bt).setOnClickListener(this);
        findViewById(R.id.payment_mtn_bt).setOnClickListener(this);
        findViewById(R.id.payment_shetab_bt).setOnClickListener(this);
        findViewById(R.id.payment_up_bt).setOnClickListener(this);
        findViewById(R.id.payment_voucher_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_pay_bt:
                // No balance check happens here. The captcha dialog receives the movie id, and its
                // result comes back through paymentCallback.
                new CaptchaDialog(this,
                        movie.getId(), paymentCallback, CaptchaDialog.PAYMENT_CREDIT).show();
                break;
            case R.id.payment_increase_credit_bt:
                trackEvent("Purchase", "Charge", String.valueOf(movie.getId()));
                // Opens AmountDialog with source "payment". A top-up that returns without a movie
                // id ends in the balance-increase branch of onNewIntent.
                new CreditPurchaseHandler(this).purchaseCredit("payment", movie.hasPaymentFlag64());
                break;
            case R.id.payment_voucher_bt:
                startActivity(AvailableVoucherActivity.createIntent(this, movie));
                break;
            case R.id.payment_shetab_bt:
                trackEvent("Purchase", "Web", String.valueOf(movie.getId()));

                // For movie 42 the query is ?MovieId=42&key= followed by the session token. The
                // outcome is expected back as a new intent handled in onNewIntent.
                String url = Urls.getBankPaymentUrl() + "?MovieId=" + movie.getId() + "&key=" + Session.getInstance()
                        .getToken();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpHelper.appendDefaultParams(url))));
                break;
            case R.id.payment_mci_bt:
                trackEvent("Purchase", "mci", String.valueOf(movie.getId()));

                new CaptchaDialog(this,
                        movie.getId(), paymentCallback, CaptchaDialog.PAYMENT_MCI).show();
                break;
            case R.id.payment_mtn_bt:
                trackEvent("Purchase", "mtn", String.valueOf(movie.getId()));

                new CaptchaDialog(this,
                        movie.getId(), paymentCallback, CaptchaDialog.PAYMENT_MTN).show();
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "Payment Method Selection";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes every time the screen becomes visible, which includes returning from the
        // browser or the voucher list.
        if (creditLoader != null) {
            refreshCredit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the refreshing text at once. The toolbar spinner appears only after the sync item has
     * been tapped, since syncMenuItem is captured in onOptionsItemSelected and nowhere else.
     */
    private void refreshCredit() {
        creditLoader.setCallback(creditCallback);
        creditText.setText(getString(R.string.refreshing));
        if (creditLoader != null) {
            if (syncMenuItem != null) {
                showRefreshSpinner(syncMenuItem);
            }
            creditLoader.setCallback(creditCallback);
            // execute(null) starts the request. The result arrives in creditCallback, which hides
            // the spinner and writes the new text.
            creditLoader.execute(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Keeping the item lets later refreshes from onStart or onNewIntent show the spinner as
        // well.
        if (item.getItemId() == R.id.action_sync) {
            syncMenuItem = item;
            refreshCredit();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (creditLoader != null) {
            // Detaching on stop keeps balance results away from a hidden screen; onStart registers
            // the callback again through refreshCredit.
            creditLoader.setCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared purchase request would otherwise keep this screen through its callback.
        if (purchaseLoader != null) {
            purchaseLoader.setCallback(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Result of the web payment, passed back in the intent's URI
        final String status = intent.getData() == null ? null : intent.getData().getQueryParameter("status");

        if (!TextUtils.isEmpty(status)) {
            // Any value other than "true" (in any letter case) counts as cancelled, for example
            // status=false or status=1.
            if (!Boolean.parseBoolean(status)) {
                Toast.makeText(this, R.string.payment_canceled, Toast.LENGTH_SHORT).show();
            } else {
                final String movieIdParam = intent.getData().getQueryParameter("movieId");
                int movieId = 0;

                try {
                    // parseInt also throws on null, so a missing movieId likewise leaves movieId
                    // at 0.
                    movieId = Integer.parseInt(movieIdParam);
                } catch (NumberFormatException e) {
                    // No valid movie id: the payment was a balance top-up
                }

                // For example, status=true&movieId=42 ends the screen as a purchase. status=true
                // with a missing or zero movieId only shows the top-up toast, and the screen stays
                // open.
                if (!TextUtils.isEmpty(movieIdParam) && movieId != 0) {
                    Toast.makeText(this, R.string.payment_successfull, Toast.LENGTH_SHORT).show();

                    sendPurchaseBroadcast();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, R.string.balance_increase_successfull, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs for every new intent, whether paid, cancelled or without status, so the balance
        // shown follows any web payment.
        if (creditLoader != null) {
            refreshCredit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the movie so restoreMovie can recover it when the intent lacks the extra.
        outState.putSerializable(MOVIE_EXTRA_KEY, movie);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // An empty intent with RESULT_CANCELED lets the caller tell a back press apart from a
        // purchase.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }
}
