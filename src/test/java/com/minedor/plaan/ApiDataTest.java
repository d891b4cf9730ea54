package com.minedor.plaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minedor.plaan.activity.comment.CommentItem;
import com.minedor.plaan.activity.comment.CommentLoader;
import com.minedor.plaan.activity.home.homefagment.HomeItemsFetcher;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.plaan.activity.home.homefagment.live.LiveDataSource;
import com.minedor.plaan.activity.home.homefagment.live.LiveItem;
import com.minedor.plaan.activity.movieinfo.MovieInfoHandler;
import com.minedor.plaan.activity.movieinfo.list.ListHandler;
import com.minedor.plaan.activity.movieinfo.listaction.RemoveFromListLoader;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movieinfo.rating.RateFetcher;
import com.minedor.plaan.activity.movieinfo.recommendation.RecommendationSource;
import com.minedor.plaan.activity.movieinfo.related.RelatedMovieLoader;
import com.minedor.plaan.activity.movielist.MovieListLoader;
import com.minedor.plaan.activity.notification.NotificationItem;
import com.minedor.plaan.activity.notification.NotificationListLoader;
import com.minedor.plaan.activity.payment.balance.BalanceLoader;
import com.minedor.plaan.activity.payment.purchase.PurchaseLoader;
import com.minedor.plaan.activity.profile.load.ProfileLoader;
import com.minedor.plaan.activity.profile.save.ProfileSaver;
import com.minedor.plaan.activity.verification.confirm.VerificationFetcher;
import com.minedor.plaan.activity.verification.request.RequestVerificationFetcher;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherDataSource;
import com.minedor.plaan.activity.voucher.redeem.RedeemVoucherLoader;
import com.minedor.plaan.activity.voucher.uservoucher.UserVoucherLoader;
import com.minedor.plaan.api.HttpHelper;

import org.junit.Test;

import java.util.List;

/**
 * The data layer's jobs, through the app's own loaders and fetchers, against the replacement server.
 */
public class ApiDataTest extends ApiTestBase {

    private static void assertError(int code, ThrowingRunnable call) {
        try {
            call.run();
            fail("expected error " + code);
        } catch (FilmNetException e) {
            assertEquals(code, e.getErrorCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static boolean contains(List<Movie> movies, int id) {
        for (Movie movie : movies) {
            if (movie.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeTabHoldsBannerFeaturedFilmAndStrips() throws Exception {
        login("09121110101");
        List<HomeItem> items = HomeItemsFetcher.getInstance(1).load(params("Id", "1"));
        boolean banner = false, featured = false, strip = false;
        for (HomeItem item : items) {
            banner |= item.getBanner() != null && item.getBanner().getMovie() != null;
            featured |= item.getMovie() != null && item.getMovie().getTitle() != null;
            strip |= item.getListHeader() != null;
        }
        assertTrue(banner && featured && strip);
    }

    @Test
    public void filmInfoHasDetailsAndQualities() throws Exception {
        login("09121110102");
        Movie movie = MovieInfoHandler.getInstance().fetchMovie(params("movieId", "3"));
        assertEquals(3, movie.getId());
        assertEquals("The Long Road", movie.getTitle());
        assertFalse(movie.getStreamUrlList().isEmpty());
    }

    @Test
    public void filmListsArePagedWithTotalAndSearchable() throws Exception {
        login("09121110103");
        MovieListLoader loader = MovieListLoader.getInstance(1, 0, 0, false, false);
        List<Movie> first = loader.loadPage(0, 4, null, null);
        List<Movie> second = loader.loadPage(4, 4, null, null);
        assertEquals(4, first.size());
        assertNotEquals(first.get(0).getId(), second.get(0).getId());
        assertTrue(loader.getOffset() > 8);

        MovieListLoader search = MovieListLoader.getInstance(0, 0, 0, false, false);
        search.setSearchKey("Long Road");
        List<Movie> found = search.loadPage(0, 10, null, null);
        assertEquals(1, found.size());
        assertEquals(3, found.get(0).getId());
        search.setSearchKey(null);
    }

    @Test
    public void relatedAndRecommendedStripsLeaveOutTheFilm() throws Exception {
        login("09121110104");
        List<Movie> related = RelatedMovieLoader.getOrCreate(3).loadPage(0, 3, null, null);
        List<Movie> recommended = RecommendationSource.forId(3).loadPage(0, 3, null, null);
        assertEquals(3, related.size());
        assertFalse(recommended.isEmpty());
        assertFalse(contains(related, 3) || contains(recommended, 3));
    }

    @Test
    public void ratingChangesTheAverageAndReRatingReplaces() throws Exception {
        login("09121110105");
        float before = MovieInfoHandler.getInstance().fetchMovie(params("movieId", "5")).getRate();
        float low = RateFetcher.getInstance().fetchRating(params("movieId", "5", "rate", "1"));
        float high = RateFetcher.getInstance().fetchRating(params("movieId", "5", "rate", "5"));
        assertTrue(low < before);
        assertTrue(high > low);
        assertEquals(high, MovieInfoHandler.getInstance().fetchMovie(params("movieId", "5")).getRate(), 0.01);
    }

    @Test
    public void postedCommentIsListedFirstAndEmptyOneRefused() throws Exception {
        login("09121110106");
        HttpHelper.get("CommentPostHandler.ashx", params("movieId", "1", "comment", "عالی بود"));
        CommentLoader loader = CommentLoader.getInstance();
        loader.setMovieId(1);
        List<CommentItem> comments = loader.loadPage(0, 60, null, null);
        assertEquals(2, comments.size());
        assertEquals("عالی بود", comments.get(0).getMessage());
        assertTrue(HttpHelper.get("CommentPostHandler.ashx", params("movieId", "1", "comment", ""))
                .contains("\"error\":true"));
    }

    @Test
    public void myListAddAndRemove() throws Exception {
        login("09121110107");
        MovieListLoader wishList = MovieListLoader.getInstance(0, 0, 0, false, true);
        assertTrue(ListHandler.getInstance().fetchStatus(params("movieId", "4")));
        assertTrue(contains(wishList.loadPage(0, 10, null, null), 4));
        assertTrue(MovieInfoHandler.getInstance().fetchMovie(params("movieId", "4")).isInMyList());
        assertTrue(RemoveFromListLoader.getInstance().removeFromList(params("movieId", "4")));
        assertFalse(contains(wishList.loadPage(0, 10, null, null), 4));
    }

    @Test
    public void liveChannelsListed() throws Exception {
        login("09121110108");
        List<LiveItem> channels = LiveDataSource.getInstance().loadPage(0, 60, null, null);
        assertEquals(2, channels.size());
    }

    @Test
    public void notificationsArePaged() throws Exception {
        login("09121110109");
        NotificationListLoader loader = NotificationListLoader.getInstance();
        List<NotificationItem> page = loader.loadPage(0, 3, null, null);
        assertEquals(3, page.size());
        assertEquals(7, loader.getTotal());
        assertEquals(4, loader.loadPage(3, 60, null, null).size());
    }

    @Test
    public void vouchersAvailableRedeemedAndListedAsTheUsers() throws Exception {
        login("09121110110");
        AvailableVoucherDataSource available = AvailableVoucherDataSource.getInstance();
        assertEquals(3, available.loadPage(0, 60, null, null).size());
        assertEquals(3, available.getTotalCount());

        UserVoucherLoader mine = UserVoucherLoader.getInstance();
        assertTrue(mine.loadPage(0, 60, null, null).isEmpty());
        assertTrue(RedeemVoucherLoader.getInstance().redeem(params("Voucher", "PLAAN-GIFT-30")));
        assertEquals(1, mine.loadPage(0, 60, null, null).size());
        assertEquals(1, mine.getTotalCount());
        assertError(-104, () -> RedeemVoucherLoader.getInstance().redeem(params("Voucher", "PLAAN-GIFT-30")));
        assertError(-102, () -> RedeemVoucherLoader.getInstance().redeem(params("Voucher", "NO-SUCH-CODE")));
    }

    @Test
    public void creditPurchaseTakesThePriceOrIsRefusedWhenShort() throws Exception {
        login("09121110111");
        assertEquals(50000, BalanceLoader.getInstance().fetchBalance(null).getTotalBalance());
        assertError(-103, () -> PurchaseLoader.getInstance().purchase(params("movieId", "9")));
        assertTrue(PurchaseLoader.getInstance().purchase(params("movieId", "3")));
        assertEquals(30000, BalanceLoader.getInstance().fetchBalance(null).getTotalBalance());
        assertTrue(MovieInfoHandler.getInstance().fetchMovie(params("movieId", "3")).isBought());
        assertTrue(contains(MovieListLoader.getInstance(0, 0, 0, true, false).loadPage(0, 10, null, null), 3));
    }

    @Test
    public void verificationRefusesAWrongCodeAndLogsInWithTheRightOne() throws Exception {
        String phone = "09351110112";
        HttpHelper.get("LoginHandler.ashx", params("phone", phone));
        String code = smsCode(phone);
        String wrong = code.equals("11111") ? "22222" : "11111";
        assertError(-101, () -> VerificationFetcher.getInstance().load(params("phone", phone, "code", wrong)));
        String token = VerificationFetcher.getInstance().load(params("phone", phone, "code", code)).getToken();
        assertFalse(token.isEmpty());
    }

    @Test
    public void verificationRequestSendsANewCode() throws Exception {
        login("09121110113");
        long before = server.log().stream().filter(line -> line.startsWith("SMS to 09121110113")).count();
        assertTrue(RequestVerificationFetcher.getInstance().requestVerification(params("phone", "09121110113")));
        assertEquals(before + 1, server.log().stream().filter(line -> line.startsWith("SMS to 09121110113")).count());
    }

    @Test
    public void profileLoadsAndSaves() throws Exception {
        login("09121110114");
        assertEquals("09121110114", ProfileLoader.forId(1).fetchProfile(null).getPhoneNumber());
        assertTrue(ProfileSaver.getInstance().saveProfile(params("name", "سارا", "email", "sara@example.com")));
        assertEquals("سارا", ProfileLoader.forId(1).fetchProfile(null).getName());
    }

    @Test
    public void missingOrUnknownTokenIsRefusedWith401() throws Exception {
        assertError(401, () -> BalanceLoader.getInstance().fetchBalance(null));
        com.minedor.plaan.activity.auth.Session.getInstance().setToken("unknown");
        assertError(401, () -> ProfileLoader.forId(1).fetchProfile(null));
    }
}
