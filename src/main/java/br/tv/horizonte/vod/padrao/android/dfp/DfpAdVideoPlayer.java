/*
 * A VideoView that plays the pre-roll ad and reports play, pause, resume, completion and error to
 * every registered PlayerCallback. Each constructor calls init, which builds the MediaController
 * and installs the completion and error listeners. The pausado flag decides whether play reports
 * onResume or onPlay. Playback controls switch between no MediaController and the one built in
 * init.
 */
package br.tv.horizonte.vod.padrao.android.dfp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView que toca o pre-roll (R.id.adVideoPlayer dentro do container de anúncio do DfpHandler)
 * e avisa o DfpAdVideoPlayerController de cada play, pausa, retomada, fim e erro.
 */
public class DfpAdVideoPlayer extends VideoView implements IDfpAdVideoPlayer {

	private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>(1);
	private MediaController mediaController;
	/**
	 * Set by pause and cleared by play, completion and stopPlayback, so a start after a stop or
	 * after the end is reported as onPlay.
	 */
	private boolean pausado = false;

	public DfpAdVideoPlayer(Context context) {
		super(context);
		init();
	}

	public DfpAdVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DfpAdVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mediaController = new MediaController(getContext());
		mediaController.setAnchorView(this);

		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				pausado = false;
				for (PlayerCallback callback : callbacks) {
					callback.onCompleted();
				}
			}
		});
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				for (PlayerCallback callback : callbacks) {
					callback.onError();
				}
				// true: o erro foi tratado, sem o diálogo padrão do VideoView
				return true;
			}
		});
	}

	@Override
	public void play() {
		start();
		for (PlayerCallback callback : callbacks) {
			// The flag is read inside the loop and cleared only after it, so every callback gets
			// the same event.
			if (pausado) {
				callback.onResume();
			} else {
				callback.onPlay();
			}
		}
		pausado = false;
	}

	@Override
	public void pause() {
		super.pause();
		pausado = true;
		for (PlayerCallback callback : callbacks) {
			callback.onPause();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		pausado = false;
	}

	@Override
	public void disablePlaybackControls() {
		setMediaController(null);
	}

	@Override
	public void enablePlaybackControls() {
		setMediaController(mediaController);
	}

	@Override
	public void addPlayerCallback(PlayerCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public void removePlayerCallback(PlayerCallback callback) {
		callbacks.remove(callback);
	}
}
