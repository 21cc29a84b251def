/*
 * Gson model for one group of fights, read from the JSON list under the annotated key.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Card implements Serializable {
    @SerializedName("lutas")
    private List<Fight> fights;

    public Card(List<Fight> fights) {
        this.fights = fights;
    }

    /**
     * Null when the key is absent from the JSON.
     */
    public List<Fight> getFights() {
        return fights;
    }

    @Override
    public String toString() {
        return "Card{" +
                "fights=" + fights +
                '}';
    }
}
