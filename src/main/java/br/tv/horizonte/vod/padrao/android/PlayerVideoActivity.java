package br.tv.horizonte.vod.padrao.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.dfp.DfpHandler;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Playback;
import br.tv.horizonte.vod.padrao.android.vo.PlaybackCheck;

/**
 * Player de vídeo. Recebe "midia" (VOD) ou "idAoVivo" / "tituloEvento" / "midiaAoVivo" (ao vivo),
 * e PARAM_1 / PARAM_2 para segmentar o pre-roll. Abre a sessão na API (ApiClient.startPlayback);
 * sem autorização mostra o motivo dado. Com publicidade ligada (exibe_publicidade) toca antes o
 * pre-roll do DfpHandler; depois toca o vídeo no VideoView e valida o playback com o progresso
 * (ApiClient.checkPlayback) a cada PROGRESSO_INTERVALO, ao sair da tela e ao fim do vídeo.
 */
public class PlayerVideoActivity extends Activity implements DfpHandler.DFPBroadcastReceiver {

	/**
	 * 30 seconds, in milliseconds, as Handler.postDelayed expects.
	 */
	static final long PROGRESSO_INTERVALO = 30 * 1000;

	/** Mídia VOD; null ao vivo. */
	private Midia midia = null;
	/**
	 * Stays null when the intent has neither extra, and is still sent to startPlayback.
	 */
	private String midiaId = null;
	/**
	 * The live signal id. It stays Long.MIN_VALUE for VOD or when idAoVivo does not parse as a
	 * number.
	 */
	private long idGloboVideos = Long.MIN_VALUE;
	private long vodUser = Long.MIN_VALUE;
	private String url = null;
	/**
	 * True from the start of the video until a refused check. It stops onFinish from running twice
	 * and gates the timer in onResume and onPause.
	 */
	private boolean tocando = false;
	private VideoView videoView = null;
	private final Handler handler = new Handler();

	/**
	 * Reposts itself every PROGRESSO_INTERVALO. Posting it again without removeCallbacks first
	 * would run two timers.
	 */
	private final Runnable progresso = new Runnable() {
		@Override
		public void run() {
			enviaProgresso();
			handler.postDelayed(this, PROGRESSO_INTERVALO);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_video);

		videoView = (VideoView) findViewById(R.id.videoViewPlayer);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the timer first, so the report at the end of the video is the last one.
				handler.removeCallbacks(progresso);
				enviaProgresso();
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("idAoVivo")) {
			// Ao vivo: "Long.MIN_VALUE" faz startPlayback omitir o midia_id e mandar só o id do sinal
			midiaId = String.valueOf(Long.MIN_VALUE);
			try {
				// Parsed through its text, so a Long or a numeric String both work.
				idGloboVideos = Long.parseLong(String.valueOf(intent.getSerializableExtra("idAoVivo")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Midia midiaAoVivo = (Midia) intent.getSerializableExtra("midiaAoVivo");
			// Title order: tituloEvento, then the live media's title, else empty.
			setTitle(intent.hasExtra("tituloEvento") ? intent.getStringExtra("tituloEvento")
					: midiaAoVivo != null ? midiaAoVivo.getTitulo() : "");
		} else if (intent.hasExtra("midia")) {
			midia = (Midia) intent.getSerializableExtra("midia");
			midiaId = String.valueOf(midia.getId());
			setTitle(midia.getTitulo());
		}

		VodApplication vodApplication = AppCommon.getVodApplication(this);
		// The user is read only after initUsuario, when none is loaded yet.
		if (vodApplication.getUsuario() == null) {
			vodApplication.initUsuario();
		}
		vodUser = vodApplication.getUsuario().getVodUser();

		// The network call runs off the UI thread. Its result, null on any exception, goes back to
		// the UI thread.
		AppCommon.performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				Playback playback = null;
				try {
					playback = ApiClient.startPlayback(PlayerVideoActivity.this, midiaId, vodUser, idGloboVideos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Playback resposta = playback;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iniciaPlayback(resposta);
					}
				});
			}
		});
	}

	void iniciaPlayback(Playback playback) {
		// The result arrives after a network call, and the user may have left in the meantime.
		if (isFinishing()) {
			return;
		}
		findViewById(R.id.progressBarPlayer).setVisibility(View.GONE);

		// A null playback and a null or false autorizado both count as a refusal.
		if (playback == null || !Boolean.TRUE.equals(playback.getAutorizado())) {
			String motivo = playback == null ? null : playback.getMotivo();
			mostraMensagem(motivo == null || motivo.isEmpty() ? getString(R.string.player_erro) : motivo);
			return;
		}
		url = escolheUrl(playback.getVideos());
		if (url == null) {
			mostraMensagem(getString(R.string.player_erro));
			return;
		}

		// With ads on, the end of the pre-roll reaches onFinish through DFPBroadcastReceiver.
		if (getResources().getBoolean(R.bool.exibe_publicidade)) {
			DfpHandler dfpHandler = new DfpHandler((ViewGroup) findViewById(R.id.adContainer), this, this);
			dfpHandler.setURL(parametrosDfp());
			dfpHandler.playPreRoll();
		} else {
			onFinish();
		}
	}

	/**
	 * Fim do pre-roll (ou sem publicidade): toca o vídeo.
	 */
	@Override
	public void onFinish() {
		// Guards against a second finish restarting the video or posting a second timer.
		if (isFinishing() || tocando) {
			return;
		}
		tocando = true;
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		handler.postDelayed(progresso, PROGRESSO_INTERVALO);
	}

	/**
	 * URL do vídeo: a do Globo Vídeos, senão HLS, senão Smooth Streaming.
	 */
	protected String escolheUrl(Playback.Videos videos) {
		return videos == null ? null : primeiraUrl(videos.getGlobovideosurl(), videos.getHls(), videos.getSs());
	}

	/**
	 * A primeira URL presente, o áudio original antes do dublado.
	 */
	static String primeiraUrl(Playback.Videos.Video... opcoes) {
		// Each option tries the original audio before the dubbed one, so an earlier option's
		// dubbed URL beats a later option's original. Null and empty URLs are skipped.
		for (Playback.Videos.Video video : opcoes) {
			if (video != null) {
				if (video.getOriginal() != null && !video.getOriginal().isEmpty()) {
					return video.getOriginal();
				}
				if (video.getDublado() != null && !video.getDublado().isEmpty()) {
					return video.getDublado();
				}
			}
		}
		return null;
	}

	/**
	 * Segmentação do pre-roll: PARAM_1 (organização ou canal) e PARAM_2 (título), em slug.
	 */
	String parametrosDfp() {
		// Both pairs are encoded together as one cust_params value, so their "&" and "=" are
		// escaped.
		return "cust_params=" + Uri.encode(
				DfpHandler.PARAM_1 + "=" + DfpHandler.slugfy(getIntent().getStringExtra(DfpHandler.PARAM_1))
				+ "&" + DfpHandler.PARAM_2 + "=" + DfpHandler.slugfy(getIntent().getStringExtra(DfpHandler.PARAM_2)));
	}

	/**
	 * Valida o playback; no VOD envia o percentual assistido (ex.: 30 s de 120 s = 25.0). Ao vivo
	 * não há progresso (Double.MIN_VALUE). Sem autorização o vídeo para e o motivo é mostrado.
	 */
	void enviaProgresso() {
		// Read on the calling thread before the hand-off. An unknown duration (0 or less) also
		// sends Double.MIN_VALUE.
		final double percentual = midia != null && videoView.getDuration() > 0
				? 100.0 * videoView.getCurrentPosition() / videoView.getDuration() : Double.MIN_VALUE;
		AppCommon.performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				try {
					final PlaybackCheck check = ApiClient.checkPlayback(PlayerVideoActivity.this, midiaId, vodUser, percentual, idGloboVideos);
					// A null check or an exception leaves the video running; only an explicit
					// refusal stops it.
					if (check != null && !Boolean.TRUE.equals(check.getAutorizado())) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handler.removeCallbacks(progresso);
								tocando = false;
								videoView.stopPlayback();
								String motivo = check.getMotivo();
								mostraMensagem(motivo == null || motivo.isEmpty() ? getString(R.string.player_erro) : motivo);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void mostraMensagem(String texto) {
		TextView mensagem = (TextView) findViewById(R.id.textViewPlayerMensagem);
		mensagem.setText(texto);
		mensagem.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before onFinish the timer is not restarted here, because onFinish posts it itself.
		if (tocando) {
			handler.postDelayed(progresso, PROGRESSO_INTERVALO);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen sends one report and stops the timer until onResume.
		if (tocando) {
			handler.removeCallbacks(progresso);
			enviaProgresso();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer goes first, so no check is posted after the player stops.
		handler.removeCallbacks(progresso);
		videoView.stopPlayback();
		super.onDestroy();
	}
}
