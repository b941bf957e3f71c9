/*
 * Pairs a response code with a readable message; success means the code is exactly 0.
 */
package com.cynetia.free.casino.game.slots.billing.util;

/**
 * Outcome of an in-app billing operation: the billing service's response code (0 is success, or
 * one of IabHelper's negative codes for failures found here) and a message that tells it.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended, so IabResult(-1005, "User canceled.") reads "User canceled.
        // (response: -1005)".
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
