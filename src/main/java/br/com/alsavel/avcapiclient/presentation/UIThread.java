/*
 * A lazily created singleton puts runnables on the main thread's message queue, so code on
 * background threads can reach views; post returns before the runnable runs.
 */
package br.com.alsavel.avcapiclient.presentation;

import android.os.Handler;
import android.os.Looper;

import br.com.alsavel.avcapiclient.domain.base.MainThread;

/**
 * Posts work to the main Looper.
 */
public class UIThread implements MainThread {

    private static UIThread sInstance;

    private UIThread() {
    }

    public static synchronized UIThread getInstance() {
        if (sInstance == null) {
            sInstance = new UIThread();
        }
        return sInstance;
    }

    @Override
    public void post(final Runnable runnable) {
        // Each call makes a Handler bound to the main Looper rather than the caller's, so this
        // works from threads that have no Looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
