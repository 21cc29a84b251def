/*
 * Parses a next-events channel message with the shared Gson and passes its whole events list to
 * each callback registered on the RoomChannel singleton.
 */
package tv.alsavel.fightssdk.callbacks;

import android.util.Log;

import java.util.List;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import tv.alsavel.fightssdk.IRoomCallback;
import tv.alsavel.fightssdk.RoomChannel;
import tv.alsavel.fightssdk.models.Payload;
import tv.alsavel.fightssdk.utilities.GsonUtils;

public class NextEventsMessageCallback implements IMessageCallback {
    private static String TAG = "NextEventsMessageCallba";

    @Override
    public void onMessage(Envelope envelope) {
        String message = envelope.getPayload().toString();
        Log.d(TAG, message);

        Payload response = GsonUtils.getInstance().fromJson(message, Payload.class);
        List<IRoomCallback> roomCallbackList = RoomChannel.getInstance().getRoomCallbackList();
        if (roomCallbackList != null) {
            for (IRoomCallback callback : roomCallbackList) {
                try {
                    // The list is passed on as parsed, so it may be null or empty; any exception
                    // here is caught per callback so later callbacks still run.
                    callback.onNextEventsListReceived(response.getResponse().getEvents());
                } catch (Exception ex) { }
            }
        }
    }
}
