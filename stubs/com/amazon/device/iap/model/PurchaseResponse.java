// Stand-in for the Amazon in-app purchasing SDK's purchase answer (see PurchasingService). The
// stand-in only makes failed ones with no receipt; only a test may make a successful one.
package com.amazon.device.iap.model;

public class PurchaseResponse {

    /**
     * The real enum also has INVALID_SKU, ALREADY_PURCHASED and NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
