/*
 * Parses a live-event channel message with the shared Gson and passes its first event, or null, to
 * each callback registered on the RoomChannel singleton.
 */
package tv.alsavel.fightssdk.callbacks;

import android.util.Log;

import java.util.List;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import tv.alsavel.fightssdk.IRoomCallback;
import tv.alsavel.fightssdk.RoomChannel;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Payload;
import tv.alsavel.fightssdk.utilities.GsonUtils;

public class LiveEventsMessageCallback implements IMessageCallback {
    private static String TAG = "LiveEventsMessageCallba";

    @Override
    public void onMessage(Envelope envelope) {
        String message = envelope.getPayload().toString();
        Log.d(TAG, message);

        Payload response = GsonUtils.getInstance().fromJson(message, Payload.class);
        List<IRoomCallback> roomCallbackList = RoomChannel.getInstance().getRoomCallbackList();
        if (roomCallbackList != null) {
            for (IRoomCallback callback : roomCallbackList) {
                // A separate try per callback means an exception from one callback, or from a null
                // parsed response, never skips the rest.
                try {
                    List<Event> events = response.getResponse().getEvents();
                    Event event = null;
                    // An empty or missing list or a null first entry all yield null, so callbacks
                    // must accept a null event.
                    if (events != null && events.size() > 0 && events.get(0) != null) {
                        event = events.get(0);
                    }
                    callback.onLiveEventReceived(event);
                } catch (Exception ex) { }
            }
        }
    }
}
