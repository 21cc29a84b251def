package com.selvoro.globoidsdk;

import com.selvoro.globoidsdk.exception.GloboIDException;

/**
 * Reports the pending flag, or the GloboIDException that prevented the check.
 */
public interface UserPendingStatusCallback {

    void onCompleted(boolean isPending);

    void onFailure(GloboIDException exception);
}
