/*
 * Builds its list and an empty-state text in code. From onResume to onPause it rereads the
 * download provider every second and shows each download as its title plus a status line. The
 * refresh chain is one Runnable that posts itself again, started on resume and removed on pause.
 */
package com.minedor.plaan.activity.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.application.FilmNetApplication;
import com.mozillaonline.providers.DownloadManager;

/**
 * Lists the downloads the download provider holds, with their state, refreshed every second
 * while shown.
 */
public class DownloadListActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;
    private Handler handler = new Handler();

    /**
     * Runs once, then schedules itself again 1000 ms later. removeCallbacks with this same object
     * ends the chain.
     */
    private Runnable refresher = new Runnable() {
        @Override
        public void run() {
            showDownloads();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBackEnabled(true);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.download_list_empty);
        emptyView.setGravity(Gravity.CENTER);
        frame.addView(listView);
        frame.addView(emptyView);
        // The list shows emptyView only while the adapter is empty. Both views sit in one
        // FrameLayout, so the text takes the list's place.
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(frame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refresher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refresher);
    }

    private void showDownloads() {
        // The cast requires the app's Application class to be FilmNetApplication.
        DownloadManager manager = ((FilmNetApplication) getApplication()).getDownloadProvider();
        // Cleared and refilled on each tick, so the list always mirrors the provider's current
        // downloads.
        adapter.clear();
        for (DownloadManager.Download d : manager.getDownloads()) {
            adapter.add(d.title + "\n" + statusText(d));
        }
    }

    private String statusText(DownloadManager.Download d) {
        switch (d.status) {
            case DownloadManager.STATUS_RUNNING:
                // Percent when the size is known, e.g. 25 of 200 bytes gives 12%.
                return getString(R.string.download_list_status_running)
                        + (d.totalBytes > 0 ? " " + (d.currentBytes * 100 / d.totalBytes) + "%" : "");
            case DownloadManager.STATUS_SUCCESSFUL:
                return getString(R.string.download_list_status_done);
            case DownloadManager.STATUS_FAILED:
                return getString(R.string.download_list_status_failed);
            // Any status not matched above shows the pending text.
            default:
                return getString(R.string.download_list_status_pending);
        }
    }

    @Override
    protected String getScreenName() {
        return "Download List";
    }
}
