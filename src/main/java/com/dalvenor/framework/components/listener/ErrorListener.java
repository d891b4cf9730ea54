/*
 * Callback for a failure, given as the exception that caused it.
 */
package com.dalvenor.framework.components.listener;

/**
 * 错误监听
 */
public interface ErrorListener {
    void onError(Exception e);
}
