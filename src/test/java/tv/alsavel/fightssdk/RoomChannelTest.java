package tv.alsavel.fightssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.StubServers;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Status;
import tv.alsavel.fightssdk.utilities.CurrentData;

@RunWith(RobolectricTestRunner.class)
public class RoomChannelTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** Counts what the room sends: each event arrives twice, pushed on join and as the reply to its push. */
    static class Recorder implements IRoomCallback {
        /**
         * Counted on the channel's thread and read by the test's loop; volatile makes the new
         * counts visible.
         */
        volatile int calls;

        public void onLiveEventReceived(Event event) { calls++; }
        public void onNextEventsListReceived(List<Event> nextEvents) { calls++; }
        public void onPreviousEventsListReceived(List<Event> previousEvents) { calls++; }
    }

    @Test
    public void connectJoinsTheLobbyAndFillsCurrentData() throws Exception {
        Recorder recorder = new Recorder();
        // Registered before connecting so that no message of the join is missed.
        RoomChannel.getInstance().addRoomCallback(recorder);
        // A connection of its own beside the Application's (ApiFights); what any connection receives goes to the
        // shared instance's callbacks.
        RoomChannel room = new RoomChannel();
        room.connect(RuntimeEnvironment.getApplication());
        // Six calls are the three lists, each received twice; waits up to 100 rounds of 100 ms,
        // about 10 s.
        for (int i = 0; i < 100 && recorder.calls < 6; i++) {
            Thread.sleep(100);
        }
        room.disconnect();

        assertTrue(recorder.calls >= 6); // 12 when the Application's connection joins meanwhile
        CurrentData data = CurrentData.getInstance();
        // CurrentData is shared, so either connection may have filled what is read here.
        assertEquals("UFC 239", data.getLiveEvent().getName());
        assertEquals(Status.LIVE, data.getLiveEvent().getStatus());
        assertEquals("Jon Jones", data.getLiveEvent().getCards().getMain().getFights().get(0).getFighters().getRedCorner().getName());
        assertEquals(2, data.getNextEvents().size());
        assertEquals("UFC 238", data.getLastEvents().get(0).getName());
        assertEquals(Status.PREVIOUS, data.getLastEvents().get(1).getStatus());
    }
}
