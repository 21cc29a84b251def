/*
 * Gson model pairing the two fight groups of an event, each decoded from its own annotated key
 * into a Card.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cards implements Serializable {
    @SerializedName("principal")
    private Card main;

    @SerializedName("preliminar")
    private Card preliminary;

    public Cards(Card main, Card preliminary) {
        this.main = main;
        this.preliminary = preliminary;
    }

    /**
     * Either getter returns null when its key is missing, so callers should check before calling
     * getFights.
     */
    public Card getMain() {
        return main;
    }

    public Card getPreliminary() {
        return preliminary;
    }

    @Override
    public String toString() {
        return "Cards{" +
                "main=" + main +
                ", preliminary=" + preliminary +
                '}';
    }
}
