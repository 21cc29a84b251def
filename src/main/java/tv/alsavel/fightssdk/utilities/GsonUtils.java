/*
 * Lazily builds one shared Gson with StatusDeserializer registered, so every Status field it
 * parses goes through it; pretty printing only affects output this Gson writes.
 */
package tv.alsavel.fightssdk.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tv.alsavel.fightssdk.deserializers.StatusDeserializer;
import tv.alsavel.fightssdk.models.Status;

public class GsonUtils {
    private static Gson INSTANCE;

    public static Gson getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GsonBuilder()
                    .registerTypeAdapter(Status.class, new StatusDeserializer())
                    .setPrettyPrinting()
                    .create();
        }
        return INSTANCE;
    }
}
