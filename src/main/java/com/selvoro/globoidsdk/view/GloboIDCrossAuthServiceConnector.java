/*
 * Callbacks the cross-auth fragments use to run each step in the hosting activity and to learn how
 * the flow was started.
 */
package com.selvoro.globoidsdk.view;

import com.selvoro.globoidsdk.eventtracker.CrossAuthEventTracker;

@SuppressWarnings("WeakerAccess")
interface GloboIDCrossAuthServiceConnector {
  void startActivation(String userCode);

  void activate(String userCode, String productName);

  void authorizeForActivation(String userCode, String productName, String serviceID);

  CrossAuthEventTracker.Referrer getStartedBy();
}
