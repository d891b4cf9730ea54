/*
 * Carries a server error code and message and builds the exception message from both. For example,
 * code 401 with message "x" gives "401: x".
 */
package com.minedor.plaan;

/**
 * An error that the API server reported: its code (401 invalid token, -101 wrong code) and message.
 */
public class FilmNetException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public FilmNetException(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
