// Stand-in for the video player's servers (port 443; the production hosts of util/Environment2 and the player's own):
// the video API (metadata of data/player/videos.json), the security API (a video's resource with its token, only for
// a known account's GLBID cookie when subscriber-only), Horizon's viewing hits and the watch history (kept in memory).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class PlayerApi extends Dispatcher {

    private static final Pattern VIDEO = Pattern.compile("/videos/(\\d+)");
    private static final Pattern GLBID = Pattern.compile("(?:^|;\\s*)GLBID=([^;]+)");
    private static final List<Map<String, String>> HORIZON_HITS = new CopyOnWriteArrayList<>();
    private static final Map<String, JsonObject> WATCHED = new ConcurrentHashMap<>();

    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final JsonObject accounts;

    PlayerApi() {
        JsonObject data = new JsonParser().parse(StubServers.data("player/videos.json")).getAsJsonObject();
        accounts = data.getAsJsonObject("accounts");
        for (JsonElement video : data.getAsJsonArray("videos")) {
            videos.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
        }
    }

    /** The Horizon hits received (query parameters, plus "type": watch or watchLive), oldest first. */
    public static List<Map<String, String>> horizonHits() {
        return new ArrayList<>(HORIZON_HITS);
    }

    /** The last watch-history report for a resource, or null. */
    public static JsonObject watched(String resourceId) {
        return WATCHED.get(resourceId);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        HttpUrl url = request.getRequestUrl();
        Matcher video = VIDEO.matcher(url.encodedPath());
        switch (host) {
            case "api.videoapi.example":
                return video.matches() ? metadata(video.group(1)) : null;
            case "security.video.vendor.example":
                return video.matches() ? authorize(video.group(1), request.getHeader("Cookie")) : null;
            case "horizon.vendor.example":
                return horizon(url);
            case "api.video-history.example":
                return "/watch_history".equals(url.encodedPath()) ? watchHistory(request.getBody().readUtf8()) : null;
            default:
                return null;
        }
    }

    private MockResponse metadata(String id) {
        JsonObject video = videos.get(id);
        if (video == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject metadata = video.deepCopy();
        metadata.remove("resource");
        return json(metadata);
    }

    private MockResponse authorize(String id, String cookie) {
        JsonObject video = videos.get(id);
        if (video == null) {
            return new MockResponse().setResponseCode(404);
        }
        Matcher glbId = GLBID.matcher(cookie == null ? "" : cookie);
        JsonObject user = glbId.find() && accounts.has(glbId.group(1)) ? accounts.getAsJsonObject(glbId.group(1)) : null;
        if (video.get("subscriber_only").getAsBoolean() && user == null) {
            return new MockResponse().setResponseCode(401);
        }
        JsonObject resource = video.getAsJsonObject("resource").deepCopy();
        resource.addProperty("token", "t" + id + "-" + (user == null ? "anonymous" : user.get("id").getAsString()));
        JsonObject authorization = new JsonObject();
        authorization.add("resource", resource);
        if (user != null) {
            authorization.add("user", user);
        }
        return json(authorization);
    }

    private MockResponse horizon(HttpUrl url) {
        Matcher type = Pattern.compile("/auth-session/activity/webmedia/(watch|watchLive)").matcher(url.encodedPath());
        if (!type.matches()) {
            return null;
        }
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("type", type.group(1));
        for (String name : url.queryParameterNames()) {
            hit.put(name, url.queryParameter(name));
        }
        HORIZON_HITS.add(hit);
        return new MockResponse().setBody("{}");
    }

    private MockResponse watchHistory(String body) {
        JsonObject report;
        try {
            report = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400);
        }
        WATCHED.put(report.get("resource_id").getAsString(), report);
        return new MockResponse().setResponseCode(201).setBody("{}");
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
