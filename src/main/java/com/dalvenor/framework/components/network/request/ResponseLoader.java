/*
 * Performs one request synchronously. BaseRequest calls it off the main thread and sends anything
 * it throws to onError.
 */
package com.dalvenor.framework.components.network.request;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 请求执行: the blocking call behind a request. params may be null.
 */
public interface ResponseLoader<T> {
    T load(List<NameValuePair> params) throws Exception;
}
