/*
 * Each interactor handed to run goes to one cached thread pool shared through a lazily created
 * singleton, so run returns without waiting for the interactor to finish.
 */
package br.com.alsavel.avcapiclient.domain.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each interactor on a background thread, never on the caller's.
 */
public class ThreadExecutor implements InteractorExecutor {

    private static ThreadExecutor sInstance;

    /**
     * A cached pool reuses idle threads and creates new ones on demand, with no upper limit on how
     * many interactors run at once.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ThreadExecutor() {
    }

    public static synchronized ThreadExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadExecutor();
        }
        return sInstance;
    }

    @Override
    public void run(final Interactor interactor) {
        mExecutor.execute(interactor);
    }
}
