// Part of the billing stand-in (see IabHelper): the outcome of a billing call.
package ru.cyvetec.photoharmonizer.util;

public class IabResult {
    public static final int OK = 0;
    /** The store stand-in makes no purchase: the payment was not made. */
    public static final int NOT_PAID = 6;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
