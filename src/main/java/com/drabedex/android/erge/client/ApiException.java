package com.drabedex.android.erge.client;

/**
 * A failed request to the content server: an IO error, a status other than 200, an unreadable
 * answer or a non-zero "code".
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying IO or parse error as the cause.
     */
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
