package br.tv.horizonte.combate.vod.android.player;

/**
 * A media the player can open: its video id, whether it needs an authenticated user, and its
 * thumbnail.
 */
public class PlayerMedia {
    private final int id;
    /**
     * True when opening the media needs an authenticated user. The id is the video id the player
     * opens.
     */
    private final boolean blocked;
    private final String thumbnail;

    public PlayerMedia(int id, boolean blocked, String thumbnail) {
        this.id = id;
        this.blocked = blocked;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
