// Cross-auth MOCK (crossauth Environment.MOCK, port 7089): device activation. A TV asks for a user code and token, a
// signed-in phone activates the code, and the TV's token polling then gets the account's GLBID cookie (its session).
// Services in data/auth/crossauth.json, accounts and their rights the login service's (Accounts); pending logins kept in memory until used or expired.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class CrossAuthDispatcher extends Dispatcher {

    private static final Pattern PATH = Pattern.compile(
            "/api/device/(request-login/for|auth-with-token/for|start-activation/with|activate/with)/([^/?]+)");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class Login {
        String serviceId, productName, deviceName, userCode, token, glbId;
        long expiresAt;
    }

    private final long ttlMs;
    private final Set<String> services = new HashSet<>();
    private final Map<String, Login> logins = new ConcurrentHashMap<>(); // by token
    private final SecureRandom random = new SecureRandom();

    CrossAuthDispatcher() {
        JsonObject data = new JsonParser().parse(StubServers.data("auth/crossauth.json")).getAsJsonObject();
        ttlMs = data.get("token_ttl_seconds").getAsLong() * 1000;
        data.getAsJsonArray("services").forEach(s -> services.add(s.getAsString()));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Matcher m = PATH.matcher(request.getPath());
        if (!"POST".equals(request.getMethod()) || !m.matches()) {
            return null;
        }
        JsonObject body;
        try {
            body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(400, "{\"error\":\"bad body\"}");
        }
        logins.values().removeIf(l -> l.expiresAt < System.currentTimeMillis());
        switch (m.group(1)) {
            case "request-login/for":
                return requestLogin(m.group(2), body);
            case "auth-with-token/for":
                return authWithToken(m.group(2), text(body, "token"));
            case "start-activation/with":
                return startActivation(request.getHeader("glbID"), text(body, "user_code"));
            default:
                return activate(request.getHeader("glbID"), text(body, "user_code"));
        }
    }

    private MockResponse requestLogin(String serviceId, JsonObject body) {
        if (!services.contains(serviceId)) {
            return json(404, "{\"error\":\"unknown service\"}");
        }
        Login login = new Login();
        login.serviceId = serviceId;
        login.productName = text(body, "product_name");
        login.deviceName = text(body, "device_name");
        login.token = UUID.randomUUID().toString();
        login.expiresAt = System.currentTimeMillis() + ttlMs;
        synchronized (this) {
            do {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                login.userCode = code.toString();
            } while (byCode(login.userCode) != null);
            logins.put(login.token, login);
        }
        JsonObject out = new JsonObject();
        out.addProperty("user_code", login.userCode);
        out.addProperty("token", login.token);
        return json(200, out.toString());
    }

    /** 404 unknown or expired, 401 not activated yet, 200 with the GLBID cookie once (the token is then used up). */
    private MockResponse authWithToken(String serviceId, String token) {
        Login login = token == null ? null : logins.get(token);
        if (login == null || !login.serviceId.equals(serviceId)) {
            return json(404, "{\"error\":\"token not found\"}");
        }
        if (login.glbId == null) {
            return json(401, "{\"error\":\"not activated\"}");
        }
        logins.remove(token);
        Accounts.open(Accounts.byGlbId(login.glbId));
        return json(200, "{}").addHeader("Set-Cookie", "GLBID=" + login.glbId + "; Path=/; HttpOnly");
    }

    /** 404 unknown code; else the TV's request, 200 when the account may use the TV's service, 401 when not. */
    private MockResponse startActivation(String glbId, String userCode) {
        Login login = byCode(userCode);
        if (login == null) {
            return json(404, "{\"error\":\"user code not found\"}");
        }
        JsonObject account = Accounts.byGlbId(glbId);
        JsonObject out = new JsonObject();
        out.addProperty("product_name", login.productName);
        out.addProperty("device_name", login.deviceName);
        out.addProperty("service_id", login.serviceId);
        return json(account != null && Accounts.services(account).contains(login.serviceId) ? 200 : 401, out.toString());
    }

    private MockResponse activate(String glbId, String userCode) {
        Login login = byCode(userCode);
        if (login == null) {
            return json(404, "{\"error\":\"user code not found\"}");
        }
        if (Accounts.byGlbId(glbId) == null) {
            return json(401, "{\"error\":\"not signed in\"}");
        }
        login.glbId = glbId;
        return json(200, "{}");
    }

    private Login byCode(String userCode) {
        for (Login login : logins.values()) {
            if (login.userCode.equalsIgnoreCase(String.valueOf(userCode))) {
                return login;
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
