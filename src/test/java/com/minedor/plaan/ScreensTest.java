/*
 * Robolectric tests that open the app's screens with the same intents the app builds, then check
 * what each screen shows and which screen or action it starts next. Most tests first sign in a
 * fresh phone number. They then reach Home the way a launch does, from the splash screen, and use
 * Home's navigation menu to start the other screens. The inherited helpers login, await, params
 * and server set up the account, wait for asynchronous loads and expose the request log that
 * several checks read. Each helper that reads a started intent consumes it, so every check takes
 * the intent that the step just before it started.
 */
package com.minedor.plaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItemView;
import com.minedor.plaan.activity.htmlviewer.HtmlTextViewActivity;
import com.minedor.plaan.activity.manual.ManualActivity;
import com.minedor.plaan.activity.master.DrawerItem;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.notification.NotificationActivity;
import com.minedor.plaan.activity.payment.PaymentSelectActivity;
import com.minedor.plaan.activity.profile.ProfileActivity;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;
import com.minedor.plaan.activity.setting.SettingActivity;
import com.minedor.plaan.activity.setting.aboutfilmnet.AboutPlaanActivity;
import com.minedor.plaan.activity.setting.aboutus.AboutUsActivity;
import com.minedor.plaan.activity.setting.ethicalcharter.EthicalCharterActivity;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.activity.tutorial.TutorialActivity;
import com.minedor.plaan.activity.webview.WebViewActivity;
import com.minedor.plaan.api.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

/**
 * Jobs 33 to 37: package, notifications, film lists, profile and the other screens, each opened
 * with the intent the app builds, against the replacement server.
 */
public class ScreensTest extends ApiTestBase {
    /**
     * The controller behind home; it is kept only so the profile test can pause and stop Home in a
     * chosen order. It stays null when home is assigned directly, as in the last test.
     */
    private ActivityController<HomeActivity> homeScreen;
    /**
     * Caches Home for the rest of a test. JUnit builds a new instance for each test, so this
     * starts as null every time.
     */
    private HomeActivity home;

    /**
     * Marks the tutorial as seen, so the splash screen goes straight to Home instead of the
     * tutorial.
     */
    private void signIn(String phone) throws Exception {
        signIn(phone, true);
    }

    /**
     * Prepares everything the splash screen checks before it skips sign-in: the inherited login
     * for the number, a verified and logged-in Session, and the agreement preferences.
     */
    private void signIn(String phone, boolean tutorialSeen) throws Exception {
        login(phone);
        Session.getInstance().setVerified(true);
        Session.getInstance().login(RuntimeEnvironment.getApplication(), true);
        // commit() writes synchronously, so both flags are stored before any screen reads them.
        // The key "tororial_seen" must match the key the app reads exactly as spelled.
        RuntimeEnvironment.getApplication().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("accepted", true).putBoolean("tororial_seen", tutorialSeen).commit();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views exist when this returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is missing from the current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Fires the list's item-click listener the way a user tap would, without needing the list to
     * be laid out or scrolled.
     */
    private static void tap(AbsListView list, int position) {
        // Passes null as the convertView, so the adapter builds a fresh row for the given
        // position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
    }

    /** Home, reached from the splash with a kept token, as the app opens it. */
    private HomeActivity home() throws Exception {
        // Only the first call in a test goes through the splash screen; later calls return the
        // cached Home.
        if (home == null) {
            SplashActivity splash = open(SplashActivity.class, null);
            // Uses peek so the started intent is left in place for getNextStartedActivity on the
            // next line to take.
            await(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // Starts Home from exactly the intent the splash screen built, so any extras it
            // carries reach Home.
            homeScreen = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            home = homeScreen.get();
        }
        return home;
    }

    /** Clicks the drawer item the app built with this code (and label) and starts what it opens. */
    private <T extends Activity> T drawer(Class<T> type, int code, String label) throws Exception {
        return open(type, drawerClick(type, code, label));
    }

    /** Clicks the drawer item the app built with this code (and label); the intent it started. */
    private Intent drawerClick(Class<?> type, int code, String label) throws Exception {
        // Searches every group of the menu Home builds. With a null label the first item with the
        // code matches; a label picks one item among several that share a code, such as genres.
        for (List<DrawerItem> items : home().buildNavigationMenu().values()) {
            for (DrawerItem item : items) {
                if (item.getCode() == code && (label == null || label.equals(item.getLabel()))) {
                    // onChildClick gets a new TextView tagged with the item, a null parent and
                    // fixed positions, so the item reaches it only through R.id.value_tag.
                    View view = new TextView(home);
                    view.setTag(R.id.value_tag, item);
                    // Calls home() again before this line so that home is set even when the menu
                    // is the first thing used.
                    home.onChildClick(null, view, 1, 1, 0);
                    return next(home, type);
                }
            }
        }
        // Reached only when no menu item matches both the code and the label.
        throw new AssertionError("no drawer item " + code);
    }

    /**
     * Takes the next started intent and checks the class it targets. If nothing was started,
     * intent is null and the test fails with NullPointerException.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Scrolls to the last row as the user would; true when that started loading a next page. */
    private static boolean scrollAsksForMore(AbsListView list, int footerId) {
        // Selects the last row. When the list is empty, getCount() - 1 is -1.
        list.setSelection(list.getCount() - 1);
        // Measures and lays the list out again at its current size, so the new selection is
        // applied and the list's scroll callbacks run as they would on a device.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The footer progress bar is used as the sign of paging: it is visible only when the
        // screen started fetching another page.
        return ((Activity) list.getContext()).findViewById(footerId).getVisibility() == View.VISIBLE;
    }

    /** The grid of a film list screen, once its first page is shown. */
    private AbsListView grid(MovieListActivityWithFragment screen, int count) throws Exception {
        AbsListView grid = (AbsListView) screen.findViewById(R.id.movie_list_gv);
        // Waits for the exact number of items, so a page that loads too many or too few rows makes
        // the wait fail.
        await(() -> grid.getAdapter().getCount() == count);
        return grid;
    }

    private static String title(AbsListView grid, int position) {
        return ((Movie) grid.getAdapter().getItem(position)).getTitle();
    }

    /** Job 33: details, the films of the package and the purchase path. */
    @Test
    public void packageShowsDetailsAndFilmsAndStartsPayment() throws Exception {
        // Every test signs in a different number, which keeps each test's account data apart on
        // the server.
        signIn("09121233033");
        PackageActivity screen = open(PackageActivity.class,
                PackageActivity.newIntent(RuntimeEnvironment.getApplication(), new Movie(30)));
        // Checks for null before reading the title, because the view may not be in the layout
        // until the package answer arrives.
        await(() -> screen.findViewById(R.id.package_title_tv) != null && "بسته سینمای هند".equals(text(screen, R.id.package_title_tv)));
        AbsListView grid = (AbsListView) screen.findViewById(R.id.package_gv);
        await(() -> grid.getAdapter().getCount() == 3);
        assertTrue(server.log().contains("GET /filmlisthandler2.ashx"));
        // The price text must begin with both amounts, "7500" first, then "5000". It is also the
        // assertion message, so a failure shows the text the screen actually had.
        assertTrue(text(screen, R.id.package_price_tv), text(screen, R.id.package_price_tv).startsWith("7500 5000"));
        screen.findViewById(R.id.package_purchase_layout).performClick();
        // Payment is started for a result, so it is read from the for-result queue and not through
        // next().
        Intent payment = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentSelectActivity.class.getName(), payment.getComponent().getClassName());
        tap(grid, 0);
        next(screen, MovieInfoActivity.class);
    }

    /** Job 34: the list, paged (no page past the server's count), and where each type of notification leads. */
    @Test
    public void notificationsListAndOpenTheirTargets() throws Exception {
        signIn("09121233034");
        // Code 1200 in the menu is the notification list.
        NotificationActivity screen = drawer(NotificationActivity.class, 1200, null);
        AbsListView list = (AbsListView) screen.findViewById(R.id.notification_lv);
        await(() -> list.getAdapter().getCount() == 7);
        // All 7 rows fit on one page, so scrolling to the end must not request a second page.
        assertFalse(scrollAsksForMore(list, R.id.notification_bottom_pb));
        assertEquals("نظرسنجی", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notification_row_tv)).getText().toString());
        // Gives the expected target for each row, in row order. A null entry means the tap starts
        // nothing. An entry that is an action, not a class name, means the intent has no
        // component.
        String[] targets = {null, null, PackageActivity.class.getName(), MovieListActivityWithFragment.class.getName(),
                MovieInfoActivity.class.getName(), Intent.ACTION_VIEW, null};
        for (int i = 0; i < 7; i++) {
            tap(list, i);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // For row 5, for example, the intent has no component, so its action, ACTION_VIEW, is
            // compared with targets[5].
            String target = next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
            assertEquals("row " + i, targets[i], target);
        }
    }

    /** Job 35: genre, category, serial, search, wish and purchased lists; taps open a film, serial or package. */
    @Test
    public void filmListsShowTheirFilmsAndOpenThem() throws Exception {
        signIn("09121233035");
        // These two requests go through HttpHelper before any list screen loads, so the lists
        // opened later see their effect on the server.
        HttpHelper.get("ListHandler.ashx", params("movieId", "3"));
        HttpHelper.get("purchasehandler.ashx", params("movieId", "13"));
        // The label picks the genre among the several menu items that share code 400.
        MovieListActivityWithFragment genre = drawer(MovieListActivityWithFragment.class, 400, "هندی");
        AbsListView films = grid(genre, 4);
        assertFalse(scrollAsksForMore(films, R.id.movie_list_bottom_pb));
        tap(films, 0);
        next(genre, MovieInfoActivity.class);
        // Row 3 of the same grid opens a package screen instead of a film, so the grid chooses the
        // screen by the kind of item in each row.
        tap(films, 3);
        next(genre, PackageActivity.class);

        MovieListActivityWithFragment category = drawer(MovieListActivityWithFragment.class, 4500, "سریال");
        AbsListView serials = grid(category, 1);
        tap(serials, 0);
        // Tapping a serial opens another list screen, which shows the serial's episodes.
        MovieListActivityWithFragment serial = open(MovieListActivityWithFragment.class, next(category, MovieListActivityWithFragment.class));
        AbsListView episodes = grid(serial, 3);
        assertFalse(scrollAsksForMore(episodes, R.id.movie_list_bottom_pb));
        assertEquals("خانه سبز - قسمت ۲", title(episodes, 1));
        tap(episodes, 1);
        next(serial, MovieInfoActivity.class);

        // home is already set by the drawer calls above. The search opens a list screen holding
        // one result.
        home.onQueryTextSubmit("dil");
        assertEquals("Dil", title(grid(open(MovieListActivityWithFragment.class, next(home, MovieListActivityWithFragment.class)), 1), 0));
        assertEquals("The Long Road", title(grid(drawer(MovieListActivityWithFragment.class, 1301, null), 1), 0));
        assertEquals("Little Fox", title(grid(drawer(MovieListActivityWithFragment.class, 1302, null), 1), 0));
    }

    /**
     * Job 36: the profile loads, a bad e-mail is refused, the name is saved and a picked picture is uploaded.
     * The screen opens in a device's order: Home pauses, the profile screen starts its load, and Home stops
     * before the answer reaches the main thread.
     */
    @Test
    public void profileLoadsSavesAndUploadsThePickedPicture() throws Exception {
        signIn("09121233036");
        // Only takes the intent here; the profile screen is then driven by hand, in the order a
        // device uses.
        Intent opened = drawerClick(ProfileActivity.class, 2200, null);
        // Home pauses before the profile screen is created, resumes and starts its load. Home
        // stops only after that, and before the load's answer is handled.
        homeScreen.pause();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, opened)
                .create().start().postCreate(null).resume();
        homeScreen.stop();
        ProfileActivity screen = profile.visible().get();
        await(() -> "09121233036".equals(text(screen, R.id.profile_phone_tv)));
        assertTrue(text(screen, R.id.profile_credit_tv).contains("5000"));
        type(screen, R.id.profile_name_et, "سارا");
        type(screen, R.id.profile_email_et, "sara");
        screen.findViewById(R.id.profile_save_bt).performClick();
        // A bad e-mail is refused with a toast whose text names the invalid parameter; the wait
        // holds until the first toast appears.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("پارامتر نامعتبر: email", ShadowToast.getTextOfLatestToast().toString());
        type(screen, R.id.profile_email_et, "sara@example.com");
        screen.findViewById(R.id.profile_save_bt).performClick();
        await(() -> screen.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast().toString()));

        screen.findViewById(R.id.profile_picture_pick_bt).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The decoded bytes are served through the content URI below. The log check later compares
        // their length.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        // Clears the name first, so the wait below can tell when the screen has filled its fields
        // in again after the picture result.
        type(screen, R.id.profile_name_et, "");
        // Delivers a picked picture the way the system picker would, as RESULT_OK with the content
        // URI as data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> "سارا".equals(text(screen, R.id.profile_name_et)));
        // Checks the upload by the server's log line, which records the byte count and the stored
        // path.
        assertTrue(server.log().contains("profile picture of user 1 (" + png.length + " bytes) -> profile/1-1.png"));
    }

    /** Job 37: tutorial, settings, the about and help screens from the drawer, and the web view of a special banner. */
    @Test
    @SuppressWarnings("unchecked")
    public void otherScreensShowTheirContent() throws Exception {
        // Passing false as the tutorial flag makes the splash screen open the tutorial instead of
        // Home.
        signIn("09121233037", false);
        SplashActivity splash = open(SplashActivity.class, null);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        TutorialActivity tutorial = open(TutorialActivity.class, next(splash, TutorialActivity.class));
        ViewPager pages = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        // Runs the pending main-thread work, so the pager creates the views for the page it moved
        // to.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tutorial.getString(R.string.tutorial_page_voucher), ((TextView) pages.getChildAt(pages.getChildCount() - 1)).getText().toString());
        tutorial.findViewById(R.id.tutorial_skip_bt).performClick();
        // Replaces the Home from sign-in, so the drawer() calls below use the Home reached through
        // the tutorial.
        home = open(HomeActivity.class, next(tutorial, HomeActivity.class));

        SettingActivity setting = drawer(SettingActivity.class, 2400, null);
        ((CheckBox) setting.findViewById(R.id.setting_notification_sound_cb)).performClick();
        // The default passed here is true, so reading false shows that the checkbox click wrote
        // the preference.
        assertFalse(setting.getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("notification_sound", true));

        // Each row holds a menu code, the screen it opens and the string resource that screen must
        // show. The casts below are unchecked, which is why the method carries @SuppressWarnings.
        Object[][] texts = {{1400, AboutUsActivity.class, R.string.about_us_text}, {2700, AboutPlaanActivity.class, R.string.about_plaan_text},
                {2800, EthicalCharterActivity.class, R.string.ethical_charter_text}, {3100, HtmlTextViewActivity.class, R.string.faq_text},
                {3900, HtmlTextViewActivity.class, R.string.privacy_policy_text}};
        for (Object[] t : texts) {
            // The screens in this loop all show their text in html_text_viewer_tv, converted with
            // Html.fromHtml.
            Activity screen = drawer((Class<? extends Activity>) t[1], (Integer) t[0], null);
            assertEquals(Html.fromHtml(screen.getString((Integer) t[2])).toString(), text(screen, R.id.html_text_viewer_tv));
        }

        ListView manual = (ListView) drawer(ManualActivity.class, 2300, null).findViewById(R.id.manual_lv);
        assertEquals(3, manual.getAdapter().getCount());
        // The first row of the manual is itself an ImageView, and it must already have a drawable.
        assertNotNull(((ImageView) manual.getAdapter().getView(0, null, manual)).getDrawable());

        HomeItemView banner = new HomeItemView(home);
        // The parser keeps only @Expose fields, as the app's parser does. The JSON gives a banner
        // with an image, a URL and UrlType 1.
        banner.bind(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"Banner\":{\"image\":"
                + "{\"url\":\"b.jpg\",\"width\":1080,\"height\":400},\"Url\":\"https://example.com/live\",\"UrlType\":1}}", HomeItem.class));
        banner.findViewById(R.id.home_item_banner_iv).performClick();
        WebViewActivity web = open(WebViewActivity.class, next(home, WebViewActivity.class));
        // The web screen must load the exact URL taken from the banner.
        assertEquals("https://example.com/live", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
