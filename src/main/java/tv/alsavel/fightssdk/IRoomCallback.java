package tv.alsavel.fightssdk;

import java.util.List;

import tv.alsavel.fightssdk.models.Event;

/**
 * Callbacks are registered through RoomChannel.addRoomCallback, which skips an instance that is
 * already in the list, so one instance is only added once.
 */
public interface IRoomCallback {
    /**
     * Called when LiveEvent message is received.
     *
     * @param event a {@link tv.alsavel.fightssdk.models.Event} object.
     */
    void onLiveEventReceived(Event event);

    /**
     * Called when Next Events message is received.
     *
     * @param nextEvents a {@link java.util.List} object.
     */
    void onNextEventsListReceived(List<Event> nextEvents);

    /**
     * Called when Previous events message is received.
     *
     * @param previousEvents a {@link java.util.List} object.
     */
    void onPreviousEventsListReceived(List<Event> previousEvents);
}
