/*
 * Gson deserializer that maps a JSON string to the Status constant whose getStatus() text equals
 * it exactly.
 */
package tv.alsavel.fightssdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tv.alsavel.fightssdk.models.Status;

public class StatusDeserializer implements JsonDeserializer<Status> {
    @Override
    public Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String status = json.getAsString();
        for (Status currentStatus : Status.values()) {
            if (currentStatus.getStatus().equals(status))
                return currentStatus;
        }
        // Unknown strings give null instead of an exception, so a Status field can end up null.
        return null;
    }
}
