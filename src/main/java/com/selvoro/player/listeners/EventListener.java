/*
 * Player event callbacks with empty default bodies, so a subclass overrides only the events it
 * needs and ignores the rest.
 */
package com.selvoro.player.listeners;

import com.selvoro.player.ErrorData;

import java.util.Map;

public class EventListener {
	
	public void onPlay() {}
	public void onPause() {}
	public void onStop() {}
	public void onPlayReady() {}
	public void onAuthorized(Map<String, Object> options) {}
	public void onCompletion() {}
	public void onAvailableQualitiesUpdate() {}
	public void onStreamingPauseTooLong(int millis) {} 

	/**
	 * Called when subtitle tracks are available.
	 */
	public void onSubtitlesAvailable() {}

	/**
	 * Called when a secondary audio track is available.
	 */
	public void onSecondaryAudioTrackAvailable() {}
	
	/**
	 * The player's own Error type is written fully qualified so it is not confused with
	 * java.lang.Error.
	 */
	public void onError(com.selvoro.player.Error error, Throwable throwable, ErrorData errorData) {}
	public void onVideoQualitySelected(int quality) {}
}
