// Stand-in for the Google in-app billing helper's result (see IabHelper): the billing service is
// not rebuilt. A response of 0 is success, anything else a failure.
package com.privodex.Moldiv.Billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message is kept as given; the real result appends the response's description.
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
