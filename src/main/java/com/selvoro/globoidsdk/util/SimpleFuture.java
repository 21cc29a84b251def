/*
 * A Future whose value is supplied by calling setResult rather than by a running task. Both get
 * methods poll every 100 ms on the calling thread until a result arrives, the future is cancelled,
 * or, for the timed get, the deadline passes. The one-argument constructor stores a ready value,
 * which lets get return without waiting when that value is non-null.
 */
package com.selvoro.globoidsdk.util;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SimpleFuture<T> implements Future<T> {

    private T result;

    private boolean cancelled = false;

    private boolean done = false;

    public SimpleFuture() {
    }

    public SimpleFuture(T result) {
        this.result = result;
    }

    public void setResult(T result) {
        done = true;
        this.result = result;
    }

    /**
     * Cancelling only takes effect before setResult has run and only when mayInterruptIfRunning is
     * true. The return value is the current cancelled flag, so a second cancel also returns true.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning && !done) {
            cancelled = true;
        }

        return cancelled;
    }

    public void cancel() {
        cancel(true);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        try {
            return done || cancelled;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // Either done or a non-null result ends the wait, so setResult(null) still releases it.
        // Cancellation surfaces as InterruptedException, not CancellationException.
        while (!done && result == null) {
            if (cancelled) {
                throw new InterruptedException();
            }

            Thread.sleep(100);
        }
        return result;
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is the current wall-clock time plus the timeout, so 2 SECONDS adds 2000 ms.
        // Unlike get(), this loop ends only on a non-null result.
        long timeoutInMillis = Calendar.getInstance().getTimeInMillis() + unit.toMillis(timeout);
        while (result == null) {
            if (Calendar.getInstance().getTimeInMillis() > timeoutInMillis) {
                throw new TimeoutException();
            }

            if (cancelled) {
                throw new InterruptedException();
            }

            Thread.sleep(100);
        }
        return result;
    }
}
