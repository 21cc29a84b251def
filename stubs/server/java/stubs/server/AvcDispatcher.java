// Stand-in for the AVC version-check server (port 8082): answers GET /plataforma/{p}/aplicacao/{a}/versao/{v} from data/avc/apps.json.
// The older request (no version=2 query, the older screens' SplashActivity) also gets the current version ("versao") and the
// level as the older screens name it ("nivel"), and an error for a version above the current one, which the data does not know.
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

    /** The older screens' names of the levels 0 to 3 (AppVersion.ATUALIZACAO_*): levels 2 and 3 are both critical. */
    private static final String[] NIVEIS = {"simples", "média", "crítica", "crítica"};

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
        boolean older = !"2".equals(request.getRequestUrl().queryParameter("version"));
        JsonObject answer = new JsonObject();
        JsonObject entry = find(platform, app);
        if (entry == null) {
            answer.addProperty("erro", "Aplicação " + app + " não encontrada na plataforma " + platform);
        } else if (older && version > entry.get("atual").getAsLong()) {
            answer.addProperty("erro", "Versão " + version + " não encontrada na aplicação " + app);
        } else {
            boolean updated = version >= entry.get("atual").getAsLong();
            answer.addProperty("atualizado", updated);
            answer.addProperty("ads_enabled", entry.get("ads_enabled").getAsBoolean());
            if (older) {
                answer.addProperty("versao", entry.get("atual").getAsString());
            }
            if (!updated) {
                // the first range whose upper bound holds this version gives the level
                for (JsonElement level : entry.getAsJsonArray("niveis")) {
                    JsonObject range = level.getAsJsonObject();
                    if (version <= range.get("ate").getAsLong()) {
                        answer.addProperty("level", range.get("level").getAsInt());
                        answer.addProperty("mensagem", range.get("mensagem").getAsString());
                        if (older) {
                            answer.addProperty("nivel", NIVEIS[range.get("level").getAsInt()]);
                        }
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
