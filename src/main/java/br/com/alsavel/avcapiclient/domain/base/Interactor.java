/*
 * Base for use cases that run as a Runnable. Each keeps the executor that runs it and the
 * MainThread that posts its results back.
 */
package br.com.alsavel.avcapiclient.domain.base;

public abstract class Interactor implements Runnable {

    protected final InteractorExecutor mInteractorExecutor;
    protected final MainThread mMainThread;

    public Interactor(InteractorExecutor interactorExecutor, MainThread mainThread) {
        mInteractorExecutor = interactorExecutor;
        mMainThread = mainThread;
    }
}
