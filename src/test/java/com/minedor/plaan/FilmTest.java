/*
 * Drives the film screens end to end against the test API server. Each test logs in with its own
 * phone number, opens MovieInfoActivity for a film taken from the film list, acts on its views,
 * and checks screens, dialogs, started intents and the server's request log. Each next activity is
 * built from the intent the previous screen started. Robolectric's shadow media classes serve the
 * stream URLs registered through playable. Waiting goes through await, which pumps the main
 * looper, or idle, which moves the looper clock forward.
 */
package com.minedor.plaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.comment.CommentActivity;
import com.minedor.plaan.activity.download.DownloadListActivity;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.home.homefagment.HomeItemsLoader;
import com.minedor.plaan.activity.movieinfo.MovieImageActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movieinfo.recommendation.RecommendationLoader;
import com.minedor.plaan.activity.movieinfo.related.RelatedListCache;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.movielist.MovieListLoader;
import com.minedor.plaan.activity.payment.purchase.PurchaseLoader;
import com.minedor.plaan.activity.player.MoviePlayerActivity;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.components.videoplayer.NewMediaController;
import com.minedor.plaan.components.videoplayer.VideoPlayerView;
import com.minedor.plaan.util.MyVideoView;
import com.mozillaonline.providers.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Jobs 19 to 25: film info, rating, comments, related strips, my list, download and playback,
 * from the film screen against the replacement server. Robolectric's MediaPlayer and VideoView
 * stand in for the decoder.
 */
public class FilmTest extends ApiTestBase {
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener that playable
     * installs; the source URI checks read it after playback starts.
     */
    private ShadowMediaPlayer lastPlayer;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * True once the server log holds the exact entry "GET /" followed by the endpoint.
     */
    private boolean requested(String endpoint) {
        return server.log().contains("GET /" + endpoint);
    }

    /** The film as a list hands it on: one of filmlistHandler2.ashx's films. */
    private static Movie listed(int id) {
        // Fails with an AssertionError when the id is not on page 0 of the all-films list.
        MovieListLoader all = MovieListLoader.getInstance(0, 0, 0, false, false);
        all.setSearchKey(null); // an earlier test's search leaves its key on this shared loader
        for (Movie m : all.loadPage(0, 0, null, null)) {
            if (m.getId() == id) {
                return m;
            }
        }
        throw new AssertionError("film " + id + " not listed");
    }

    /**
     * setup() runs create, start and resume; the wait ends once the film details were requested,
     * not once the answer is shown.
     */
    private ActivityController<MovieInfoActivity> info(Movie movie) throws Exception {
        ActivityController<MovieInfoActivity> c = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(app(), movie)).setup();
        await(() -> requested("filmhandler.ashx"));
        return c;
    }

    private MovieInfoActivity open(int id) throws Exception {
        return info(listed(id)).get();
    }

    /** A TextView's text, or a RoundedImageButton's label. */
    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // A view that is not a TextView is taken to be a group whose label is its child at index
        // 1; any other layout throws ClassCastException.
        return ((TextView) (v instanceof TextView ? v : ((ViewGroup) v).getChildAt(1))).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean shown(View root, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both give false, and the parents' visibility is
        // not checked.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    private static Intent started(Activity a) {
        // Takes the next started intent off the activity's queue, so each call returns a different
        // one, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs what falls due; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth first in child order; the root itself counts, and the first match wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String streamUrl(int id, int kbps, boolean trailer) {
        // Reads the token at call time, so it must be called after login. The string must match
        // the URL the player opens, query order included, for the media info and the URI checks to
        // apply.
        return server.baseUrl() + "streamHandler.ashx?movieId=" + id + "&key=" + Session.getInstance().getToken()
                + "&kbps=" + kbps + "&trailer=" + trailer + "&Client_Type=1";
    }

    /** Media info for the URLs the player is expected to open; records each new MediaPlayer. */
    private void playable(String... urls) {
        for (String url : urls) {
            // Each URL gets a 600000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    private static int status(Uri uri) throws Exception {
        // Opens a real connection, so this confirms the server serves the URL the player used.
        return ((HttpURLConnection) new URL(uri.toString()).openConnection()).getResponseCode();
    }

    private VideoPlayerView player(Activity a) {
        return find(a.getWindow().getDecorView(), VideoPlayerView.class);
    }

    private static void tap(View v) {
        // Sends only ACTION_DOWN at 0,0, with no matching UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Job 19: details, price state, sections, share, image viewer, description and info dialogs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filmInfoShowsDetailsPriceSectionsShareImageAndDialogs() throws Exception {
        login("09121231019");
        MovieInfoActivity info = open(9);
        // The view count comes with the details answer, so waiting for it means the screen has
        // been filled.
        await(() -> text(info, R.id.movie_info_view_count).contains("2201"));
        assertEquals("Empire", text(info, R.id.movie_info_title_tv));
        assertEquals("اکشن", text(info, R.id.movie_info_genre));
        // The film is not bought: the purchase button shows the price, play is hidden and download
        // is disabled.
        assertEquals(info.getString(R.string.price_holder, 8000), text(info, R.id.movie_info_purchase_bt));
        assertTrue(shown(info, R.id.movie_info_purchase_bt));
        assertFalse(shown(info, R.id.movie_info_play_bt));
        assertFalse(info.findViewById(R.id.movie_info_download_bt).isEnabled());
        assertFalse(shown(info, R.id.movie_info_awards_header) || shown(info, R.id.movie_info_story_tv));
        // The crew header toggles its section: the first click shows the text and changes the
        // label to collapse, the second hides it again.
        info.findViewById(R.id.movie_info_crow_header).performClick();
        assertTrue(shown(info, R.id.movie_info_crow_tv));
        assertEquals(info.getString(R.string.collapse), text(info, R.id.movie_info_crow_expand));
        info.findViewById(R.id.movie_info_crow_header).performClick();
        assertFalse(shown(info, R.id.movie_info_crow_tv));

        info.findViewById(R.id.movie_info_share_bt).performClick();
        // The share chooser carries the share intent in EXTRA_INTENT.
        Intent share = started(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Empire"));

        info.findViewById(R.id.movie_info_iv).performClick();
        MovieImageActivity image = Robolectric.buildActivity(MovieImageActivity.class, started(info)).setup().get();
        ImageView big = (ImageView) image.findViewById(R.id.movie_image_giv);
        // The big image loads asynchronously; loading is done when the view has a drawable and the
        // progress bar is gone.
        await(() -> big.getDrawable() != null && !shown(image, R.id.movie_image_pb));

        TextView description = (TextView) info.findViewById(R.id.movie_info_description_tv);
        // A click before a listener is attached would do nothing, so the test waits for one.
        await(description::hasOnClickListeners);
        description.performClick();
        assertEquals(listed(9).getDescription(), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.description_tv));

        GridView related = (GridView) info.findViewById(R.id.movie_info_related_gv);
        await(() -> related.getChildCount() > 0);
        // A long press on a related film opens a preview dialog; its go button opens that film's
        // screen and dismisses the dialog.
        related.getOnItemLongClickListener().onItemLongClick(related, related.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = text(dialog.getWindow().getDecorView(), R.id.movie_info_title_tv);
        dialog.findViewById(R.id.movie_info_go_movie_bt).performClick();
        MovieInfoActivity next = Robolectric.buildActivity(MovieInfoActivity.class, started(info)).setup().get();
        assertEquals(title, text(next, R.id.movie_info_title_tv));
        assertFalse(dialog.isShowing());
    }

    /** Job 20: the rating reaches the server, and the screen shows the new average. */
    @Test
    public void ratingChangesTheFilmsRating() throws Exception {
        login("09121231020");
        MovieInfoActivity info = open(3);
        // The rating label ends with a space after the value.
        assertEquals(info.getString(R.string.rate) + ": 4.5 ", text(info, R.id.movie_info_rating));
        info.findViewById(R.id.movie_info_rate_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.movie_rate_dialog_rb)).setRating(1);
        dialog.findViewById(R.id.movie_rate_dialog_bt).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(info.getString(R.string.rate_done_message), ShadowToast.getTextOfLatestToast());
        // (4.5 x 30 + 1) / 31 = 4.39
        await(() -> text(info, R.id.movie_info_rating).contains("4.4"));
        // The RatingBar shows the new average rounded to 4.4, within 0.01.
        assertEquals(4.4f, ((RatingBar) info.findViewById(R.id.movie_info_rb)).getRating(), 0.01f);
    }

    /** Job 21: the film's comments; an empty one can't be posted, a posted one joins the list. */
    @Test
    public void commentsListAndPostRefusingEmpty() throws Exception {
        login("09121231021");
        MovieInfoActivity info = open(3);
        info.findViewById(R.id.movie_info_comment_bt).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started(info)).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comment_lv);
        await(() -> list.getAdapter().getCount() == 2);
        assertFalse(shown(comments, R.id.comment_empty_tv));
        View post = comments.findViewById(R.id.comment_post_bt);
        // The post button follows the field: disabled while it is empty, enabled once it has text,
        // disabled again when it is cleared.
        assertFalse(post.isEnabled());
        EditText field = (EditText) comments.findViewById(R.id.comment_et);
        field.setText("عالی بود");
        assertTrue(post.isEnabled());
        field.setText("");
        assertFalse(post.isEnabled());

        field.setText("عالی بود");
        post.performClick();
        // After posting, the field is cleared and a dialog opens; the list grows only after the
        // sync action reloads it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("", field.getText().toString());
        comments.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        await(() -> list.getAdapter().getCount() == 3);
        // The new comment comes first, at row 0.
        assertEquals("عالی بود", text(list.getAdapter().getView(0, null, list), R.id.comment_row_message_tv));
    }

    /** Job 21: a comment answered after its screen was closed is kept, and no dialog opens on the closed screen. */
    @Test
    public void commentAnsweredAfterItsScreenClosedOpensNoDialog() throws Exception {
        login("09121231121");
        ActivityController<MovieInfoActivity> film = info(listed(3));
        film.get().findViewById(R.id.movie_info_comment_bt).performClick();
        // The film screen is paused before the comment screen is built, the order Android uses
        // when one activity starts another.
        film.pause();
        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, started(film.get())).setup();
        film.stop();
        ((EditText) screen.get().findViewById(R.id.comment_et)).setText("دیدنی بود");
        // Everything in the block happens before the reply is delivered: the post, then a back
        // press's lifecycle, with the comment screen paused, the film screen restarted and
        // resumed, and the comment screen stopped and destroyed.
        synchronized (server) { // the server answers once the comment screen is gone
            screen.get().findViewById(R.id.comment_post_bt).performClick();
            screen.pause();
            film.restart().resume();
            screen.stop().destroy();
        }
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Done once the post is logged and no AsyncTask is running; idle(0) then runs any result
        // posted to the looper, and that must open no dialog.
        await(() -> requested("commentposthandler.ashx") && requests.getActiveCount() == 0);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Job 21: back from another film's comments, the screen lists and posts its own film's comments again. */
    @Test
    public void commentScreenListsAndPostsAfterAnotherFilmsCommentsClosed() throws Exception {
        login("09121231221");
        MovieInfoActivity info = open(3);
        info.findViewById(R.id.movie_info_comment_bt).performClick();
        ActivityController<CommentActivity> first = Robolectric.buildActivity(CommentActivity.class, started(info)).setup();
        ListView list = (ListView) first.get().findViewById(R.id.comment_lv);
        await(() -> list.getAdapter().getCount() == 2);
        first.pause();
        // A second comment screen, for film 1 with a single comment, opens over the first.
        Intent other = new Intent(app(), CommentActivity.class).putExtra(CommentActivity.MOVIE_ID_EXTRA, 1);
        ActivityController<CommentActivity> second = Robolectric.buildActivity(CommentActivity.class, other).setup();
        ListView otherList = (ListView) second.get().findViewById(R.id.comment_lv);
        await(() -> otherList.getAdapter().getCount() == 1);
        first.stop();
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        // Back on the first screen, its list must show its own film's two comments, not the other
        // film's one.
        await(() -> list.getAdapter().getCount() == 2);
        EditText field = (EditText) first.get().findViewById(R.id.comment_et);
        field.setText("دیدنی بود");
        first.get().findViewById(R.id.comment_post_bt).performClick();
        // Posting on the restored screen still clears the field and opens the dialog.
        await(() -> field.getText().length() == 0 && ShadowDialog.getLatestDialog() != null);
    }

    /** Job 22: related and recommended fill from their handlers; taps open the item's screen. */
    @Test
    public void relatedAndRecommendedStripsOpenTheirItems() throws Exception {
        login("09121231022");
        RelatedListCache.getOrCreate(1).release(); // a new process: no strips cached by an earlier test
        RecommendationLoader.forId(1).release();
        MovieInfoActivity info = open(1);
        GridView related = (GridView) info.findViewById(R.id.movie_info_related_gv);
        GridView recommended = (GridView) info.findViewById(R.id.movie_info_recommended_gv);
        // Each strip fills with three items from its handler.
        await(() -> related.getChildCount() == 3 && recommended.getChildCount() == 3);
        assertTrue(requested("relatedhandler.ashx") && requested("recommendedhandler.ashx"));
        assertTrue(shown(info, R.id.movie_info_related_gv) && shown(info, R.id.movie_info_recommended_gv));

        // Related item 0 opens MovieInfoActivity for its film; item 2 opens a film list screen
        // instead.
        related.performItemClick(related.getChildAt(0), 0, 0);
        Intent film = started(info);
        assertEquals(MovieInfoActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("شب‌های روشن", text(Robolectric.buildActivity(MovieInfoActivity.class, film).setup().get(),
                R.id.movie_info_title_tv));
        related.performItemClick(related.getChildAt(2), 2, 0);
        assertEquals(MovieListActivityWithFragment.class.getName(), started(info).getComponent().getClassName());
        // The first recommended item opens its film's screen too.
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        assertEquals("Empire", text(Robolectric.buildActivity(MovieInfoActivity.class, started(info)).setup().get(),
                R.id.movie_info_title_tv));
    }

    /** Job 23: add to and remove from my list; both buttons' labels follow. */
    @Test
    public void myListAddAndRemove() throws Exception {
        login("09121231023");
        MovieInfoActivity info = open(5);
        assertEquals(info.getString(R.string.add_to_list), text(info, R.id.movie_info_add_list_bt));
        info.findViewById(R.id.movie_info_add_list_bt).performClick();
        // The add click changes the top button's label. The list loader with the last flag true
        // reads my list, which now starts with film 5.
        await(() -> text(info, R.id.movie_info_add_list_bt_top).equals(info.getString(R.string.added_to_list)));
        assertTrue(requested("listhandler.ashx"));
        assertEquals(5, MovieListLoader.getInstance(0, 0, 0, false, true).loadPage(0, 0, null, null).get(0).getId());
        // Removing through the top button resets the lower button's label and leaves my list
        // empty.
        info.findViewById(R.id.movie_info_add_list_bt_top).performClick();
        await(() -> text(info, R.id.movie_info_add_list_bt).equals(info.getString(R.string.add_to_list)));
        assertTrue(MovieListLoader.getInstance(0, 0, 0, false, true).loadPage(0, 0, null, null).isEmpty());
    }

    /** Jobs 22 and 23: after a related film is opened and closed, both screens still load and change my list. */
    @Test
    public void myListAndReloadWorkAfterARelatedFilmIsOpenedAndClosed() throws Exception {
        login("09121231123");
        ActivityController<MovieInfoActivity> first = info(listed(1));
        MovieInfoActivity info = first.get();
        GridView related = (GridView) info.findViewById(R.id.movie_info_related_gv);
        await(() -> related.getChildCount() > 0);
        // Opens the first related film in a second screen, with the first screen paused and
        // stopped in the order of a real start.
        related.performItemClick(related.getChildAt(0), 0, 0);
        first.pause();
        ActivityController<MovieInfoActivity> second = Robolectric.buildActivity(MovieInfoActivity.class, started(info)).setup();
        first.stop();
        MovieInfoActivity next = second.get();
        next.findViewById(R.id.movie_info_add_list_bt).performClick();
        await(() -> text(next, R.id.movie_info_add_list_bt).equals(next.getString(R.string.added_to_list)));

        // The view count read here is compared after returning, to tell that the first screen has
        // reloaded.
        String views = text(info, R.id.movie_info_view_count);
        synchronized (server) { // back: the server answers the first screen's reload once the second is gone
            second.pause();
            first.restart().resume();
            second.stop().destroy();
        }
        // A changed view count shows the reload's answer was applied; adding to my list must still
        // work on this screen afterwards.
        await(() -> !text(info, R.id.movie_info_view_count).equals(views));
        info.findViewById(R.id.movie_info_add_list_bt).performClick();
        await(() -> text(info, R.id.movie_info_add_list_bt).equals(info.getString(R.string.added_to_list)));
    }

    /** Job 24: quality and folder dialogs, the file fetched into the folder, the download list. */
    @Test
    public void downloadFetchesTheFileIntoTheChosenFolderAndListsIt() throws Exception {
        login("09121231024");
        MovieInfoActivity info = open(8);
        info.findViewById(R.id.movie_info_download_bt).performClick();
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.download_contianer);
        // Row 0 of the quality dialog is the 800 Kb/s file; choosing it opens DownloadPathDialog.
        assertEquals(info.getString(R.string.quality) + " 800Kb/s", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        idle(0);
        AlertDialog paths = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 is the path preselected in that dialog; OK stores it under downloadPath and
        // starts the download list screen.
        String folder = paths.getListView().getAdapter().getItem(0).toString();
        paths.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(folder, app().getSharedPreferences("downloadpath", 0).getString("downloadPath", null));
        Intent list = started(info);
        assertEquals(DownloadListActivity.class.getName(), list.getComponent().getClassName());

        // The file is named after the film's title and quality.
        File file = new File(folder, "خنده‌بازار_800.mp4");
        DownloadManager downloads = ((FilmNetApplication) app()).getDownloadProvider();
        // The download runs in the background; this waits until the first download's status is
        // successful.
        await(() -> downloads.getDownloads().get(0).status == DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(requested("downloadbytokenhandler.ashx"));
        assertEquals(4096 + 800, file.length());
        DownloadListActivity listed = Robolectric.buildActivity(DownloadListActivity.class, list).setup().get();
        // One second of looper time lets the list screen load its rows.
        idle(1);
        ListView rowsView = find(listed.getWindow().getDecorView(), ListView.class);
        // The row holds the title, a newline, then the done status.
        assertEquals("خنده‌بازار\n" + info.getString(R.string.download_list_status_done),
                rowsView.getAdapter().getItem(0));
    }

    /** Job 24: at login a pending download's URL gets the new token, and the file arrives. */
    @Test
    public void loginGivesPendingDownloadsTheNewToken() throws Exception {
        DownloadManager downloads = ((FilmNetApplication) app()).getDownloadProvider();
        File file = new File(app().getExternalFilesDir(null), "old.mp4");
        // The URL carries an outdated key, so the download fails first.
        downloads.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl()
                + "DownloadByTokenHandler.ashx?movieId=1&key=expired&kbps=800&Client_Type=1"))
                .setDestinationUri(Uri.fromFile(file)));
        await(() -> downloads.getDownloads().get(0).status == DownloadManager.STATUS_FAILED);

        // Logging in, marking the session as logged in and accepting the agreement let the splash
        // screen start. It must put the new token into the pending download's URL, after which the
        // download completes.
        login("09121231124");
        Session.getInstance().login(app(), true);
        app().getSharedPreferences("agreement", 0).edit().putBoolean("accepted", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> downloads.getDownloads().get(0).status == DownloadManager.STATUS_SUCCESSFUL);
        // The & on both sides makes the match cover the whole key value.
        assertTrue(downloads.getDownloads().get(0).uri.contains("&key=" + Session.getInstance().getToken() + "&"));
        assertEquals(4096 + 800, file.length());
    }

    /** Job 25: a bought film plays; the controller seeks and pauses; quality switches in place. */
    @Test
    public void boughtFilmPlaysSeeksPausesAndSwitchesQuality() throws Exception {
        login("09121231025");
        // Buys film 3 through the purchase loader so that the screen offers play.
        assertTrue(PurchaseLoader.getInstance().purchase(params("movieId", "3")));
        playable(streamUrl(3, 400, false), streamUrl(3, 800, false));
        MovieInfoActivity info = open(3);
        info.findViewById(R.id.movie_info_play_bt).performClick();
        MoviePlayerActivity activity = Robolectric.buildActivity(MoviePlayerActivity.class, started(info)).setup().get();
        VideoPlayerView player = player(activity);
        await(player::isPlayerPlaying);
        // Playback starts on the 400 kbps stream.
        assertEquals(streamUrl(3, 400, false), lastPlayer.getSourceUri().toString());
        assertEquals(200, status(lastPlayer.getSourceUri()));
        // Five seconds of looper time move the position to 5000 ms, within 100 ms.
        idle(5);
        assertEquals(5000, player.getPosition(), 100);

        NewMediaController controller = (NewMediaController) player.findViewById(R.id.video_player_media_controller);
        View qualities = player.findViewById(R.id.video_player_qulity_holder);
        // A tap on the video shows the controller and the quality picker.
        tap(((ViewGroup) player.findViewById(R.id.video_player_video_holder)).getChildAt(0));
        assertTrue(controller.getVisibility() == View.VISIBLE && qualities.getVisibility() == View.VISIBLE);
        SeekBar seekBar = find(controller, SeekBar.class);
        controller.onStartTrackingTouch(seekBar);
        // Progress 500 lands at 300000 ms, half of the 600000 ms duration set in playable; after
        // the seek the play icon stays hidden.
        seekBar.setProgress(500);
        controller.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(300000, player.getPosition(), 100);
        assertFalse(shown(player, R.id.video_player_play_iv));
        View playPause = controller.getChildAt(0);
        assertTrue(controller.getVisibility() == View.VISIBLE && playPause.getVisibility() == View.VISIBLE);
        // Pausing holds the position through two seconds and keeps the controller visible; a
        // second click resumes playback.
        playPause.performClick();
        assertFalse(player.isPlayerPlaying());
        long paused = player.getPosition();
        idle(2);
        assertEquals(paused, player.getPosition());
        assertTrue(controller.getVisibility() == View.VISIBLE);
        playPause.performClick();
        assertTrue(player.isPlayerPlaying());

        idle(2);
        long position = player.getPosition();
        ((ViewGroup) qualities).getChildAt(1).performClick();
        await(player::isPlayerPlaying);
        assertEquals(streamUrl(3, 800, false), lastPlayer.getSourceUri().toString());
        assertEquals(position, player.getPosition(), 100);
    }

    /** Job 25: a pre-roll ad plays first, offers its site, and can be skipped to the film. */
    @Test
    public void preRollAdCanBeSkipped() throws Exception {
        login("09121231026");
        String ad = server.baseUrl() + "adHandler.ashx?id=1";
        // No purchase is made for film 12; both the ad URL and the film's 400 kbps stream are
        // registered.
        playable(ad, streamUrl(12, 400, false));
        MovieInfoActivity info = open(12);
        info.findViewById(R.id.movie_info_play_bt).performClick();
        MoviePlayerActivity activity = Robolectric.buildActivity(MoviePlayerActivity.class, started(info)).setup().get();
        VideoPlayerView player = player(activity);
        await(player::isPlayerPlaying);
        // The ad plays first, from the ad handler's URL.
        assertTrue(player.isAdPlaying());
        assertEquals(ad, lastPlayer.getSourceUri().toString());
        assertEquals(200, status(lastPlayer.getSourceUri()));
        // The more-info button starts a view intent for the sponsor's page.
        player.findViewById(R.id.video_player_adv_more_info_button).performClick();
        assertEquals("https://example.com/sponsor", started(activity).getDataString());
        // The skip button starts out hidden and is clicked after five seconds of looper time; the
        // film stream then plays and the ad flag clears.
        assertFalse(shown(player, R.id.video_player_adv_skip_button));
        idle(5);
        player.findViewById(R.id.video_player_adv_skip_button).performClick();
        await(player::isPlayerPlaying);
        assertFalse(player.isAdPlaying());
        assertEquals(streamUrl(12, 400, false), lastPlayer.getSourceUri().toString());
    }

    /** Job 25: a pre-roll image that cannot be loaded gives way to the film. */
    @Test
    public void preRollImageThatFailsToLoadGivesWayToTheFilm() throws Exception {
        login("09121231030");
        assertTrue(PurchaseLoader.getInstance().purchase(params("movieId", "13")));
        playable(streamUrl(13, 400, false));
        MovieInfoActivity info = open(13);
        info.findViewById(R.id.movie_info_play_bt).performClick();
        VideoPlayerView player = player(Robolectric.buildActivity(MoviePlayerActivity.class, started(info)).setup().get());
        await(player::isPlayerPlaying);
        // Film 13 is bought and its pre-roll image fails to load; the film starts with no ad
        // playing and no ad image shown.
        assertFalse(player.isAdPlaying() || shown(player, R.id.video_player_adv_image));
        assertEquals(streamUrl(13, 400, false), lastPlayer.getSourceUri().toString());
    }

    /** Job 25: dragging the seek bar shows the frame there, also past a frame that cannot be read. */
    @Test
    public void seekPreviewShowsFramesPastOneThatCannotBeRead() throws Exception {
        login("09121231031");
        playable(streamUrl(1, 400, false));
        // The look-ahead retriever opens the stream URL with lookahead=true appended, so metadata
        // and frames are registered under that string.
        String lookAhead = streamUrl(1, 400, false) + "&lookahead=true";
        ShadowMediaMetadataRetriever.addMetadata(lookAhead, MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // Frames are keyed in microseconds: i * 3000000 is i times 3 s, e.g. i = 10 is 30 s, the
        // frame left out.
        for (int i = 0; i < 200; i++) { // a frame every 3 s, but none at 30 s
            if (i != 10) {
                ShadowMediaMetadataRetriever.addFrame(lookAhead, i * 3000000L, frame);
            }
        }
        MovieInfoActivity info = open(1);
        info.findViewById(R.id.movie_info_play_bt).performClick();
        VideoPlayerView player = player(Robolectric.buildActivity(MoviePlayerActivity.class, started(info)).setup().get());
        await(player::isPlayerPlaying);
        NewMediaController controller = (NewMediaController) player.findViewById(R.id.video_player_media_controller);
        SeekBar seekBar = find(controller, SeekBar.class);
        controller.onStartTrackingTouch(seekBar);
        // The preview loads asynchronously, so the drag is repeated each round until the
        // look-ahead image shows; 950 of 1000 is 570 s of 600 s.
        await(() -> {
            controller.onProgressChanged(seekBar, 950, true); // 570 s
            return shown(player, R.id.video_player_look_ahead_iv);
        });
        // Releasing the bar hides the preview.
        controller.onStopTrackingTouch(seekBar);
        assertFalse(shown(player, R.id.video_player_look_ahead_iv));
    }

    /** Job 25: the info screen's teaser goes full screen and back. */
    @Test
    public void inlineTeaserGoesFullScreenAndBack() throws Exception {
        login("09121231027");
        // Film 2's teaser is registered at 300 kbps with trailer=true.
        playable(streamUrl(2, 300, true));
        ActivityController<MovieInfoActivity> controller = info(listed(2));
        MovieInfoActivity info = controller.get();
        // The inline player is the first child of the video holder frame.
        VideoPlayerView player = (VideoPlayerView) ((ViewGroup) info.findViewById(R.id.movie_info_video_holder_frame)).getChildAt(0);
        player.findViewById(R.id.video_player_play_iv).performClick();
        await(player::isPlayerPlaying);
        assertEquals(streamUrl(2, 300, true), lastPlayer.getSourceUri().toString());
        assertFalse(shown(info, R.id.movie_info_tease_hint_tv));

        ViewGroup mediaController = (ViewGroup) player.findViewById(R.id.video_player_media_controller);
        // The last child of the media controller is the full-screen button.
        mediaController.getChildAt(mediaController.getChildCount() - 1).performClick();
        assertTrue(info.isFullScreen());
        // Full screen replaces the details layout, so the title view is gone; the orientation
        // turns landscape and the action bar hides while playback goes on.
        assertNull(info.findViewById(R.id.movie_info_title_tv));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.getRequestedOrientation());
        assertFalse(info.getSupportActionBar().isShowing());
        assertTrue(player.isPlayerPlaying());

        // Back leaves full screen without finishing the activity and asks for portrait.
        info.onBackPressed();
        assertFalse(info.isFinishing() || info.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.getRequestedOrientation());
        // Two configuration changes, landscape then portrait, rebuild the layout; the same player
        // instance must be back in the holder and still playing.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals("شب‌های روشن", text(info, R.id.movie_info_title_tv));
        assertEquals(player, ((ViewGroup) info.findViewById(R.id.movie_info_video_holder_frame)).getChildAt(0));
        assertTrue(info.getSupportActionBar().isShowing() && player.isPlayerPlaying());
    }

    /** Job 25: the home teaser plays through the old VideoPlayerView; a tap pauses it. */
    @Test
    public void homeTeaserPlaysThroughTheOldPlayer() throws Exception {
        login("09121231028");
        HomeItemsLoader.clearInstances(); // a new process: no home items cached by an earlier test
        Session.getInstance().login(app(), true);
        app().getSharedPreferences("agreement", 0).edit().putBoolean("accepted", true)
                .putBoolean("tororial_seen", true).commit();
        // The splash screen starts the home screen, which is built from the intent splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        View home = Robolectric.buildActivity(HomeActivity.class, started(splash)).setup().get().getWindow().getDecorView();
        // The home teaser uses the older VideoPlayerView from the components package, backed by
        // MyVideoView and Robolectric's ShadowVideoView.
        await(() -> find(home, com.minedor.plaan.components.VideoPlayerView.class) != null);
        com.minedor.plaan.components.VideoPlayerView teaser = find(home, com.minedor.plaan.components.VideoPlayerView.class);
        MyVideoView video = (MyVideoView) teaser.findViewById(R.id.video_player_video_view);
        ShadowVideoView decoder = shadowOf(video);

        teaser.findViewById(R.id.video_player_play_iv).performClick();
        assertEquals(streamUrl(3, 300, true), decoder.getVideoURIString());
        assertEquals(200, status(Uri.parse(decoder.getVideoURIString())));
        assertTrue(video.isPlaying() && shown(teaser, R.id.video_layout_pb));
        // ShadowVideoView does not prepare on its own, so the prepared callback is called by hand;
        // that hides the progress bar.
        decoder.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertFalse(shown(teaser, R.id.video_layout_pb));
        // A tap on the teaser pauses it and brings back the play icon, which resumes playback when
        // clicked.
        teaser.performClick();
        assertFalse(video.isPlaying());
        assertTrue(shown(teaser, R.id.video_player_play_iv));
        teaser.findViewById(R.id.video_player_play_iv).performClick();
        assertTrue(video.isPlaying());
    }

    /** Job 25: a stream the decoder cannot open moves playback to the legacy engine in place. */
    @Test
    public void undecodableStreamSwitchesToTheLegacyEngine() throws Exception {
        login("09121231029");
        ShadowMediaPlayer.MediaInfo undecodable = new ShadowMediaPlayer.MediaInfo(600000, 0);
        // The media reports an unsupported-format error 3000 ms into playback.
        undecodable.scheduleErrorAtOffset(3000, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
                android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl(1, 400, false)), undecodable);
        MovieInfoActivity info = open(1);
        info.findViewById(R.id.movie_info_play_bt).performClick();
        VideoPlayerView player = player(Robolectric.buildActivity(MoviePlayerActivity.class, started(info)).setup().get());
        await(player::isPlayerPlaying);
        // Before the error no MyVideoView is in the player; after five seconds of looper time the
        // player hosts one on the same URL, playing past position 0.
        assertNull(find(player, MyVideoView.class));
        idle(5);
        MyVideoView legacy = find(player, MyVideoView.class);
        assertEquals(streamUrl(1, 400, false), shadowOf(legacy).getVideoURIString());
        assertTrue(player.isPlayerPlaying() && player.getPosition() > 0);
    }
}
