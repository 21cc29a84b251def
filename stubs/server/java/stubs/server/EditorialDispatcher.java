// Stand-in for the editorial API (port 8085, url_api_editorial): GET /v1/combate/ gives the featured videos of data/combate/editorial.json to a request that carries its token.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class EditorialDispatcher extends Dispatcher {

    private final JsonObject data = new JsonParser().parse(StubServers.data("combate/editorial.json")).getAsJsonObject();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (!"GET".equals(request.getMethod()) || !path.matches("/v1/combate/?")) {
            return null;
        }
        String expected = "token " + data.get("token").getAsString();
        if (!expected.equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setBody("{\"detail\":\"token inválido\"}");
        }
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(data.getAsJsonArray("midias").toString());
    }
}
