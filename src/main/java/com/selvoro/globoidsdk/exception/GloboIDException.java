/*
 * Checked exception that pairs a message and an optional cause with an ErrorType. Every
 * constructor chains down to the three-argument form, which defaults the message to an empty
 * string, the type to ERROR_TYPE_UNKNOWN and the cause to null.
 */
package com.selvoro.globoidsdk.exception;

import com.selvoro.globoidsdk.model.ErrorType;

public class GloboIDException extends Exception {

    /**
     * Shared instances whose stack traces are captured once, when the class initialises, so
     * throwing them reports that point and not the throw site.
     */
    public static final GloboIDException NO_INTERNET_EXCEPTION = new GloboIDException(
            "No internet connection",
            ErrorType.ERROR_TYPE_NOINTERNET);
    public static final GloboIDException UNEXPECTED_CONNECTION_ERROR = new GloboIDException(
            "Erro inesperado na conexão",
            ErrorType.ERROR_TYPE_CONNECTION_FAILED);
    private final ErrorType type;

    public GloboIDException(ErrorType type) {
        this("", type);
    }

    public GloboIDException(ErrorType type, Throwable e) {
        this("", type, e);
    }

    public GloboIDException(String message) {
        this(message, ErrorType.ERROR_TYPE_UNKNOWN);
    }

    public GloboIDException(String message, ErrorType type) {
        this(message, type, null);
    }

    public GloboIDException(String message, ErrorType type, Throwable e) {
        super(message, e);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Returns only the message, without the class-name prefix that Throwable's default
        // toString adds.
        return getMessage();
    }
}
