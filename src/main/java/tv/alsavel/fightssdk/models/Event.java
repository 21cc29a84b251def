/*
 * Gson model of one event as delivered by the channel callbacks, combining its identifiers,
 * schedule, Status and nested Cards.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
    @SerializedName("nome")
    private String name;
    /**
     * slug, status and cards carry no annotation, so their JSON keys are the field names
     * themselves.
     */
    private String slug;

    @SerializedName("video_id")
    private int videoId;

    /**
     * Decoded by the shared Gson's default Date handling, since GsonUtils sets no date format.
     */
    @SerializedName("data")
    private Date date;

    /**
     * Filled by StatusDeserializer, so it is null when the JSON string matches no Status.
     */
    private Status status;

    private Cards cards;

    /**
     * Kept as the raw string from the JSON, separate from date.
     */
    @SerializedName("hora")
    private String hour;

    public Event(String name, String slug, int videoId, Date date, Status status, Cards cards, String hour) {
        this.name = name;
        this.slug = slug;
        this.videoId = videoId;
        this.date = date;
        this.status = status;
        this.cards = cards;
        this.hour = hour;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public int getVideoId() {
        return videoId;
    }

    public Date getDate() {
        return date;
    }

    public Status getStatus() {
        return status;
    }

    public Cards getCards() {
        return cards;
    }

    public String getHour() {
        return hour;
    }

    @Override
    public String toString() {
        return "Event{" +
                "name='" + name + '\'' +
                ", slug='" + slug + '\'' +
                ", videoId=" + videoId +
                ", date=" + date +
                ", status=" + status +
                ", cards=" + cards +
                ", hour='" + hour + '\'' +
                '}';
    }
}
