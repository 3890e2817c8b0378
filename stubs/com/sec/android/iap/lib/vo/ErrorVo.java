// Stand-in for the Samsung in-app purchase library's error record (see SamsungIapHelper); the
// store is not rebuilt. An error code of 0 means success.
package com.sec.android.iap.lib.vo;

public class ErrorVo {

    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
