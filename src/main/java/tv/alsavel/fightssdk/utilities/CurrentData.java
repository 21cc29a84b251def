/*
 * Lazily created singleton that caches the latest live event and the next and previous event lists
 * by acting as an IRoomCallback; the getters return whatever the last callback stored.
 */
package tv.alsavel.fightssdk.utilities;

import java.util.ArrayList;
import java.util.List;

import tv.alsavel.fightssdk.IRoomCallback;
import tv.alsavel.fightssdk.models.Event;

public class CurrentData implements IRoomCallback {
    private static CurrentData INSTANCE;

    private Event liveEvent = null;
    private List<Event> nextEvents = new ArrayList<>();
    private List<Event> lastEvents = new ArrayList<>();

    public static CurrentData getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CurrentData();
        return INSTANCE;
    }

    public Event getLiveEvent() {
        return liveEvent;
    }

    public List<Event> getNextEvents() {
        return nextEvents;
    }

    public List<Event> getLastEvents() {
        return lastEvents;
    }

    @Override
    public void onLiveEventReceived(Event liveEvent) {
        // Writes to the singleton rather than this, so updates land in the shared cache even if
        // another instance was registered; the value may be null.
        CurrentData.getInstance().liveEvent = liveEvent;
    }

    @Override
    public void onNextEventsListReceived(List<Event> nextEvents) {
        CurrentData.getInstance().nextEvents = nextEvents;
    }

    @Override
    public void onPreviousEventsListReceived(List<Event> lastEvents) {
        CurrentData.getInstance().lastEvents = lastEvents;
    }
}
