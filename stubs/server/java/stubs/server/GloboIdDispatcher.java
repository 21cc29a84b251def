// Login service MOCK (login SDK Environment.MOCK: flow and settings API on http://localhost:9876): remote settings,
// email/password login and sign-up (with the AuthToken that push-auth last sent to the device, else 498),
// Facebook/Google login of linked accounts, sessions by GLBID, user, service authorization, logout with the services'
// logout URLs (each ends the session that its GLBID cookie names), fulfilled user data and the location lookups.
// Accounts, settings and locations in data/globoid/*.json; sessions, new accounts and changed data kept in memory
// while it runs.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class GloboIdDispatcher extends Dispatcher {

    private static final Pattern AUTH_TOKEN = Pattern.compile("AuthToken ([^:\\s]+):(GLB-[\\w.-]+)");
    private static final String[] DATA = {"cpf", "gender", "birthdate", "city", "phone", "address", "facebook"};

    private final JsonObject settings = parse(StubServers.data("globoid/settings.json"));
    private final JsonObject locations = parse(StubServers.data("globoid/locations.json"));
    private final JsonArray logoutUrls = Accounts.logoutUrls();
    private final AtomicLong userIds = new AtomicLong(5000);

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + url.encodedPath();
        List<String> parts = url.pathSegments();
        String last = parts.get(parts.size() - 1);
        JsonObject session = Accounts.session(request.getHeader("glbId"));

        if (route.equals("GET /healthcheck")) {
            return json(200, "{\"status\":\"ok\"}");
        } else if (route.equals("GET /api/mobile-sdk/settings/for/Android")) {
            JsonObject forService = settings.getAsJsonObject("services").getAsJsonObject(
                    String.valueOf(url.queryParameter("serviceId")));
            return json(200, (forService != null ? forService : settings.getAsJsonObject("default")).toString());
        } else if (route.equals("POST /api/authentication/sdk") || route.equals("POST /api/registration")) {
            Matcher auth = AUTH_TOKEN.matcher(String.valueOf(request.getHeader("Authorization")));
            Map<String, String> sent = auth.matches() ? PushAuthDispatcher.sentTo(auth.group(1)) : null;
            if (sent == null || !auth.group(2).equals(sent.get("message"))) {
                return json(498, "{\"id\":\"InvalidAuthToken\",\"userMessage\":\"Token de autenticação inválido.\"}");
            }
            JsonObject body = parse(request.getBody().readUtf8());
            return route.endsWith("sdk") ? login(body.getAsJsonObject("payload")) : signUp(body.getAsJsonObject("user"));
        } else if (route.startsWith("POST /api/auth/") && parts.size() == 4) {
            JsonObject body = parse(request.getBody().readUtf8());
            String token = body.has("accessToken") ? body.get("accessToken").getAsString() : body.get("idToken").getAsString();
            return linkedLogin(parts.get(2), token);
        } else if (route.startsWith("GET /api/usuarios/")) {
            return json(Accounts.byEmail(last) != null ? 200 : 404, "{}");
        } else if (route.startsWith("GET /api/zipcode/")) {
            return address(last);
        } else if (route.equals("GET /api/street-address-types")) {
            return json(200, "{\"types\":" + locations.get("street-address-types") + "}");
        } else if (route.equals("GET /assets/static/json/cities.json")) {
            return json(200, locations.get("cities").toString());
        } else if (isLogoutUrl(url)) {
            String glbId = Accounts.glbIdCookie(request.getHeader("Cookie"));
            if (glbId == null) {
                return json(400, "{\"id\":\"MissingGLBID\",\"userMessage\":\"Sessão não informada.\"}");
            }
            return json(Accounts.close(glbId) || Accounts.byGlbId(glbId) != null ? 200 : 404, "{}");
        } else if (!url.encodedPath().startsWith("/api/user") && !url.encodedPath().startsWith("/api/authorization/")
                && !url.encodedPath().equals("/api/logout")) {
            return null;
        } else if (session == null) {
            return json(404, "{\"id\":\"SessionNotFound\",\"userMessage\":\"Sessão não encontrada.\"}");
        } else if (route.equals("GET /api/user")) {
            return json(200, user(session).toString());
        } else if (route.startsWith("GET /api/authorization/")) {
            return json(Accounts.services(session).contains(last) ? 200 : 403, "{}");
        } else if (route.equals("DELETE /api/logout")) {
            Accounts.close(session.get("glbId").getAsString());
            return json(200, "{\"logoutURLs\":" + logoutUrls + "}");
        } else if (route.equals("GET /api/user/fulfilled-data")) {
            JsonArray filled = new JsonArray();
            JsonArray missing = new JsonArray();
            for (String name : DATA) {
                (isFilled(session, name) ? filled : missing).add(name);
            }
            JsonObject out = new JsonObject();
            out.add("filled", filled);
            out.add("missing", missing);
            return json(200, out.toString());
        } else if (route.equals("PUT /api/user/fulfilled-data")) {
            return updateData(session, parse(request.getBody().readUtf8()));
        }
        return null;
    }

    private MockResponse login(JsonObject payload) {
        JsonObject account = Accounts.byEmail(payload.get("email").getAsString());
        if (account == null || !account.get("password").getAsString().equals(payload.get("password").getAsString())) {
            return json(401, "{\"id\":\"BadAuthentication\",\"userMessage\":\"E-mail ou senha incorretos.\"}");
        }
        return loggedIn(account);
    }

    private MockResponse loggedIn(JsonObject account) {
        JsonObject out = new JsonObject();
        out.addProperty("userId", account.get("userId").getAsLong());
        if (account.get("pending").getAsBoolean()) {
            out.addProperty("id", "PendingActivation");
            out.addProperty("userMessage", "Confirme seu cadastro pelo e-mail enviado.");
        } else {
            out.addProperty("id", "Authenticated");
            out.addProperty("glbId", account.get("glbId").getAsString());
            Accounts.open(account);
        }
        return json(200, out.toString());
    }

    private MockResponse signUp(JsonObject user) {
        String email = user.get("email").getAsString();
        JsonObject account = new JsonObject();
        account.addProperty("userId", userIds.incrementAndGet());
        account.addProperty("globoId", UUID.randomUUID().toString());
        account.addProperty("glbId", UUID.randomUUID().toString().replace("-", ""));
        account.addProperty("email", email);
        account.addProperty("password", user.get("senha").getAsString());
        account.addProperty("name", user.get("nome").getAsString());
        account.addProperty("pending", false);
        JsonArray services = new JsonArray();
        services.add(user.get("serviceId").getAsString());
        account.add("services", services);
        if (!Accounts.add(account)) {
            return json(409, "{\"id\":\"EmailAlreadyRegistered\"}");
        }
        return loggedIn(account);
    }

    /** Login by a Facebook access token or Google ID token that an account has linked. */
    private MockResponse linkedLogin(String provider, String token) {
        for (JsonObject account : Accounts.all()) {
            JsonObject linked = account.getAsJsonObject(provider);
            if (linked != null && token.equals(linked.get("access_token").getAsString())) {
                return loggedIn(account);
            }
        }
        return json(404, "{\"id\":\"UserNotFound\",\"userMessage\":\"Nenhuma conta associada.\"}");
    }

    private MockResponse updateData(JsonObject account, JsonObject body) {
        if (body.has("cpf") && !body.get("cpf").getAsString().matches("\\d{11}")) {
            return json(422, "{\"cpf\":\"CPF inválido\"}");
        }
        JsonObject facebook = body.getAsJsonObject("facebook");
        if (facebook != null && facebook.has("access_token")) {
            for (JsonObject other : Accounts.all()) {
                if (other != account && other.has("facebook") && other.getAsJsonObject("facebook")
                        .get("access_token").equals(facebook.get("access_token"))) {
                    return json(409, "{\"facebook\":\"já associado\"}");
                }
            }
            account.add("facebook", facebook);
        }
        copy(body, "birth_date", account, "birthdate");
        copy(body, "gender", account, "gender");
        copy(body, "cpf", account, "cpf");
        JsonObject phone = body.getAsJsonObject("phone");
        if (phone != null && phone.has("number")) {
            JsonObject saved = new JsonObject();
            saved.add("areaCode", phone.get("area_code"));
            saved.add("phoneNumber", phone.get("number"));
            saved.addProperty("confirmed", false);
            account.add("phone", saved);
        }
        JsonObject address = body.getAsJsonObject("address");
        if (address != null && address.has("city_id")) {
            account.add("city", address.get("city_id"));
            if (address.has("postal_code")) {
                account.add("address", address);
            }
        }
        return json(200, "{}");
    }

    private MockResponse address(String postalCode) {
        JsonObject known = locations.getAsJsonObject("zipcodes").getAsJsonObject(postalCode);
        if (known == null) {
            return json(404, "{}");
        }
        JsonObject out = known.deepCopy();
        out.addProperty("id", postalCode);
        for (JsonElement city : locations.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("id").equals(known.get("cidade"))) {
                out.add("cidade", city);
                out.add("estado", city.getAsJsonObject().get("estado"));
                out.add("pais", city.getAsJsonObject().get("pais"));
            }
        }
        return json(200, out.toString());
    }

    private JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        user.add("id", account.get("userId"));
        for (String key : new String[] {"globoId", "glbId", "name", "email", "pending"}) {
            user.add(key, account.get(key));
        }
        user.addProperty("photoURL", text(account, "photoURL"));
        user.addProperty("gender", text(account, "gender"));
        user.addProperty("birthdate", text(account, "birthdate"));
        JsonObject phone = account.getAsJsonObject("phone");
        user.add("phone", phone != null ? phone : parse("{\"areaCode\":\"\",\"phoneNumber\":\"\",\"confirmed\":false}"));
        return user;
    }

    private boolean isFilled(JsonObject account, String name) {
        if (name.equals("phone")) {
            return account.has("phone") && !text(account.getAsJsonObject("phone"), "phoneNumber").isEmpty();
        }
        JsonElement value = account.get(name);
        return value != null && !value.isJsonNull() && !(value.isJsonPrimitive() && value.getAsString().isEmpty());
    }

    private boolean isLogoutUrl(HttpUrl url) {
        for (JsonElement logout : logoutUrls) {
            HttpUrl known = HttpUrl.parse(logout.getAsString());
            if (known != null && known.encodedPath().equals(url.encodedPath())) {
                return true;
            }
        }
        return false;
    }

    private static void copy(JsonObject from, String key, JsonObject to, String toKey) {
        if (from.has(key)) {
            to.add(toKey, from.get(key));
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject parse(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body);
    }
}
