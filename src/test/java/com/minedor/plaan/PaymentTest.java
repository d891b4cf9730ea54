/*
 * Exercises the purchase flows end to end under Robolectric. Each test signs a user in through the
 * splash, opens the film screen, Home or a drawer entry, and walks the payment screen, captcha
 * dialog, bank page, Bazaar grid or voucher lists, checking toasts, field errors, finished screens
 * and the server log. The captcha answer is read from the shown image through a Canvas shadow that
 * records every drawn string in the bitmap's description. open() fetches the film again and reruns
 * the app's own routing, so it shows whether a purchase took effect: a bought film leads to the
 * player, an unbought one to the payment screen.
 */
package com.minedor.plaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.master.DrawerItem;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoHandler;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.payment.PaymentSelectActivity;
import com.minedor.plaan.activity.player.MoviePlayerActivity;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.plaan.activity.voucher.redeem.RedeemVoucherLoader;
import com.minedor.plaan.activity.voucher.uservoucher.UserVoucherListActivity;
import com.minedor.plaan.activity.voucher.uservoucher.UserVoucherLoader;

import billing.BazaarBillingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs 26 to 32: payment screen, captcha payments, bank page and top-up, Bazaar charge, vouchers,
 * from the screens the app opens, against the replacement server. Billing answers unpaid unless a
 * test sets it paid.
 */
@Config(shadows = PaymentTest.DrawnTextCanvas.class)
public class PaymentTest extends ApiTestBase {
    /**
     * Numbers of the two operators. The payment screen offers the operator row that matches the
     * signed-in number, as the tests show.
     */
    private static final String MCI = "09121234567", MTN = "09351234567";

    /** Records each text drawn into a bitmap in the bitmap's description: what the image shows. */
    @Implements(Canvas.class)
    public static class DrawnTextCanvas extends ShadowLegacyCanvas {
        @Override
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // The legacy shadow's own description is kept, and each text is appended after it, so
            // texts appear in drawing order.
            super.drawText(text, x, y, paint);
            appendDescription("\ntext " + text);
        }
    }

    @After
    public void unpaidBazaar() {
        // The billing flag outlives a test, so it is reset after every test, not only after the
        // one that sets it.
        BazaarBillingService.setPaid(false);
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean requested(String endpoint) {
        // True when any logged line equals the request exactly.
        return server.log().contains("GET /" + endpoint);
    }

    /** A user signed in before opens the app: the splash checks the token, loads the config and goes on. */
    private Intent signIn(String phone) throws Exception {
        login(phone);
        // The phone is put in the session before the token is kept.
        Session.getInstance().setPhoneNumber(phone);
        Session.getInstance().login(app(), true);
        app().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("accepted", true).putBoolean("tororial_seen", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Users signed in here come back verified, which the payment flows need.
        assertTrue(Session.getInstance().isVerified());
        return shadowOf(splash).getNextStartedActivity();
    }

    private HomeActivity home(String phone) throws Exception {
        return Robolectric.buildActivity(HomeActivity.class, signIn(phone)).setup().get();
    }

    /** A drawer entry, clicked. */
    private static void drawer(BaseActivity host, int code) {
        View entry = new TextView(host);
        // A made-up row carrying the code under value_tag, as real drawer rows carry theirs.
        entry.setTag(R.id.value_tag, new DrawerItem(1, code, "", true));
        host.onChildClick(null, entry, 2, 0, 0);
    }

    private MovieInfoActivity filmScreen(int id) throws Exception {
        MovieInfoActivity info = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(app(), new Movie(id))).setup().get();
        TextView title = (TextView) info.findViewById(R.id.movie_info_title_tv);
        // The title fills once the film has loaded from the server.
        await(() -> title.getText().length() > 0);
        return info;
    }

    /** The film screen's buy button, then the screen it starts. */
    private ActivityController<PaymentSelectActivity> paymentScreen(MovieInfoActivity info) throws Exception {
        info.findViewById(R.id.movie_info_purchase_bt).performClick();
        ActivityController<PaymentSelectActivity> pay = Robolectric.buildActivity(PaymentSelectActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        TextView credit = (TextView) pay.get().findViewById(R.id.payment_credit_tv);
        // The credit text gets its prefix only once the balance has been answered, so the screen
        // is ready when returned.
        await(() -> credit.getText().toString().startsWith(app().getString(R.string.current_credit)));
        return pay;
    }

    /** What the app starts for the film as the server now describes it (MovieAdapter.openMovie). */
    private Intent open(BaseActivity host, int id) throws Exception {
        View row = new View(host);
        // A plain view tagged with a freshly fetched Movie, as adapter rows are, so openMovie
        // routes by the server's current state.
        row.setTag(MovieInfoHandler.getInstance().fetchMovie(params("movieId", String.valueOf(id))));
        MovieAdapter.openMovie(row, host);
        return shadowOf(host).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Explicit intents only; an implicit intent has no component and throws here.
        return intent.getComponent().getClassName();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void toast(int resId) throws InterruptedException {
        toast(app().getString(resId));
    }

    private static void toast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the next toast() call cannot match this same toast again.
        ShadowToast.reset();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last, once it is the one holding this view. */
    private static Dialog dialogWith(int id) throws InterruptedException {
        // Waits until the latest dialog is showing and holds the view, so a dialog left from an
        // earlier step is not taken.
        await(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(id) != null);
        return latestDialog();
    }

    /** The captcha as the user reads it off the image the dialog shows. */
    private static String captcha(Dialog dialog) {
        ImageView image = (ImageView) dialog.findViewById(R.id.pay_captcha);
        // Each recorded line reads "\ntext <string>". The strings are joined in drawing order; for
        // example, "4", "7" and "2" drawn in turn give "472".
        Matcher m = Pattern.compile("\ntext (\\S+)")
                .matcher(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription());
        StringBuilder text = new StringBuilder();
        while (m.find()) {
            text.append(m.group(1));
        }
        return text.toString();
    }

    private static void answer(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.pay_et)).setText(text);
        dialog.findViewById(R.id.pay_confirm).performClick();
    }

    /** The captcha dialog, answered with what its image shows. */
    private static void passCaptcha() throws InterruptedException {
        Dialog dialog = dialogWith(R.id.pay_captcha);
        answer(dialog, captcha(dialog));
    }

    private static String error(Dialog dialog, int id) {
        // Gives "null" when the field has no error.
        return String.valueOf(((EditText) dialog.findViewById(id)).getError());
    }

    /** Job 26: the balance and the payment rows that the film's bits and the operator allow. */
    @Test
    public void paymentScreenShowsBalanceAndAllowedMethods() throws Exception {
        signIn(MCI);
        PaymentSelectActivity pay = paymentScreen(filmScreen(3)).get();
        // The balance shown comes from the balance request.
        assertTrue(requested("balancehandler.ashx"));
        assertEquals(app().getString(R.string.current_credit) + "5000" + app().getString(R.string.tomans),
                ((TextView) pay.findViewById(R.id.payment_credit_tv)).getText().toString());
        assertTrue(shown(pay, R.id.payment_credit_layout) && shown(pay, R.id.payment_mci_layout)
                && shown(pay, R.id.payment_shetab_layout));
        // For this film and an MCI number, only the credit, MCI and bank rows are offered.
        assertFalse(shown(pay, R.id.payment_mtn_layout) || shown(pay, R.id.payment_voucher_layout));
    }

    /** Job 27: credit after the captcha (empty and wrong refused); the film is then bought and plays. */
    @Test
    public void creditPaymentAfterCaptchaBuysTheFilmWhichThenPlays() throws Exception {
        signIn(MCI);
        MovieInfoActivity info = filmScreen(3);
        PaymentSelectActivity pay = paymentScreen(info).get();
        pay.findViewById(R.id.payment_pay_bt).performClick();
        Dialog dialog = latestDialog();
        // The empty and wrong answers are refused in the dialog, and no purchase request is sent
        // for them, so the captcha is checked locally.
        answer(dialog, "");
        assertEquals(app().getString(R.string.captcah_empty_error), error(dialog, R.id.pay_et));
        answer(dialog, captcha(dialog) + "1");
        assertEquals(app().getString(R.string.captcha_not_correct_error), error(dialog, R.id.pay_et));
        assertFalse(requested("purchasehandler.ashx"));

        answer(dialog, captcha(dialog));
        // The correct answer buys the film. The screen finishes with RESULT_OK and closes the
        // dialog, and the film then routes to the player.
        await(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertFalse(dialog.isShowing());
        assertEquals(MoviePlayerActivity.class.getName(), target(open(info, 3)));
    }

    /** Job 27: credit is refused by the server when the balance does not cover the price. */
    @Test
    public void creditPaymentRefusedWhenBalanceIsShort() throws Exception {
        signIn(MCI);
        MovieInfoActivity info = filmScreen(9);
        PaymentSelectActivity pay = paymentScreen(info).get();
        pay.findViewById(R.id.payment_pay_bt).performClick();
        passCaptcha();
        // The server refuses for lack of balance, so the screen stays open and film 9 still routes
        // to payment.
        toast("موجودی کافی نیست");
        assertFalse(pay.isFinishing());
        assertEquals(PaymentSelectActivity.class.getName(), target(open(info, 9)));
    }

    /** Job 27: MCI and MTN answer unpaid until the operator's billing says paid. */
    @Test
    public void operatorPaymentsBuyOnlyOnceTheOperatorHasPaid() throws Exception {
        signIn(MCI);
        PaymentSelectActivity pay = paymentScreen(filmScreen(4)).get();
        pay.findViewById(R.id.payment_mci_bt).performClick();
        passCaptcha();
        // The operator first answers unpaid, which gives the failure toast and keeps the screen
        // open.
        toast("پرداخت انجام نشد");
        assertFalse(pay.isFinishing());

        server.setOperatorPaid(true);
        pay.findViewById(R.id.payment_mci_bt).performClick();
        passCaptcha();
        await(pay::isFinishing);
        assertTrue(MovieInfoHandler.getInstance().fetchMovie(params("movieId", "4")).isBought());

        // Signing in the MTN number hides the MCI row and pays through the MTN endpoint.
        signIn(MTN);
        PaymentSelectActivity mtn = paymentScreen(filmScreen(5)).get();
        assertFalse(shown(mtn, R.id.payment_mci_layout));
        mtn.findViewById(R.id.payment_mtn_bt).performClick();
        passCaptcha();
        await(mtn::isFinishing);
        assertTrue(requested("mtnhandler.ashx"));
        assertTrue(MovieInfoHandler.getInstance().fetchMovie(params("movieId", "5")).isBought());
    }

    /** The return link on the bank page the browser was sent to. */
    private static Intent bankPage(Intent browser) throws Exception {
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Reads the bank page the browser intent points at and takes its first link.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            // &amp; is unescaped as a browser would before following the link, and the result is
            // built like the browsable intent a browser sends.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1).replace("&amp;", "&")))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
        }
    }

    private void returnFromBank(ActivityController<PaymentSelectActivity> pay, Intent link) {
        // The manifest must route the link to the payment screen. It is then delivered to the open
        // screen as a new intent, not to a fresh one.
        assertEquals(PaymentSelectActivity.class.getName(),
                app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        pay.newIntent(link);
    }

    /** Job 28: the bank page for the film; its return link reports cancelled, then paid. */
    @Test
    public void bankPaymentReturnsCancelledThenPaid() throws Exception {
        signIn(MCI);
        ActivityController<PaymentSelectActivity> pay = paymentScreen(filmScreen(6));
        pay.get().findViewById(R.id.payment_shetab_bt).performClick();
        returnFromBank(pay, bankPage(shadowOf(pay.get()).getNextStartedActivity()));
        // An unpaid bank answer reports cancelled and keeps the screen open. A paid one finishes
        // it and marks the film bought.
        toast(R.string.payment_canceled);
        assertFalse(pay.get().isFinishing());

        server.setBankPaid(true);
        pay.get().findViewById(R.id.payment_shetab_bt).performClick();
        returnFromBank(pay, bankPage(shadowOf(pay.get()).getNextStartedActivity()));
        toast(R.string.payment_successfull);
        assertTrue(pay.get().isFinishing());
        assertTrue(MovieInfoHandler.getInstance().fetchMovie(params("movieId", "6")).isBought());
    }

    /** Job 28: the top-up dialog refuses empty, non-numeric and too small amounts, then opens the bank page. */
    @Test
    public void topUpRefusesBadAmountsThenChargesThroughTheBankPage() throws Exception {
        signIn(MCI);
        server.setBankPaid(true);
        ActivityController<PaymentSelectActivity> pay = paymentScreen(filmScreen(3));
        pay.get().findViewById(R.id.payment_increase_credit_bt).performClick();
        Dialog amount = latestDialog();
        EditText field = (EditText) amount.findViewById(R.id.get_amount_et);
        // Each input with the error it must give: empty, non-numeric, then 999, which is below the
        // minimum.
        String[][] refusals = {{"", app().getString(R.string.amount_empty_error_message)},
                {"abc", app().getString(R.string.invalid_input_error_message)},
                {"999", app().getString(R.string.amount_min_error_message)}};
        for (String[] refusal : refusals) {
            field.setText(refusal[0]);
            amount.findViewById(R.id.get_amount_bt).performClick();
            assertEquals(refusal[1], String.valueOf(field.getError()));
        }
        assertFalse(requested("bankpayment.ashx"));

        field.setText("20000");
        amount.findViewById(R.id.get_amount_bt).performClick();
        // A valid amount closes the dialog and sends the browser to the bank page.
        assertFalse(amount.isShowing());
        returnFromBank(pay, bankPage(shadowOf(pay.get()).getNextStartedActivity()));
        toast(R.string.balance_increase_successfull);
        TextView credit = (TextView) pay.get().findViewById(R.id.payment_credit_tv);
        await(() -> credit.getText().toString().contains("7000"));
        // A top-up is not a purchase, so the payment screen stays open with the new balance.
        assertFalse(pay.get().isFinishing());
    }

    private GridView amounts(MovieInfoActivity info) throws Exception {
        info.findViewById(R.id.movie_info_purchase_bt).performClick();
        // For a credit-only film, the buy button shows a dialog fragment tagged "tag" that holds
        // the amounts.
        await(() -> info.getSupportFragmentManager().findFragmentByTag("tag") != null);
        DialogFragment select = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("tag");
        return (GridView) select.getDialog().findViewById(R.id.bazaar_payment_select_list_view);
    }

    /** Job 29: a credit-only film: short balance opens the amount grid, Bazaar charges once paid, then the confirm dialog buys. */
    @Test
    public void bazaarChargeThenConfirmDialogBuysACreditOnlyFilm() throws Exception {
        signIn(MCI);
        MovieInfoActivity info = filmScreen(15);
        GridView grid = amounts(info);
        assertEquals(4, grid.getAdapter().getCount());
        TextView row = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.bazaar_row_name);
        assertEquals(app().getString(R.string.bazaar_sku_holder_tomans, 2000), row.getText().toString());
        // Billing unpaid gives cancelled and nothing is sent to the server. Billing paid with the
        // server unpaid gives the failure toast. Only when both are paid is the balance raised.
        grid.performItemClick(null, 0, 0);
        toast(R.string.payment_canceled);
        assertFalse(requested("services/bazaar/chargebalance.ashx"));

        BazaarBillingService.setPaid(true);
        amounts(info).performItemClick(null, 0, 0);
        toast("پرداخت انجام نشد");

        server.setBazaarPaid(true);
        amounts(info).performItemClick(null, 0, 0);
        toast(R.string.balance_increase_successfull);

        // With enough balance, the buy button now shows the confirm dialog with the balance
        // instead of the amounts.
        info.findViewById(R.id.movie_info_purchase_bt).performClick();
        Dialog confirm = dialogWith(R.id.credit_pay_confirm_bt);
        assertEquals(app().getString(R.string.credit_amount_text_holder, 7000),
                ((TextView) confirm.findViewById(R.id.credit_pay_credit_tv)).getText().toString());
        confirm.findViewById(R.id.credit_pay_confirm_bt).performClick();
        toast(R.string.payment_successfull);
        assertFalse(confirm.isShowing());
        assertEquals(MoviePlayerActivity.class.getName(), target(open(info, 15)));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Asserts the started screen's class before building it from that intent.
        assertEquals(type.getName(), target(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A voucher row as the list's adapter binds it. */
    private static View voucherRow(Activity screen, int listId, int position) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        // Waits until the list holds the position, then returns a view freshly bound by its
        // adapter.
        await(() -> list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /** Job 30: the vouchers for a voucher-only film; bought from the wallet after the captcha, then the film plays. */
    @Test
    public void voucherForAFilmBoughtFromTheWalletThenTheFilmPlays() throws Exception {
        signIn(MCI);
        MovieInfoActivity info = filmScreen(10);
        info.findViewById(R.id.movie_info_purchase_bt).performClick();
        AvailableVoucherActivity vouchers = next(info, AvailableVoucherActivity.class);
        // The shared voucher cache may still hold another screen's list until the refresh ends.
        ListView list = (ListView) vouchers.findViewById(R.id.available_voucher_lv);
        await(() -> list.getAdapter().getCount() == 2);
        View row = voucherRow(vouchers, R.id.available_voucher_lv, 0);
        // The first voucher offers wallet, operator and bank payment.
        assertEquals("اشتراک یک‌ماهه", ((TextView) row.findViewById(R.id.available_voucher_name_tv)).getText().toString());
        assertTrue(row.findViewById(R.id.available_voucher_wallet_pay_bt).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.available_voucher_mt_pay_bt).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.available_voucher_shetab_pay_bt).getVisibility() == View.VISIBLE);

        row.findViewById(R.id.available_voucher_wallet_pay_bt).performClick();
        passCaptcha();
        toast(R.string.payment_successfull);
        assertTrue(requested("buyvoucherbywallet.ashx"));
        assertEquals(MoviePlayerActivity.class.getName(), target(open(info, 10)));

        // The second voucher's wallet button opens the amount dialog instead of the captcha.
        voucherRow(vouchers, R.id.available_voucher_lv, 1).findViewById(R.id.available_voucher_wallet_pay_bt).performClick();
        dialogWith(R.id.get_amount_et);
    }

    /** Job 30: from the drawer, a voucher by operator (unpaid until the operator pays) and by the bank page. */
    @Test
    public void voucherByOperatorOnceItHasPaidAndByTheBankPage() throws Exception {
        HomeActivity home = home(MCI);
        drawer(home, 3200);
        AvailableVoucherActivity vouchers = next(home, AvailableVoucherActivity.class);
        // The shared voucher cache may still hold another screen's list until the refresh ends.
        ListView list = (ListView) vouchers.findViewById(R.id.available_voucher_lv);
        // From the drawer, the list shows all three vouchers.
        await(() -> list.getAdapter().getCount() == 3);
        View row = voucherRow(vouchers, R.id.available_voucher_lv, 0);
        row.findViewById(R.id.available_voucher_mt_pay_bt).performClick();
        passCaptcha();
        toast("پرداخت انجام نشد");
        server.setOperatorPaid(true);
        row.findViewById(R.id.available_voucher_mt_pay_bt).performClick();
        passCaptcha();
        toast(R.string.payment_successfull);

        row.findViewById(R.id.available_voucher_shetab_pay_bt).performClick();
        // The bank page's return link reports status false while the bank is unpaid, and true once
        // it pays.
        assertEquals("false", bankPage(shadowOf(vouchers).getNextStartedActivity()).getData().getQueryParameter("status"));
        server.setBankPaid(true);
        row.findViewById(R.id.available_voucher_shetab_pay_bt).performClick();
        assertEquals("true", bankPage(shadowOf(vouchers).getNextStartedActivity()).getData().getQueryParameter("status"));
        // Two vouchers now belong to the user: the one bought by operator and the one bought
        // through the bank page.
        assertEquals(2, UserVoucherLoader.getInstance().loadPage(0, 60, null, null).size());

        // The first row's view recycled for the third voucher, which has no image: all of it is the third's.
        View third = list.getAdapter().getView(2, row, list);
        assertEquals("اشتراک خانه سبز", ((TextView) third.findViewById(R.id.available_voucher_name_tv)).getText().toString());
        // Without an image, the third voucher hides the bank button even on a recycled view that
        // showed it.
        assertEquals(View.GONE, third.findViewById(R.id.available_voucher_shetab_pay_bt).getVisibility());
    }

    /** Job 31: the redeem dialog refuses an empty code; a code is redeemed once. */
    @Test
    public void redeemRefusesAnEmptyCodeAndRedeemsACodeOnce() throws Exception {
        HomeActivity home = home(MCI);
        drawer(home, 3400);
        Dialog redeem = latestDialog();
        EditText code = (EditText) redeem.findViewById(R.id.redeem_voucher_et);
        // An empty code is refused in the dialog with no request sent.
        redeem.findViewById(R.id.redeem_voucher_confirm_bt).performClick();
        assertEquals(app().getString(R.string.enter_code_warning), String.valueOf(code.getError()));
        assertFalse(requested("redeemvoucherhandler.ashx"));

        code.setText("PLAAN-GIFT-30");
        redeem.findViewById(R.id.redeem_voucher_confirm_bt).performClick();
        toast(R.string.payment_successfull);
        // The same code is refused by the server the second time.
        redeem.findViewById(R.id.redeem_voucher_confirm_bt).performClick();
        toast("این کد قبلاً استفاده شده است");
    }

    /** Job 32: my vouchers: none at first, then the redeemed one (it has no image), bought again from the wallet. */
    @Test
    public void myVouchersSaysNoneThenListsTheUsersVoucher() throws Exception {
        HomeActivity home = home(MCI);
        drawer(home, 3300);
        UserVoucherListActivity mine = next(home, UserVoucherListActivity.class);
        // With no vouchers, the grid is hidden and the empty text shows.
        await(() -> mine.findViewById(R.id.user_voucher_gv).getVisibility() == View.GONE);
        assertTrue(shown(mine, R.id.user_voucher_empty_tv));

        // Redeems through the loader directly, so the reopened list has one voucher.
        RedeemVoucherLoader.getInstance().redeem(params("Voucher", "PLAAN-SERIAL"));
        drawer(home, 3300);
        UserVoucherListActivity again = next(home, UserVoucherListActivity.class);
        View row = voucherRow(again, R.id.user_voucher_gv, 0);
        assertEquals("اشتراک خانه سبز", ((TextView) row.findViewById(R.id.user_voucher_name_tv)).getText().toString());
        // The empty text goes away once the list has a row.
        await(() -> !shown(again, R.id.user_voucher_empty_tv));

        row.findViewById(R.id.user_voucher_wallet_pay_bt).performClick();
        passCaptcha();
        toast(R.string.payment_successfull);
        assertTrue(requested("buyvoucherbywallet.ashx"));
    }
}
