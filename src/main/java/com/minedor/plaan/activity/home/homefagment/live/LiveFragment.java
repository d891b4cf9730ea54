/*
 * Shows the grid of live channels. It attaches LiveDataSource to the shared LiveCache, fills the
 * grid through LiveAdapter, and refreshes when created and when the sync menu action is chosen.
 * Tapping a channel with a zero archive start time plays it live. Any other channel opens a
 * date-time picker, and a valid chosen moment is appended as a start time to the channel's
 * playback URL. A refresh spinner shown on sync is hidden when the adapter reports loaded data.
 */
package com.minedor.plaan.activity.home.homefagment.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.caldarex.radialtimepicker.DateTimePickerDialog;
import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.model.page.PageInfo;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.master.BaseFragment;
import com.minedor.plaan.activity.player.MoviePlayerActivity;

import java.util.Calendar;

public class LiveFragment extends BaseFragment implements AdapterView.OnItemClickListener, ErrorListener, AdapterLoadListener {
    private static final String TAG = LiveFragment.class.getName();
    private GridView gridView;
    private LiveAdapter adapter;
    /**
     * Both are process-wide singletons, so every instance of this fragment shares the same cached
     * pages.
     */
    private LiveDataSource dataSource = LiveDataSource.getInstance();
    private LiveCache cache = LiveCache.getInstance();
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.live_list_fragment, container, false);
        gridView = (GridView) rootView.findViewById(R.id.live_grid);
        // LiveCache is created without a loader, so this must run before the adapter's first
        // refresh.
        cache.setLoader(dataSource);
        adapter = new LiveAdapter(cache, this);
        // Registering here lets onDataLoaded hide the spinner started by the sync action.
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        adapter.refresh();
        gridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "LiveGrid";
    }

    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final LiveItem item = (LiveItem) parent.getAdapter().getItem(position);
        // A zero start time skips the picker and plays the channel live at once.
        if (item.getPlaybackStartTime() == 0) {
            trackEvent("LIVE", "TIME_MACHINE", "live");
            startActivity(MoviePlayerActivity.createIntent(getActivity(),
                    (LiveItem) parent.getAdapter().getItem(position)));
        } else {
            // The picker's range runs from the archive start time to now.
            PageInfo now = new PageInfo(System.currentTimeMillis());

            PageInfo startPage = new PageInfo(item.getPlaybackStartTime());
            final DateTimePickerDialog picker = DateTimePickerDialog.newInstance(getActivity(), new DateTimePickerDialog.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(DateTimePickerDialog dialog, int year, int month, int day, int hour, int minute) {
                    Calendar requestTime = Calendar.getInstance();
                    requestTime.set(Calendar.YEAR, year);
                    // The picker gives a 1-based month while Calendar.MONTH is 0-based, hence the
                    // minus one. Seconds and milliseconds keep the current time's values.
                    requestTime.set(Calendar.MONTH, month - 1);
                    requestTime.set(Calendar.DAY_OF_MONTH, day);
                    requestTime.set(Calendar.HOUR_OF_DAY, hour);
                    requestTime.set(Calendar.MINUTE, minute);

                    // A moment before the archive start or later than now only shows a short toast
                    // and opens nothing.
                    if (requestTime.getTimeInMillis() < item.getPlaybackStartTime() ||
                            requestTime.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                        Toast.makeText(getActivity(), "داده موجود نیست", Toast.LENGTH_SHORT).show();
                    } else {
                        // Start time for the playback URL query, with an encoded space between date and time
                        String timeRequest = String.format("%d-%02d-%02d%s%02d:%02d", year, month, day, "%20", hour, minute);
                        trackEvent("LIVE", "TIME_MACHINE", timeRequest);
                        Log.e(TAG, "onTimeSet " + timeRequest);
                        Intent intent = MoviePlayerActivity.createUrlIntent(getActivity(),
                                item.getLiveMachineUrl() + "&startTime=" + timeRequest, true, (hour * 60 * 60 + minute * 60) * 1000);
                        startActivity(intent);
                    }
                }
            }, startPage.getPage(), now.getPage(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE), true, "انتخاب زمان پخش");

            // The picker's live button skips the archive and plays the channel live; picker is
            // final so this listener can dismiss it.
            picker.setOnLiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = MoviePlayerActivity.createIntent(getActivity(), item);
                    startActivity(intent);
                    picker.dismiss();
                }
            });
            picker.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Sync reloads the channels; the item spins only while an activity is attached, but it is
        // reported as handled either way.
        if (item.getItemId() == R.id.action_sync) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.showRefreshSpinner(item);
            }
            adapter.refresh();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onDataLoaded(Adapter adapter, boolean isFirst) {
        // getActivity returns null once the fragment is detached, so the spinner is hidden only
        // while an activity is attached.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.hideRefreshSpinner();
    }
}
