/*
 * Adds a typed success result to ErrorListener's failure, so one object gets either outcome.
 */
package com.dalvenor.framework.components.network.callback;

import com.dalvenor.framework.components.listener.ErrorListener;

/**
 * 请求回调: receives a request's result, or its error, on the main thread.
 */
public interface ResponseCallback<T> extends ErrorListener {
    void onSuccess(T result);
}
