/*
 * The generic envelope that every request parses with Gson. Callers check hasError first, then
 * either throw toException or read getResult.
 */
package com.minedor.plaan.api;

import com.google.gson.annotations.Expose;
import com.minedor.plaan.FilmNetException;

/**
 * The server's answer: an error flag with its code and message, or the result; count is the total
 * of a paged list.
 */
public class ApiResponse<T> {
    @Expose
    private boolean error;
    @Expose
    private int code;
    @Expose
    private String message;
    @Expose
    private T result;
    @Expose
    private int count;

    public boolean hasError() {
        return error;
    }

    /**
     * Builds a new exception from the stored code and message on each call; this method only
     * returns it and never throws it.
     */
    public FilmNetException toException() {
        return new FilmNetException(code, message);
    }

    public T getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }
}
