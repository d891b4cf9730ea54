/*
 * Tests DataAdapter paging, FileBackedSource persistence and request callbacks against the test
 * API server. MovieAdapter records each load end, the last error and the item count seen when a
 * page has been fetched, and the tests wait on those through ApiTestBase.await. Every test except
 * the 401 check logs in first with its own phone number. Caches taken through getOrCreate are
 * released at the end so that later tests start empty.
 */
package com.dalvenor.framework.components.adapter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.source.FileBackedSource;
import com.dalvenor.framework.components.source.PagedSource;
import com.minedor.plaan.ApiTestBase;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movieinfo.related.RelatedListCache;
import com.minedor.plaan.activity.movieinfo.related.RelatedMovieLoader;
import com.minedor.plaan.activity.payment.balance.BalanceInfo;
import com.minedor.plaan.activity.payment.balance.BalanceLoader;
import com.minedor.plaan.activity.payment.balance.BalanceRequest;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class FrameworkTest extends ApiTestBase {
    private static final int MOVIE_WITH_RELATED = 1;

    /**
     * Minimal adapter: the item id is the position and getView returns null, since no views are
     * needed.
     */
    private static class MovieAdapter extends DataAdapter<Movie> {
        final AtomicInteger loadsEnded = new AtomicInteger();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        final AtomicInteger countAfterFetch = new AtomicInteger();

        MovieAdapter(PagedSource<Movie> source) {
            super(source, null);
            // Keeps the most recent error only, so the tests see the last failure.
            setErrorListener(error::set);
            hook = new DataHooks() {
                // Records the count at this hook; the first test compares it with the count from
                // before loadNextPage.
                public boolean shouldContinue() {
                    countAfterFetch.set(getCount());
                    return true;
                }

                public void onLoadStart() {
                }

                public void onLoadEnd() {
                    loadsEnded.incrementAndGet();
                }
            };
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    @Test
    public void pagedLoadingAppendsPagesUntilTheEnd() throws Exception {
        login("09121110001");
        RelatedListCache cache = RelatedListCache.getOrCreate(MOVIE_WITH_RELATED);
        MovieAdapter adapter = new MovieAdapter(cache);
        // The first page alone holds 3 movies.
        adapter.refresh();
        await(() -> adapter.getCount() > 0);
        assertEquals(3, adapter.getCount());
        int loads = 0;
        int last;
        // Loads page after page until a load ends without adding items. Each round waits for its
        // own onLoadEnd, e.g. the second round waits for loadsEnded == 2, so a round never
        // mistakes the previous load's end for its own.
        do {
            last = adapter.getCount();
            adapter.loadNextPage();
            int expected = ++loads;
            await(() -> adapter.loadsEnded.get() == expected);
            if (adapter.getCount() > last) {
                // The page was fetched on the worker thread; the list saw no new count before the notify.
                assertEquals(last, adapter.countAfterFetch.get());
            }
        } while (adapter.getCount() > last);
        // After the loop the adapter holds every item the cache has.
        assertEquals(cache.getSize(), adapter.getCount());
        assertTrue(adapter.getCount() > 3);
        assertNotNull(adapter.getItem(adapter.getCount() - 1));
        assertNull(adapter.error.get());
        // Releases the shared cache so that later tests fetch afresh.
        cache.release();
    }

    @Test
    public void aRefreshWithoutAPageKeepsTheItemsAndFails() throws Exception {
        login("09121110004");
        RelatedMovieLoader related = RelatedMovieLoader.getOrCreate(MOVIE_WITH_RELATED);
        AtomicBoolean answers = new AtomicBoolean(true);
        // The loader forwards to the related-movie loader while answers is true and returns null
        // afterwards, so a later refresh gets no page.
        FileBackedSource<Movie> source = new FileBackedSource<Movie>(3, (offset, size, first, last) ->
                answers.get() ? related.loadPage(offset, size, first, last) : null, null, 0);
        MovieAdapter adapter = new MovieAdapter(source);
        adapter.refresh();
        await(() -> adapter.getCount() > 0);
        answers.set(false);
        // A refresh whose page loader returns null must report the error and leave the three items
        // loaded earlier in place.
        adapter.refresh();
        await(() -> adapter.error.get() != null);
        assertEquals("Can not fetch data", adapter.error.get().getMessage());
        assertEquals(3, adapter.getCount());
        assertNotNull(adapter.getItem(2));
    }

    @Test
    public void fileBackedSourceKeepsItsFirstItemsAcrossInstances() throws Exception {
        login("09121110002");
        // A fresh folder for each run, so no file from an earlier run is restored.
        File file = new File(System.getProperty("java.io.tmpdir"), "related-" + System.nanoTime() + "/cache");
        FileBackedSource<Movie> source = new FileBackedSource<Movie>(3,
                RelatedMovieLoader.getOrCreate(MOVIE_WITH_RELATED), file, 2);
        // Reading item 0 makes the source load its first page of 3 and write the file.
        Movie first = source.getItem(0);
        assertEquals(3, source.getSize());

        // With no loader, everything the restored source holds comes from the file; with the same
        // last argument 2 it holds 2 items, the first matching the original's.
        FileBackedSource<Movie> restored = new FileBackedSource<Movie>(3, null, file, 2);
        assertEquals(2, restored.getSize());
        assertEquals(first.getId(), restored.getItem(0).getId());
        assertNotNull(restored.getPageInfo());
    }

    @Test
    public void requestDeliversToTheCallbackSetWhenTheResultArrives() throws Exception {
        login("09121110003");
        AtomicReference<BalanceInfo> early = new AtomicReference<BalanceInfo>();
        AtomicReference<BalanceInfo> late = new AtomicReference<BalanceInfo>();
        BalanceRequest request = BalanceRequest.getInstance();
        request.setLoader(BalanceLoader.getInstance());
        // The callback is swapped after execute; only the one set when the result arrives may
        // receive it, so early stays null.
        request.setCallback(callback(early));
        request.execute(null);
        request.setCallback(callback(late));
        await(() -> late.get() != null);
        assertNull(early.get());
        assertTrue(late.get().getTotalBalance() > 0);
    }

    @Test
    public void serverErrorsReachTheAdaptersErrorListener() throws Exception {
        // Without a login the server answers 401, which reaches the listener as a FilmNetException
        // while nothing is loaded.
        RelatedListCache cache = RelatedListCache.getOrCreate(MOVIE_WITH_RELATED);
        MovieAdapter adapter = new MovieAdapter(cache);
        adapter.refresh();
        await(() -> adapter.error.get() != null);
        assertEquals(401, ((FilmNetException) adapter.error.get()).getErrorCode());
        assertEquals(0, adapter.getCount());
        cache.release();
    }

    /**
     * onError does nothing, so a failed request shows up as a timeout in await rather than as its
     * own assertion message.
     */
    private static ResponseCallback<BalanceInfo> callback(AtomicReference<BalanceInfo> result) {
        return new ResponseCallback<BalanceInfo>() {
            public void onSuccess(BalanceInfo info) {
                result.set(info);
            }

            public void onError(Exception e) {
            }
        };
    }
}
