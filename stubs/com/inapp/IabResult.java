/*
 * Stand-in for the in-app billing service's result of a setup or a query: response 0 is success.
 */
package com.inapp;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
