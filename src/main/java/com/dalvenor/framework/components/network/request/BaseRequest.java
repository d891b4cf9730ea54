/*
 * Wraps a blocking ResponseLoader in an AsyncTask. execute runs the loader on the thread pool and
 * delivers either the value or the thrown exception to the callback on the main thread. Both
 * loader and callback can be replaced at any time. The loader is read when execute is called, and
 * the callback when the result arrives.
 */
package com.dalvenor.framework.components.network.request;

import android.os.AsyncTask;

import com.dalvenor.framework.components.network.callback.ResponseCallback;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 异步请求: runs its loader off the main thread and hands the result to the callback that is
 * set when the result arrives; with no callback then, the result is dropped.
 */
public class BaseRequest<T> {
    private ResponseLoader<T> loader;
    private ResponseCallback<T> callback;

    public BaseRequest(ResponseLoader<T> loader, ResponseCallback<T> callback) {
        this.loader = loader;
        this.callback = callback;
    }

    public void setLoader(ResponseLoader<T> loader) {
        this.loader = loader;
    }

    /**
     * setFetcher, setHandler, setRequestHandler and setService all only replace the loader, as
     * setLoader does.
     */
    public void setFetcher(ResponseLoader<T> loader) {
        setLoader(loader);
    }

    public void setHandler(ResponseLoader<T> loader) {
        setLoader(loader);
    }

    public void setRequestHandler(ResponseLoader<T> loader) {
        setLoader(loader);
    }

    public void setService(ResponseLoader<T> loader) {
        setLoader(loader);
    }

    /**
     * Returns this, so a callback can be set and the request run in one chain.
     */
    public BaseRequest<T> setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void load(List<NameValuePair> params) {
        execute(params);
    }

    /**
     * Each call runs on a new task, so one request object can be executed again and again.
     */
    public void execute(final List<NameValuePair> params) {
        // Captured now, so a later setLoader does not change a task that is already running. A
        // null loader throws inside doInBackground, and that exception reaches onError.
        final ResponseLoader<T> worker = loader;
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    return worker.load(params);
                } catch (Exception e) {
                    // The exception is returned as the result, so onPostExecute tells failure from
                    // success by its type. A null value from the loader goes to onSuccess as null.
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                // Read at delivery time, so a callback set while the task runs still receives this
                // result.
                ResponseCallback<T> target = callback;
                if (target == null) {
                    return;
                }
                if (result instanceof Exception) {
                    target.onError((Exception) result);
                } else {
                    target.onSuccess((T) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
