/*
 * Gson model of a video attached to a Fight: numeric id, an open flag, text details and a
 * thumbnail URL, each mapped from its annotated JSON key.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable {
    /**
     * Uses the same JSON key as Event.videoId and stays 0 when the key is missing.
     */
    @SerializedName("video_id")
    private int id;

    /**
     * False when the key is missing as well as when the JSON holds false.
     */
    @SerializedName("aberto")
    private boolean open;

    @SerializedName("titulo")
    private String title;

    @SerializedName("descricao")
    private String description;

    @SerializedName("url_thumbnail")
    private String urlThumbnail;

    /**
     * Held as text exactly as the JSON gives it; no unit or format is applied.
     */
    @SerializedName("duracao")
    private String duration;

    public Video(int id, boolean open, String title, String description, String urlThumbnail, String duration) {
        this.id = id;
        this.open = open;
        this.title = title;
        this.description = description;
        this.urlThumbnail = urlThumbnail;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public boolean isOpen() {
        return open;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Prints every field, so logging a Fight shows its full video details.
     */
    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", open=" + open +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", urlThumbnail='" + urlThumbnail + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
