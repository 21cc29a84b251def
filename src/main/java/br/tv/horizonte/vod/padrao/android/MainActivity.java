package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.fragment.DestaquesFragment;
import br.tv.horizonte.vod.padrao.android.receiver.AgendadosReceiver;
import br.tv.horizonte.vod.padrao.android.receiver.AoVivoReceiver;
import br.tv.horizonte.vod.padrao.android.receiver.SinalAbertoReceiver;
import br.tv.horizonte.vod.padrao.android.task.AgendadosTask;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.task.SinalAbertoTask;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.AppVersion;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Sinal;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends BaseActivity {
	/**
	 * Log Cat Tag
	 */
	private static final String TAG = "MainActivity";
	public DestaquesFragment destaques;
	protected ListFragment mFrag;

	/**
	 * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000. Used as the gap between two
	 * first-screen views sent from onResume.
	 */
	public static final long MIN_TIME_FOR_GA_FIRST_SCREEN = 30 * 60 * 1000;
	/**
	 * The constant name and its stored key differ. The key string is what is persisted, so
	 * changing it makes every installed copy lose its saved time.
	 */
	public static final String FIST_VIEW_CREATION_TIME = "LAST_APP_SESSION_TIME";

	private AoVivo aoVivo = null;
	private Sinal sinal = null;
	private BaseActivity activity = null;
	private BroadcastReceiver aoVivoReceiver = new AoVivoReceiver(this),
			agendadosReceiver = new AgendadosReceiver(this),
			sinalAbertoReceiver = new SinalAbertoReceiver(this);
	private AppPrefs prefs = null;
	boolean versaoCritica = false;
	private LinearLayout rlTrilhoEventoAoVivo = null;
	private LinearLayout llTrilhoProximosEventos = null;
	private LinearLayout llTrilhoSinalAberto = null;
	private Gson gson = null;
	private AgendadosTask proximosEventosTask = null;
	private static SlidingActivityHelper mHelperMain = null;
	AppVersion versao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Inicializa o New Relic
		 */
		NewRelic.withApplicationToken(
				this.getResources().getString(R.string.newrelic_token)).start(
				this.getApplication());

		setContentView(R.layout.activity_main);

		/**
		 * Guarda o contexto (this) em uma variável, de uso global na Activity.
		 */
		this.activity = this;

		this.prefs = new AppPrefs(activity);

		// The intent is marked as a splash by default. The flag is only cleared when a connection
		// is present, so an offline start keeps "splash" set to true.
		getIntent().putExtra("splash", true);
		getIntent().putExtra("isMainActivity", true);

		// Without a connection, none of the views, fragment, rails or version dialog are set up.
		// Only the first GA screen view runs at the end of onCreate.
		if (HttpCommon.checkConnection(this)) {
			getIntent().putExtra("splash", false);

			if (this.getResources().getBoolean(R.bool.action_bar_has_background_image))
				this.findViewById(R.id.homeActionBar).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.action_bar));

			this.rlTrilhoEventoAoVivo = (LinearLayout) AppCommon.getViewById(
					this, "rlTrilhoEventoAoVivo");
			this.llTrilhoProximosEventos = (LinearLayout) AppCommon
					.getViewById(this, "llTrilhoProximosEventos");
			this.llTrilhoSinalAberto = (LinearLayout) AppCommon.getViewById(
					this, "llTrilhoSinalAberto");

			GsonBuilder gsonBuilder = new GsonBuilder();
			this.gson = gsonBuilder.create();

			AppCommon.getVodApplication(this).initUsuario();

			// Init Tracking
			AppCommon.getVodApplication(this).initGoogleAnalyticsTracker();

			/**
			 * Insere o DestaquesFragment só se não há uma versão prévia da activity
			 */
			if (savedInstanceState == null) {
				this.destaques = new DestaquesFragment();
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, this.destaques).commit();
			}

			montaTrilhos();

			// Verifica se há dados em extras
			if ((getIntent().getExtras() != null)) {
				boolean novaVersao = false;
				// Recupera extras
				Bundle extras = getIntent().getExtras();

				// Veio informação de versão?
				if (extras.containsKey("versao")
						|| extras
								.containsKey("versaoAtualizada")) {

					// When both keys are present, "versaoAtualizada" is checked second and wins:
					// versao takes its value and novaVersao ends up false, so no dialog is shown.
					if (extras.containsKey("versao")) {
						this.versao = (AppVersion) extras
								.getSerializable("versao");
						novaVersao = true;
					}
					if (extras
							.containsKey("versaoAtualizada")) {
						this.versao = (AppVersion) extras
								.getSerializable("versaoAtualizada");
						novaVersao = false;
					}
					// Verifica para ter certeza que veio uma versão
					if (this.versao != null) {
						// The received version string is stored even when no dialog is shown.
						prefs.putString(getApplicationContext(),
								"374", this.versao.getVersao());
						// Se for uma nova versão e for crítica seta a flag
						if (novaVersao
								&& this.versao
										.getNivel()
										.equals("cr\u00edtica"))
							this.versaoCritica = true;

						// Se é uma nova versão, mostra o dialog
						if (novaVersao) {
							// Monta o dialog aqui
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);

							// Recupera texts
							Resources res = getResources();

							String titulo = null, mensagem = null;

							// É obrigatória?
							if (versaoCritica) {
								titulo = res.getString(R.string.atualizacao_disponivel_obrigatoria);
								mensagem = res
										.getString(R.string.atualizacao_mensagem_padrao)
										+ "\n \n";
								mensagem = mensagem.concat(res
										.getString(R.string.atualizacao_obrigatoria));
							} else {
								titulo = res.getString(R.string.atualizacao_disponivel);
								mensagem = res
										.getString(R.string.atualizacao_mensagem_padrao);
							}

							builder.setTitle(titulo);
							// The dialog cannot be dismissed with back, so the user must press one
							// of the two buttons.
							builder.setCancelable(false);
							builder.setMessage(mensagem);

							builder.setPositiveButton("Atualizar",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri
													.parse("market://details?id="
															+ getPackageName()));
											// Se cliquei em atualizar, vai ao market e sai do app
											if (HttpCommon
													.checkConnection(activity))
												
												startActivity(intent);
											Log.d(TAG, "CLICOU EM ATUALIZAR");
											finish();
										}
									});

							builder.setNegativeButton("Depois",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											// Se for crítica, cancelar sai do app
											if (versao
													.getNivel()
													.equals("cr\u00edtica"))
												finish();
											else
												prefs.putBoolean(
														getApplicationContext(),
														"248",
														true);
											Log.d(TAG, "CLICOU EM Cancelar");
										}
									});

							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}

					}

				}

			}

			if (this
					.getResources()
					.getBoolean(R.bool.has_background_image)) {
				ImageView backgroundImage = (ImageView) findViewById(R.id.menuHomeBackgroundImagem);
				if (backgroundImage != null)
					backgroundImage.setVisibility(View.VISIBLE);
			}

			findViewById(R.id.btnMenu).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleMenu(v);
							// onResume is called directly from the click, so it runs its
							// registrations and the GA time check outside the lifecycle.
							MainActivity.this.onResume();
							Log.e("jeremyfeinstein", "CLICK MENU");

						}
					});

		}

		// Dispatch first GA screenview
		dispatchGaFirstScreenView();
	}

	/**
	 * Método que monta os trilhos (evento ao vivo/programa aberto e próximos
	 * eventos). Verifica se existe a informação salva no SharedPreferences
	 * (ao vivo ou sinal aberto) e dispara a busca dos próximos eventos.
	 */
	public void montaTrilhos() {
		Log.d("montaTrilhos", "montaTrilhos");
		if (prefs.getBoolean(this.activity, AppPrefs.TEM_AO_VIVO)) {
			// Já há dados no preferences => Há algum evento ao vivo!
			Log.d("Tem Ao vivo", "Tem ao vivo salvo");
			montaTrilhoEventoAoVivo();
		} else {

			// A null or empty SINAL_ABERTO value means there is nothing to parse, so only the
			// generic "follow the programming" text is shown.
			if (prefs.getString(this.activity, AppPrefs.SINAL_ABERTO) == null
					|| "".equals(prefs.getString(this.activity,
							AppPrefs.SINAL_ABERTO))) {
				showFollowProgram();
			} else {
				montaTrilhoSinalAberto();
			}

			// The receiver must be registered before the task starts so its broadcast is not
			// missed. It is unregistered at the end of montaTrilhoProximosEventos, so each
			// registration expects exactly one response.
			IntentFilter filterAgendados = new IntentFilter("AGENDADOS_RESP");
			filterAgendados.addAction(AgendadosTask.INTENT);
			this.registerReceiver(this.agendadosReceiver, filterAgendados);

			// Request para atualizar o Próximos Eventos
			this.proximosEventosTask = new AgendadosTask(this.activity);
			AsyncTaskInstrumentation.execute(this.proximosEventosTask, new Void[0]);

			// Sem evento ao vivo, esconde o trilho do ao vivo
			if (rlTrilhoEventoAoVivo != null) {
				Log.d("Escondendo ao vivo", "Escondendo ao vivo");
				rlTrilhoEventoAoVivo.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Método responsável por montar o trilho Próximos Eventos com os dados do
	 * próximo evento agendado.
	 * 
	 * @param proximosEventos
	 */
	public void montaTrilhoProximosEventos(AoVivo proximosEventos) {

		Log.d("Montando Trilho", "Montando Trilho");

		Locale ptBr = new Locale("pt", "BR");
		Calendar data = new GregorianCalendar();

		/* Geração do trilho Data */
		TextView trilhoData = (TextView) AppCommon.getViewById(this,
				"trilhoProximoEventoDiaSemana");

		// Recupera a data
		if ((trilhoData != null)
				&& (proximosEventos.getAgendados().get(0).getData() != null)
				&& (!"".equals(proximosEventos.getAgendados().get(0).getData()))) {
			try {
				// Faz cast da data para o formato do DateFormat
				data.setTime((new SimpleDateFormat(
						"yyyy-MM-dd", ptBr))
						.parse(proximosEventos.getAgendados().get(0).getData()));

				// Monta a string (dia da semana, dia do mês, mês)
				String dataString = (new SimpleDateFormat("EEE dd MMM", ptBr))
						.format(data.getTime()).toUpperCase(ptBr);

				// Recupera o dia da semana e coloca no trilho
				trilhoData.setText(dataString.split(" ")[0]);
				// Mostra o trilho na tela
				trilhoData.setVisibility(View.VISIBLE);

				// Recupera o dia do mês e coloca no trilho
				trilhoData = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoData");
				trilhoData.setText(dataString.split(" ")[1]);
				// Mostra o trilho na tela
				trilhoData.setVisibility(View.VISIBLE);

				// Recupera o mês e coloca no trilho
				trilhoData = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoMes");
				trilhoData.setText(dataString.split(" ")[2]);
				// Mostra o trilho na tela
				trilhoData.setVisibility(View.VISIBLE);

			} catch (ParseException e) {
				Log.d("Data com formato inesperado",
						"Data com formato inesperado: "
								+ proximosEventos.getAgendados().get(0)
										.getData());
			}
		}

		// Ação de clique do botão
		this.llTrilhoProximosEventos
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EasyTrackerHelper.sendEvent(
								EasyTracker.getInstance(activity),
								"Clique - Pr\u00f3ximos Eventos",
								getResources().getString(R.string.app_name),
								"Home|Pr\u00f3ximos Eventos",
								activity);

						Intent intent = new Intent(activity,
								AoVivoListaActivity.class);
						startActivity(intent);
					}
				});

		// Título Evento
		ArrayList<Metadados.Lutador> lutadores = proximosEventos.getAgendados().get(0)
				.getMidias().get(0).getMetadados().getLutadores();

		if (lutadores != null) {
			// The split title is used only when the event name contains the first fighter's
			// surname, compared by slug, and one of the " x " or " vs " separators. Otherwise the
			// title comes from the event metadata and the surnames are shown separately; the
			// second surname and the versus text appear only when there are two fighters.
			if (StringCommon
					.toSlug(proximosEventos.getAgendados().get(0).getNome())
					.contains(StringCommon.toSlug(lutadores.get(0).getSobrenome()))
					&& (proximosEventos.getAgendados().get(0).getNome().contains(" x ")
							|| proximosEventos.getAgendados().get(0).getNome().contains(" vs "))) {
				String versus = null;
				// The condition above guarantees one separator is present. The split below uses
				// it as a regex and reads index 1.
				if (proximosEventos.getAgendados().get(0).getNome()
						.contains(" x ")) {
					versus = " x ";
				} else if (proximosEventos.getAgendados().get(0).getNome()
						.contains(" vs ")) {
					versus = " vs ";
				}
				TextView trilhoNome = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoTitulo");
				trilhoNome
						.setText(Html
								.fromHtml("<font color='#eeeeee'><b>"
										+ proximosEventos.getAgendados().get(0)
												.getNome().split(versus)[0]
												.toUpperCase(Locale
														.getDefault())
										+ "</b></font>"
										+ "<font color='#aaaaaa'>"
										+ versus.toUpperCase(Locale
												.getDefault())
										+ "</font>"
										+ "<font color='#eeeeee'><b>"
										+ proximosEventos.getAgendados().get(0)
												.getNome().split(versus)[1]
												.toUpperCase(Locale
														.getDefault())
										+ "</b></font>"));

			} else {
				TextView evento = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoTitulo");
				if (evento != null)
					evento.setText(proximosEventos.getAgendados().get(0)
							.getMidias().get(0).getMetadados().getEvento()
							.getTitulo()
							.toUpperCase(Locale.getDefault())
							+ ": ");

				// Lutador 1
				TextView lutador1 = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoPessoa1");
				if (lutador1 != null)
					lutador1.setText(lutadores.get(0).getSobrenome());

				// VS
				TextView vs = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoVersus");
				if (vs != null && lutadores.size() > 1)
					vs.setVisibility(View.VISIBLE);

				// Lutador 2
				TextView lutador2 = (TextView) AppCommon.getViewById(this,
						"trilhoProximoEventoPessoa2");
				if (lutador2 != null && lutadores.size() > 1)
					lutador2.setText(lutadores.get(1).getSobrenome());
			}

		}

		// Desregistra o retorno da task
		this.unregisterReceiver(agendadosReceiver);

		// Só mostra o Trilho se não tiver o trilho do AO VIVO
		if (rlTrilhoEventoAoVivo.getVisibility() != View.VISIBLE)
			llTrilhoProximosEventos.setVisibility(View.VISIBLE);

	}

	private TextView showProgram() {
		TextView tvSinalAbertoPrograma = (TextView) AppCommon.getViewById(this,
				"tvSinalAbertoPrograma");
		tvSinalAbertoPrograma.setText(sinal.getPrograma());
		tvSinalAbertoPrograma.setVisibility(View.VISIBLE);

		return tvSinalAbertoPrograma;
	}

	private void showProgramHour() {
		TextView tvSinalAbertoHorario = (TextView) AppCommon.getViewById(this,
				"tvSinalAbertoHorario");

		// Se tiver o formato esperado
		if (sinal.getHorario() != null && sinal.getHorario().contains(":")
				&& sinal.getHorario().contains("-")) {
			// Separa início e fim
			String[] comecoEFim = sinal.getHorario().split("-");

			// Separa hora e minuto do início
			String[] horaEMinuto = comecoEFim[0].split(":");

			// O formato esperado (13h30)
			tvSinalAbertoHorario.setText(horaEMinuto[0] + "h" + horaEMinuto[1]);
		} else {
			tvSinalAbertoHorario.setText(sinal.getHorario());
		}

		tvSinalAbertoHorario.setVisibility(View.VISIBLE);

	}

	private void showFollowProgram() {
		TextView tvSinalAbertoPrograma = (TextView) AppCommon.getViewById(this,
				"tvSinalAbertoPrograma");

		// Padding de quinze dp
		float scale = getResources().getDisplayMetrics().density;
		// This converts 15 dp to pixels, rounded to the nearest. For example, at density 1.5, 15 ×
		// 1.5 + 0.5 = 23.0, which gives 23 px.
		int px = (int) (15.0F * scale + 0.5F);
		if (tvSinalAbertoPrograma != null) {
			tvSinalAbertoPrograma.setPadding(px, 0, 0, 0);
			tvSinalAbertoPrograma.setText(getString(R.string.texto_acompanhe_programacao));
			tvSinalAbertoPrograma.setVisibility(View.VISIBLE);
		}
	}

	private void montaTrilhoSinalAberto() {

		// gson is declared as Gson, so the instanceof test is true whenever gson is non-null. That
		// routes parsing through GsonInstrumentation.
		this.sinal = (Sinal) (!(gson instanceof Gson) ? gson.fromJson(
				prefs.getString(this.activity, AppPrefs.SINAL_ABERTO),
				Sinal.class) : GsonInstrumentation.fromJson(gson,
				prefs.getString(this.activity, AppPrefs.SINAL_ABERTO),
				Sinal.class));

		// Gambiz para apresentar o texto sobre o horário
		if (sinal.getHorario() != null && !"".equals(sinal.getHorario())
				&& sinal.getPrograma() != null && !"".equals(sinal.getPrograma())) {
			showProgram();
			this.showProgramHour();

		} else if (sinal.getHorario() != null && !"".equals(sinal.getHorario())) {
			showFollowProgram();

		} else if (sinal.getPrograma() != null && !"".equals(sinal.getPrograma())) {
			// Se não tem horário, aumenta o padding no texto do programa
			float scale = getResources().getDisplayMetrics().density;
			int px = (int) (15.0F * scale + 0.5F);
			this.showProgram().setPadding(px, 0, 0, 0);

			// Esconde o horário se n tem ele
			TextView tvSinalAbertoHorario = (TextView) AppCommon.getViewById(
					this, "tvSinalAbertoHorario");
			tvSinalAbertoHorario.setVisibility(View.GONE);

		}
		// Senão só convida para acompanhar a programação
		else {
			showFollowProgram();
		}

		// Só se o trilho existir
		if (this.llTrilhoSinalAberto != null) {
			// Ação de clique do botão
			this.llTrilhoSinalAberto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sinal != null) {
						Log.e("MainActivity", "CLICK TRILHO");
						abrirPlayerSeLogado();
					}
				}
			});

			this.llTrilhoSinalAberto.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A logged-in user goes to the player with the open-signal media id. A user who is not logged
	 * in goes to login instead. The GA event and screen are sent only when the program name is
	 * present.
	 */
	public void abrirPlayerSeLogado() {
		Intent intent = null;
		if (VodApplication.isLoggedIn(this.activity)) {
			// Construção da string para o GA
			if (sinal.getPrograma() != null && !"".equals(sinal.getPrograma())) {
				EasyTrackerHelper.sendEvent(EasyTracker.getInstance(this.activity),
						"Clique - Agora no Ar",
						getResources().getString(R.string.app_name), "No Ar"
								+ "|" + sinal.getPrograma(), this.activity);

				EasyTrackerHelper.sendScreen(EasyTracker.getInstance(this.activity),
						"/" + getResources().getString(R.string.track_view_title_live_event)
								+ "/" + StringCommon.toSlug(sinal.getPrograma()),
						this.activity);

			}

			intent = new Intent(this.activity, PlayerVideoActivity.class);

			Midia midia = new Midia();
			intent.putExtra("idAoVivo", sinal.getIdMidia());
			midia.setNatureza(getResources().getString(R.string.track_event_title_label));
			midia.setTitulo(getResources().getString(R.string.track_event_title_live_channel));
			intent.putExtra("midiaAoVivo", midia);
			intent.putExtra("tituloEvento", getResources().getString(R.string.track_event_title_live_channel));

			// PARAM_1 vai ser usado para o Analytics
			intent.putExtra("PARAM_1",
					getResources().getString(R.string.app_name_slug) + "-ao-vivo");
		} else {
			intent = new Intent(this.activity, LoginActivity.class);
		}
		this.activity.startActivity(intent);
	}

	/**
	 * Método responsável por montar o trilho Agora no Ar com os dados do evento
	 * ao vivo salvos no SharedPreferences. Ele é invocado no método
	 * montaTrilhos.
	 */
	private void montaTrilhoEventoAoVivo() {

		this.aoVivo = (AoVivo) (!(gson instanceof Gson) ? gson.fromJson(
				prefs.getString(this.activity, AppPrefs.AO_VIVO), AoVivo.class)
				: GsonInstrumentation.fromJson(gson,
						prefs.getString(this.activity, AppPrefs.AO_VIVO),
						AoVivo.class));

		// Se tem a lista do aovivo, mostra ou atualiza
		if (this.aoVivo != null) {
			// Recupera o evento em si
			Midia midia;
			// Only the first live entry and its first media are used. An empty aovivo list throws
			// before the size check.
			ArrayList<Midia> midias = this.aoVivo.getAovivo().get(0)
					.getMidias();

			// Verifica se há pelo menos uma luta
			if (midias.size() > 0) {
				midia = midias.get(0);
				String defaultPessoaPhotoNoResolution = "drawable://"
						+ R.drawable.placeholder_pessoa;

				ImageView ivLutador1Esquerda = (ImageView) AppCommon
						.getViewById(this, "ivLutador1Esquerda");

				// A null photo list loads the placeholder. A non-null list with no photo in the
				// matching category leaves the image view untouched.
				if (midia.getFotosPessoa1() != null) {
					for (Midia.FotosPessoa fotoPessoa : midia.getFotosPessoa1()) {
						if (fotoPessoa.getCategoria() != null
								&& "esquerda".equals(fotoPessoa.getCategoria())) {
							ImageLoader.getInstance().displayImage(
									fotoPessoa.getUrlDestaque(),
									ivLutador1Esquerda);
							break;
						}
					}

				} else {
					ImageLoader.getInstance().displayImage(
							defaultPessoaPhotoNoResolution, ivLutador1Esquerda);
				}

				ImageView ivLutador2Direita = (ImageView) AppCommon
						.getViewById(this, "ivLutador2Direita");

				if (midia.getFotosPessoa2() != null) {
					for (Midia.FotosPessoa fotoPessoa : midia.getFotosPessoa2()) {
						if (fotoPessoa.getCategoria() != null
								&& "direita".equals(fotoPessoa.getCategoria())) {
							ImageLoader.getInstance().displayImage(
									fotoPessoa.getUrlDestaque(),
									ivLutador2Direita);
							break;
						}

					}

				} else {
					ImageLoader.getInstance().displayImage(
							defaultPessoaPhotoNoResolution, ivLutador2Direita);
				}

				// Título do evento
				if ((midia.getTitulo() != null)
						&& (!"".equals(midia.getTitulo()))) {

					String versus = null;
					if (midia.getTitulo().contains(" x ")) {
						versus = " x ";
					} else if (midia.getTitulo().contains(" vs ")) {
						versus = " vs ";
					}

					if (versus != null) {
						// Quebra o título da luta
						String[] tituloLuta = midia.getTitulo().split(versus);

						String nome2 = tituloLuta[1];

						// When the text before the first "-" contains the text after it, the
						// second name is cut at its first "-". This drops a suffix that repeats
						// the event part of the title.
						String[] partesTitulo = midia.getTitulo().split("-");
						if (partesTitulo.length > 1 && partesTitulo[0].contains(partesTitulo[1]))
							nome2 = tituloLuta[1].split("-")[0];
						
						TextView tvEventoTitulo = (TextView) AppCommon
								.getViewById(this, "tvEventoTitulo");
						tvEventoTitulo
								.setText(Html
										.fromHtml("<font color='#333333'><b>"
												+ tituloLuta[0]
														.toUpperCase(Locale
																.getDefault())
												+ "</b></font>"
												+ "<font color='#aaaaaa'>"
												+ versus.toUpperCase(Locale
														.getDefault())
												+ "</font>"
												+ "<font color='#333333'><b>"
												+ nome2.toUpperCase(Locale.getDefault())
												+ "</b></font>"));
					}
					// Se não tem o x não é uma luta, mostra o título puro e simplesmente
					else {
						TextView tvEventoTitulo = (TextView) AppCommon
								.getViewById(this, "tvEventoTitulo");
						tvEventoTitulo
								.setText(Html
										.fromHtml("<font color='#333333'><b>"
												+ midia.getTitulo()
														.toUpperCase(Locale.getDefault())
												+ "</b></font>"));
					}

					rlTrilhoEventoAoVivo
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									EasyTrackerHelper.sendEvent(
											EasyTracker.getInstance(activity),
											"Clique - Agora no Ar",
											getResources().getString(
													R.string.app_name),
											"No Ar"
													+ "|"
													+ aoVivo.getAovivo().get(0)
															.getNome(),
											activity);

									Intent intent = new Intent(activity,
											AoVivoListaActivity.class);

									intent.putExtra("title", "Agora no Ar");
									// O parâmetro avisa que é modo ao vivo
									intent.putExtra(
											"aovivo", true);
									startActivity(intent);
								}
							});

					// Showing the live rail hides the upcoming-events and open-signal rails, so
					// only one rail is visible. This happens only when the media has a non-empty
					// title.
					rlTrilhoEventoAoVivo.setVisibility(View.VISIBLE);
					llTrilhoProximosEventos.setVisibility(View.GONE);
					// Esconde o trilho do Sinal Aberto
					llTrilhoSinalAberto.setVisibility(View.GONE);

				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Desregistra o retorno
		unregisterReceiver(aoVivoReceiver);
		unregisterReceiver(sinalAbertoReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Desativa a abertura do menu por arraste (modo de toque 2)
		getSlidingMenu().setTouchModeAbove(2);

		// Registra o receiver
		IntentFilter filterAoVivo = new IntentFilter("AOVIVO_TASK_RESP");
		filterAoVivo.addAction(AoVivoTask.INTENT);
		this.registerReceiver(this.aoVivoReceiver, filterAoVivo);

		// Registra o receiver do sinal aberto
		IntentFilter filterSinal = new IntentFilter("SINAL_ABERTO_TASK_RESP");
		filterSinal.addAction(SinalAbertoTask.INTENT);
		this.registerReceiver(this.sinalAbertoReceiver, filterSinal);

		AppPrefs appPrefs = new AppPrefs(activity);

		// Runs the first-screen dispatch again only when more than MIN_TIME_FOR_GA_FIRST_SCREEN
		// has passed since the stored time. If nothing is stored yet, the difference is large and
		// the dispatch fires. Each dispatch rewrites the stored time, so it fires at most once per
		// 30-minute gap of resumes.
		if (Calendar.getInstance().getTimeInMillis()
				- appPrefs.getLong(this.activity, FIST_VIEW_CREATION_TIME) > MIN_TIME_FOR_GA_FIRST_SCREEN) {
			Log.e("ON RESUME", "Custom notification");
			dispatchGaFirstScreenView();

		}

		Log.e("RESUME MAIN", "RESUME MAIN");
	}

	/**
	 * Sends the "/" screen view and stamps the current time under FIST_VIEW_CREATION_TIME.
	 * onResume compares against that stamp. This runs even when onCreate found no connection.
	 */
	private void dispatchGaFirstScreenView() {
		EasyTrackerHelper.sendScreen(EasyTracker.getInstance(activity), "/", activity);

		AppPrefs appPrefs = new AppPrefs(activity);
		appPrefs.putLong(this.activity, FIST_VIEW_CREATION_TIME, Calendar
				.getInstance().getTimeInMillis());
	}

}
