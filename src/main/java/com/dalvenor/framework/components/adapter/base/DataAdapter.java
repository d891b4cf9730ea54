/*
 * List adapter over a PagedSource that shows a snapshot count and grows or reloads it on
 * background AsyncTasks. loadNextPage asks the source for the item just past the count, which
 * makes a BasePagedSource fetch its next page; refresh calls loadMore to reload it. Both read the
 * new size in the background and publish it to count on the main thread with notifyDataSetChanged.
 * An optional ProgressDialog or ProgressBar is shown during the load. Hooks, the error listener
 * and the load listener report start, failure and completion.
 */
package com.dalvenor.framework.components.adapter.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.source.BasePagedSource;
import com.dalvenor.framework.components.source.PagedSource;
import com.dalvenor.framework.components.listener.ErrorListener;

import java.io.IOException;

/**
 *  数据适配器基类
 */
@SuppressWarnings("unchecked")
public abstract class DataAdapter<T> extends BaseAdapter {
    /**
     * count is a snapshot of the source size. It changes only in the constructor and on the main
     * thread when a load ends, and is never read live.
     */
    private static final String TAG = DataAdapter.class.getName();
    private PagedSource<T> source;
    /**
     * Guards loadNextPage so only one page load runs at a time; refresh does not look at it.
     */
    boolean loading = false;
    ErrorListener errorListener;
    private int count = 0;
    AdapterLoadListener listener;
    /**
     * Optional; its shouldContinue decides on the background thread whether a finished page load
     * is published.
     */
    DataHooks hook;
    AsyncTask task;

    /**
     * If the source size cannot be read, count stays 0 until a load succeeds.
     */
    public DataAdapter(PagedSource<T> source, ErrorListener errorListener) {
        super();
        this.source = source;
        this.errorListener = errorListener;
        try {
            count = source.getSize();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    public void loadNextPage() {
        loadNextPageInternal(null, null);
    }


    @SuppressWarnings("deprecation")
    private void loadNextPageInternal(final ProgressDialog dialog,
                                      final ProgressBar bar) {
        // The check and the set happen under one lock so two quick calls cannot both start a load;
        // the flag is cleared only in onPostExecute.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        AsyncTask task = new AsyncTask() {
            // The new size is kept apart from count, so the count the list sees changes only
            // together with notifyDataSetChanged.
            int newCount = count;

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // Asking for the index equal to the old count makes a BasePagedSource fetch
                    // the next page: with count 20 and page size 10, getItem(20) loads items 20 to
                    // 29 and newCount becomes 30. If a BasePagedSource gets no item for that
                    // index, getItem throws and the load counts as failed.
                    source.getItem(newCount);
                    newCount = source.getSize();
                    return hook != null ? hook.shouldContinue() : true;
                } catch (Exception e1) {
                    Log.i(TAG, e1.toString());
                    // Returning the exception instead of a Boolean makes onPostExecute skip the
                    // update; page-load errors are only logged and never reach errorListener.
                    return e1;
                }
            }

            @Override
            protected void onPreExecute() {
                if (dialog != null) {
                    dialog.show();
                } else if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                if (hook != null) {
                    hook.onLoadStart();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only a true result moves count, so a failure or a hook that says stop keeps the
                // list as it was.
                if (result instanceof Boolean && (Boolean) result) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                if (dialog != null) {
                    dialog.dismiss();
                } else if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                if (hook != null) {
                    hook.onLoadEnd();
                }
                // Cleared last, so another loadNextPage is accepted only once this one has fully
                // finished.
                loading = false;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    public void loadNextPage(final ProgressBar bar) {
        loadNextPageInternal(null, bar);
    }

    public void refresh() {
        refreshInternal(null, null);
    }

    public void refresh(final ProgressBar bar) {
        refreshInternal(null, bar);
    }

    @SuppressWarnings("deprecation")
    private void refreshInternal(final ProgressDialog dialog,
                                 final ProgressBar bar) {
        // The task is kept in the field, and calling refresh again starts another task.
        task = new AsyncTask<Object, Integer, Object>() {
            int newCount = count;

            @Override
            protected void onPreExecute() {
                if (dialog != null) {
                    dialog.show();
                } else if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                onRefreshStart();
            }

            @Override
            protected Object doInBackground(Object... params) {
                Boolean result = false;
                try {
                    result = source.loadMore();
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                    // The finally block still runs after this; if reading the size there throws
                    // too, that exception is returned instead.
                    return e;
                } finally {
                    try {
                        // Read even when loadMore failed, so onPostExecute can show a size that
                        // changed during a failed refresh.
                        newCount = source.getSize();
                        if (result) {
                            // Runs on the background thread; a false answer turns a successful
                            // load into one reported as "Can not fetch data".
                            result = canContinue();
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
                boolean flag = false;
                // An exception goes to errorListener as it is, and a false result becomes a
                // generic IOException; without an errorListener both are silent and flag stays
                // false.
                if (result instanceof Exception && errorListener != null) {
                    errorListener.onError((Exception) result);
                } else if (result instanceof Boolean
                        && !((Boolean) result)
                        && errorListener != null) {
                    errorListener.onError(new IOException("Can not fetch data"));
                } else if (result instanceof Boolean && (Boolean) result) {
                    flag = true;
                }
                // A BasePagedSource that still holds items is redrawn even after a failure, so the
                // count refreshed in finally is shown; so is any change of the count.
                if (flag || (source instanceof BasePagedSource && count > 0) || newCount != count) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                onRefreshFinish();
                if (dialog != null) {
                    dialog.dismiss();
                } else if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                if (listener != null) {
                    // Called after count and the progress UI are updated, with flag true only when
                    // loadMore and canContinue both returned true.
                    listener.onDataLoaded(DataAdapter.this, flag);
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    protected void onRefreshStart() {
    }

    protected boolean canContinue() {
        return true;
    }

    protected void onRefreshFinish() {
    }

    public int getCount() {
        return count;
    }

    @Override
    public T getItem(int position) {
        // Any exception from the source, such as an index past what it can load, is swallowed and
        // gives null.
        T result = null;
        try {
            result = getSource().getItem(position);
        } catch (Exception e) {
        }
        return result;
    }

    public PagedSource<T> getSource() {
        return source;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setListener(AdapterLoadListener listener) {
        this.listener = listener;
    }

}
