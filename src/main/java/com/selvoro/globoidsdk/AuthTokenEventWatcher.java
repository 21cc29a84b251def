/*
 * Turns each push auth token callback into an EventTracker.pushTokenEvent call that carries an
 * event type and the SDK app ID; reuse and failure events pass 0 as the request ID.
 */
package com.selvoro.globoidsdk;

import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoidsdk.eventtracker.EventTracker;

class AuthTokenEventWatcher implements PushAuthToken.EventWatcher {

  @Override
  public void onRequestNewAuthToken(int requestID, int currendRequestID ) {
    // The last argument is true only when this event belongs to the current request: requestID 3
    // with currendRequestID 3 gives true, 2 with 3 gives false.
    EventTracker.pushTokenEvent(EventTracker.PushTokenEventType.REQUEST_NEW, GloboIDSDK.getAppID(), requestID, requestID == currendRequestID);
  }

  @Override
  public void onReuseAuthToken() {
    EventTracker.pushTokenEvent(EventTracker.PushTokenEventType.REUSE, GloboIDSDK.getAppID(), 0);
  }

  @Override
  public void onReceivedNew(int requestID, int currendRequestID ) {
    EventTracker.pushTokenEvent(EventTracker.PushTokenEventType.RECEIVED_NEW, GloboIDSDK.getAppID(), requestID, requestID == currendRequestID);
  }

  @Override
  public void onFailure() {
    EventTracker.pushTokenEvent(EventTracker.PushTokenEventType.REQUEST_TIMEOUT, GloboIDSDK.getAppID(), 0);
  }
}
