/*
 * Fragment pager adapter over a PagedSource whose page count is a snapshot, updated after
 * background loads. loadNextPage reloads the source through loadMore on an AsyncTask. The
 * subclass's onLoadStart, shouldContinue and onLoadFinish bracket that work, and shouldContinue
 * runs on the background thread. Results go to the error listener and the PagerLoadListener on the
 * main thread.
 */
package com.dalvenor.framework.components.adapter.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.source.BasePagedSource;
import com.dalvenor.framework.components.source.PagedSource;
import com.dalvenor.framework.components.listener.ErrorListener;

import java.io.IOException;

/**
 * 分页数据adapter
 */
@SuppressWarnings("unchecked")
abstract public class DataPagerAdapter<T> extends FragmentStatePagerAdapter {
    private static final String TAG = DataPagerAdapter.class.getName();
    private PagedSource<T> source;
    ErrorListener errorListener;
    /**
     * Snapshot of the source size returned by getCount; it changes only in the constructor and in
     * onPostExecute.
     */
    private int count = 0;
    PagerLoadListener listener;
    AsyncTask task;

    public DataPagerAdapter(FragmentManager fm, PagedSource<T> source,
                            ErrorListener errorListener) {
        super(fm);
        this.source = source;
        this.errorListener = errorListener;
        try {
            count = source.getSize();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    @Override
    public int getCount() {
        return count;
    }


    public void loadNextPage(final ProgressBar bar) {
        loadNextPageInternal(null, bar);
    }

    public void loadNextPage() {
        loadNextPageInternal(null, null);
    }

    @SuppressWarnings("deprecation")
    private void loadNextPageInternal(final ProgressDialog dialog,
                                      final ProgressBar bar) {
        // Calls are not guarded, so each one starts its own task and overwrites this field.
        task = new AsyncTask<Object, Integer, Object>() {

            int newCount = count;

            @Override
            protected void onPreExecute() {
                if (dialog != null) {
                    dialog.show();
                } else if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                onLoadStart();
            }

            @Override
            protected Object doInBackground(Object... params) {
                Boolean result = false;
                try {
                    result = source.loadMore();
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                    return e;
                } finally {
                    try {
                        // Read even when loadMore failed; if this read throws, its exception is
                        // returned in place of the one from loadMore.
                        newCount = source.getSize();
                        if (result) {
                            // A false answer from shouldContinue is reported as a failure with a
                            // generic IOException.
                            result = shouldContinue();
                        }
                    } catch (Exception exception) {
                        Log.i(TAG, exception.toString());
                        return exception;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The progress UI is hidden before the result is examined, so it goes away on
                // failure too.
                if (dialog != null) {
                    dialog.dismiss();
                } else if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                boolean flag = false;
                if (result instanceof Exception && errorListener != null) {
                    errorListener.onError((Exception) result);
                } else if (result instanceof Boolean
                        && !((Boolean) result)
                        && errorListener != null) {
                    errorListener.onError(new IOException("Can not fetch data"));
                } else if (result instanceof Boolean && (Boolean) result) {
                    flag = true;
                }
                // Unlike DataAdapter.refresh, a changed size alone does not update count, so after
                // a failure on an empty source or one that is not a BasePagedSource, count stays
                // as it was. With count 8 on a BasePagedSource, a failed load still publishes the
                // size read in the background.
                if (flag || (source instanceof BasePagedSource && count > 0)) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                onLoadFinish();
                if (listener != null) {
                    listener.onLoaded(DataPagerAdapter.this, flag);
                }
            }
        };
        // Plain execute() uses the default serial executor on newer platforms, so these loads
        // queue behind other AsyncTasks.
        task.execute();
    }

    protected abstract boolean shouldContinue();

    protected abstract void onLoadFinish();

    protected abstract void onLoadStart();

    public PagedSource<T> getSource() {
        return source;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setListener(PagerLoadListener listener) {
        this.listener = listener;
    }

    public interface PagerLoadListener {
        /**
         * flag is true only when loadMore and shouldContinue both returned true.
         */
        void onLoaded(DataPagerAdapter adapter, boolean flag);
    }

}
