/*
 * Gson model holding the two opponents of a Fight, one Fighter per annotated JSON key.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fighters implements Serializable {
    /**
     * redCorner and blueCorner are only labels here; the code ties each to its JSON key and
     * nothing more.
     */
    @SerializedName("principal")
    private Fighter redCorner;

    @SerializedName("desafiante")
    private Fighter blueCorner;

    public Fighters(Fighter redCorner, Fighter blueCorner) {
        this.redCorner = redCorner;
        this.blueCorner = blueCorner;
    }

    public Fighter getRedCorner() {
        return redCorner;
    }

    public Fighter getBlueCorner() {
        return blueCorner;
    }

    @Override
    public String toString() {
        return "Fighters{" +
                "redCorner=" + redCorner +
                ", blueCorner=" + blueCorner +
                '}';
    }
}
