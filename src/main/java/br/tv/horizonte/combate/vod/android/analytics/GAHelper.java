/*
 * Sends Google Analytics hits through one static tracker that init creates; every method that
 * sends a hit reads that tracker, so init has to run before any of them. Most event methods build
 * a label by joining slugfy-normalised parts with a pipe. They hand it to sendGenericEvent, which
 * logs the hit, turns it into a parameter map with buildEvent and sends it. Every hit sent through
 * sendGenericEvent carries a Constants string as its category and CHANNEL as its action. The two
 * setDimensions overloads send event hits carrying only custom dimensions, and eventSendScreen
 * sends a screen-view hit.
 */
package br.tv.horizonte.combate.vod.android.analytics;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import br.tv.horizonte.combate.vod.android.utils.DeviceUtils;
import br.tv.horizonte.combate.vod.android.utils.Log;

import com.selvoro.video.player.PlayerOption;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.iid.InstanceID;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GAHelper {

    /**
     * Passed into the action slot of sendGenericEvent by every event method, while the Constants
     * string goes into the category slot.
     */
    private final static String CHANNEL = "Combate Play";
    private final static String OS = "Android";
    /**
     * Joins label segments; slugfy turns a pipe inside a slugged segment into a dash, so slugged
     * segments cannot add extra separators.
     */
    private static String sep = "|";

    /**
     * Set only by init and null before it; shared by every static method that sends hits.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Creates the shared tracker for the given property ID and must run before any method that
     * sends a hit; GAListener's constructor calls it, and calling it again replaces the tracker.
     */
    static void init(Context context, String trackerUA) {
        analytics = GoogleAnalytics.getInstance(context);
        // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(trackerUA);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // Automatic activity screen tracking is off, so screen views reach Analytics only through
        // eventSendScreen.
        tracker.enableAutoActivityTracking(false);

        Log.d("GOOGLE ANALYTICS", "=========================================================");
        Log.d("GOOGLE ANALYTICS", "UA - " + trackerUA);
        Log.d("GOOGLE ANALYTICS", "=========================================================");
    }

    /**
     * Gives code outside this class the shared tracker; it is null until init has run.
     */
    public synchronized static Tracker getTracker() {
        return tracker;
    }

    static void eventClickLogin(String authOrigin) {
        // The local named action is passed as sendGenericEvent's category argument, and the same
        // pattern holds for every event method below.
        String action = Constants.CLICK_LOGIN;
        String label = slugfy(authOrigin);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventClickProfile(String authedOrigin) {
        String action = Constants.CLICK_PROFILE;
        String label = slugfy(authedOrigin);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventSatisfactionSurvey(String origin) {
        String action = Constants.CLICK_INTERVIEW;
        String label = slugfy(origin);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventClickGoToForm(String origin) {
        String action = Constants.CLICK_GO_FORM;
        String label = slugfy(origin);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventClickSendForm(String origin) {
        String action = Constants.CLICK_SEND_FORM;
        String label = slugfy(origin);
        sendGenericEvent(action, CHANNEL, label);
    }

    /**
     * Label is name|title, both slugged; e.g. "Canal 1" and "Luta Final" give
     * "canal-1|luta-final".
     */
    static void eventBackToLive(String name, String title) {
        String action = Constants.BACK_TO_LIVE;
        String label = slugfy(name) + sep;
        label += slugfy(title);
        sendGenericEvent(action, CHANNEL, label);
    }

    /**
     * Label order is type|index|title|position, so position comes last although it is the third
     * parameter; e.g. ("Destaque", 2, 5, "UFC 200") gives "destaque|2|ufc-200|5".
     */
    static void eventClickHomeCardPosition(String type, int index, int position, String title) {
        String action = Constants.CLICK_HOME_CARD_POSITION;
        String label = slugfy(type) + sep;
        label += index + sep;
        label += slugfy(title) + sep;
        label += position;
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventClickNextEvents(int position, String title) {
        String action = Constants.CLICK_NEXT_EVENTS;
        // The empty string makes position concatenate as text; e.g. 3 and "Noite de Lutas" give
        // "3|noite-de-lutas".
        String label = position + "" + sep;
        label += slugfy(title);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void sendEventCastPlay() {
        sendGenericEvent(Constants.CAST_KEY_EVENT, CHANNEL, "transmissao");
    }

    /**
     * Like sendEventCastPlay, sends a fixed label that takes no caller input.
     */
    static void eventClickLiveTabCards() {
        String action = Constants.CLICK_LIVE_TAB_CARDS;
        String label = "aba-card-live";
        sendGenericEvent(action, CHANNEL, label);
    }

    /**
     * Sends an event hit with no category, action or label, whose only payload is custom
     * dimensions 1, 2, 3 and 7, plus 4 and 8 when asked; dimension 3 is always "logado".
     */
    static void setDimensions(String dimension1, String dimension2, String dimension7, boolean all, String dimension8) {

        // An empty dimension8 becomes the placeholder "indefinida", while null stays null and
        // skips dimension 8 below.
        dimension8 = dimension8 != null && dimension8.isEmpty() ? "indefinida" : dimension8;

        // Dimensions 2 and 7 append dimension1 after an underscore; e.g. dimension1 "premium",
        // dimension2 "ativo" and dimension7 "mensal" give "ativo_premium" and "mensal_premium".
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCustomDimension(1, dimension1)
                .setCustomDimension(2, dimension2 + "_" + dimension1)
                .setCustomDimension(3, "logado")
                .setCustomDimension(7, dimension7 + "_" + dimension1);
        if (dimension8 != null) {
            // Dimension 8 is dimension2 plus the slugged dimension8; e.g. "ativo" and "Rio de
            // Janeiro" give "ativo_rio-de-janeiro".
            builder.setCustomDimension(8, dimension2 + "_" + slugfy(dimension8));
        }

        Log.d("GOOGLE ANALYTICS", "=========================================================");
        Log.d("GOOGLE ANALYTICS", "setDimensions");
        Log.d("GOOGLE ANALYTICS", "customdimension1 = " + dimension1);
        Log.d("GOOGLE ANALYTICS", "customdimension2 = " + dimension2 + "_" + dimension1);
        Log.d("GOOGLE ANALYTICS", "customdimension3 = logado");
        // Dimension 4, made of the device manufacturer and model plus the OS, is added only when
        // all is true.
        if (all) {
            builder.setCustomDimension(4, (Build.MANUFACTURER + "-" + Build.MODEL) + "|" + OS);
            Log.d("GOOGLE ANALYTICS", "customdimension4 = " + (Build.MANUFACTURER + "-" + Build.MODEL) + "|" + OS);
        }
        Log.d("GOOGLE ANALYTICS", "customdimension7 = " + dimension7 + "_" + dimension1);
        if (dimension8 != null) {
            Log.d("GOOGLE ANALYTICS", "customdimension8 = " + dimension2 + "_" + dimension8);
        }
        Log.d("GOOGLE ANALYTICS", "=========================================================");

        tracker.send(builder.build());
    }

    /**
     * Sends placeholder values for dimensions 1 to 7, with dimension 3 set to "não logado";
     * dimension 8 is not set, and dimension 4 still carries the real device.
     */
    static void setDimensions() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(1, "indefinida")
                .setCustomDimension(2, "indefinida_indefinida")
                .setCustomDimension(3, "não logado")
                .setCustomDimension(4, (Build.MANUFACTURER + "-" + Build.MODEL) + "|" + OS)
                .setCustomDimension(5, "indefinida")
                .setCustomDimension(6, "indefinida")
                .setCustomDimension(7, "indefinida_indefinida").build());

        Log.d("GOOGLE ANALYTICS", "=========================================================");
        Log.d("GOOGLE ANALYTICS", "setDimensions");
        Log.d("GOOGLE ANALYTICS", "customdimension1 = indefinida");
        Log.d("GOOGLE ANALYTICS", "customdimension2 = indefinida_indefinida");
        Log.d("GOOGLE ANALYTICS", "customdimension3 = " + (Build.MANUFACTURER + "-" + Build.MODEL) + "|" + OS);
        Log.d("GOOGLE ANALYTICS", "customdimension4 = indefinida");
        Log.d("GOOGLE ANALYTICS", "customdimension5 = indefinida");
        Log.d("GOOGLE ANALYTICS", "customdimension6 = indefinida");
        Log.d("GOOGLE ANALYTICS", "customdimension7 = indefinida_indefinida");
        Log.d("GOOGLE ANALYTICS", "=========================================================");
    }

    /**
     * The screen name is set on the shared tracker and stays there, so later hits from the same
     * tracker also carry this slugged name.
     */
    static void eventSendScreen(String name) {
        Log.d("GOOGLE ANALYTICS SCREEN", "============================================");
        Log.d("GOOGLE ANALYTICS SCREEN", "screenName - " + name);
        Log.d("GOOGLE ANALYTICS SCREEN", "============================================");
        tracker.setScreenName(slugfy(name));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    static void eventChangeVideoQuality(PlayerOption.QualityOption qualityOption, String path) {
        // Null means automatic quality; any constant other than LOW, MID and HIGH leaves quality
        // empty, so the label then starts with the separator.
        String quality = "";
        if (qualityOption == null) {
            quality = "automatica";
        } else {
            switch (qualityOption) {
                case LOW:
                    quality = "baixa";
                    break;
                case MID:
                    quality = "media";
                    break;
                case HIGH:
                    quality = "alta";
                    break;
                default:
                    break;
            }
        }
        String action = Constants.VIDEO_QUALITY;
        // path is not slugged; e.g. HIGH and "ufc/200" give "alta|ufc/200".
        String label = quality + sep + path;
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventNotificationsSettingChangedTo(boolean enabled) {
        String action = Constants.CLICK_NOTIFICATION_SETTINGS;
        String label = (enabled ? "ativado" : "desativado");
        sendGenericEvent(action, CHANNEL, label);
    }

    /**
     * playlist is used as given while title is slugged; e.g. ("destaques", 1, "Melhores Momentos")
     * gives "destaques|1|melhores-momentos".
     */
    static void eventClickPlaylist(String playlist, int position, String title) {
        String action = Constants.CLICK_PLAYLIST;
        String label = playlist + sep + position + sep + slugfy(title);
        sendGenericEvent(action, CHANNEL, label);
    }

    /**
     * Unlike the other events, attaches custom dimensions 5, 13 and 4, holding the app instance
     * ID, the model with its SDK level, and the network state.
     */
    static void eventPlayerError(@NonNull int errorCode, @NonNull String errorStr, Context context) {
        String action = Constants.PLAYER_ERROR;
        String label = errorCode + sep + slugfy(errorStr);
        Map<Integer, String> dimensionsMap = new HashMap<>();

        String uniqueGaId = InstanceID.getInstance(context).getId();
        String model = Build.MODEL + "/" + Build.VERSION.SDK_INT;
        // The connection check comes first, and any connected state where isWifi is false is
        // reported as Cellular.
        String whichNetwork = DeviceUtils.isDeviceConnected(context) ?
                (DeviceUtils.isWifi(context) ? "Wifi" : "Cellular") : "Disconnected";

        dimensionsMap.put(5, uniqueGaId);
        dimensionsMap.put(13, model);
        dimensionsMap.put(4, whichNetwork);

        sendGenericEvent(action, CHANNEL, label, dimensionsMap);
    }

    /**
     * Label is position|vodty|idcontent|coverages|name with idcontent left unslugged; e.g. (1, "Ao
     * Vivo", "123", "UFC", "Luta") gives "1|ao-vivo|123|ufc|luta".
     */
    static void eventFirstPlay(int position, String vodty, String idcontent,
                                String coverages, String name) {

        String action = Constants.VIDEO_FIRST_PLAY;

        String label = position + sep;
        label += slugfy(vodty) + sep;
        label += idcontent + sep;
        label += slugfy(coverages) + sep;
        label += slugfy(name);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventWatchLiveVideo(int position, String vodty, String name) {
        // Sent under the CLICK_SPOTLIGHT category with the label position|vodty|name.
        String action = Constants.CLICK_SPOTLIGHT;
        String label = position + sep + slugfy(vodty) + sep + slugfy(name);
        sendGenericEvent(action, CHANNEL, label);
    }

    static void eventKnowHow(String name) {
        String action = Constants.CLICK_KNOW_HOW;
        // The label always starts with the fixed "nao-logado" segment.
        String label = "nao-logado" + sep + slugfy(name);
        sendGenericEvent(action, CHANNEL, label);
    }

    /**
     * Turns text into a lowercase, dash-separated slug; null gives "", as does text with no ASCII
     * letters, digits, underscores, plus signs or slashes. E.g. " Próximo Evento! " is trimmed,
     * loses the accent to become "Proximo Evento!", is dashed to "Proximo-Evento-", drops the
     * trailing dash and ends as "proximo-evento".
     */
    private static String slugfy(String str) {
        if (str == null) {
            return "";
        }
        // NFD splits an accented letter into a base letter and a combining mark, so the next step
        // removes only the mark and "ç" becomes "c".
        String nowhitespace = Normalizer.normalize(str.trim(), Normalizer.Form.NFD);
        String slug = nowhitespace.replaceAll("[^\\p{ASCII}]", "");
        // Every character other than word characters, plus and slash becomes a dash, including
        // spaces and pipes.
        slug = slug.replaceAll("[^\\w+\\/]", "-");
        slug = slug.replaceAll("\\s+", "-");
        // Runs of dashes collapse to one, so the next two steps leave no dash at either end.
        slug = slug.replaceAll("[-]+", "-");
        slug = slug.replaceAll("^-", "");
        slug = slug.replaceAll("-$", "");
        return slug.toLowerCase();
    }

    /**
     * Logs the hit and sends the map built by buildEvent, with no custom dimensions.
     */
    private static void sendGenericEvent(String category, String action, String label) {
        formatLabel(label);
        logEvent(category, action, label);

        Map<String, String> map = buildEvent(category, action, label, null);
        tracker.send(map);
    }

    /**
     * Same as the three-argument overload, but adds params as custom dimensions keyed by index.
     */
    private static void sendGenericEvent(String category, String action, String label, Map<Integer, String> params) {
        formatLabel(label);
        logEvent(category, action, label);

        Map<String, String> map = buildEvent(category, action, label, params);
        tracker.send(map);
    }

    /**
     * Builds the hit parameter map for an event; with null params no custom dimensions are added,
     * otherwise each entry's key is the dimension index and its value the dimension value.
     */
    private static Map<String, String> buildEvent(String category, String action, String label,
                                                  Map<Integer, String> params) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category).setAction(action).setLabel(label);

        if (params != null) {
            for (Map.Entry<Integer, String> current : params.entrySet()) {
                builder.setCustomDimension(current.getKey(), current.getValue());
            }
        }
        return builder.build();
    }

    private static void logEvent(String category, String action, String label) {
        Log.d("GOOGLE ANALYTICS", "\n");
        Log.d("GOOGLE ANALYTICS", "=========================================================");
        Log.d("GOOGLE ANALYTICS", "category - " + category);
        Log.d("GOOGLE ANALYTICS", "action   - " + action);
        Log.d("GOOGLE ANALYTICS", "label    - " + label);
        Log.d("GOOGLE ANALYTICS", "=========================================================");
    }

    private static void formatLabel(String label) {
        if (label != null) {
            label = label.trim().toLowerCase(Locale.getDefault());
        }
    }


    /**
     * Event category strings; each event method passes one of these as the hit category.
     */
    private class Constants {
        private static final String CLICK_LOGIN = "Clique - Entrar";
        private static final String CLICK_PROFILE = "Clique - Perfil";
        private static final String CLICK_INTERVIEW = "Clique - Pesquisa de satisfação";
        private static final String CLICK_GO_FORM = "Clique - Atendimento";
        private static final String CLICK_SEND_FORM = "Clique - Enviar atendimento";
        private static final String VIDEO_QUALITY = "Video - Qualidade";
        private static final String BACK_TO_LIVE = "Clique - Voltar ao vivo";
        private static final String CLICK_HOME_CARD_POSITION = "Clique - Posicao Card na Home";
        private static final String CLICK_NEXT_EVENTS = "Clique - Próximos Eventos";
        private static final String CAST_KEY_EVENT = "Chromecast";
        private static final String CLICK_NOTIFICATION_SETTINGS = "Clique - Configurar notificações";
        private static final String CLICK_PLAYLIST = "Clique - Playlist";
        private static final String CLICK_LIVE_TAB_CARDS = "Clique - Aba Card Completo Live";
        private static final String PLAYER_ERROR = "Erro Player";
        private static final String CLICK_SPOTLIGHT = "Clique - Destaque";
        private static final String CLICK_KNOW_HOW = "Clique - Saiba Como";
        private static final String VIDEO_FIRST_PLAY = "Video - Primeiro Play";
    }
}
