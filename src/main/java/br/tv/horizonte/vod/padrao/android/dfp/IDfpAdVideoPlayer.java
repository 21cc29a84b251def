/*
 * Contract for the player that shows ads: playback control, seeking, duration and position
 * readings, and PlayerCallback registration. DfpAdVideoPlayerController reads position and
 * duration for the ad SDK's progress and routes these callbacks to the SDK or to content
 * completion.
 */
package br.tv.horizonte.vod.padrao.android.dfp;

public interface IDfpAdVideoPlayer {
	public void pause();
	
	public void play();
	
	public void setVideoPath(String url);
	
	public void stopPlayback();

	public void disablePlaybackControls();
	
	public void enablePlaybackControls();
		
	public void seekTo(int pos);
	
	public int getDuration();
	
	public int getCurrentPosition();
	
	public void addPlayerCallback(PlayerCallback callback);
	
	public void removePlayerCallback(PlayerCallback callback);
	
	public interface PlayerCallback {
		public void onPlay();
		
		public void onPause();
		
		public void onCompleted();
		
		public void onResume();
		
		public void onError();
	}
}
