package tv.alsavel.fightssdk.models;

/**
 * State of an event; getStatus holds the string sent on the room channel.
 */
public enum Status {
    /**
     * The lowercase strings are what the channel carries; the constant names are not.
     */
    LIVE("live"),
    NEXT("next"),
    PREVIOUS("previous");

    private final String status;

    Status(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
