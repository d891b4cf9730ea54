/*
 * Immutable outcome of a purchase attempt: a response code and a message, where OK is the only
 * code that is not a failure.
 */
package com.minedor.plaan.util.cafe;

/**
 * Outcome of a Bazaar purchase: response code 0 is success, 1 means the user did not pay
 * (cancelled), anything else is an error.
 */
public class PurchaseResult {
    public static final int OK = 0;
    public static final int CANCELED = 1;

    private final int responseCode;
    private final String message;

    public PurchaseResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    /**
     * CANCELED counts as a failure too, e.g. code 1 gives true.
     */
    public boolean isFailure() {
        return responseCode != OK;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
