/*
 * Holds the app-wide state that screens share. This covers the signed-in user, which is kept in
 * the "VodUser" SharedPreferences, plus user data, info, token and an ad timestamp, all reached
 * through getters and setters. onCreate turns on analytics when a build flag allows it, starts two
 * polls that reschedule themselves, sets up the shared image loader and forces a pt-BR locale.
 * initUsuario loads the user from preferences, persisteUsuario saves it and destruirUsuario clears
 * the session, while isLoggedIn looks only at a token expiry stored through AppPrefs. The tracker
 * is created only in configureDevice, so usuario must be set first, and reinit, close and
 * destruirUsuario need the tracker to exist already.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.task.SinalAbertoTask;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import br.tv.horizonte.vod.padrao.android.vo.Info;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VodApplication extends Application {
    /**
     * Null until configureDevice runs; trackView checks for null before use, and the other tracker
     * methods rely on it being set.
     */
    private EasyTracker easyTracker;

    private SharedPreferences settings;
    private Usuario usuario;
    private DadosUsuario dadosUsuario;
    private TokenUser tokenUser;

    /**
     * Only stored and returned by this class; it stays 0 until a caller sets it.
     */
    private long publicidadeTimestampFechado = 0L;

    /**
     * Static, so shared for the whole process; this class never assigns it.
     */
    public static SlidingActivityHelper mHelper = null;
    /**
     * Created while the Application is constructed on the main thread, so both polls post to the
     * main looper; separate handlers keep the two schedules independent.
     */
    private Handler handlerAoVivo = new Handler();
    private Handler handlerSinalAberto = new Handler();
    /**
     * Set in onCreate and read by the background runnable in configureDevice.
     */
    private Context context = null;
    private Info info = null;
    /**
     * Written from a background thread in configureDevice.
     */
    private ArrayList<Dispositivo> dispositivos = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed as early as possible, before onCreate and before any other
        // code touches classes outside the primary dex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // Boolean resources switch features per build, so each flavour can turn comScore and the
        // polls on or off.
        if (getResources().getBoolean(R.bool.has_comScore)) {
            comScore.setAppContext(this.getApplicationContext());
            comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");
            comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
            comScore.setAppName(getResources().getString(R.string.app_name) + " App");
        }

        if (getResources().getBoolean(R.bool.has_aovivo)) {
            Log.d("Tem sinal ao vivo", "tem sinal ao vivo");
            // Calling run() directly makes the first poll happen during onCreate; after that it
            // posts itself again every interval and is never removed, so it lasts as long as the
            // process.
            runnableAoVivo.run();
        }

        if (getResources().getBoolean(R.bool.has_sinalaberto)) {
            Log.d("Tem sinal aberto", "tem sinal aberto");
            runnableSinalAberto.run();
        }

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory of
        // cached bitmaps.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Five loader threads run at priority NORM_PRIORITY - 2 = 3, so decoding yields to the UI
        // thread; only one size of each image URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000)) //2Mb
                .build();
        // The ImageLoader singleton must be initialised before any screen asks it to display an
        // image.
        ImageLoader.getInstance().init(config);

        // Locale.setDefault changes Java formatting such as dates and numbers, while
        // updateConfiguration makes resource lookups resolve pt-BR strings.
        Locale locale = new Locale("pt", "BR");

        Locale.setDefault(locale);
        Configuration locConfig = getBaseContext().getResources().getConfiguration();
        locConfig.locale = locale;
        getBaseContext().getResources().updateConfiguration(locConfig, getBaseContext().getResources().getDisplayMetrics());
    }

    // Polls the live signal periodically, skipping the request while the app is in background
    private Runnable runnableAoVivo = new Runnable() {

        @Override
        public void run() {
            // When offline no task is created, but the reschedule below still runs, so polling
            // resumes once the connection returns.
            if (HttpCommon.checkConnection(getApplicationContext())) {
                AoVivoTask t = new AoVivoTask(getApplicationContext(), false);

                // The task is cancelled before it runs while another app's activity is on top; the
                // loop keeps going, so requests start again when the app returns.
                if (isApplicationBroughtToBackground()) {
                    Log.d("Background Ao vivo","Background Ao Vivo");
                    t.cancel(true);
                } else {
                    AsyncTaskInstrumentation.execute(t);
                }
            }

            // The interval in milliseconds comes from an integer resource. The reschedule sits
            // outside the connection check, so every run posts the next one whatever happened.
            handlerAoVivo.postDelayed(this, Long.valueOf(getApplicationContext().getResources().getInteger(R.integer.tempo_runnable_ao_vivo)));
        }
    };
    /**
     * Follows the same pattern as the live poll but has its own handler and interval resource, and
     * it does not log in the background branch.
     */
    private Runnable runnableSinalAberto = new Runnable() {

        @Override
        public void run() {
            if (HttpCommon.checkConnection(getApplicationContext())) {
                SinalAbertoTask t = new SinalAbertoTask(getApplicationContext());

                if (isApplicationBroughtToBackground()) {
                    t.cancel(true);
                } else {
                    AsyncTaskInstrumentation.execute(t);
                }
            }

            handlerSinalAberto.postDelayed(this, Long.valueOf(getApplicationContext().getResources().getInteger(R.integer.tempo_runnable_sinal_aberto)));
        }
    };

    /**
     * Only creates the tracker and fetches the device count; no session hit is sent here.
     */
    public void initGoogleAnalyticsTracker() {
        this.configureDevice();
    }

    public void reinitGoogleAnalyticsTracker() {
        // Sends a screen hit with session control "start" through the existing tracker before
        // configureDevice fetches it again.
        MapBuilder mapBuilder = MapBuilder.createAppView();
        mapBuilder.set("&sc", "start");
        easyTracker.send(mapBuilder.build());
        this.configureDevice();
    }

    /**
     * EasyTracker.getInstance returns a shared instance, so repeated calls reuse the same tracker.
     */
    private void configureDevice() {
        easyTracker = EasyTracker.getInstance(this);

        // Long.MIN_VALUE is the default initUsuario reads when no "vodUser" is stored, so a user
        // without an id skips the device lookup.
        if (Long.MIN_VALUE != usuario.getVodUser()) {
            AppCommon.performOnBackgroundThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The network call runs off the main thread; for example, 3
                                // devices returned stores 3 under AppPrefs.DISPOSITIVOS.
                                dispositivos = ApiClient.getDispositivos(context, usuario.getVodUser()).getResultados();
                                if (dispositivos != null) {
                                    Log.d("QUANTIDADE - ", "QUANTIDADE DE DISPOSITIVOS - " + dispositivos.size());
                                    new AppPrefs(context).putInt(context, AppPrefs.DISPOSITIVOS, dispositivos.size());
                                }
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (UnknownHostException ex) {
                                ex.printStackTrace();
                            } catch(RuntimeException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Session control "end" closes the analytics session opened by reinitGoogleAnalyticsTracker.
     */
    public void closeGoogleAnalyticsTracker() {
        MapBuilder mapBuilder = MapBuilder.createAppView();
        mapBuilder.set("&sc", "end");
        easyTracker.send(mapBuilder.build());
    }

    public void trackView(String page) {
        // Only the exact string "/" is left as is; every other page gets a slash in front, so
        // "home" becomes "/home".
        if (!"/".equals(page)) {
            page = "/" + page;
        }

        Log.d("VodApplication.trackView", "page: " + page);

        // Hits are silently dropped until configureDevice has created the tracker.
        if (easyTracker != null) {
            EasyTrackerHelper.sendScreen(easyTracker, page, this);
        }
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d("VodApplication.trackEvent", "cat: " + category + " - act: " + action + " - lab: " + label + "- val: " + value);
        // The value argument appears only in the log line and is not passed on.
        EasyTrackerHelper.sendEvent(easyTracker, category, action, label, this);
    }

    /**
     * Rebuilds usuario from preferences. With both an id and a token it logs the user in; with
     * only authorizer and username it keeps those identity fields; otherwise usuario stays empty.
     * Mode 0 is MODE_PRIVATE.
     */
    public void initUsuario() {
        usuario = new Usuario();

        settings = getSharedPreferences("VodUser", 0);

        long vodUser = settings.getLong("vodUser", Long.MIN_VALUE);
        String vodToken = settings.getString("vodToken", null);
        String vodAutorizador = settings.getString("vodAutorizador", null);
        String vodUsername = settings.getString("vodUsername", null);

        if (vodUser != Long.MIN_VALUE && vodToken != null) {
            usuario.login(vodUser, vodToken, vodAutorizador, vodUsername);
        } else if (vodAutorizador != null && vodUsername != null) {
            usuario.setVodAutorizador(vodAutorizador);
            usuario.setVodUsername(vodUsername);
        } else {
            Log.d("VodApplication", "Não foi possível recuperar o usuário");
        }
    }

    public void persisteUsuario() {
        settings = getSharedPreferences("VodUser", 0);
        SharedPreferences.Editor editSettings = settings.edit();

        editSettings.putLong("vodUser", usuario.getVodUser());
        editSettings.putString("vodToken", usuario.getVodToken());
        editSettings.putString("vodAutorizador", usuario.getVodAutorizador());
        editSettings.putString("vodUsername", usuario.getVodUsername());

        // commit writes synchronously, so the user is on disk before this method returns.
        editSettings.commit();

        Log.d("VodApplication", "Usuario foi salvo na sessão com sucesso!");
    }

    public void destruirUsuario() {
        settings = getSharedPreferences("VodUser", 0);
        SharedPreferences.Editor editSettings = settings.edit();

        // Within one commit, clear is applied before the puts, so authorizer and username survive
        // and the next initUsuario takes its identity-only branch.
        editSettings.clear();
        editSettings.putString("vodAutorizador", usuario.getVodAutorizador());
        editSettings.putString("vodUsername", usuario.getVodUsername());

        AppPrefs appPrefs = new AppPrefs(getApplicationContext());
        // An expiry of 0 makes isLoggedIn return false, since the current time is always greater.
        appPrefs.putLong(getApplicationContext(), AppPrefs.TOKEN_EXPIRACAO, 0L);

        appPrefs.putString(this, "LAST_VOD_USERNAME", null);
        appPrefs.putString(this, AppPrefs.USER_PEID, null);
        appPrefs.putString(this, AppPrefs.USER_UEID, null);
        appPrefs.putString(this, AppPrefs.OPERADORA, null);
        appPrefs.putString(this, AppPrefs.OPERADORA_NOME, null);
        // Resets custom metric 1 on the tracker, which therefore must already exist.
        easyTracker.set(Fields.customMetric(1), "0");

        editSettings.commit();

        Log.d("VodApplication", "Usuario foi removido da sessão com sucesso!");
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;

        AppPrefs appPrefs = new AppPrefs(this);
        // Stores the ueid and the authorizer joined by an underscore; for example, "u1" and "op"
        // give "u1_op". destruirUsuario clears this key.
        appPrefs.putString(this, "LAST_VOD_USERNAME", this.usuario.getVodUeid() + "_" + this.usuario.getVodAutorizador());
    }

    public DadosUsuario getDadosUsuario() {
        return dadosUsuario;
    }

    public void setDadosUsuario(DadosUsuario dadosUsuario) {
        this.dadosUsuario = dadosUsuario;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public TokenUser getTokenUser() {
        return tokenUser;
    }

    public void setTokenUser(TokenUser tokenUser) {
        this.tokenUser = tokenUser;
    }

    public long getPublicidadeTimestampFechado() {
        return publicidadeTimestampFechado;
    }

    public void setPublicidadeTimestampFechado(long publicidadeTimestampFechado) {
        this.publicidadeTimestampFechado = publicidadeTimestampFechado;
    }

    /**
     * Looks only at the top running task. The result is true only when its top activity belongs to
     * another package, and an empty task list counts as foreground.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static, so it works from any context without the Application instance; only the stored token
     * expiry in milliseconds matters, not the usuario field. For example, an expiry of 1000 with a
     * current time of 999 gives true.
     */
    public static boolean isLoggedIn(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);

        long expiracao = appPrefs.getLong(context, AppPrefs.TOKEN_EXPIRACAO);
        Date now = new Date();

        if (now.getTime() < expiracao) {
            Log.d("Auth", "Usuário está autenticado, token expira " + new Date(expiracao));
            return true;
        }

        return false;
    }
}
