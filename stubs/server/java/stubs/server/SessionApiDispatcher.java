// Session controller's servers: the login service's TV API on the cross-auth MOCK host (localhost:7089: e-mail and
// password authentication, service authorization, the session's user, logout) and the provider API
// (https://provider-api.example/apis/: a user's pay-TV provider accounts). Accounts, provider accounts and rights
// are the login service's (Accounts), and so are its sessions.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class SessionApiDispatcher extends Dispatcher {

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        List<String> path = request.getRequestUrl().pathSegments();
        String route = request.getMethod() + " " + request.getRequestUrl().encodedPath();
        JsonObject account = Accounts.session(request.getHeader("glbId"));
        if (host.equals("provider-api.example")) {
            if (!route.matches("GET /apis/user/[^/]+/")) {
                return null;
            }
            JsonArray accounts = Accounts.providerAccounts(path.get(2));
            return accounts == null ? json(404, "{\"detail\":\"not found\"}")
                    : json(200, "{\"provider_accounts\":" + accounts + "}");
        } else if (!host.equals("localhost")) {
            return null;
        } else if (route.equals("POST /api/authentication")) {
            JsonObject payload = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject()
                    .getAsJsonObject("payload");
            JsonObject user = Accounts.byEmail(payload.get("email").getAsString());
            if (user == null || !user.get("password").getAsString().equals(payload.get("password").getAsString())) {
                return json(401, "{\"id\":\"BadAuthentication\",\"userMessage\":\"E-mail ou senha incorretos.\"}");
            } else if (user.get("pending").getAsBoolean()) {
                return json(403, "{\"id\":\"PendingActivation\",\"userMessage\":\"Confirme seu cadastro.\"}");
            }
            Accounts.open(user);
            return json(200, "{\"id\":\"Authenticated\",\"userMessage\":\"\",\"glbId\":\"" + user.get("glbId").getAsString() + "\"}");
        } else if (route.startsWith("GET /api/authorization/") && path.size() == 3) {
            return json(account != null && Accounts.services(account).contains(path.get(2)) ? 200 : 403, "{}");
        } else if (route.equals("DELETE /api/logout")) {
            return account != null && Accounts.close(account.get("glbId").getAsString())
                    ? json(200, "{\"logoutURLs\":" + Accounts.logoutUrls() + "}")
                    : json(404, "{\"id\":\"SessionNotFound\"}");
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

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
