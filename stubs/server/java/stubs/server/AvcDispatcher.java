// Stand-in for the AVC version-check server (port 8082): answers GET /plataforma/{p}/aplicacao/{a}/versao/{v} from data/avc/apps.json.
package stubs.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class AvcDispatcher extends Dispatcher {

    private static final Pattern PATH = Pattern.compile("/plataforma/(\\d+)/aplicacao/(\\d+)/versao/(\\d+)/?(\\?.*)?");

    private final JsonArray apps = new JsonParser().parse(StubServers.data("avc/apps.json")).getAsJsonArray();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Matcher m = PATH.matcher(request.getPath());
        if (!"GET".equals(request.getMethod()) || !m.matches()) {
            return null;
        }
        int platform = Integer.parseInt(m.group(1));
        int app = Integer.parseInt(m.group(2));
        long version = Long.parseLong(m.group(3));
        JsonObject answer = new JsonObject();
        JsonObject entry = find(platform, app);
        if (entry == null) {
            answer.addProperty("erro", "Aplicação " + app + " não encontrada na plataforma " + platform);
        } else {
            boolean updated = version >= entry.get("atual").getAsLong();
            answer.addProperty("atualizado", updated);
            answer.addProperty("ads_enabled", entry.get("ads_enabled").getAsBoolean());
            if (!updated) {
                // the first range whose upper bound holds this version gives the level
                for (JsonElement level : entry.getAsJsonArray("niveis")) {
                    JsonObject range = level.getAsJsonObject();
                    if (version <= range.get("ate").getAsLong()) {
                        answer.addProperty("level", range.get("level").getAsInt());
                        answer.addProperty("mensagem", range.get("mensagem").getAsString());
                        break;
                    }
                }
                answer.add("redirect", entry.get("redirect"));
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private JsonObject find(int platform, int app) {
        for (JsonElement e : apps) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("plataforma").getAsInt() == platform && o.get("aplicacao").getAsInt() == app) {
                return o;
            }
        }
        return null;
    }
}
