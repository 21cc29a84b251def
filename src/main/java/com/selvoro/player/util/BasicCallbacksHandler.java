/*
 * Generic handler for a success result or an error, with both callbacks empty so subclasses
 * override either.
 */
package com.selvoro.player.util;

public class BasicCallbacksHandler<S, E> {
	public void onSuccess(S result) {};
	public void onError(E error) {};
}
