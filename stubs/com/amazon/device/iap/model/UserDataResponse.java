// Stand-in for the Amazon in-app purchasing SDK's user-data answer (see PurchasingService).
package com.amazon.device.iap.model;

public class UserDataResponse {

    /**
     * The real enum also has NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus requestStatus;

    public UserDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
