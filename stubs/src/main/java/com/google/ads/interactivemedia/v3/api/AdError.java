/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api): what went wrong with an ad. */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public enum AdErrorType { LOAD, PLAY }

    public enum AdErrorCode { NO_ADS }

    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
