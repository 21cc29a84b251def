/*
 * Takes an interactor to run, and AVCInteractor.execute hands itself to the one it holds.
 */
package br.com.alsavel.avcapiclient.domain.base;

public interface InteractorExecutor {

    void run(final Interactor interactor);
}
