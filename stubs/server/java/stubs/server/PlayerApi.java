// Stand-in for the video player's servers (port 443; the production hosts of util/Environment and the player's own):
// the video API (metadata of the videos of data/player/videos.json, and of every fight and event video that
// data/fights/events.json names, made from its "fight" template: subscriber-only unless the fight is open), the
// security API (a video's resource with its token; a subscriber-only one only for the GLBID cookie of a session that
// the login service opened, whose account has the video's service: Accounts), the thumb-seek tiles of a video (a
// plain placeholder sprite), Horizon's viewing hits and the watch history (kept in memory). The stream CDN
// (cdn.video.vendor.example) is not served.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class PlayerApi extends Dispatcher {

    private static final Pattern VIDEO = Pattern.compile("/videos/(\\d+)");
    private static final Pattern TILE = Pattern.compile("/(\\d+)/x96/tile/\\d+\\.jpg");
    private static final byte[] SPRITE = sprite();
    private static final List<Map<String, String>> HORIZON_HITS = new CopyOnWriteArrayList<>();
    private static final Map<String, JsonObject> WATCHED = new ConcurrentHashMap<>();

    private final Map<String, JsonObject> videos = new LinkedHashMap<>();

    PlayerApi() {
        JsonObject data = new JsonParser().parse(StubServers.data("player/videos.json")).getAsJsonObject();
        for (JsonElement video : data.getAsJsonArray("videos")) {
            videos.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
        }
        String template = data.getAsJsonObject("fight").toString();
        for (JsonElement element : new JsonParser().parse(StubServers.data("fights/events.json")).getAsJsonArray()) {
            JsonObject event = element.getAsJsonObject();
            add(template, event, event.get("video_id").getAsString(), event.get("nome").getAsString(), false, "");
            for (String card : new String[] {"principal", "preliminar"}) {
                for (JsonElement fight : event.getAsJsonObject("cards").getAsJsonObject(card).getAsJsonArray("lutas")) {
                    JsonObject video = fight.getAsJsonObject().getAsJsonObject("video");
                    add(template, event, video.get("video_id").getAsString(), video.get("titulo").getAsString(),
                            video.get("aberto").getAsBoolean(), video.get("duracao").getAsString());
                }
            }
        }
    }

    /** A video of the fights data (id 0: none yet), unless videos.json describes it. */
    private void add(String template, JsonObject event, String id, String title, boolean open, String duration) {
        if (id.equals("0") || videos.containsKey(id)) {
            return;
        }
        JsonObject video = new JsonParser().parse(template.replace("{id}", id)).getAsJsonObject();
        video.addProperty("id", Integer.parseInt(id));
        video.addProperty("title", title);
        video.addProperty("program", event.get("nome").getAsString());
        video.addProperty("subscriber_only", !open);
        video.addProperty("duration", duration.isEmpty() ? 0 : LocalTime.parse(duration).toSecondOfDay() * 1000);
        video.addProperty("exhibited_at", event.get("data").getAsString().substring(0, 10));
        video.getAsJsonObject("resource").addProperty("user_required", !open);
        videos.put(id, video);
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
            case "img.video.vendor.example":
                return tile(url);
            case "horizon.vendor.example":
                return horizon(url);
            case "api.video-history.example":
                return "/watch_history".equals(url.encodedPath()) ? watchHistory(request.getBody().readUtf8()) : null;
            default:
                return null;
        }
    }

    /** GET /{video}/x96/tile/{minute}.jpg: that minute's thumb-seek sprite of a known video. */
    private MockResponse tile(HttpUrl url) {
        Matcher tile = TILE.matcher(url.encodedPath());
        if (!tile.matches()) {
            return null;
        } else if (!videos.containsKey(tile.group(1))) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(SPRITE));
    }

    /** A minute's sprite of thumb-seek tiles (12 of 96 px, one every 5 s), plain grey. */
    private static byte[] sprite() {
        BufferedImage image = new BufferedImage(171, 12 * 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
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
        JsonObject account = Accounts.session(Accounts.glbIdCookie(cookie));
        if (video.get("subscriber_only").getAsBoolean()
                && (account == null || !Accounts.services(account).contains(video.get("service_id").getAsString()))) {
            return new MockResponse().setResponseCode(401);
        }
        JsonObject resource = video.getAsJsonObject("resource").deepCopy();
        String user = account == null ? "anonymous" : account.get("globoId").getAsString();
        resource.addProperty("token", "t" + id + "-" + user);
        JsonObject authorization = new JsonObject();
        authorization.add("resource", resource);
        if (account != null) {
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("id", user);
            userInfo.add("name", account.get("name"));
            authorization.add("user", userInfo);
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
