/*
 * Carries the error text the AVC server put in its reply, which AVCInteractor treats as up to date
 * rather than as a failure.
 */
package br.com.alsavel.avcapiclient.domain;

public class AVCException extends Exception {

    public AVCException(String message) {
        super(message);
    }
}
