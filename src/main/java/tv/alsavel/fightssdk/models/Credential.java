/*
 * Collects the device's ANDROID_ID under uuid and the fixed value android under platform, then
 * exposes them as a Jackson JsonNode.
 */
package tv.alsavel.fightssdk.models;

import android.content.Context;
import android.provider.Settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Credential implements Serializable {
    private ObjectMapper mapper = new ObjectMapper();
    private Map<String, String> params = new HashMap<>();

    public Credential(Context context) {
        params.put("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("platform", "android");
    }

    /**
     * Converts anew on each call, producing an object node with exactly those two keys.
     */
    public JsonNode getJsonNode() {
        return mapper.convertValue(params, JsonNode.class);
    }
}
