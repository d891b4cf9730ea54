/*
 * Drives Home end to end under Robolectric. Each test signs in a distinct phone number and runs
 * the splash until it starts Home, then builds Home from that intent. It then taps tabs, footer
 * buttons, drawer rows and menu items, and checks the intents, dialogs and toasts they produce and
 * the lines the server logged. next() consumes the next started intent, so every assertion must
 * read it before the following click, or it would see an earlier one. The only state shared
 * between helpers is what the Robolectric shadows hold.
 */
package com.minedor.plaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.caldarex.radialtimepicker.DateTimePickerDialog;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.home.homefagment.HomeFragment;
import com.minedor.plaan.activity.home.homefagment.HomeItemsLoader;
import com.minedor.plaan.activity.home.homefagment.live.LiveFragment;
import com.minedor.plaan.activity.home.homefagment.live.LiveItem;
import com.minedor.plaan.activity.master.DrawerItem;
import com.minedor.plaan.activity.movieinfo.MovieInfoDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListCache;
import com.minedor.plaan.activity.movielist.MovieListFragment;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.activity.verification.RequestVerificationDialog;
import com.minedor.plaan.activity.verification.VerificationDialog;
import com.minedor.plaan.activity.voucher.redeem.RedeemVoucherDialog;
import com.minedor.plaan.components.VideoPlayerView;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 10 to 18: home tabs and footer, a home tab's items, category and genre lists, live TV,
 * the footer's code dialogs, the drawer, search, QR scan and the sync item, from Home as the
 * splash opens it, against the replacement server.
 */
public class HomeNavigationTest extends ApiTestBase {
    /**
     * Prefix of the app's activity classes. It is used to build full class names and to strip
     * them, so expected drawer targets can be written short.
     */
    private static final String ACTIVITY = "com.minedor.plaan.activity.";
    /**
     * Fully qualified class that every film list intent targets; list() asserts against it before
     * reading the extras.
     */
    private static final String LIST = ACTIVITY + "movielist.MovieListActivityWithFragment";

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void dropCachedLists() {
        // What an exit from the drawer does, so that no list of an earlier test's user is shown.
        HomeItemsLoader.clearInstances();
        MovieListCache.clearAll();
    }

    /**
     * Signs in, keeps the token and lets the splash apply the config and start Home. Not verified:
     * a signed-in phone that is not verified yet, which the replacement server never hands out.
     */
    private HomeActivity home(String phone, boolean verified) throws Exception {
        // Drops the controller. Tests that drive Home's lifecycle call homeController instead.
        return homeController(phone, verified).get();
    }

    /**
     * Order matters: the token is obtained and kept before the splash is built, and the
     * preferences are written with commit, which is synchronous, so they are stored before the
     * splash reads anything.
     */
    private ActivityController<HomeActivity> homeController(String phone, boolean verified) throws Exception {
        login(phone);
        Session.getInstance().login(app(), true);
        app().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("accepted", true).putBoolean("tororial_seen", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent in place so the following getNextStartedActivity can take it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Set after the splash has finished and before Home is built, so Home starts in the
        // verified state the test chose.
        Session.getInstance().setVerified(verified);
        // setup runs create, start and resume. visible attaches the window so the views are laid
        // out, which the scroll and width checks in the strip test rely on.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().visible();
    }

    /** Taps the tab at this position and returns its page's fragment. */
    private static Fragment tab(HomeActivity home, int position) {
        // The indicator's first child holds one view per tab, in pager order, so a position here
        // is also a pager position.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_tab_indicator)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        // Runs the page change that the click posted before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". This
        // returns null for a page that has not been created yet.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":" + position);
    }

    private static ViewGroup items(Fragment tab) throws Exception {
        ViewGroup holder = (ViewGroup) tab.getView().findViewById(R.id.home_items_holder);
        // The holder fills only after the tab's items arrive from the server, so callers always
        // get a holder with at least one child.
        await(() -> holder.getChildCount() > 0);
        return holder;
    }

    private static Intent next(Activity activity) {
        // Returns null when nothing was started, which the tests use to prove a tap opened
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Explicit intents compare by class name and implicit ones by action, so one string covers
        // both kinds of target.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Matches by key suffix, so callers need no key prefix. It returns the first match in key-set
     * order, or null when no key matches. An intent without extras makes getExtras null and throws
     * here.
     */
    private static Object extra(Intent intent, String keyEnd) {
        for (String key : intent.getExtras().keySet()) {
            if (key.endsWith(keyEnd)) {
                return intent.getExtras().get(key);
            }
        }
        return null;
    }

    /** A film list intent as "name|category|group|genre". */
    private static String list(Intent intent) {
        assertEquals(LIST, target(intent));
        // A missing extra prints as "null". For example, category 1, group 1 and genre 0 give
        // "<name>|1|1|0".
        return extra(intent, "CATEGORY_NAME") + "|" + extra(intent, "CATEGORY_ID_TAG") + "|"
                + extra(intent, "_GROUP_ID_TAG") + "|" + extra(intent, "_GENRE_ID_TAG");
    }

    /**
     * Returns the id of the first Movie found among the extras, or 0 when no extra is a Movie.
     */
    private static int movieId(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof Movie) {
                return ((Movie) intent.getExtras().get(key)).getId();
            }
        }
        return 0;
    }

    private static Menu menu(Activity activity) throws Exception {
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The options menu appears on the toolbar after setup returns, so this waits for the sync
        // item before handing the menu out.
        await(() -> bar.getMenu().findItem(R.id.action_sync) != null);
        return bar.getMenu();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        // Throws NullPointerException when the layout has no view with this id, rather than
        // reporting it as hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Job 10: the config's tabs with their titles behind the live tab, and the user's footer. */
    @Test
    public void homeShowsConfigTabsLiveTabAndUserFooter() throws Exception {
        HomeActivity home = home("09121239010", true);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_tab_indicator)).getChildAt(0);
        // The live tab comes first, followed by the config's tab titles in the order shown.
        String[] titles = {home.getString(R.string.home_live_title), "مستند", "سریال", "خانه"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Home opens on the last tab, index 3, not on the live tab.
        assertEquals("خانه", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        assertTrue(tab(home, 0) instanceof LiveFragment);
        assertTrue(tab(home, 1) instanceof MovieListFragment);
        assertTrue(tab(home, 3) instanceof HomeFragment);
        tab(home, 1);
        // Back from another tab returns to the home tab and keeps the activity; only a second
        // Back, now on the home tab, finishes it.
        home.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        View footer = home.findViewById(R.id.home_footer_fragment);
        // The footer fills in after the user's info loads, so it is read only once the phone text
        // is there.
        await(() -> text(footer, R.id.user_info_cell_tv).length() > 0);
        assertTrue(shown(footer, R.id.user_info_user_layout) && !shown(footer, R.id.user_info_guest_layout));
        assertEquals("09121239010", text(footer, R.id.user_info_cell_tv));
        assertEquals(home.getString(R.string.credit) + ": 5000 " + home.getString(R.string.tomans),
                text(footer, R.id.user_info_credit_tv));
    }

    /** Job 11: a tab's banners, featured film with teaser and "more"; the serial tab's banners. */
    @Test
    public void homeTabShowsBannersFeaturedFilmAndMore() throws Exception {
        HomeActivity home = home("09121239011", true);
        ViewGroup items = items(tab(home, 3));
        // Six items in this order: banner, featured film, strip, then others, with a link banner
        // at index 4.
        await(() -> items.getChildCount() == 6);
        items.getChildAt(0).findViewById(R.id.home_item_banner_iv).performClick();
        assertEquals(30, movieId(next(home)));

        View featured = items.getChildAt(1);
        assertFalse(shown(featured, R.id.home_item_banner_iv));
        assertEquals("فیلم ویژه", text(featured, R.id.home_item_movie_header_tv));
        assertEquals("The Long Road", text(featured, R.id.home_item_movie_title_tv));
        assertEquals("2000 " + home.getString(R.string.tomans), text(featured, R.id.home_item_movie_price_tv));
        ViewGroup teaser = (ViewGroup) featured.findViewById(R.id.home_item_teaser_holder);
        // The player is the last child of the teaser holder.
        VideoPlayerView player = (VideoPlayerView) teaser.getChildAt(teaser.getChildCount() - 1);
        player.findViewById(R.id.video_player_play_iv).performClick();
        // The play tap sets the video's URI, and the body fetched from that URI names trailer 3,
        // the featured film's teaser.
        assertTrue(fetch(shadowOf((VideoView) player.findViewById(R.id.video_player_video_view))
                .getVideoURIString()).startsWith("PLAAN placeholder: trailer 3 "));
        // Tapping the playing video brings the play button back.
        player.performClick();
        assertTrue(shown(player, R.id.video_player_play_iv));
        featured.findViewById(R.id.home_item_movie_info_holder).performClick();
        assertEquals(3, movieId(next(home)));

        View strip = items.getChildAt(2);
        assertEquals("جدیدترین‌ها", text(strip, R.id.home_item_list_header_tv));
        strip.findViewById(R.id.home_item_list_header_more_bt).performClick();
        // The strip's "more" opens its list with category 1, group 1 and genre 0.
        assertEquals("جدیدترین‌ها|1|1|0", list(next(home)));

        items.getChildAt(4).findViewById(R.id.home_item_banner_iv).performClick();
        Intent link = next(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/festival", link.getDataString());

        ViewGroup serials = items(tab(home, 2));
        // The serial tab has three items. Its first banner opens a list for serial 20 rather than
        // a film, and its third opens film 21.
        await(() -> serials.getChildCount() == 3);
        serials.getChildAt(0).findViewById(R.id.home_item_banner_iv).performClick();
        Intent serial = next(home);
        assertEquals(LIST, target(serial));
        assertEquals(20, extra(serial, "_SERIAL_ID"));
        serials.getChildAt(2).findViewById(R.id.home_item_banner_iv).performClick();
        assertEquals(21, movieId(next(home)));
    }

    /** Job 11: the home tab's banner slot shows the server's banners, opens their target, and sync shows a new one. */
    @Test
    public void bannerSlotShowsTheServersBannersAndSyncReloadsThem() throws Exception {
        HomeActivity home = home("09121239020", true);
        ViewGroup holder = (ViewGroup) tab(home, 3).getView().findViewById(R.id.home_banner_holder);
        // The slot is the first child of the holder's first child. It holds one view per banner.
        ViewGroup slot = (ViewGroup) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        await(() -> slot.getChildCount() == 3);
        slot.getChildAt(0).findViewById(R.id.home_item_banner_iv).performClick();
        assertEquals(3, movieId(next(home)));

        // Adds one banner on the server; it shows only after the sync below reloads the slot, as
        // the fourth and last one, opening film 5.
        server.addBanner(1, 5);
        menu(home).performIdentifierAction(R.id.action_sync, 0);
        await(() -> slot.getChildCount() == 4);
        slot.getChildAt(3).findViewById(R.id.home_item_banner_iv).performClick();
        assertEquals(5, movieId(next(home)));
    }

    /**
     * Job 11: a film strip loads its next page when scrolled to its end, and no more past the last,
     * moves with the arrows, opens films, and reloads on a purchase until Home is destroyed.
     */
    @Test
    public void filmStripPagesScrollsAndOpensFilms() throws Exception {
        // Gives the server's list more films than one page, so the strip has a second page to
        // load.
        server.addFilmCopies(9, 61);
        ActivityController<HomeActivity> controller = homeController("09121239012", true);
        HomeActivity home = controller.get();
        ViewGroup items = items(tab(home, 3));
        await(() -> items.getChildCount() == 6);
        View item = items.getChildAt(2);
        HListView strip = (HListView) item.findViewById(R.id.home_grid_hlv);
        // The first page holds 60 films.
        await(() -> strip.getAdapter().getCount() == 60);
        ViewGroup scroller = (ViewGroup) strip.getChildAt(0);
        ViewGroup row = (ViewGroup) scroller.getChildAt(0);
        item.findViewById(R.id.home_grid_next_bt).performClick();
        // The arrows scroll by animation; 400 ms lets it finish, after which the scroll is exactly
        // one strip width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(strip.getWidth(), scroller.getScrollX());
        item.findViewById(R.id.home_grid_prev_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, scroller.getScrollX());

        // Scrolling to the row's end asks for the next page. It brings 8 more films, 68 in all,
        // and the row then has one child per film.
        scroller.scrollTo(row.getWidth(), 0);
        await(() -> strip.getAdapter().getCount() == 68);
        assertEquals(68, row.getChildCount());
        // Lets any load posted by the scroll start before the request count is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitRequests();
        long asked = count("GET /filmlisthandler2.ashx");
        // Scrolling back and to the end again past the last page must not send another list
        // request, so the count stays at asked.
        scroller.scrollTo(0, 0);
        scroller.scrollTo(row.getWidth(), 0);
        awaitRequests();
        assertEquals(asked, count("GET /filmlisthandler2.ashx"));

        row.getChildAt(0).performClick();
        assertEquals(1, movieId(next(home)));
        // The row's action icon starts the player for the same film 1 that a plain tap opens in
        // the info screen.
        row.getChildAt(0).findViewById(R.id.movie_row_action_iv).performClick();
        Intent play = next(home);
        assertEquals(ACTIVITY + "player.MoviePlayerActivity", target(play));
        assertEquals(1, movieId(play));
        // A long press shows the info dialog instead of starting a screen.
        row.getChildAt(1).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MovieInfoDialog);

        // What a purchase on a screen above Home broadcasts.
        controller.pause().stop();
        // Home is stopped but not destroyed, and the broadcast still reloads the strip, so at
        // least one new list request follows.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("PURCHASE_BROADCAST_EVENT"));
        await(() -> count("GET /filmlisthandler2.ashx") > asked);
        controller.destroy();
        // Once Home is destroyed, the same broadcast causes no request, as the unchanged count
        // shows.
        awaitRequests();
        long beforeDestroyed = count("GET /filmlisthandler2.ashx");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("PURCHASE_BROADCAST_EVENT"));
        awaitRequests();
        assertEquals(beforeDestroyed, count("GET /filmlisthandler2.ashx"));
    }

    /** Job 12: the category and genre dialogs and a shortcut open their film lists. */
    @Test
    public void categoryGenreDialogsAndShortcutsOpenFilmLists() throws Exception {
        HomeActivity home = home("09121239013", true);
        View tab = tab(home, 3).getView();
        tab.findViewById(R.id.home_category_bt).performClick();
        // The category dialog has 4 cells; cell 1 opens category 2 with no group or genre. The
        // genre dialog has 6 cells; cell 3 opens genre 1.
        assertEquals("سریال|2|0|0", list(pick(home, 1, 4)));
        tab.findViewById(R.id.home_genre_bt).performClick();
        assertEquals("اکشن|0|0|1", list(pick(home, 3, 6)));
        tab.findViewById(R.id.home_iranian_iv).performClick();
        // The shortcut opens category 1 with genre 69, as the server's config sets them.
        assertEquals("ایرانی|1|0|69", list(next(home)));
        // The serial tab hides the header that holds these buttons.
        assertFalse(shown(tab(home, 2).getView(), R.id.home_header_holder));
    }

    /** Taps the grid cell at this position in the dialog just shown, which holds count cells. */
    private static Intent pick(HomeActivity home, int position, int count) {
        // Reads the dialog shown last, so it must be called right after the tap that opens the
        // dialog.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.genre_cat_gv);
        assertEquals(count, grid.getAdapter().getCount());
        // The cell view is built from the adapter rather than taken from the grid, so the click
        // does not depend on the dialog's grid having laid out its children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return next(home);
    }

    /** Job 13: a channel without archive plays live; the time machine refuses a time outside the archive. */
    @Test
    public void liveChannelsPlayAndTimeMachinePlaysOnlyTheArchive() throws Exception {
        HomeActivity home = home("09121239014", true);
        GridView grid = (GridView) tab(home, 0).getView().findViewById(R.id.live_grid);
        // Two channels. Channel index 1 has no archive, so a tap starts it live straight away,
        // with no picker.
        await(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("شبکه نمایش", ((LiveItem) extra(next(home), "CHANNEL_TAG")).getTitle());

        // Channel 0's archive begins at this time.
        long start = ((LiveItem) grid.getAdapter().getItem(0)).getPlaybackStartTime();
        long before = start - 60000;
        Calendar outside = Calendar.getInstance();
        // A minute before the archive start is used only when it falls on the same day, because
        // the picker is set by date, hour and minute. Otherwise an hour ahead of now is chosen,
        // which is also outside. Example: a start at 00:00:30 puts the minute before on the
        // previous day, so the future time is used.
        outside.setTimeInMillis(day(before) == day(start) ? before : System.currentTimeMillis() + 3600000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        choose(outside);
        assertEquals("داده موجود نیست", ShadowToast.getTextOfLatestToast());
        // A refused time starts nothing.
        assertNull(next(home));

        Calendar inside = Calendar.getInstance();
        // An hour ago lies inside the archive, and the URL carries that time to the minute, with
        // its space encoded as %20.
        inside.add(Calendar.HOUR_OF_DAY, -1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        choose(inside);
        String url = (String) extra(next(home), "URL_TAG");
        String time = String.format("%tY-%<tm-%<td %<tH:%<tM", inside);
        assertEquals(server.baseUrl() + "liveStream.ashx?channel=1&archive=true&startTime=" + time.replace(" ", "%20"), url);
        // The stream body echoes the channel and the requested time, so the request reached the
        // server unchanged.
        assertTrue(fetch(url).contains("channel 1 " + time));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The picker's live button skips the time choice and plays the channel live.
        ShadowDialog.getLatestDialog().findViewById(R.id.radial_live_bt).performClick();
        assertEquals("شبکه یک", ((LiveItem) extra(next(home), "CHANNEL_TAG")).getTitle());
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body into one string. readAllBytes is only on Java 9 and later.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int day(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Day of the year only, so the comparison means "same day" only within one year. Across
        // New Year the days differ anyway.
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /** Sets the shown time machine picker to this time and confirms. */
    private static void choose(Calendar time) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DateTimePickerDialog);
        ((DatePicker) picker.findViewById(R.id.date_picker_picker)).updateDate(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(time.get(Calendar.MINUTE));
        picker.findViewById(R.id.done_button).performClick();
    }

    /** Job 14: a user whose phone is not verified asks for a code and enters it in the footer's dialogs. */
    @Test
    public void footerDialogsRequestAndConfirmTheCode() throws Exception {
        HomeActivity home = home("09351239015", false);
        View footer = home.findViewById(R.id.home_footer_fragment);
        // The footer is read only once the session holds the phone.
        await(() -> Session.getInstance().getPhoneNumber() != null);
        // An unverified user sees the guest layout with the verify button, not the user layout.
        assertTrue(shown(footer, R.id.user_info_guest_layout) && !shown(footer, R.id.user_info_user_layout));
        footer.findViewById(R.id.user_info_verify_bt).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request instanceof RequestVerificationDialog);
        EditText phone = (EditText) request.findViewById(R.id.request_verification_phone_et);
        assertEquals("09351239015", phone.getText().toString());
        // An empty phone is refused locally with the empty-phone error before any request is sent.
        phone.setText("");
        request.findViewById(R.id.request_verification_send_bt).performClick();
        assertEquals(home.getString(R.string.phone_empty_error_message), phone.getError().toString());
        phone.setText("09351239015");
        request.findViewById(R.id.request_verification_send_bt).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof VerificationDialog);
        assertTrue(server.log().contains("GET /requestverificationhandler.ashx"));
        // After the request, the footer switches to the layout that offers entering the code.
        assertTrue(shown(footer, R.id.user_info_verification_layout));
        ShadowDialog.getLatestDialog().dismiss();

        footer.findViewById(R.id.user_info_get_code_bt).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        EditText code = (EditText) verify.findViewById(R.id.verification_code_et);
        String sent = smsCode("09351239015");
        // Whichever of the two codes differs from the sent one is entered, so this first try is
        // wrong whatever code the server sent.
        code.setText(sent.equals("11111") ? "22222" : "11111");
        verify.findViewById(R.id.verification_confirm_bt).performClick();
        // The error appears only after the server answers.
        await(() -> code.getError() != null);
        assertEquals(home.getString(R.string.invalid_verification_code_error), code.getError().toString());
        code.setText(sent);
        verify.findViewById(R.id.verification_confirm_bt).performClick();
        await(() -> !verify.isShowing());
        // The right code closes the dialog and marks the session verified, and the footer switches
        // back to the user layout.
        assertTrue(Session.getInstance().isVerified());
        assertTrue(shown(footer, R.id.user_info_user_layout) && !shown(footer, R.id.user_info_verification_layout));
    }

    /** Job 15: every drawer entry leads where it says; groups expand and collapse. */
    @Test
    public void drawerEntriesLeadWhereTheySayAndGroupsExpand() throws Exception {
        HomeActivity home = home("09121239016", true);
        Map<String, String> expected = new HashMap<>();
        // Pairs of entry code and expected target, split before each space followed by a digit.
        // "L" means a film list, stored as LIST without the prefix. "-" means no activity is
        // started. Actions are compared as they stand.
        for (String entry : ("100 home.HomeActivity 2200 profile.ProfileActivity 1302 L 1301 L"
                + " 3200 voucher.available.AvailableVoucherActivity 3300 voucher.uservoucher.UserVoucherListActivity"
                + " 4500 L 400 L 5800 download.DownloadListActivity 1200 notification.NotificationActivity"
                + " 2400 setting.SettingActivity 3000 android.intent.action.SENDTO 2900 android.intent.action.CHOOSER"
                + " 2500 android.intent.action.VIEW 1400 setting.aboutus.AboutUsActivity"
                + " 2700 setting.aboutfilmnet.AboutPlaanActivity 2800 setting.ethicalcharter.EthicalCharterActivity"
                + " 3900 htmlviewer.HtmlTextViewActivity 3100 htmlviewer.HtmlTextViewActivity 2300 manual.ManualActivity"
                + " 3400 - 1800 -").split(" (?=\\d)")) {
            String[] codeAndTarget = entry.split(" ");
            expected.put(codeAndTarget[0], codeAndTarget[1].equals("L") ? LIST.replace(ACTIVITY, "") : codeAndTarget[1]);
        }
        // Registers an activity for an ACTION_SEND intent of type plain/text, so an entry that
        // looks one up finds a match.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Send";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);

        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        int clicked = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View header = adapter.getGroupView(g, false, null, drawer);
            int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
            // A group whose header is shown is expanded by a tap first. Groups with hidden headers
            // must already be expanded.
            boolean group = header.getVisibility() == View.VISIBLE;
            if (group) {
                drawer.performItemClick(header, flat, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(drawer.isGroupExpanded(g));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, drawer);
                // Each row carries its DrawerItem under value_tag, and the code read from it looks
                // up the expected target.
                String code = String.valueOf(((DrawerItem) row.getTag(R.id.value_tag)).getCode());
                if (!code.equals("1500")) { // the exit: job 9
                    drawer.performItemClick(row, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    Intent started = next(home);
                    // The code is the failure message, so a mismatch names its entry. An entry
                    // that starts nothing is compared as "-".
                    assertEquals(code, expected.get(code), started == null ? "-" : target(started).replace(ACTIVITY, ""));
                    clicked++;
                }
            }
            // Only groups with a shown header can be collapsed, and a second tap collapses them.
            if (group) {
                drawer.performItemClick(header, flat, 0);
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(drawer.isGroupExpanded(g));
            }
        }
        // 28 rows besides the exit. The last dialog any entry showed is the redeem dialog.
        assertEquals(28, clicked);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RedeemVoucherDialog);
    }

    /** Job 16: a search from the action bar opens the results list. */
    @Test
    public void searchFromActionBarOpensResultsList() throws Exception {
        HomeActivity home = home("09121239017", true);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(home).findItem(R.id.action_search));
        // The second argument submits the query, which starts the results list and then clears the
        // field.
        search.setQuery("Empire", true);
        Intent results = next(home);
        assertEquals(LIST, target(results));
        assertEquals("Empire", extra(results, "_SEARCH_KEY"));
        assertEquals("", search.getQuery().toString());
    }

    /** Job 17: a scanned "plaan:<id>" opens that film; any other code is refused with its message. */
    @Test
    public void scanOpensPlaanFilmAndRefusesOtherCodes() throws Exception {
        HomeActivity home = home("09121239018", true);
        // The scanner stand-in hands its code back in the result intent of request 202.
        shadowOf(home).callOnActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "plaan:9"));
        // A numeric id after the "plaan:" prefix opens that film.
        assertEquals(9, movieId(next(home)));
        // A non-numeric id gives the invalid-code toast, and a code with any other form gives the
        // not-this-app toast. Neither starts anything.
        shadowOf(home).callOnActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "plaan:x9"));
        assertEquals(home.getString(R.string.scan_invalid_code_error_message), ShadowToast.getTextOfLatestToast().toString());
        shadowOf(home).callOnActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://example.com/9"));
        assertEquals(home.getString(R.string.scan_not_filmnet_barcode_error_message), ShadowToast.getTextOfLatestToast().toString());
        assertNull(next(home));
    }

    /** Job 18: the sync item spins while the home tab and the live tab reload. */
    @Test
    public void syncItemSpinsWhileTabsReload() throws Exception {
        HomeActivity home = home("09121239019", true);
        // Waits for the home tab's items, so the sync below is the only tab request being counted.
        items(tab(home, 3));
        Menu menu = menu(home);
        MenuItem sync = menu.findItem(R.id.action_sync);
        long before = count("GET /tabhandler.ashx");
        menu.performIdentifierAction(R.id.action_sync, 0);
        // While reloading, the sync item shows its action view and is disabled. It is enabled
        // again when the reload ends, after exactly one tab request.
        assertTrue(MenuItemCompat.getActionView(sync) != null && !sync.isEnabled());
        await(sync::isEnabled);
        assertEquals(before + 1, count("GET /tabhandler.ashx"));

        // On the live tab, the same sync reloads the channels instead, with exactly one live
        // request.
        tab(home, 0);
        before = count("GET /livehandler.ashx");
        menu.performIdentifierAction(R.id.action_sync, 0);
        assertTrue(MenuItemCompat.getActionView(sync) != null && !sync.isEnabled());
        await(sync::isEnabled);
        assertEquals(before + 1, count("GET /livehandler.ashx"));
    }

    private long count(String line) {
        // Counts log lines exactly equal to the given one.
        return server.log().stream().filter(line::equals).count();
    }
}
