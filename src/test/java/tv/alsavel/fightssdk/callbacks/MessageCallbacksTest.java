/*
 * Feeds hand-built channel replies to the three event message callbacks and checks what they leave
 * in the shared CurrentData. The live callback keeps only the first event as the live event, and
 * an empty list clears it. The next and previous callbacks store their lists as given. A payload
 * whose events field is not a list throws JsonSyntaxException out of the callback. A reply without
 * a response leaves the stored list in place.
 */
package tv.alsavel.fightssdk.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonSyntaxException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.tv.horizonte.combate.vod.android.Screens;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Status;
import tv.alsavel.fightssdk.utilities.CurrentData;

@RunWith(RobolectricTestRunner.class)
public class MessageCallbacksTest {
    /**
     * A process-wide instance, so state carries over between tests and from the Application's own
     * channel.
     */
    private final CurrentData data = CurrentData.getInstance();

    /** The test's messages come after those that the Application's connection brings. */
    @Before
    public void applicationChannelJoined() throws Exception {
        // Waiting for the join first keeps the Application's messages from overwriting what the
        // test delivers.
        Screens.channelJoined();
    }

    private static void deliver(IMessageCallback callback, String payload) throws Exception {
        // The payload is parsed by Jackson into a tree before being wrapped, and the callback
        // reads it from the envelope.
        callback.onMessage(new Envelope("room:lobby", "room:test", new ObjectMapper().readTree(payload), null, null));
    }

    @Test
    public void eachEventGoesToItsCallbackAndOnlyTheFirstIsLive() throws Exception {
        // Both events say "live", but only the first becomes the live event.
        deliver(new LiveEventsMessageCallback(), "{\"status\":\"ok\",\"response\":{\"events\":"
                + "[{\"nome\":\"A\",\"status\":\"live\"},{\"nome\":\"B\",\"status\":\"live\"}]}}");
        // "NEXT" is upper case, unlike "live" above, so it maps to no Status.
        deliver(new NextEventsMessageCallback(), "{\"response\":{\"events\":[{\"nome\":\"N\",\"status\":\"NEXT\"}]}}");
        // An empty list is stored as an empty list, not as null.
        deliver(new PreviousEventsMessageCallback(), "{\"response\":{\"events\":[]}}");

        assertEquals("A", data.getLiveEvent().getName());
        assertEquals(Status.LIVE, data.getLiveEvent().getStatus());
        assertEquals("N", data.getNextEvents().get(0).getName());
        assertNull(data.getNextEvents().get(0).getStatus()); // wire values match exactly
        assertEquals(0, data.getLastEvents().size());

        // An empty live list sets the live event to null.
        deliver(new LiveEventsMessageCallback(), "{\"response\":{\"events\":[]}}");
        assertNull(data.getLiveEvent());
    }

    @Test
    public void malformedPayloadReachesNoCallback() throws Exception {
        // A valid list is stored first, so there is something to compare against.
        deliver(new NextEventsMessageCallback(), "{\"response\":{\"events\":[{\"nome\":\"Kept\"}]}}");
        List<Event> kept = data.getNextEvents();
        try {
            // Here events is an object, not an array; Gson's exception propagates out of
            // onMessage.
            deliver(new NextEventsMessageCallback(), "{\"response\":{\"events\":{\"nome\":\"X\"}}}");
            fail("events that are not a list must not parse");
        } catch (JsonSyntaxException expected) {
        }
        // A reply without a response key is ignored without throwing.
        deliver(new NextEventsMessageCallback(), "{\"status\":\"error\"}");
        // assertSame requires the very same list object, so neither failing reply replaced it.
        assertSame(kept, data.getNextEvents());
    }
}
