// Stand-in for the Amazon in-app purchasing SDK's product-data answer (see PurchasingService).
package com.amazon.device.iap.model;

public class ProductDataResponse {

    /**
     * The real enum also has NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus requestStatus;

    public ProductDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
