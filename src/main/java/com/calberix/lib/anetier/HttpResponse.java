package com.calberix.lib.anetier;

/**
 * What a request hands back: error is 0 on success; otherwise errorMsg says what went wrong.
 */
public class HttpResponse {

    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_DATA = -2;

    public int error;
    public String errorMsg;

    /**
     * Hook for canned data; responses that have some override it.
     */
    protected void mock() {
    }
}
