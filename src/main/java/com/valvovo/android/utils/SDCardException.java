/*
 * Checked exception whose four constructors pass message and cause straight to Exception;
 * ImageHelper catches it from saveImage and reports ERROR_SDCARD.
 */
package com.valvovo.android.utils;

public class SDCardException extends Exception {
    private static final long serialVersionUID = -1387209667953537584L;

    public SDCardException() {
        super();
    }

    public SDCardException(String message) {
        super(message);
    }

    public SDCardException(Throwable throwable) {
        super(throwable);
    }

    public SDCardException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
