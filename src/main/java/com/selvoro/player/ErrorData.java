package com.selvoro.player;

/**
 * Details passed with a failure to EventListener.onError.
 */
public class ErrorData {
}
