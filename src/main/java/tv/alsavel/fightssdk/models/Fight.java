/*
 * Gson model of a single bout, pairing its Video with the two Fighters read from the annotated
 * key.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fight implements Serializable {
    /**
     * No annotation, so this reads the JSON key video.
     */
    private Video video;

    @SerializedName("lutadores")
    private Fighters fighters;

    public Fight(Video video, Fighters fighters) {
        this.video = video;
        this.fighters = fighters;
    }

    public Video getVideo() {
        return video;
    }

    public Fighters getFighters() {
        return fighters;
    }

    @Override
    public String toString() {
        return "Fight{" +
                "video=" + video +
                ", fighters=" + fighters +
                '}';
    }
}
