/* Stand-in for the AMap (Gaode) location SDK (not available): the error state of a location
 * result; code 0 means no error. */
package com.amap.api.location;

public class AMapLocException extends Exception {

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
