// Stand-in data (stubs/server): the login service's accounts (data/globoid/accounts.json, and those signed up while it
// runs), their open sessions by GLBID, and an account's rights, the same for every replacement: its own services and
// those of its pay-TV provider accounts' channels (data/session/providers.json, by GLBID).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {

    private static final JsonObject DATA = new JsonParser().parse(StubServers.data("globoid/accounts.json")).getAsJsonObject();
    private static final JsonObject PROVIDERS = new JsonParser().parse(StubServers.data("session/providers.json"))
            .getAsJsonObject();
    private static final Pattern GLBID = Pattern.compile("(?:^|;\\s*)GLBID=([^;]+)");
    private static final Map<String, JsonObject> BY_EMAIL = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> SESSIONS = new ConcurrentHashMap<>(); // by GLBID

    static {
        for (JsonElement account : DATA.getAsJsonArray("accounts")) {
            BY_EMAIL.put(account.getAsJsonObject().get("email").getAsString(), account.getAsJsonObject());
        }
    }

    private Accounts() {
    }

    /** The services' logout URLs that the login service hands on at logout. */
    static JsonArray logoutUrls() {
        return DATA.getAsJsonArray("logoutURLs");
    }

    static Collection<JsonObject> all() {
        return BY_EMAIL.values();
    }

    static JsonObject byEmail(String email) {
        return email == null ? null : BY_EMAIL.get(email);
    }

    /** Adds a new account; false when its e-mail is taken. */
    static boolean add(JsonObject account) {
        return BY_EMAIL.putIfAbsent(account.get("email").getAsString(), account) == null;
    }

    static JsonObject byGlbId(String glbId) {
        for (JsonObject account : BY_EMAIL.values()) {
            if (account.get("glbId").getAsString().equals(glbId)) {
                return account;
            }
        }
        return null;
    }

    /** The GLBID of a request's Cookie header, or null. */
    static String glbIdCookie(String cookie) {
        Matcher glbId = GLBID.matcher(String.valueOf(cookie));
        return glbId.find() ? glbId.group(1) : null;
    }

    /** The account of an open session, or null. */
    static JsonObject session(String glbId) {
        return glbId == null ? null : SESSIONS.get(glbId);
    }

    static void open(JsonObject account) {
        SESSIONS.put(account.get("glbId").getAsString(), account);
    }

    /** Ends the session; false when none was open. */
    static boolean close(String glbId) {
        return glbId != null && SESSIONS.remove(glbId) != null;
    }

    /** A user's pay-TV provider accounts, or null. */
    static JsonArray providerAccounts(String glbId) {
        return PROVIDERS.getAsJsonArray(glbId);
    }

    /** The services that the account may use. */
    static Set<String> services(JsonObject account) {
        Set<String> out = new LinkedHashSet<>();
        account.getAsJsonArray("services").forEach(s -> out.add(s.getAsString()));
        JsonArray providers = providerAccounts(account.get("glbId").getAsString());
        if (providers != null) {
            providers.forEach(p -> p.getAsJsonObject().getAsJsonArray("channels")
                    .forEach(c -> out.add(c.getAsJsonObject().get("service_id").getAsString())));
        }
        return out;
    }
}
