// Stand-in for the simulcast API (port 8086, simulcast_base_url): GET /simulcast/combate gives the program of data/combate/simulcast.json's schedule that is on now, to a request that carries its token.
package stubs.server;

import java.time.LocalTime;
import java.time.ZoneId;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class SimulcastDispatcher extends Dispatcher {

    private final JsonObject data = new JsonParser().parse(StubServers.data("combate/simulcast.json")).getAsJsonObject();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"GET".equals(request.getMethod()) || !"/simulcast/combate".equals(request.getRequestUrl().encodedPath())) {
            return null;
        }
        if (!("token " + data.get("token").getAsString()).equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setBody("{\"detail\":\"token inválido\"}");
        }
        JsonObject answer = new JsonObject();
        answer.add("simulcast", onAt(LocalTime.now(ZoneId.of(data.get("fuso").getAsString()))));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    /** The schedule entry whose [inicio, fim) holds this time ("24:00" ends the day), without its times. */
    private JsonObject onAt(LocalTime time) {
        int minute = time.getHour() * 60 + time.getMinute();
        for (JsonElement element : data.getAsJsonArray("grade")) {
            JsonObject entry = element.getAsJsonObject();
            if (minutes(entry.get("inicio").getAsString()) <= minute && minute < minutes(entry.get("fim").getAsString())) {
                JsonObject program = entry.deepCopy();
                program.remove("inicio");
                program.remove("fim");
                return program;
            }
        }
        return null;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
