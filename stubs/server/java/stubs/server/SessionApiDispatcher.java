// Session controller's servers: the login service's TV API on the cross-auth MOCK host (localhost:7089: e-mail and
// password authentication, service authorization, the session's user) and the provider API
// (https://provider-api.example/apis/: a user's pay-TV provider accounts). Accounts are the login service's
// (data/globoid/accounts.json), provider accounts in data/session/providers.json by GLBID. A user may use the services
// of his account and those of his provider accounts' channels.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class SessionApiDispatcher extends Dispatcher {

    private final Map<String, JsonObject> byEmail = new HashMap<>();
    private final Map<String, JsonObject> byGlbId = new HashMap<>();
    private final JsonObject providers = new JsonParser().parse(StubServers.data("session/providers.json")).getAsJsonObject();

    SessionApiDispatcher() {
        JsonObject data = new JsonParser().parse(StubServers.data("globoid/accounts.json")).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            byEmail.put(account.get("email").getAsString(), account);
            byGlbId.put(account.get("glbId").getAsString(), account);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        List<String> path = request.getRequestUrl().pathSegments();
        String route = request.getMethod() + " " + request.getRequestUrl().encodedPath();
        JsonObject account = byGlbId.get(String.valueOf(request.getHeader("glbId")));
        if (host.equals("provider-api.example")) {
            if (!route.matches("GET /apis/user/[^/]+/")) {
                return null;
            }
            JsonArray accounts = providers.getAsJsonArray(path.get(2));
            return accounts == null ? json(404, "{\"detail\":\"not found\"}")
                    : json(200, "{\"provider_accounts\":" + accounts + "}");
        } else if (!host.equals("localhost")) {
            return null;
        } else if (route.equals("POST /api/authentication")) {
            JsonObject payload = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject()
                    .getAsJsonObject("payload");
            JsonObject user = byEmail.get(payload.get("email").getAsString());
            if (user == null || !user.get("password").getAsString().equals(payload.get("password").getAsString())) {
                return json(401, "{\"id\":\"BadAuthentication\",\"userMessage\":\"E-mail ou senha incorretos.\"}");
            } else if (user.get("pending").getAsBoolean()) {
                return json(403, "{\"id\":\"PendingActivation\",\"userMessage\":\"Confirme seu cadastro.\"}");
            }
            return json(200, "{\"id\":\"Authenticated\",\"userMessage\":\"\",\"glbId\":\"" + user.get("glbId").getAsString() + "\"}");
        } else if (route.startsWith("GET /api/authorization/") && path.size() == 3) {
            return json(account != null && services(account).contains(path.get(2)) ? 200 : 403, "{}");
        } else if (route.equals("GET /api/user")) {
            if (account == null) {
                return json(404, "{\"id\":\"SessionNotFound\"}");
            }
            JsonObject user = new JsonObject();
            for (String key : new String[] {"globoId", "glbId", "name", "email", "photoURL", "gender", "birthdate"}) {
                user.add(key, account.get(key));
            }
            return json(200, user.toString());
        }
        return null;
    }

    private Set<String> services(JsonObject account) {
        Set<String> out = new HashSet<>();
        account.getAsJsonArray("services").forEach(s -> out.add(s.getAsString()));
        JsonArray accounts = providers.getAsJsonArray(account.get("glbId").getAsString());
        if (accounts != null) {
            accounts.forEach(p -> p.getAsJsonObject().getAsJsonArray("channels")
                    .forEach(c -> out.add(c.getAsJsonObject().get("service_id").getAsString())));
        }
        return out;
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
