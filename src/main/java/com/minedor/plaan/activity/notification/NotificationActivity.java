/*
 * Shows the notification list, fed by a shared file-backed cache that uses the shared notification
 * loader. onCreate wires the loader into the cache, clears it, binds the adapter and starts a
 * first load with the full-screen spinner. When data arrives, onDataLoaded switches between the
 * list and the empty message. Scrolling to the end pulls the next page into the bottom spinner,
 * and tapping a row opens a screen chosen by the item type. The adapter listener is removed in
 * onStop and set again in onResume, so load results are not delivered while the screen is stopped.
 */
package com.minedor.plaan.activity.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;

public class NotificationActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterLoadListener, ErrorListener {

    private static final String TAG = NotificationActivity.class.getName();
    /**
     * Both the cache and the loader are process-wide singletons, so their state carries over
     * between instances of this screen.
     */
    NotificationCache cache = NotificationCache.getInstance();
    private NotificationAdapter adapter;
    private ListView listView;
    private ProgressBar loadingProgress, bottomProgress;
    private NotificationListLoader listLoader = NotificationListLoader.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);


        bottomProgress = (ProgressBar) findViewById(R.id.notification_bottom_pb);
        listView = (ListView) findViewById(R.id.notification_lv);

        // The loader has to be set before the clear and the refresh below, because the cache is
        // created without one.
        cache.setLoader(listLoader);

        cache.clear();
        adapter = new NotificationAdapter(cache, this, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(NotificationActivity.this);
        listView.setOnScrollListener(this);
        loadingProgress = (ProgressBar) findViewById(R.id.notification_pb);

        // The big spinner is only used when the cache is empty; otherwise it is hidden and the
        // cached rows are shown at once.
        if (cache.getSize() == 0)
            adapter.refresh(loadingProgress);
        else
            loadingProgress.setVisibility(View.GONE);

        adapter.setListener(NotificationActivity.this);
    }

    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    @Override
    public void onDataLoaded(Adapter adapter, boolean isNewPage) {
        // With no rows, the empty message replaces the list; rows that arrive later hide it again.
        if (adapter.getCount() == 0) {
            findViewById(R.id.notification_empty_tv).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.notification_empty_tv).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        hideRefreshSpinner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            refresh(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    private void refresh(MenuItem item) {
        showRefreshSpinner(item);
        // The list is hidden while reloading, and onDataLoaded makes it visible again.
        listView.setVisibility(View.INVISIBLE);
        adapter.refresh(loadingProgress);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this running screen drops the cached rows and reloads from the
        // first page.
        cache.clear();
        adapter.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cache != null) {
            adapter.setListener(null);
        }
    }

    @Override
    protected String getScreenName() {
        return "Notification";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cache != null) {
            adapter.setListener(NotificationActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationItem notificationItem=((NotificationItem) parent.getAdapter().getItem(position));
        if (notificationItem==null)
            return;
        Movie movie=null;
        // Types 3, 4 and 5 carry an id as content; empty content returns quietly.
        if(notificationItem.getType()>=3 && notificationItem.getType()<=5){
            if(TextUtils.isEmpty(notificationItem.getContent()))
                return;
            // Integer.parseInt throws NumberFormatException when the content is not a whole
            // number.
            movie=new Movie(Integer.parseInt(notificationItem.getContent()));
        }
        Intent intent=null;
        switch (notificationItem.getType()){
            case 3:
                intent= MovieInfoActivity.createIntent(this, movie);
                break;
            case 4:
                // For type 4 the content is passed as the category id, with an empty title and 2
                // as the other argument.
                intent= MovieListActivityWithFragment.createCategoryIntent(this, "", 2, Integer.parseInt(notificationItem.getContent()));
                break;
            case 5:
                intent= PackageActivity.newIntent(this, movie);
                break;
            case 2:
                if(TextUtils.isEmpty(notificationItem.getContent()))
                    return;
                // For type 2 the content is opened as a URI by any app that handles ACTION_VIEW
                // for it; any type not handled by the switch leaves intent null and nothing
                // starts.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(notificationItem.getContent()));
                break;

        }

        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Loads the next page when the last row is visible and fewer rows are held than the
            // server total; for example 60 rows shown of a total of 120 triggers a load. A total
            // of 0 means no count is known yet, so it loads as well.
            if (totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount && (adapter
                    .getCount() < listLoader.getTotal() || listLoader.getTotal() == 0)) {
                adapter.loadNextPage(bottomProgress);
            }
        } catch (Exception e) {
            // Any exception from the check still leads to one attempt to load the next page.
            adapter.loadNextPage(bottomProgress);
        }

    }

}
