/*
 * Takes a Runnable to post, and AVCInteractor sends both callback paths through it.
 */
package br.com.alsavel.avcapiclient.domain.base;

public interface MainThread {

    void post(final Runnable runnable);
}
