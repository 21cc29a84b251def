/*
 * Fills the hosting activity's media detail screen with the data of one Midia. The Midia comes
 * from the intent's "midia" extra, or otherwise from a MetadadosTask. onCreate starts background
 * tasks for the favourite state and the related media, and registers one broadcast receiver per
 * task; each receiver holds a reference to this fragment. The public update methods redraw parts
 * of the screen from those results. The fields midia, vodUser, duracao and checkFavorito carry
 * state between the lifecycle callbacks, the click listeners and background threads. Views are
 * found on the activity and changed only when present; onPause removes the receivers and onResume
 * registers them again.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.LoginActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.NativePlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.PlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.EllipsizingTextView;
import br.tv.horizonte.vod.padrao.android.custom.SaundProgressBar;
import br.tv.horizonte.vod.padrao.android.receiver.CheckFavoritoReceiver;
import br.tv.horizonte.vod.padrao.android.receiver.MetadadosReceiver;
import br.tv.horizonte.vod.padrao.android.receiver.MidiasRelacionadasReceiver;
import br.tv.horizonte.vod.padrao.android.task.CheckFavoritoTask;
import br.tv.horizonte.vod.padrao.android.task.MetadadosTask;
import br.tv.horizonte.vod.padrao.android.task.MidiasRelacionadasTask;
import br.tv.horizonte.vod.padrao.android.task.ProgressTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;
import br.tv.horizonte.vod.padrao.android.vo.Progress;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.loopj.android.image.SmartImageView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Fragment de exibição de Metadados
 * <p>
 * Fragment utilizado na Activity de Metadados para exibição de informações da
 * midia Recuperado através da API
 */
@SuppressLint("HandlerLeak")
public class MetadadosFragment extends BaseFragment {

    /**
     * Log tag shared by the debug messages written while parsing dates.
     */
    private static final String TAG = "MetadadosFragment";
    /**
     * Serves both as the SharedPreferences file name and as the boolean key inside that file.
     * btnAssistirAgora stores the last known login success here, then falls back to it when the
     * application holds no Usuario.
     */
    private static final String USER_SUCCESS_STATUS = "br.tv.horizonte.vod.padrao.android.fragment.user.status.success";

    /**
     * The three receivers are created once, with the object itself, so the same instances can be
     * registered in onCreate and onResume and removed in onPause and onDestroy.
     */
    private BroadcastReceiver metadadosReceiver = new MetadadosReceiver(this);
    private BroadcastReceiver checkFavoritoReceiver = new CheckFavoritoReceiver(this);
    private BroadcastReceiver midiasRelacionadasReceiver = new MidiasRelacionadasReceiver(this);
    /**
     * Becomes true only when onPause removed all three receivers without an exception. onResume
     * reads it to decide whether to register them again, and resets it afterwards.
     */
    private boolean receiversPausados = false;

    /**
     * Set from getBaseActivity in onCreate and used for every view lookup, receiver registration,
     * dialog and preference read in this class; it stays null until onCreate has run.
     */
    private BaseActivity activity = null;
    private Midia midia = null;
    /**
     * Empty by default. onCreate tracks the view with this value only when setPathSlug gave it
     * non-empty text first; otherwise it falls back to the media type slug plus the media slug.
     */
    private String pathSlug = "";
    /**
     * Length of the shown media in whole minutes, written by createProgressBar and by the standard
     * metadata branch of updateMetadados. updateProgressBar multiplies it by the watched
     * percentage, so it must be set before a progress result arrives, or the watched time shows 0.
     */
    private int duracao = 0;
    /**
     * Long.MIN_VALUE marks that onCreate found no logged-in user with an unexpired token.
     * Favourite requests send this value, and onResume compares against the sentinel to notice a
     * login made later.
     */
    private long vodUser = Long.MIN_VALUE;
    /**
     * Latest favourite state of the current media. updateBtnFavorito stores it, and the favourite
     * click handlers flip its resultado after a successful add or delete.
     */
    private ApiSuccessCheck checkFavorito = null;
    /**
     * Built in onCreate with the activity as context, shown by showLoading, and dismissed by
     * mHandler or liberarBtnFavorito once a favourite request ends.
     */
    private ProgressDialog progressDialog = null;


    public Button playVideo = null;

    /**
     * Instanciar o fragment
     */
    public static MetadadosFragment newInstance(String title) {
        MetadadosFragment fragment = new MetadadosFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate(Bundle savedInstanceState");
        // The activity has to be read before the ProgressDialog is built, because the dialog needs
        // a context; a null activity here would also stop the receiver registration further down.
        activity = getBaseActivity();
        progressDialog = new ProgressDialog(activity);

        HttpCommon.checkConnection(activity);

        // The activity's own loading indicator is shown only on a live activity, and any exception
        // is printed so onCreate goes on; updateMidiasRelacionadas closes it again on every path.
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picks the data source. With a serialized "midia" extra, as sent by a related item click,
        // the screen is drawn at once. Without it, MetadadosTask fetches the data and the result
        // comes back through metadadosReceiver.
        if (this.getActivity().getIntent().getSerializableExtra("midia") != null) {
            midia = (Midia) this.getActivity().getIntent().getSerializableExtra("midia");
            updateMetadados(midia);
        } else {
            // In this branch the midia field is still null when the task is built.
            MetadadosTask metadadosTask = new MetadadosTask(MetadadosFragment.this, midia);
            AsyncTaskInstrumentation.execute(metadadosTask);

        }

        // Tracking prefers pathSlug; for example, natureza mapped by ApiCommon.getTipoMidiaSlug
        // and slug "abc" give "<type slug>/abc". Nothing is tracked when neither source is
        // complete.
        if (activity != null) {
            //Usando GA para tracking da midia
            if (!"".equals(pathSlug) && getPathSlug() != null) {
                AppCommon.getVodApplication(activity).trackView(getPathSlug());
            } else if (midia != null && midia.getNatureza() != null && midia.getSlug() != null) {
                AppCommon.getVodApplication(activity).trackView(ApiCommon.getTipoMidiaSlug(midia.getNatureza()) + "/" + midia.getSlug());
            }
        }

        if (midia != null && midia.getMetricas() != null) {
            //Disparando as métricas enviadas na API
            for (Midia.Metrica metrica : midia.getMetricas()) {
                // Only metric entries whose operation is "_trackEvent" are sent, and only when
                // categoria, acao and rotulo are all non-null; any other operation is skipped
                // without notice.
                if (metrica.getOperacao() != null && "_trackEvent".equals(metrica.getOperacao())) {
                    if (activity != null && metrica != null && metrica.getCategoria() != null && metrica.getAcao() != null && metrica.getRotulo() != null) {
                        AppCommon.getVodApplication(activity).trackEvent(metrica.getCategoria(), metrica.getAcao(), metrica.getRotulo(), null);
                    }
                }
            }
        }

        // Registered for both data sources, so a later MetadadosTask broadcast is received; the
        // filter holds the single action MetadadosTask.INTENT.
        IntentFilter ifMidiasTask = new IntentFilter();
        ifMidiasTask.addAction(MetadadosTask.INTENT);
        activity.registerReceiver(metadadosReceiver, ifMidiasTask);

        //informacoes do programa/episodio
        if (activity != null && midia != null && midia.getId() != Long.MIN_VALUE) {

            // Favourite check and related media start only when midia is known here with a real
            // id. Long.MIN_VALUE is the unset id, so media loaded through MetadadosTask skips this
            // whole block.
            if (AppCommon.getVodApplication(activity) != null) {
                if (AppCommon.getVodApplication(activity).getUsuario() != null) {
                    //usuario logado
                    if (AppCommon.getVodApplication(activity).getUsuario().getSuccess() && new Date().getTime() < new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO)) {
                        // Reached when the user reports success and the current time in
                        // milliseconds is below the stored token expiry. The user id is kept for
                        // later favourite requests, and the check is started with the media id as
                        // text.
                        vodUser = AppCommon.getVodApplication(activity).getUsuario().getVodUser();
                        CheckFavoritoTask checkFavoritoTask = new CheckFavoritoTask(activity, "" + midia.getId(), vodUser);
                        AsyncTaskInstrumentation.execute(checkFavoritoTask);
                        IntentFilter ifCheckFavoritoTask = new IntentFilter();
                        ifCheckFavoritoTask.addAction(CheckFavoritoTask.INTENT);
                        activity.registerReceiver(checkFavoritoReceiver, ifCheckFavoritoTask);
                    } else {

                        //usuario nao logado
                        // Instancia e seta o listener no botao assistir mais tarde
                        if (activity.findViewById(R.id.btnAssistirMaisTarde) != null) {
                            // Reached when a user exists but is unsuccessful or expired. The
                            // watch-later button then opens LoginActivity; with no Usuario at all,
                            // neither branch runs and the button keeps its layout behaviour.
                            activity.findViewById(R.id.btnAssistirMaisTarde).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The intent is built first, but nothing starts when
                                    // checkConnection reports no connection.
                                    Intent i = new Intent(activity, LoginActivity.class);

                                    if (!HttpCommon.checkConnection(activity)) {
                                        return;
                                    }
                                    startActivity(i);
                                }
                            });
                        }

                    }
                }
            }

            //midias relacionadas
            MidiasRelacionadasTask midiasRelacionadasTask = new MidiasRelacionadasTask(activity, "" + midia.getId());
            // Related media are requested for any media with a valid id, logged in or not; the
            // list is drawn by updateMidiasRelacionadas.
            AsyncTaskInstrumentation.execute(midiasRelacionadasTask);
            IntentFilter ifMidiasRelacionadas = new IntentFilter();
            ifMidiasRelacionadas.addAction(MidiasRelacionadasTask.INTENT);
            activity.registerReceiver(midiasRelacionadasReceiver, ifMidiasRelacionadas);
        }
    }

    /**
     * Atualiza os metadados da activity com base na midia
     *
     * @param midia
     */
    public void updateMetadados(Midia midia) {

        // Reused between the title and subtitle steps, so the subtitle step may still hold the
        // title view when no subtitle view was looked up.
        TextView textView = null;
        // True only after a non-empty title was shown; the subtitle view is looked up only in that
        // case.
        Boolean hasTitulo = false;

        // A null midia leaves every view unchanged.
        if (midia != null) {

            /**
             * Titulo e subtitulo da activity
             */
            if (activity.getResources().getIdentifier("textViewMetadadosTitulo", "id", activity.getPackageName()) != 0) {
                // Layout ids are first checked by name through getIdentifier, so a package whose
                // layouts lack the id returns 0 and the block is skipped before findViewById runs.
                if (activity.findViewById(R.id.textViewMetadadosTitulo) != null) {
                    textView = (TextView) activity.findViewById(R.id.textViewMetadadosTitulo);

                    if (textView != null && midia.getTitulo() != null && !"".equals(midia.getTitulo())) {
                        textView.setText(midia.getTitulo());
                        textView.setVisibility(View.VISIBLE);
                        hasTitulo = true;
                    }
                }
            }

            // The subtitle step needs the subtitle id to exist by name, like the title step.
            if (activity.getResources().getIdentifier("textViewMetadadosSubtitulo", "id", activity.getPackageName()) != 0) {
                if (hasTitulo) {
                    if (activity.findViewById(R.id.textViewMetadadosSubtitulo) != null) {
                        textView = (TextView) activity.findViewById(R.id.textViewMetadadosSubtitulo);
                    }
                }

                // The subtitle is shown only when tituloOriginal is non-empty and differs from
                // titulo; the text it sets comes from getTituloSecundario.
                if (textView != null && midia.getTituloOriginal() != null && !"".equals(midia.getTituloOriginal()) && !midia.getTituloOriginal().equals(midia.getTitulo())) {
                    textView.setText(midia.getTituloSecundario());
                    textView.setVisibility(View.VISIBLE);
                }
            }


            /**
             * Titulo de chamada dos cards
             */
            TextView cardTituloTextView;
            // Builds "<full program title> - Ep. <n>: <title>". For example, program "Show",
            // numero 3 and title "Pilot" give "Show - Ep. 3: Pilot". Numero 0 or Integer.MIN_VALUE
            // gives "Show: Pilot", and with no program title the result is just "Pilot".
            if (activity.getResources().getIdentifier("textViewMetadadosCardTitulo", "id", activity.getPackageName()) != 0) {
                if (activity.findViewById(R.id.textViewMetadadosCardTitulo) != null) {
                    cardTituloTextView = (TextView) activity.findViewById(R.id.textViewMetadadosCardTitulo);
                    String tituloCard = "";

                    if (cardTituloTextView != null && midia.getTitulo() != null && !"".equals(midia.getTitulo())) {
                        if (midia.getMetadados() != null && midia.getMetadados().getProgramaCompleto() != null && midia.getMetadados().getProgramaCompleto().getTitulo() != null && !"".equals(midia.getMetadados().getProgramaCompleto().getTitulo())) {
                            tituloCard += midia.getMetadados().getProgramaCompleto().getTitulo();

                            if (midia.getMetadados().getNumero() != Integer.MIN_VALUE && midia.getMetadados().getNumero() != 0) {
                                tituloCard += ("".equals(tituloCard) ? "" : " - ") + "Ep. " + midia.getMetadados().getNumero();
                            }
                        }

                        tituloCard += ("".equals(tituloCard) ? "" : ": ") + midia.getTitulo();

                        cardTituloTextView.setVisibility(View.VISIBLE);
                        cardTituloTextView.setText(tituloCard);
                    }
                }
            }

            /**
             * Subtitulo de chamada dos cards
             */
            TextView cardSubtituloTextView;
            // Same composition as the card title, but using the secondary titles; it runs only
            // when the media has a non-empty getTituloSecundario.
            if (activity.getResources().getIdentifier("textViewMetadadosCardSubtitulo", "id", activity.getPackageName()) != 0) {
                if (activity.findViewById(R.id.textViewMetadadosCardSubtitulo) != null) {
                    cardSubtituloTextView = (TextView) activity.findViewById(R.id.textViewMetadadosCardSubtitulo);
                    String subTitCard = "";

                    if (cardSubtituloTextView != null && midia.getTituloSecundario() != null && !"".equals(midia.getTituloSecundario())) {
                        if (midia.getMetadados() != null && midia.getMetadados().getProgramaCompleto() != null && midia.getMetadados().getProgramaCompleto().getTituloSecundario() != null && !"".equals(midia.getMetadados().getProgramaCompleto().getTituloSecundario())) {
                            subTitCard += midia.getMetadados().getProgramaCompleto().getTituloSecundario();

                            if (midia.getMetadados().getNumero() != Integer.MIN_VALUE && midia.getMetadados().getNumero() != 0) {
                                subTitCard += ("".equals(subTitCard) ? "" : " - ") + "Ep. " + midia.getMetadados().getNumero();
                            }
                        }

                        subTitCard += ("".equals(subTitCard) ? "" : ": ") + midia.getTituloSecundario();

                        cardSubtituloTextView.setVisibility(View.VISIBLE);
                        cardSubtituloTextView.setText(subTitCard);
                    }
                }
            }

            /**
             * Botao de play na imagem de miniatura
             */
            final ImageView imageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosPlay);
            // The border view is shown later with the main image, not with this play overlay.
            final ImageView borderImageView = (ImageView) activity.findViewById(R.id.borderImageViewMetadadosImagem);
            // The overlay is made visible whenever it exists, but the click listener is attached
            // only while the media is vigente, so an expired media shows a play icon that does
            // nothing.
            if (imageView != null) {

                if (midia.getVigente()) {
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = null;

                            // Because && binds tighter than ||, playback is allowed when a
                            // successful user has an unexpired token, or when the media is not
                            // fechado; any other case opens LoginActivity.
                            if (AppCommon.getVodApplication(activity).getUsuario() != null && AppCommon.getVodApplication(activity).getUsuario().getSuccess() && new Date().getTime() < new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO) || !MetadadosFragment.this.midia.isFechado()) {
                                // Asks onResume to fetch the progress again when the user returns
                                // from the player.
                                AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);

                                // Boolean resources pick the player. The first resource selects
                                // PlayerVideoActivity and forwards PARAM_1 and PARAM_2 from this
                                // activity's intent, while use_player_nativo selects
                                // NativePlayerVideoActivity.
                                if (getResources().getBoolean(R.bool.is_globo_videos)) {
                                    i = new Intent(getActivity(), PlayerVideoActivity.class);

                                    if (getActivity().getIntent().hasExtra("PARAM_1")) {
                                        i.putExtra("PARAM_1", activity.getIntent().getStringExtra("PARAM_1"));
                                    }
                                    if (getActivity().getIntent().hasExtra("PARAM_2")) {
                                        i.putExtra("PARAM_2", activity.getIntent().getStringExtra("PARAM_2"));
                                    }
                                } else {
                                    if (getResources().getBoolean(R.bool.use_player_nativo)) {
                                        i = new Intent(getActivity(), NativePlayerVideoActivity.class);
                                    }
                                }

                                // A live entry, marked by the idAoVivo extra, sends the video id
                                // and event title as strings. It also builds a separate Midia
                                // whose natureza and title come from string resources, which is
                                // passed as "midiaAoVivo" instead of "midia".
                                if (activity.getIntent().hasExtra("idAoVivo")) {
                                    i.putExtra("idAoVivo", MetadadosFragment.this.midia.getIdGloboVideos() + "");
                                    i.putExtra("tituloEvento", MetadadosFragment.this.midia.getMetadados().getEvento().getTitulo() + "");

                                    // The live Midia shares only the video id and, as its event
                                    // title, the current media title; every other field keeps the
                                    // value a new Midia starts with.
                                    Midia midiaAoVivo = new Midia();
                                    midiaAoVivo.setNatureza(getResources().getString(R.string.track_event_title_label));
                                    midiaAoVivo.setTitulo(getResources().getString(R.string.track_event_title_live));

                                    Metadados metadados = new Metadados();
                                    Metadados.Evento evento = metadados.new Evento();
                                    midiaAoVivo.setMetadados(metadados);
                                    midiaAoVivo.getMetadados().setEvento(evento);

                                    midiaAoVivo.getMetadados().getEvento().setTitulo(MetadadosFragment.this.midia.getTitulo() + "");
                                    midiaAoVivo.setIdGloboVideos(MetadadosFragment.this.midia.getIdGloboVideos());
                                    // The program label is the event title, or the metadata
                                    // program when that is empty. Here the event title was just
                                    // set from titulo plus "", so the fallback runs only for an
                                    // empty title.
                                    String programa = (midiaAoVivo.getMetadados() != null && midiaAoVivo.getMetadados().getEvento() != null && midiaAoVivo.getMetadados().getEvento().getTitulo() != null) ? midiaAoVivo.getMetadados().getEvento().getTitulo() : "";
                                    if (programa.isEmpty()) {
                                        programa = midiaAoVivo.getMetadados().getPrograma();
                                    }

                                    // The event label joins fields with "|". Video id 123, an open
                                    // media, app name "App", natureza "ep", program "Show" and
                                    // title "Pilot" give "vod|123||aberto|App|ep|Show|||Pilot"; an
                                    // empty program uses the track_event_program string.
                                    AppCommon.getVodApplication(getActivity()).trackEvent(
                                            "Clique - Play",
                                            getResources().getString(R.string.app_name),
                                            "vod|" + midiaAoVivo.getIdGloboVideos() + "||" + (midiaAoVivo.isFechado() ? "fechado" : "aberto")
                                                    + "|" + getResources().getString(R.string.app_name)
                                                    + "|" + midiaAoVivo.getNatureza() + "|" + (programa.isEmpty() ? getResources().getString(R.string.track_event_program) : programa)
                                                    + "|||" + midiaAoVivo.getTitulo(),
                                            null
                                    );

                                    // The live Midia is Serializable like the regular one, since
                                    // it travels as an intent extra.
                                    i.putExtra("midiaAoVivo", midiaAoVivo);
                                } else {
                                    // Normal playback passes the current media field, not the
                                    // updateMetadados parameter. A media set only through that
                                    // parameter is not what the player receives.
                                    i.putExtra("midia", MetadadosFragment.this.midia);

                                // Same program fallback and event label as the live case, built
                                // from the current media.
                                String programa = (MetadadosFragment.this.midia.getMetadados() != null && MetadadosFragment.this.midia.getMetadados().getEvento() != null && MetadadosFragment.this.midia.getMetadados().getEvento().getTitulo() != null) ? MetadadosFragment.this.midia.getMetadados().getEvento().getTitulo() : "";
                                if (programa.isEmpty()) {
                                    programa = MetadadosFragment.this.midia.getMetadados().getPrograma();
                                }

                                AppCommon.getVodApplication(getActivity()).trackEvent(
                                        "Clique - Play",
                                        getResources().getString(R.string.app_name),
                                        "vod|" + MetadadosFragment.this.midia.getIdGloboVideos() + "||" + (MetadadosFragment.this.midia.isFechado() ? "fechado" : "aberto")
                                                + "|" + getResources().getString(R.string.app_name)
                                                + "|" + MetadadosFragment.this.midia.getNatureza() + "|" + (programa.isEmpty() ? getResources().getString(R.string.track_event_program) : programa)
                                                + "|||" + MetadadosFragment.this.midia.getTitulo(),
                                        null
                                );
                                }
                            } else {
                                // Closed media without a valid session sends the user to log in.
                                i = new Intent(activity, LoginActivity.class);
                            }

                            // The connection is checked only after the intent and the
                            // reloadProgressBar flag were prepared, so an offline tap starts
                            // nothing but leaves the flag set.
                            if (!HttpCommon.checkConnection(activity)) {
                                return;
                            }
                            startActivity(i);

                        }
                    });
                }

                // The overlay is shown even when no listener was attached above.
                imageView.setVisibility(View.VISIBLE);
            }

            // The watch-now button always opens PlayerVideoActivity when playback is allowed,
            // unlike the overlay, which can choose the native player.
            if (activity.findViewById(R.id.btnAssistirAgora) != null) {
                activity.findViewById(R.id.btnAssistirAgora).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The login state comes from the application's Usuario when present, and
                        // is written to the preference under USER_SUCCESS_STATUS so a later tap
                        // without a Usuario still knows the last result.
                        Boolean userSuccess = false;
                        SharedPreferences prefs = activity.getSharedPreferences(USER_SUCCESS_STATUS, Context.MODE_PRIVATE);
                        if (AppCommon.getVodApplication(activity).getUsuario() != null) {
                            prefs.edit().putBoolean(USER_SUCCESS_STATUS, AppCommon.getVodApplication(activity).getUsuario().getSuccess()).apply();
                            userSuccess = AppCommon.getVodApplication(activity).getUsuario().getSuccess();
                        } else {
                            // With no Usuario in the application, the cached flag is used,
                            // defaulting to false when it was never written.
                            userSuccess = prefs.getBoolean(USER_SUCCESS_STATUS, false);
                        }

                        Intent i;
                        // Same precedence as the overlay: a cached or live success plus an
                        // unexpired token, or a media that is not fechado, opens the player.
                        if (userSuccess && new Date().getTime() < new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO) || !MetadadosFragment.this.midia.isFechado()) {
                            AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);
                            // Marks that onResume should refresh the progress when this screen is
                            // shown again.
                            i = new Intent(getActivity(), PlayerVideoActivity.class);

                            if (getActivity().getIntent().hasExtra("PARAM_1")) {
                                i.putExtra("PARAM_1", getActivity().getIntent().getStringExtra("PARAM_1"));
                            }
                            if (getActivity().getIntent().hasExtra("PARAM_2")) {
                                i.putExtra("PARAM_2", getActivity().getIntent().getStringExtra("PARAM_2"));
                            }
                            i.putExtra("midia", MetadadosFragment.this.midia);

                            String programa = (MetadadosFragment.this.midia.getMetadados() != null && MetadadosFragment.this.midia.getMetadados().getEvento() != null && MetadadosFragment.this.midia.getMetadados().getEvento().getTitulo() != null) ? MetadadosFragment.this.midia.getMetadados().getEvento().getTitulo() : "";
                            if (programa.isEmpty()) {
                                programa = MetadadosFragment.this.midia.getMetadados().getPrograma();
                            }

                            // A NullPointerException while building the tracking label is caught
                            // and ignored, so the player still starts; the program lookup just
                            // above runs outside this try.
                            try{
                                AppCommon.getVodApplication(getActivity()).trackEvent(
                                        "Clique - Play",
                                        getResources().getString(R.string.app_name),
                                        "vod|" + MetadadosFragment.this.midia.getIdGloboVideos() + "||" + (MetadadosFragment.this.midia.isFechado() ? "fechado" : "aberto")
                                                + "|" + getResources().getString(R.string.app_name)
                                                + "|" + MetadadosFragment.this.midia.getNatureza() + "|" + (programa.isEmpty() ? getResources().getString(R.string.track_event_program) : programa)
                                                + "|||" + MetadadosFragment.this.midia.getTitulo(),
                                        null
                                );
                            } catch (NullPointerException e){
                            }



                        } else {
                            i = new Intent(activity, LoginActivity.class);
                        }

                        // As with the overlay, nothing starts offline.
                        if (!HttpCommon.checkConnection(activity)) {
                            return;
                        }
                        startActivity(i);
                    }
                });
            }

            /**
             * Imagem da midia
             */
            final SmartImageView smartImageView = (SmartImageView) activity.findViewById(R.id.imageViewMetadadosImagem);
            // Both image views must exist for any image to be set; the optional border and frame
            // views are handled inside.
            final SmartImageView smartImageViewAlternativa = (SmartImageView) activity.findViewById(R.id.imageViewMetadadosImagemAlternativa);
            final RelativeLayout relativeImageView = (RelativeLayout) activity.findViewById(R.id.relativeImageViewMetadadosImagem);
            if (smartImageView != null && smartImageViewAlternativa != null) {

                // Each URL stays null unless the media gives a non-empty value, so an empty string
                // never reaches setImageUrl.
                String mediaImagethumb = null;
                String mediaImageCard = null;

                //Se existir, carrega miniatura
                if (midia.getFrame() != null && !"".equals(midia.getFrame())) {
                    mediaImagethumb = midia.getFrame();
                }
                //Se existir, carrega imagem para Card
                if (midia.getImagemAlta() != null && !"".equals(midia.getImagemAlta())) {
                    mediaImageCard = midia.getImagemAlta();
                }

                // With metadados_tipo "thumb", the frame goes to the main view and imagemAlta to
                // the alternative view; any other value swaps the two, so cards show the large
                // image in the main view.
                if (getResources().getString(R.string.metadados_tipo).equals("thumb")) {
                    if (mediaImagethumb != null) {
                        smartImageView.setImageUrl(mediaImagethumb);
                        smartImageView.setVisibility(View.VISIBLE);
                    }

                    if (mediaImageCard != null) {
                        smartImageViewAlternativa.setImageUrl(mediaImageCard);
                        smartImageViewAlternativa.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mediaImagethumb != null) {
                        smartImageViewAlternativa.setImageUrl(mediaImagethumb);
                        smartImageViewAlternativa.setVisibility(View.VISIBLE);

                    }

                    if (mediaImageCard != null) {
                        smartImageView.setImageUrl(mediaImageCard);
                        smartImageView.setVisibility(View.VISIBLE);
                    }

                }

                //Mantém a imagem principal visível mesmo sem url carregada
                smartImageView.setVisibility(View.VISIBLE);
                // The border and the surrounding layout are shown together with the main image
                // view.
                if (borderImageView != null) {
                    borderImageView.setVisibility(View.VISIBLE);
                }
                if (relativeImageView != null) {
                    activity.findViewById(R.id.relativeImageViewMetadadosImagem).setVisibility(View.VISIBLE);
                }
            }

            /**
             * Tempo da midia em minutos
             */
            TextView tempoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosTempo);
            // The padding rule below turns "5:30" into "05:30" and "1:05:30" into "01:05:30", and
            // "00:05:30" is shown as "05:30".
            if (tempoTextView != null && midia.getDuracao() != null && !"".equals(midia.getDuracao())) {
                String duracao;
                // Durations of length 1, 4 or 7 get a leading zero so that "5:30" becomes "05:30"
                // and "1:05:30" becomes "01:05:30". The hour part is dropped only when it is "00",
                // so a three-part text such as "00:05:30" shows "05:30". A two-part text is shown
                // as it is.
                if (midia.getDuracao().length() == 1 || midia.getDuracao().length() == 4 || midia.getDuracao().length() == 7) {
                    duracao = "0" + midia.getDuracao();
                } else {
                    duracao = midia.getDuracao();
                }
                // Split on ":" after padding, so the "00" test reads the hour part of a three-part
                // text.
                String duracaoSplit[] = duracao.split(":");
                tempoTextView.setText(duracaoSplit.length > 2 && duracaoSplit[0].equals("00") ? (duracaoSplit[1] + ":" + duracaoSplit[2]) : duracao);

                tempoTextView.setVisibility(View.VISIBLE);
            }

            /**
             * Forma os campos dos metadados customizados
             */
            TextView campoTextView;
            // A boolean resource chooses between the custom fields (chef, preparation time,
            // portions, difficulty) and the standard fields (validity, rating, cast and so on);
            // the sections after this if-else run for both.
            if (getResources().getBoolean(R.bool.is_custom_metadados)) {
                RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.detalhesSobreVideoCustom);
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

                /**
                 * Chef do programa
                 */
                campoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosChefe);
                // Chef names come from the cast entries whose funcao equals "Chef", joined by ",
                // ". For example, two such entries "A" and "B" give "A, B", and a cast with no
                // chef shows "-".
                if (campoTextView != null) {
                    if (midia.getMetadados().getElenco() != null && !"".equals(midia.getMetadados().getElenco())) {
                        String chef = "";
                        ImageView chefImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosChefe);
                        if (chefImageView != null) {
                            chefImageView.setImageResource(R.drawable.metadados1);
                            chefImageView.setVisibility(View.VISIBLE);
                        }
                        // getFuncao is compared with equals on its result, so each cast entry is
                        // expected to carry a funcao.
                        for (Metadados.Profissional pessoa : midia.getMetadados().getElenco()) {
                            if (pessoa.getFuncao().equals("Chef")) {
                                if (!chef.equals("")) {
                                    chef += (", " + pessoa.getNome());
                                } else {
                                    chef += (pessoa.getNome());
                                }
                            }
                        }
                        // The chef icon is set whenever the cast list is non-null, even when "-"
                        // is shown.
                        if (!chef.equals("")) {
                            campoTextView.setText(chef);
                        } else {
                            campoTextView.setText("-");
                        }
                    }
                    // The text view is made visible even when the cast is null, keeping whatever
                    // text the layout holds.
                    campoTextView.setVisibility(View.VISIBLE);
                }

                /**
                 * Tempo de Preparo
                 */
                campoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosTempoPreparo);
                // Preparation time, portions and difficulty each pair a text view with a fixed
                // drawable, from metadados2 to metadados4, and show "-" when the value is null or
                // empty.
                ImageView tempoPreparoImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosTempoPreparo);
                if (tempoPreparoImageView != null) {
                    tempoPreparoImageView.setImageResource(R.drawable.metadados2);
                    tempoPreparoImageView.setVisibility(View.VISIBLE);
                }
                if (campoTextView != null) {
                    if (midia.getMetadados().getTempoPreparo() != null && !"".equals(midia.getMetadados().getTempoPreparo())) {
                        campoTextView.setText(midia.getMetadados().getTempoPreparo());
                    } else {
                        campoTextView.setText("-");
                    }
                    campoTextView.setVisibility(View.VISIBLE);
                }

                /**
                 * Quantidade de Porcaos
                 */
                campoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosQtdPorcoes);
                ImageView porcoesImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosQtdPorcoes);
                if (porcoesImageView != null) {
                    porcoesImageView.setImageResource(R.drawable.metadados3);
                    porcoesImageView.setVisibility(View.VISIBLE);
                }
                if (campoTextView != null) {
                    if (midia.getMetadados().getPorcao() != null && !"".equals(midia.getMetadados().getPorcao())) {
                        campoTextView.setText(midia.getMetadados().getPorcao());
                    } else {
                        campoTextView.setText("-");
                    }
                    campoTextView.setVisibility(View.VISIBLE);
                }

                /**
                 * Dificuldade da receita
                 */
                campoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosDificuldade);
                ImageView dificuldadeImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosDificuldade);
                if (dificuldadeImageView != null) {
                    dificuldadeImageView.setImageResource(R.drawable.metadados4);
                    dificuldadeImageView.setVisibility(View.VISIBLE);
                }
                if (campoTextView != null) {
                    if (midia.getMetadados().getDificuldade() != null && !"".equals(midia.getMetadados().getDificuldade())) {
                        campoTextView.setText(midia.getMetadados().getDificuldade());
                    } else {
                        campoTextView.setText("-");
                    }
                    campoTextView.setVisibility(View.VISIBLE);
                }

                //Esconde vigência
                activity.findViewById(R.id.vigencia).setVisibility(View.GONE);
            } else {//Forma os campos dos metadados padrão
                // The standard branch shows its container and then fills the validity, rating,
                // length, program, cast, season, episode, themes, credits, series and channel
                // fields.
                LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.detalhesSobreVideoPadrao);
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.VISIBLE);
                }

            /*
             * Vigencia na vertical esquerda
			 */
                ImageView vigenciaImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosVigencia);
                TextView infoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosTituloVigencia);
                if ((vigenciaImageView != null) && (infoTextView != null)) {
                    // Validity is shown only for a vigente media with a non-empty end date. The
                    // text is parsed with "yyyy-MM-dd'T'hh:mm:ss" and shown as "dd/MM/yyyy", and a
                    // parse failure falls back to the datx icon and the unavailable text.
                    if (midia.getVigente() && midia.getVigenciaAtualFim() != null && !"".equals(midia.getVigenciaAtualFim())) {
                        Calendar fim = new GregorianCalendar();
                        try {
                            // The parse runs before any view changes, so a failure leaves the
                            // label and value views as the layout had them until the catch below.
                            fim.setTime(new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault()).parse(midia.getVigenciaAtualFim()));
                            vigenciaImageView.setImageResource(R.drawable.dat);
                            infoTextView.setText(activity.getResources().getString(R.string.metadados_titulo_vigencia) + " ");
                            infoTextView.setVisibility(View.VISIBLE);
                            vigenciaImageView.setVisibility(View.VISIBLE);
                            // infoTextView switches from the label view to the value view, so the
                            // label keeps the validity title and the date goes beside it.
                            infoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosVigencia);
                            infoTextView.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(fim.getTime()));
                            infoTextView.setVisibility(View.VISIBLE);
                        } catch (ParseException e) {
                            Log.d(TAG, "Data com formato inesperado: " + midia.getVigenciaAtualFim());
                            vigenciaImageView.setImageResource(R.drawable.datx);
                            vigenciaImageView.setVisibility(View.VISIBLE);
                            infoTextView.setText(ApiCommon.getTipoMidia(midia.getNatureza()) + " " + getResources().getString(R.string.metadados_titulo_vigencia_nao_disponivel));
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Non-vigente media, or media without an end date, show the media type
                        // name followed by the unavailable text.
                        vigenciaImageView.setImageResource(R.drawable.datx);
                        infoTextView.setText(ApiCommon.getTipoMidia(midia.getNatureza()) + " " + getResources().getString(R.string.metadados_titulo_vigencia_nao_disponivel));
                        infoTextView.setVisibility(View.VISIBLE);
                    }
                }

                //HD
                ImageView hdImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosHd);
                // The HD icon is only set, never cleared, so a non-HD media keeps the layout's
                // default drawable.
                if (hdImageView != null) {
                    if (midia.isHd()) {
                        hdImageView.setImageResource(R.drawable.hd);
                    }
                }

                //Faixa Etaria
                vigenciaImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosFaixaEtaria);
                if (vigenciaImageView != null) {
                    if (midia.getFaixaEtaria() != null && midia.getFaixaEtaria().getChave() != null && !"".equals(midia.getFaixaEtaria().getChave())) {
                        vigenciaImageView.setImageResource(ApiCommon.getFaixaEtariaResource(midia.getFaixaEtaria().getChave()));
                    }
                }

                //Duracao, Ano e Paises, referentes a Midia
                infoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosDuracaoAnoPaises);

                // Builds "<minutes> min - <year> - <countries>". For example, "1:30:00" with a
                // date and countries X and Y gives "90 min - YYYY - X, Y"; the trailing ", " or "-
                // " is cut afterwards.
                String text = "";
                if (midia.getDuracao() != null && !"".equals(midia.getDuracao())) {
                    String[] ar = midia.getDuracao().split(":");
                    // Same conversion as in createProgressBar: a two-part text gives its first
                    // part as minutes, otherwise the first two parts become first * 60 + second,
                    // and that total is labelled in minutes. The
                    // result also overwrites the duracao field used by updateProgressBar.
                    duracao = ar.length == 2 ? Integer.parseInt(ar[0]) : (Integer.parseInt(ar[0]) * 60) + (Integer.parseInt(ar[1]));
                    text += (duracao + " min");
                }

                // The year is the first four characters of the date text, wrapped in " - " on both
                // sides.
                if (midia.getMetadados().getData() != null && !"".equals(midia.getMetadados().getData())) {
                    text += (" - " + midia.getMetadados().getData().substring(0, 4) + " - ");
                }

                if (midia.getMetadados().getPaises() != null && midia.getMetadados().getPaises().size() > 0) {
                    for (String pais : midia.getMetadados().getPaises()) {
                        text += (pais + ", ");
                    }
                }
                // Only two characters are removed, so "90 min - YYYY - " with no countries becomes
                // "90 min - YYYY " with one trailing space.
                if (text.endsWith(", ") || text.endsWith("- ")) {
                    text = text.substring(0, text.length() - 2);
                }

                if (infoTextView != null && !"".equals(text)) {
                    infoTextView.setText(text);
                }

                /**
                 * Informacoes referentes a Programa
                 */
                if (activity.getResources().getIdentifier("textViewMetadadosPrograma", "id", activity.getPackageName()) != 0) {
                    // The program name needs both this view and its title view, which is made
                    // visible next to it.
                    if (activity.findViewById(R.id.textViewMetadadosPrograma) != null) {
                        TextView programaTextView = (TextView) activity.findViewById(R.id.textViewMetadadosPrograma);

                        if (programaTextView != null && midia.getMetadados().getPrograma() != null && !"".equals(midia.getMetadados().getPrograma())) {
                            programaTextView.setText(midia.getMetadados().getPrograma());
                            programaTextView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.textViewMetadadosTituloPrograma).setVisibility(View.VISIBLE);
                        }
                    }
                }

                //Elenco
                TextView elencoTextView = (TextView) activity.findViewById(R.id.textElenco);
                TextView textViewDiretor = (TextView) activity.findViewById(R.id.TextDiretor);
                // Both the cast and director views must exist for either to be filled.
                if (elencoTextView != null && textViewDiretor != null && midia.getMetadados().getElenco() != null && !"".equals(midia.getMetadados().getElenco())) {
                    String elenco = "";
                    String diretor = "";
                    // Entries whose funcao is "Diretor" join the director list with ", ", and all
                    // others join the cast with " | ", prefixed by "personagem: " when a character
                    // is given. For example, actor A as "King" and director B give cast "King: A"
                    // and director "B".
                    for (Metadados.Profissional pessoa : midia.getMetadados().getElenco()) {
                        if (!pessoa.getFuncao().equals("Diretor")) {
                            if (!elenco.equals("")) {
                                elenco += " | " + ((pessoa.getPersonagem() != null) ? (pessoa.getPersonagem() + ": ") : "") + pessoa.getNome();
                            } else {
                                elenco += ((pessoa.getPersonagem() != null) ? (pessoa.getPersonagem() + ": ") : "") + pessoa.getNome();
                            }
                        } else {
                            if (!diretor.equals("")) {
                                diretor += ", " + pessoa.getNome();
                            } else {
                                diretor += pessoa.getNome();
                            }
                        }

                        Log.d("Elenco - Pessoa", pessoa.getNome() + "");
                        Log.d("Elenco - Funcao", pessoa.getFuncao() + "");
                    }

                    // Each list is set as the resource label followed by the names in bold through
                    // Html.fromHtml, and only when the list is not empty.
                    if (!elenco.equals("")) {
                        elencoTextView.setText(Html.fromHtml(getResources().getString(R.string.metadados_titulo_elenco) + " <b>" + elenco + "</b>"));
                        elencoTextView.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.textElenco).setVisibility(View.VISIBLE);
                    }

                    if (!diretor.equals("")) {
                        textViewDiretor.setText(Html.fromHtml(getResources().getString(R.string.metadados_titulo_diretor) + " <b>" + diretor + "</b>"));
                        textViewDiretor.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.TextDiretor).setVisibility(View.VISIBLE);
                    }
                }

                //Temporada
                if (activity.getResources().getIdentifier("textViewMetadadosTemporada", "id", activity.getPackageName()) != 0) {
                    if (activity.findViewById(R.id.textViewMetadadosTemporada) != null) {
                        TextView temporadaTextView = (TextView) activity.findViewById(R.id.textViewMetadadosTemporada);

                        // Season is shown only when it is neither Integer.MIN_VALUE nor 0.
                        if (temporadaTextView != null && midia.getMetadados().getTemporada() != Integer.MIN_VALUE && midia.getMetadados().getTemporada() != 0) {
                            temporadaTextView.setText(midia.getMetadados().getTemporada() + "");
                            temporadaTextView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.textViewMetadadosTituloTemporada).setVisibility(View.VISIBLE);
                        }
                    }
                }

                //Episodio
                if (activity.getResources().getIdentifier("textViewMetadadosEpisodio", "id", activity.getPackageName()) != 0) {
                    if (activity.findViewById(R.id.textViewMetadadosEpisodio) != null) {
                        TextView episodioTextView = (TextView) activity.findViewById(R.id.textViewMetadadosEpisodio);

                        // Episode number 0 is still shown here; only Integer.MIN_VALUE hides it,
                        // unlike the season and card title checks.
                        if (episodioTextView != null && midia.getMetadados().getNumero() != Integer.MIN_VALUE) {
                            episodioTextView.setText(midia.getMetadados().getNumero() + "");
                            episodioTextView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.textViewMetadadosTituloEpisodio).setVisibility(View.VISIBLE);
                        }
                    }
                }

                /**
                 * Informacoes referentes aos Temas da Midia
                 */
                if (activity.getResources().getIdentifier("textViewMetadadosTema", "id", activity.getPackageName()) != 0) {
                    if (activity.findViewById(R.id.textViewMetadadosTema) != null) {
                        TextView temaTextView = (TextView) activity.findViewById(R.id.textViewMetadadosTema);

                        // Themes are listed as each parent followed by its children, for example
                        // parent "Sport" with child "Football" gives "Sport, Football", and the
                        // last ", " is cut off.
                        if (temaTextView != null && midia.getMetadados().getTemas() != null && midia.getMetadados().getTemas().size() > 0) {
                            String temas = "";
                            for (Metadados.Tema tema : midia.getMetadados().getTemas()) {
                                temas += (tema.getPai() + ", ");
                                for (String temaFilho : tema.getFilhos()) {
                                    temas += (temaFilho + ", ");
                                }
                            }
                            if (temas.endsWith(", ")) {
                                temas = temas.substring(0, temas.length() - 2);
                            }
                            // The label is wrapped in a font tag whose colour is the integer from
                            // the colour resource, followed by the themes in bold.
                            temaTextView.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.metadados_texto_categoria) + ">" + getResources().getString(R.string.metadados_titulo_categorias) + "</font> <b>" + temas + "</b>"));
                            temaTextView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.textViewMetadadosTema).setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (activity.getResources().getIdentifier("textCredito", "id", activity.getPackageName()) != 0) {
                    if (activity.findViewById(R.id.textCredito) != null) {
                        TextView textViewCredito = (TextView) activity.findViewById(R.id.textCredito);

                        // Credits follow the cast format: "credito: nome" entries separated by " |
                        // ", with the prefix left out when credito is null.
                        if (textViewCredito != null && midia.getMetadados().getCreditos() != null && !"".equals(midia.getMetadados().getCreditos())) {
                            String credito = "";

                            for (Metadados.FichaTecnica pessoa : midia.getMetadados().getCreditos()) {
                                if (!credito.equals("")) {
                                    credito += " | " + ((pessoa.getCredito() != null) ? (pessoa.getCredito() + ": ") : "") + pessoa.getNome();
                                } else {
                                    credito += ((pessoa.getCredito() != null) ? (pessoa.getCredito() + ": ") : "") + pessoa.getNome();
                                }

                                Log.d("Credito - Funcao", pessoa.getCredito() + "");
                                Log.d("Credito - Nome", pessoa.getNome() + "");
                            }

                            if (!credito.equals("")) {
                                textViewCredito.setText(Html.fromHtml(getResources().getString(R.string.metadados_titulo_credito) + " <b>" + credito + "</b>"));
                                textViewCredito.setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.textCredito).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                //Nome do Programa
                if (activity.getResources().getIdentifier("textViewMetadadosSerie", "id", activity.getPackageName()) != 0) {
                    // The series view shows the same program name as the program view, for layouts
                    // that use this id instead.
                    if (activity.findViewById(R.id.textViewMetadadosSerie) != null) {
                        TextView serieTextView = (TextView) activity.findViewById(R.id.textViewMetadadosSerie);

                        if (serieTextView != null && midia.getMetadados().getPrograma() != null && !"".equals(midia.getMetadados().getPrograma())) {
                            serieTextView.setText(midia.getMetadados().getPrograma());
                            serieTextView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.textViewMetadadosTituloSerie).setVisibility(View.VISIBLE);
                        }
                    }
                }

                //Canal
                if (activity.getResources().getIdentifier("textViewMetadadosCanal", "id", activity.getPackageName()) != 0) {
                    // Channel is shown with its title view when the media has a non-empty canal.
                    if (activity.findViewById(R.id.textViewMetadadosCanal) != null) {
                        campoTextView = (TextView) activity.findViewById(R.id.textViewMetadadosCanal);
                        if (campoTextView != null && midia.getCanal() != null && !"".equals(midia.getCanal())) {
                            campoTextView.setText(midia.getCanal());
                            campoTextView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.textViewMetadadosTituloCanal).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            /**
             * Sinopse referente ao episodio
             */
            if (activity.getResources().getIdentifier("textViewMetadadosSinopse", "id", activity.getPackageName()) != 0) {
                // The synopsis is filled after the if-else, so both the custom and standard
                // layouts get it.
                if (activity.findViewById(R.id.textViewMetadadosSinopse) != null) {
                    TextView sinopseTextView = (TextView) activity.findViewById(R.id.textViewMetadadosSinopse);

                    if (sinopseTextView != null && midia.getMetadados().getSinopse() != null && !"".equals(midia.getMetadados().getSinopse())) {
                        sinopseTextView.setText(midia.getMetadados().getSinopse());
                        sinopseTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            /**
             * Exibe o botao assistir mais tarde ("Guardar na Watchlist")
             */
            if (activity.getResources().getIdentifier("btnAssistirMaisTarde", "id", activity.getPackageName()) != 0) {
                // The watch-later button is shown for any user; updateBtnFavorito sets its text
                // once the favourite check returns.
                if ((activity.findViewById(R.id.btnAssistirMaisTarde) != null) && (activity.findViewById(R.id.btnAssistirMaisTarde).getVisibility() != View.VISIBLE)) {
                    activity.findViewById(R.id.btnAssistirMaisTarde).setVisibility(View.VISIBLE);
                }
            }

            // The related media container is made visible before any item is added;
            // updateMidiasRelacionadas fills it later.
            if (activity.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas) != null) {
                activity.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas).setVisibility(View.VISIBLE);
            }

            if (activity.findViewById(R.id.btnAssistirAgora) != null) {
                activity.findViewById(R.id.btnAssistirAgora).setVisibility(View.VISIBLE);
            }

            // The user is read again here rather than reusing vodUser, since this method may run
            // after onCreate's check.
            Usuario usuario = AppCommon.getVodApplication(activity).getUsuario();

            // With the progress bar enabled, a successful user gets the bar created first and then
            // a ProgressTask for its percentage; anyone else gets a Progress with resultado 0
            // passed straight to updateProgressBar.
            if (getResources().getBoolean(R.bool.exibe_progress_bar)) {
                if (usuario != null && usuario.getSuccess()) {
                    createProgressBar();
                    ProgressTask progressTask = new ProgressTask(MetadadosFragment.this, midia, usuario.getVodUser());
                    AsyncTaskInstrumentation.execute(progressTask);
                } else {
                    // Only resultado is set on this local Progress.
                    Progress progress = new Progress();
                    progress.setResultado(0);
                    updateProgressBar(progress);
                }
            }
            // Unlike the R.id lookups above, these ids are resolved by name at runtime on every
            // access, so layouts of packages without the names give id 0 and are looked up with
            // that value.
            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosEvento", "id", activity.getPackageName())) != null) {
                TextView eventoTextView = (TextView) activity.findViewById(getResources().getIdentifier("textViewMetadadosEvento", "id", activity.getPackageName()));
                if (eventoTextView != null && midia.getMetadados().getEvento() != null && midia.getMetadados().getEvento().getTitulo() != null && !"".equals(midia.getMetadados().getEvento().getTitulo())) {
                    eventoTextView.setText(midia.getMetadados().getEvento().getTitulo());
                    if (activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloEvento", "id", activity.getPackageName())) != null)
                        activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloEvento", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
                    eventoTextView.setVisibility(View.VISIBLE);
                }
            }
            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosLutadores", "id", activity.getPackageName())) != null) {
                campoTextView = (TextView) activity.findViewById(getResources().getIdentifier("textViewMetadadosLutadores", "id", activity.getPackageName()));
                if (campoTextView != null) {
                    // Fighter names that are not null are joined by ", ". The title and text are
                    // shown only when at least one name was found, and a null list leaves the view
                    // untouched.
                    ArrayList<Metadados.Lutador> lutadores = midia.getMetadados().getLutadores();
                    String nomesLutadores = "";
                    if (lutadores != null) {
                        for (Metadados.Lutador lutador : lutadores) {
                            if (lutador.getNome() != null) {
                                if (!nomesLutadores.equals("")) {
                                    nomesLutadores += (", " + lutador.getNome());
                                } else {
                                    nomesLutadores += (lutador.getNome());
                                }
                            }
                        }
                        if (!nomesLutadores.equals("")) {
                            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloLutadores", "id", activity.getPackageName())) != null)
                                activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloLutadores", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
                            campoTextView.setVisibility(View.VISIBLE);
                            campoTextView.setText(nomesLutadores);
                        }

                    }
                }
            }
            // Category is shown with its title view when metadata exists and the category is
            // non-empty.
            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosCategoria", "id", activity.getPackageName())) != null) {
                TextView categoriaTextView = (TextView) activity.findViewById(getResources().getIdentifier("textViewMetadadosCategoria", "id", activity.getPackageName()));
                if (categoriaTextView != null && midia.getMetadados() != null && midia.getMetadados().getCategoria() != null && !"".equals(midia.getMetadados().getCategoria())) {
                    categoriaTextView.setText(midia.getMetadados().getCategoria());
                    if (activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloCategoria", "id", activity.getPackageName())) != null)
                        activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloCategoria", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
                    categoriaTextView.setVisibility(View.VISIBLE);
                }
            }
            // The HD icon is set again here, outside the if-else, so the custom layout gets it as
            // well.
            ImageView hdImageView = (ImageView) activity.findViewById(R.id.imageViewMetadadosHd);
            if (hdImageView != null) {
                if (midia.isHd()) {
                    hdImageView.setImageResource(R.drawable.hd);
                }
            }

            // The title belt dispute text is set whenever metadata exists and the value differs
            // from "".
            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosDisputa", "id", activity.getPackageName())) != null) {
                TextView disputaTextView = (TextView) activity.findViewById(getResources().getIdentifier("textViewMetadadosDisputa", "id", activity.getPackageName()));
                if (disputaTextView != null && midia.getMetadados() != null && !"".equals(midia.getMetadados().getDisputaCinturao())) {
                    disputaTextView.setText(midia.getMetadados().getDisputaCinturao());
                    if (activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloDisputa", "id", activity.getPackageName())) != null)
                        activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloDisputa", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
                    disputaTextView.setVisibility(View.VISIBLE);
                }
            }
            // The winner is shown with its title view when the value passes the checks below.
            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosVencedor", "id", activity.getPackageName())) != null) {
                TextView vencedorTextView = (TextView) activity.findViewById(getResources().getIdentifier("textViewMetadadosVencedor", "id", activity.getPackageName()));
                if (vencedorTextView != null && midia.getMetadados().getVencedor() != "" && midia.getMetadados().getVencedor() != null) {
                    vencedorTextView.setText(midia.getMetadados().getVencedor());
                    if (activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloVencedor", "id", activity.getPackageName())) != null)
                        activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloVencedor", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
                    vencedorTextView.setVisibility(View.VISIBLE);
                }
            }
            // The fight result is shown whenever it is not null, including an empty text.
            if (activity.findViewById(getResources().getIdentifier("textViewMetadadosResultado", "id", activity.getPackageName())) != null) {
                TextView resultadoTextView = (TextView) activity.findViewById(getResources().getIdentifier("textViewMetadadosResultado", "id", activity.getPackageName()));
                if (resultadoTextView != null && midia.getMetadados().getResultadoLuta() != null) {
                    resultadoTextView.setText(midia.getMetadados().getResultadoLuta());
                    if (activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloResultado", "id", activity.getPackageName())) != null)
                        activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloResultado", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
                    resultadoTextView.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Ao recarregar a midia na aba "Como fazer", precisamos atualizar as informações exibidas
             * Ao final do updateMetadados, será notificado a mudança de midia
             */
            if(((MetadadosActivity) activity).getComoFazerFragment() != null){
                ((MetadadosActivity) activity).getComoFazerFragment().setMidia(midia);
            }
        }
    }


    /**
     * Atualiza o botao de checkFavorito conforme resultado do Servico
     *
     * @param checkFavorito
     */
    public void updateBtnFavorito(ApiSuccessCheck checkFavorito) {
        // The field and the parameter refer to the same object from here on. The listeners below
        // capture the parameter, and flipping its resultado therefore also changes the field.
        this.checkFavorito = checkFavorito;
        // Nothing changes when the package has no btnAssistirMaisTarde id or the activity has no
        // such view.
        if (activity.getResources().getIdentifier("btnAssistirMaisTarde", "id", activity.getPackageName()) != 0) {
            if (activity.findViewById(R.id.btnAssistirMaisTarde) != null) {
                Button btnAssistirMaisTarde = (Button) activity.findViewById(R.id.btnAssistirMaisTarde);

                if (btnAssistirMaisTarde != null) {
                    // Clicks and sound are enabled again, because the click handler below disables
                    // them while a request or dialog is pending.
                    btnAssistirMaisTarde.setClickable(true);
                    btnAssistirMaisTarde.setSoundEffectsEnabled(true);

                    // The text and icon change goes through runOnUiThread, so it runs on the UI
                    // thread whichever thread called this method.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Button btnAssistirMaisTarde = (Button) activity.findViewById(R.id.btnAssistirMaisTarde);
                            // Resultado true shows the "added" text with the btn_maistarde icon;
                            // false shows the default text with the clock icon.
                            if (checkFavorito.getResultado()) {
                                btnAssistirMaisTarde.setText(activity.getResources().getText(R.string.texto_assistir_mais_tarde_metadados_adicionado));
                                btnAssistirMaisTarde.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_maistarde, 0, 0, 0);
                            } else {
                                btnAssistirMaisTarde.setText(activity.getResources().getText(R.string.texto_assistir_mais_tarde_metadados));
                                btnAssistirMaisTarde.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_relogio, 0, 0, 0);
                            }
                        }
                    });
                    // Each call replaces the listener, so only one is active and it acts on the
                    // state object just stored.
                    btnAssistirMaisTarde.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The button is disabled at once to block repeated taps. It is enabled
                            // again on cancel, on failure, when there is no connection, or by the
                            // next updateBtnFavorito call after a success.
                            v.setClickable(false);
                            v.setSoundEffectsEnabled(false);
                            // A media already in favourites asks for confirmation before deletion;
                            // otherwise it is added without a dialog.
                            if (checkFavorito.getResultado()) {
                                // The dialog title puts the media label between two string
                                // resources.
                                AlertDialog.Builder assistirMaisTardeDialogBuilder = new AlertDialog.Builder(activity);
                                assistirMaisTardeDialogBuilder.setTitle(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1) + " " + midia.getLabel() + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_2));
                                assistirMaisTardeDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.favorito_assistindo_dialog_cancelar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling restores the button without any request.
                                        v.setClickable(true);
                                        v.setSoundEffectsEnabled(true);
                                        dialog.dismiss();
                                    }
                                });

                                assistirMaisTardeDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.favorito_assistindo_dialog_excluir), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // The fragment's progress dialog is shown before the
                                        // background work; mHandler or liberarBtnFavorito
                                        // dismisses it.
                                        showLoading();
                                        // The network call runs off the UI thread through
                                        // AppCommon.performOnBackgroundThread, so views are
                                        // changed only through mHandler or runOnUiThread.
                                        AppCommon.performOnBackgroundThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With no connection this returns before any message
                                                // is sent, so the loading dialog is closed and the
                                                // button enabled again here.
                                                if (!HttpCommon.checkConnection(activity)) {
                                                    liberarBtnFavorito(v);
                                                    return;
                                                }
                                                // Starts as an empty ApiSuccessCheck, which is kept
                                                // when ApiClient throws UnknownHostException; the
                                                // exception is only printed.
                                                ApiSuccessCheck deleteFavorito = new ApiSuccessCheck();
                                                try {
                                                    deleteFavorito = ApiClient.deleteFavorito(activity, "" + midia.getId(), vodUser);
                                                } catch (UnknownHostException e) {
                                                    e.printStackTrace();
                                                }
                                                // Each outcome sends one Message to mHandler. arg1
                                                // is the drawable for the toast icon and obj is the
                                                // toast text.
                                                Message msg = new Message();
                                                // A null result sends no message, so the loading
                                                // dialog and the disabled button remain as they are.
                                                if (deleteFavorito != null) {
                                                    if (deleteFavorito.getSucesso()) {
                                                        msg.arg1 = R.drawable.btn_check;
                                                        msg.obj = ApiCommon.capitalize(midia.getLabel()) + " " + activity.getResources().getString(R.string.favorito_dialog_excluido_sucesso);
                                                        mHandler.sendMessage(msg);
                                                        // The state is flipped only after a successful
                                                        // delete, and the redraw is then posted to the UI
                                                        // thread.
                                                        checkFavorito.setResultado(false);
                                                        // updateBtnFavorito changes the button views, so it
                                                        // is run on the UI thread.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                updateBtnFavorito(checkFavorito);
                                                            }
                                                        });
                                                    } else {
                                                        // On a failed delete the button becomes usable
                                                        // again, and the toast reports the failure with the
                                                        // alert icon.
                                                        v.setClickable(true);
                                                        v.setSoundEffectsEnabled(true);
                                                        msg.arg1 = R.drawable.btn_alert;
                                                        msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1) + " " + midia.getLabel() + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);
                                                        mHandler.sendMessage(msg);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });

                                AlertDialog assistirMaisTardeDialog = assistirMaisTardeDialogBuilder.create();
                                assistirMaisTardeDialog.show();


                            } else {
                                showLoading();
                                // Adding follows the same pattern as deleting, without a
                                // confirmation dialog.
                                AppCommon.performOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Offline, the dialog is closed and the button enabled
                                        // again before returning.
                                        if (!HttpCommon.checkConnection(activity)) {
                                            liberarBtnFavorito(v);
                                            return;
                                        }
                                        // As with deletion, an UnknownHostException leaves this
                                        // empty object in place.
                                        ApiSuccessCheck setFavorito = new ApiSuccessCheck();

                                        try {
                                            setFavorito = ApiClient.setFavorito(activity, "" + midia.getId(), vodUser);
                                        } catch (UnknownHostException e) {
                                            e.printStackTrace();
                                        }
                                        Message msg = new Message();
                                        if (setFavorito != null) {
                                            if (setFavorito.getSucesso()) {
                                                // A successful add is tracked with the media type
                                                // slug as action and "<video id>|<slug>" as label.
                                                AppCommon.getVodApplication(activity).trackEvent(
                                                        getActivity().getResources().getString(R.string.metadados_texto_favorito_evento_ga),
                                                        ApiCommon.getTipoMidiaSlug(midia.getLabel()),
                                                        midia.getIdGloboVideos() + "|" + midia.getSlug(),
                                                        null
                                                );

                                                msg.arg1 = R.drawable.btn_check;
                                                msg.obj = ApiCommon.capitalize(midia.getLabel()) + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_adicionado_sucesso);
                                                mHandler.sendMessage(msg);
                                                // Marking the media as a favourite and redrawing on
                                                // the UI thread turns the button into its "added"
                                                // form.
                                                checkFavorito.setResultado(true);
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateBtnFavorito(checkFavorito);
                                                    }
                                                });
                                            } else {
                                                v.setClickable(true);
                                                v.setSoundEffectsEnabled(true);
                                                msg.arg1 = R.drawable.btn_alert;
                                                // The failure text picks the article " o " or " a "
                                                // with ApiCommon.isMasculino on the natureza,
                                                // followed by the lower-cased media type name.
                                                msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_adicionado_falha_1) + (ApiCommon.isMasculino(midia.getNatureza()) ? " o " : " a ") + ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_adicionado_falha_2);
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this fragment, so
     * messages from background threads are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows the toast with the icon in arg1 and the text in obj, then closes the loading
            // dialog opened by showLoading.
            AppCommon.showToast(activity, msg.arg1, (String) msg.obj);
            progressDialog.dismiss();
        }
    };

    public void createProgressBar() {
        LinearLayout linearLayoutProgressBar;
        // An existing progress layout in the activity is reused; otherwise a new one is inflated
        // without a parent. Only the inflated or found layout is filled, and it is added to
        // linearLayoutMetadadosProgressBar below.
        if (activity.findViewById(R.id.linearLayoutProgressBar) == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            linearLayoutProgressBar = (LinearLayout) layoutInflater.inflate(R.layout.fragment_midia_progress_bar, null);
        } else {
            linearLayoutProgressBar = (LinearLayout) activity.findViewById(R.id.linearLayoutProgressBar);
        }

        // Nothing is filled when the media has no duration text, and duracao then keeps its
        // earlier value.
        if (linearLayoutProgressBar != null && midia.getDuracao() != null && !"".equals(midia.getDuracao())) {

            // A two-part text is read as minutes:seconds, so "45:30" gives 45, and with three
            // parts the first two become first * 60 + second; the value is labelled "min". A text
            // without a colon makes ar[1] throw an ArrayIndexOutOfBoundsException.
            String ar[] = midia.getDuracao().split(":");
            duracao = ar.length == 2 ? Integer.parseInt(ar[0]) : (Integer.parseInt(ar[0]) * 60) + (Integer.parseInt(ar[1]));

            // The total label shows the minutes just computed, for example "45 min" for "45:30".
            TextView textView = (TextView) linearLayoutProgressBar.findViewById(R.id.textViewProgressBarDuracaoTotal);
            if (textView != null) {
                textView.setText(duracao + " min");
            }

            // The status starts as "not watched"; updateProgressBar replaces it once a result
            // arrives.
            textView = (TextView) linearLayoutProgressBar.findViewById(R.id.textViewProgressBarStatus);
            if (textView != null) {
                textView.setText(activity.getResources().getString(R.string.progress_bar_status_nao_assistiu));
                // The layout is attached only when the progress bar is enabled and the status view
                // exists, with 10 pixels of bottom padding on the container.
                if (getResources().getBoolean(R.bool.exibe_progress_bar)) {
                    LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.linearLayoutMetadadosProgressBar);
                    linearLayout.setPadding(0, 0, 0, 10);
                    linearLayout.addView(linearLayoutProgressBar);
                }
            }
        }
    }

    /**
     * Atualiza os campos referentes a progress bar
     *
     * @param progress
     */
    public void updateProgressBar(Progress progress) {
        // Offline, the method returns before even storing the progress on the media.
        if ((!HttpCommon.checkConnection(activity))) {
            return;
        }

        // The current media keeps the latest Progress, including a failed one.
        midia.setProgress(progress);

        LinearLayout linearLayoutProgressBar = (LinearLayout) activity.findViewById(R.id.linearLayoutProgressBar);
        // The bar changes only when a progress layout exists and the result reports success.
        if (linearLayoutProgressBar != null && progress != null && progress.getSucesso()) {
            SaundProgressBar progressBar = (SaundProgressBar) linearLayoutProgressBar.findViewById(R.id.progressBarProgresso);
            // Resultado is a percentage. Values strictly between 0 and 2 show as 2 so that a small
            // progress is visible, and others are rounded up, for example 37.2 becomes 38.
            if (progress.getResultado() > 0 && progress.getResultado() < 2) {
                progressBar.setProgress(2);
            } else {
                progressBar.setProgress((int) Math.ceil(progress.getResultado()));
            }

            // The watched time label is written only for a positive result.
            if (progress.getResultado() > 0) {
                TextView textView = (TextView) linearLayoutProgressBar.findViewById(R.id.textViewProgressBarDuracao);
                if (textView != null) {
                    String duracaoParcialString = " min";
                    // Watched time is duracao times the percentage over 100. For example, 90
                    // minutes at 50.0 gives 45, shown as "45 min".
                    double duracaoParcialDouble = duracao * (progress.getResultado() / 100);
                    // Less than one minute is shown in seconds. For example, 40 minutes at 1.5
                    // gives 0.6, which becomes 36 and is shown as "36 seg"; the fraction is cut by
                    // the int cast.
                    if (duracaoParcialDouble < 1) {
                        duracaoParcialDouble *= 60;
                        duracaoParcialString = " seg";
                    }
                    textView.setText((int) duracaoParcialDouble + duracaoParcialString);
                }
            }

            TextView textView = (TextView) linearLayoutProgressBar.findViewById(R.id.textViewProgressBarStatus);
            if (textView != null) {
                // A result of 0 shows "not watched". Otherwise the progress date is parsed with
                // "yyyy-MM-dd hh:mm:ss" and shown as "dd/MM/yyyy" in the separate date view, while
                // the status view gets the "watched" text.
                if (progress.getResultado() == 0) {
                    textView.setText(getResources().getString(R.string.progress_bar_status_nao_assistiu));
                } else {
                    try {
                        Calendar hoje = new GregorianCalendar();
                        hoje.setTime(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).parse(progress.getData()));
                        String dataProgresso = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(hoje.getTime());
                        textView.setText(getResources().getString(R.string.progress_bar_status_assistiu));
                        textView = (TextView) linearLayoutProgressBar.findViewById(R.id.textViewProgressBarStatusData);
                        textView.setText(dataProgresso);
                    } catch (ParseException e) {
                        // A date that does not parse clears the status text and leaves the date
                        // view as it was.
                        Log.d(TAG, "Formato de data de progresso invalido: " + progress.getData());
                        textView.setText("");
                    }
                }
            }
        }
    }

    /**
     * Atualiza os campos referentes a midias relacionadas
     *
     * @param midiasRelacionadas
     */
    public void updateMidiasRelacionadas(Midias midiasRelacionadas) {

        //nao atualiza em caso de falha
        if (midiasRelacionadas == null || midiasRelacionadas.getMidias().size() <= 0 || activity.findViewById(R.id.linearLayoutMidiasRelacionadas) != null || getActivity() == null || !isAdded()) {
            // Nothing is drawn for a null or empty result, when the list view is already in the
            // activity from an earlier call, or when the fragment is detached. The activity's
            // loading indicator is closed on this path too.
            activity.dismissLoading();
            return;
        }

        //bindando a layouts
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The container is inflated without a parent, filled with one item per related media, and
        // attached to the activity at the end.
        LinearLayout linearLayoutMidiasRelacionadas = (LinearLayout) layoutInflater.inflate(R.layout.fragment_midias_relacionadas, null);

        // Items go into the inner list of the inflated container, whose id is the one the guard
        // above checks on later calls.
        LinearLayout listMidiasRelacionadas = (LinearLayout) linearLayoutMidiasRelacionadas.findViewById(R.id.linearLayoutMidiasRelacionadas);
        for (Midia midiaRelacionada : midiasRelacionadas.getMidias()) {

            LinearLayout itemMidiasRelacionadas = null;
            // Item layout follows the same metadados_tipo setting as the main image: "thumb" uses
            // item_midia and anything else uses item_midia_card.
            if ("thumb".equals(getResources().getString(R.string.metadados_tipo))) {
                itemMidiasRelacionadas = (LinearLayout) layoutInflater.inflate(R.layout.item_midia, null);
            } else {
                itemMidiasRelacionadas = (LinearLayout) layoutInflater.inflate(R.layout.item_midia_card, null);
            }
            //atribuindo a midia relacionada a propriedade "tag" para que se possa recuperar a midia no click do item
            itemMidiasRelacionadas.setTag(midiaRelacionada);
            //criando a acao para click no item
            itemMidiasRelacionadas.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The related media is read back from the clicked view's tag, so one listener
                    // class serves every item.
                    Intent intent = new Intent(getActivity(), MetadadosActivity.class);
                    Midia midiaRelacionada = (Midia) v.getTag();

                    intent.putExtra("midia", midiaRelacionada);
                    // The new screen receives the path "relacionados/<current slug>/<related
                    // slug>", built from this fragment's midia field at click time.
                    intent.putExtra("pathSlug", "relacionados" + "/" + midia.getSlug() + "/" + midiaRelacionada.getSlug());

                    // Offline, the tap does nothing.
                    if (!HttpCommon.checkConnection(activity)) {
                        return;
                    }
                    startActivity(intent);
                }
            });

            System.gc();

            //adicionando dados no item
            createItemMidiasRelacionadas(itemMidiasRelacionadas, midiaRelacionada);

            // Items are added in the order returned by the service.
            listMidiasRelacionadas.addView(itemMidiasRelacionadas);
        }

        //incluindo o parent a activity para que seja exibido
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas);
        // Without the target container in the activity, the items are built but not shown.
        if (linearLayout != null) {
            linearLayout.addView(linearLayoutMidiasRelacionadas);
        }
        // The loading indicator shown in onCreate is closed once the list is in place.
        activity.dismissLoading();
    }

    /**
     * Cria uma midia relacionada conforme layout "item_midia.xml"
     *
     * @param view
     * @param midiaRelacionada
     */
    public void createItemMidiasRelacionadas(View view, Midia midiaRelacionada) {
        // Shared between sections, this view is reassigned before each use.
        TextView textView = null;
        // The title view is kept apart because the season and episode step may change its line
        // count.
        TextView tituloTextView = (EllipsizingTextView) view.findViewById(R.id.textViewMidiaTitulo);

        /**
         * Forma os campos dos metadados customizados
         */
        if (getResources().getBoolean(R.bool.is_custom_metadados)) {

            // In the custom layout, the metadata block is centred and the title loses
            // CENTER_VERTICAL, since addRule with 0 removes that rule.
            RelativeLayout relativeLayoutMidiaMetadados = (RelativeLayout) view.findViewById(R.id.relativeLayoutMidiaMetadados);
            relativeLayoutMidiaMetadados.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams layoutParams;
            // The existing layout params are changed in place and set back, so the title's other
            // rules remain.
            layoutParams = (RelativeLayout.LayoutParams) tituloTextView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            tituloTextView.setLayoutParams(layoutParams);

            //Exibe os detalhes customizados do item
            view.findViewById(R.id.detalhesItemMidiaCustom).setVisibility(View.VISIBLE);

            //Tempo de preparo

            textView = (TextView) view.findViewById(R.id.textViewMetadadosTPreparo);
            // Unlike the main screen, a missing preparation time hides the field instead of
            // showing "-"; the icon appears only with a value.
            if (textView != null && midiaRelacionada.getMetadados().getTempoPreparo() != null && !"".equals(midiaRelacionada.getMetadados().getTempoPreparo())) {

                ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMetadadosTPreparo);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.metadados2);
                    imageView.setVisibility(View.VISIBLE);
                }

                textView.setText(midiaRelacionada.getMetadados().getTempoPreparo());
                textView.setVisibility(View.VISIBLE);
            }


            //Dificuldade
            textView = (TextView) view.findViewById(R.id.textViewMetadadosDific);
            // Difficulty follows the same rule with the metadados4 icon.
            if (textView != null && midiaRelacionada.getMetadados().getDificuldade() != null && !"".equals(midiaRelacionada.getMetadados().getDificuldade())) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMetadadosDific);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.metadados4);
                    imageView.setVisibility(View.VISIBLE);
                }

                textView.setText(midiaRelacionada.getMetadados().getDificuldade());
                textView.setVisibility(View.VISIBLE);
            }
        } else {

            /**
             * Informa que a view pai que contem os dados dos metadados deve ser exibida
             */
            LinearLayout itemMidiaPadrao = (LinearLayout) view.findViewById(R.id.detalhesItemMidiaPadrao);
            // The standard details container is shown only when this item layout has it.
            if (itemMidiaPadrao != null) {

                itemMidiaPadrao.setVisibility(View.VISIBLE);
            }

            // Nome do Programa
            textView = (TextView) view.findViewById(R.id.textViewMidiaPrograma);
            // The program name is shown in upper case using the default locale.
            if (textView != null && midiaRelacionada.getMetadados() != null && midiaRelacionada.getMetadados().getPrograma() != null && !"".equals(midiaRelacionada.getMetadados().getPrograma())) {
                textView.setText(midiaRelacionada.getMetadados().getPrograma().toUpperCase(Locale.getDefault()));
                textView.setVisibility(View.VISIBLE);
            }

            // Informações sobre Duração, Pais e Ano
            textView = (TextView) view.findViewById(R.id.textViewMidiaDuracaoAnoPaises);
            // insereHifen puts " - " only between parts that are present.
            String text = "";
            boolean insereHifen = false;
            // For example, "45:00" gives "45 min", a date adds " - YYYY" and countries X and Y add
            // " - X, Y, ". The final trim leaves "45 min - YYYY - X, Y".
            if (midiaRelacionada.getDuracao() != null && !"".equals(midiaRelacionada.getDuracao())) {
                String[] ar = midiaRelacionada.getDuracao().split(":");
                // The related item's length stays local: the duracao field is this fragment's midia's.
                int duracao = ar.length == 2 ? Integer.parseInt(ar[0]) : (Integer.parseInt(ar[0]) * 60) + (Integer.parseInt(ar[1]));
                text += (duracao + " min");
                insereHifen = true;
            }

            // The year is again the first four characters of the date text.
            if (midiaRelacionada.getMetadados().getData() != null && !"".equals(midiaRelacionada.getMetadados().getData())) {
                if (insereHifen) {
                    text += " - ";
                }
                text += (midiaRelacionada.getMetadados().getData().substring(0, 4));
                insereHifen = true;
            }

            if (midiaRelacionada.getMetadados().getPaises() != null && midiaRelacionada.getMetadados().getPaises().size() > 0) {
                if (insereHifen) {
                    text += " - ";
                }
                for (String pais : midiaRelacionada.getMetadados().getPaises()) {
                    text += (pais + ", ");
                }
            }
            // With the separators added only between parts, the trim normally removes just the
            // last country's ", ".
            if (text.endsWith(", ") || text.endsWith("- ")) {
                text = text.substring(0, text.length() - 2);
            }

            if (textView != null && !"".equals(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }

            // Verificando se esta em HD
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMidiaHd);
            // Here isHd is read as a Boolean that may be null, and the icon is shown only for
            // true.
            if (imageView != null && midiaRelacionada.isHd() != null) {
                if (midiaRelacionada.isHd()) {
                    imageView.setImageResource(R.drawable.hd);
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            // Informações sobre Temporada e Episodio
            textView = (TextView) view.findViewById(R.id.textViewMidiaMetadados);
            // Season and episode are formatted as HTML, with numbers in bold.
            if (textView != null) {
                boolean temTemporada = false;
                text = "";
                // The default display width in pixels chooses long or short labels: above 480 the
                // full words, otherwise the abbreviations.
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				/*
                 * Metrics para exibição dos tipos para Temporada/Episodio
				 */
                //Verificando Temporada
                if (midiaRelacionada.getMetadados().getTemporada() != Integer.MIN_VALUE && midiaRelacionada.getMetadados().getTemporada() != 0) {
                    // Season and episode are each skipped when 0 or Integer.MIN_VALUE.
                    if (metrics.widthPixels > 480) {
                        text += ("Temporada: <b>" + midiaRelacionada.getMetadados().getTemporada() + "</b>");
                    } else {
                        text += ("Temp.: <b>" + midiaRelacionada.getMetadados().getTemporada() + "</b>");
                    }

                    temTemporada = true;
                }
                // Verificando se existe dados do Episodio e caso sim, obtem as informações
                if (midiaRelacionada.getMetadados().getNumero() != Integer.MIN_VALUE && midiaRelacionada.getMetadados().getNumero() != 0) {
                    // Three non-breaking spaces separate episode from season when both are
                    // present.
                    if (temTemporada) {
                        text += "&nbsp;&nbsp;&nbsp;";
                    }

                    if (metrics.widthPixels > 480) {
                        text += ("Epis\ufffd\ufffddio: <b>" + midiaRelacionada.getMetadados().getNumero() + "</b>");
                    } else {
                        text += ("Ep.: <b>" + midiaRelacionada.getMetadados().getNumero() + "</b>");
                    }
                }

                // With neither season nor episode, the title is allowed three lines to use the
                // free space; otherwise the HTML text is set.
                if ("".equals(text)) {
                    if (tituloTextView != null) {
                        tituloTextView.setMaxLines(3);
                    }
                } else {
                    textView.setText(Html.fromHtml(text));
                }
            }
        }

        // Exibindo a Imagem da midia
        SmartImageView smartImageView = (SmartImageView) view.findViewById(R.id.imageViewMidiaImagem);
        // The border is shown only when an image URL was found.
        final ImageView borderImageView = (ImageView) view.findViewById(R.id.borderImageViewMetadadosImagem);
        if (smartImageView != null) {
            //baixando a imagem
            String url = null;
            // The low-resolution image is preferred, with the low-resolution thumb as fallback.
            if (midiaRelacionada.getImagemBaixa() != null && !"".equals(midiaRelacionada.getImagemBaixa())) {
                url = midiaRelacionada.getImagemBaixa();
            } else if (midiaRelacionada.getThumbBaixa() != null && !"".equals(midiaRelacionada.getThumbBaixa())) {
                url = midiaRelacionada.getThumbBaixa();
            }

            // Without either URL the image view and its inner progress bar keep their layout
            // state.
            if (url != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarThumbInterno);
                // The load is handed to the shared ImageLoader instance. The inner progress bar is
                // hidden right after the request is made, not when the image arrives.
                ImageLoader.getInstance().displayImage(url, smartImageView);
                smartImageView.setVisibility(View.VISIBLE);

                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (borderImageView != null) {
                    borderImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Verificando tempo em minutos
        textView = (TextView) view.findViewById(R.id.textViewMidiaTempo);
        // A null or empty duration is skipped here.
        if (textView != null && midiaRelacionada.getDuracao() != null && !"".equals(midiaRelacionada.getDuracao())) {
            String duracao;
            // Same zero padding and "00" hour removal as the main screen's duration.
            if (midiaRelacionada.getDuracao().length() == 1 || midiaRelacionada.getDuracao().length() == 4 || midiaRelacionada.getDuracao().length() == 7) {
                duracao = "0" + midiaRelacionada.getDuracao();
            } else {
                duracao = midiaRelacionada.getDuracao();
            }
            String duracaoSplit[] = duracao.split(":");
            // Only a three-part text starting with "00" loses its hour part, so "01:05:30" is
            // shown as it is.
            textView.setText(duracaoSplit.length > 2 && duracaoSplit[0].equals("00") ? (duracaoSplit[1] + ":" + duracaoSplit[2]) : duracao);

            textView.setVisibility(View.VISIBLE);
        }

        // Nome do Programa
        textView = (TextView) view.findViewById(R.id.textViewMidiaPrograma);
        // This runs for both branches, so the custom layout also gets the upper-cased program
        // name.
        if (textView != null && midiaRelacionada.getMetadados() != null && midiaRelacionada.getMetadados().getPrograma() != null && !"".equals(midiaRelacionada.getMetadados().getPrograma())) {
            textView.setText(midiaRelacionada.getMetadados().getPrograma().toUpperCase(Locale.getDefault()));
            textView.setVisibility(View.VISIBLE);
        }

        // Titulo da midia
        if (tituloTextView != null && midiaRelacionada.getTitulo() != null && !"".equals(midiaRelacionada.getTitulo())) {
            tituloTextView.setText(midiaRelacionada.getTitulo());
            tituloTextView.setVisibility(View.VISIBLE);
        }

        //Titulo para chamada de card
        TextView cardTituloTextView;
        // Same composition as the main screen's card title, for example "Show - Ep. 3: Pilot".
        cardTituloTextView = (TextView) view.findViewById(R.id.textViewMidiaCardTitulo);
        String tituloCard = "";
        if (cardTituloTextView != null && midiaRelacionada.getTitulo() != null && !"".equals(midiaRelacionada.getTitulo())) {
            if (midiaRelacionada.getMetadados() != null && midiaRelacionada.getMetadados().getProgramaCompleto() != null && midiaRelacionada.getMetadados().getProgramaCompleto().getTitulo() != null && !"".equals(midiaRelacionada.getMetadados().getProgramaCompleto().getTitulo())) {
                tituloCard += midiaRelacionada.getMetadados().getProgramaCompleto().getTitulo();

                if (midiaRelacionada.getMetadados().getNumero() != Integer.MIN_VALUE && midiaRelacionada.getMetadados().getNumero() != 0) {
                    tituloCard += ("".equals(tituloCard) ? "" : " - ") + "Ep. " + midiaRelacionada.getMetadados().getNumero();
                }
            }

            tituloCard += ("".equals(tituloCard) ? "" : ": ") + midiaRelacionada.getTitulo();

            cardTituloTextView.setVisibility(View.VISIBLE);
            cardTituloTextView.setText(tituloCard);
        }

        //Subtitulo para chamada de card
        TextView cardSubtituloTextView;
        // Same composition for the secondary titles, shown only when the related media has a
        // non-empty secondary title.
        cardSubtituloTextView = (TextView) view.findViewById(R.id.textViewMidiaCardSubtitulo);
        String subTitCard = "";
        if (cardSubtituloTextView != null && midiaRelacionada.getTituloSecundario() != null && !"".equals(midiaRelacionada.getTituloSecundario())) {
            if (midiaRelacionada.getMetadados() != null && midiaRelacionada.getMetadados().getProgramaCompleto() != null && midiaRelacionada.getMetadados().getProgramaCompleto().getTituloSecundario() != null && !"".equals(midiaRelacionada.getMetadados().getProgramaCompleto().getTituloSecundario())) {
                subTitCard += midiaRelacionada.getMetadados().getProgramaCompleto().getTituloSecundario();

                if (midiaRelacionada.getMetadados().getNumero() != Integer.MIN_VALUE && midiaRelacionada.getMetadados().getNumero() != 0) {
                    subTitCard += ("".equals(subTitCard) ? "" : " - ") + "Ep. " + midiaRelacionada.getMetadados().getNumero();
                }
            }

            subTitCard += ("".equals(subTitCard) ? "" : ": ") + midiaRelacionada.getTituloSecundario();

            cardSubtituloTextView.setVisibility(View.VISIBLE);
            cardSubtituloTextView.setText(subTitCard);
        }
    }

    /**
     * Atualiza dados conforme retorno
     */
    @Override
    public void onResume() {
        // Receivers are registered again only after onPause removed them, each with a fresh filter
        // for its single action.
        super.onResume();
        // The flag is cleared after registering, so another resume without a pause does not
        // register the same receivers twice.
        if (receiversPausados) {
            activity.registerReceiver(checkFavoritoReceiver, new IntentFilter(CheckFavoritoTask.INTENT));
            activity.registerReceiver(midiasRelacionadasReceiver, new IntentFilter(MidiasRelacionadasTask.INTENT));
            activity.registerReceiver(metadadosReceiver, new IntentFilter(MetadadosTask.INTENT));
            receiversPausados = false;
        }
        // A user who logged in after this screen was created (vodUser never set, but the user is
        // now successful and the token unexpired, as onCreate tests) causes the activity to finish
        // and restart with the same intent, so the favourite state is loaded for that user. Without
        // a connection the activity still finishes and is not restarted.
        if ((vodUser == Long.MIN_VALUE) && ((AppCommon.getVodApplication(activity) != null) && (AppCommon.getVodApplication(activity).getUsuario() != null) && (AppCommon.getVodApplication(activity).getUsuario().getSuccess()) && new Date().getTime() < new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO))) {
            // The current intent is read before finish, then reused to start the same screen
            // again.
            Intent intent = activity.getIntent();
            activity.finish();

            if (!HttpCommon.checkConnection(activity)) {
                return;
            }
            startActivity(intent);
        } else if (AppCommon.getBooleanSharedPreferences(activity, "reloadProgressBar")) {
            // The flag set before opening the player is cleared first, so the progress is
            // refetched once per return.
            AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", false);
            // The progress is requested for any Usuario present, and a NullPointerException in
            // this step is printed and ignored.
            if (AppCommon.getVodApplication(activity) != null) {
                try {
                    Usuario usuario = AppCommon.getVodApplication(activity).getUsuario();
                    // A media still loading through MetadadosTask has no progress to refresh.
                    if (midia != null && usuario != null) {
                        ProgressTask progressTask = new ProgressTask(MetadadosFragment.this, midia, usuario.getVodUser());
                        AsyncTaskInstrumentation.execute(progressTask);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Remove os receivers ao sobrepor a actvity
     */
    @Override
    public void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, for example after
        // onPause removed it. The exception is caught and printed, and the receivers after the
        // failing call are not unregistered by this method.
        try {
            activity.unregisterReceiver(checkFavoritoReceiver);
            activity.unregisterReceiver(midiasRelacionadasReceiver);
            activity.unregisterReceiver(metadadosReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Remove os receivers ao sobrepor a actvity
     */
    @Override
    public void onPause() {
        // When all three receivers were registered and are removed here, onResume registers them
        // again.
        try {
            // A receiver that was never registered makes the first failing call throw; the empty
            // catch then skips the rest and leaves receiversPausados false.
            activity.unregisterReceiver(checkFavoritoReceiver);
            activity.unregisterReceiver(midiasRelacionadasReceiver);
            activity.unregisterReceiver(metadadosReceiver);
            // Set only after all three removals succeed.
            receiversPausados = true;

        } catch (Exception e) {
        }
        super.onPause();
    }

    //Gets and Sets
    public Midia getMidia() {
        return midia;
    }

    /**
     * Only replaces the field. updateMetadados draws from its own parameter, while the play
     * buttons and favourite handlers read this field, so a new media also needs this call for
     * playback to use it.
     */
    public void setMidia(Midia midia) {
        this.midia = midia;
    }

    public String getPathSlug() {
        return pathSlug;
    }

    /**
     * Has to run before onCreate for the tracking there to use this path.
     */
    public void setPathSlug(String pathSlug) {
        this.pathSlug = pathSlug;
    }

    public void showLoading() {
        // Uses the fragment's own dialog, which is separate from the activity loading indicator
        // opened in onCreate.
        progressDialog.setMessage(getResources().getString(R.string.texto_aguardando));
        progressDialog.show();
    }

    /**
     * Fecha o dialog de carregamento e libera o botao de favorito na thread de UI.
     */
    private void liberarBtnFavorito(final View v) {
        // Called from the background favourite runnables when there is no connection; the dialog
        // and button changes are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                v.setClickable(true);
                v.setSoundEffectsEnabled(true);
            }
        });
    }
}
