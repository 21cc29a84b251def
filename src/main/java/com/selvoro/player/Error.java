package com.selvoro.player;

/**
 * The failure that EventListener.onError reports.
 */
public class Error {
}
