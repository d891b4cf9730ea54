/*
 * Gives an activity one background job: executeTask runs the subclass's doInBackgroundTask off the
 * main thread, then calls onTaskPostExecute on the main thread once that work returns.
 */
package com.dalvenor.framework.components.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

/**
 * 异步Activity
 */
public abstract class AsyncActivity extends NoTitleActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    protected void executeTask() {

        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                doInBackgroundTask();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                onTaskPostExecute();
            }
        };

        // From Honeycomb on, the shared thread pool lets this task run alongside other AsyncTasks
        // instead of queueing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            //Sdk does not support executeOnExecutor
            task.execute();
        }
    }

    /**
     * 线程执行完触发
     */
    protected abstract void onTaskPostExecute();

    /**
     * 后台线程执行
     */
    protected abstract void doInBackgroundTask();
}
