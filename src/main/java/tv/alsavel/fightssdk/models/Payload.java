package tv.alsavel.fightssdk.models;

import java.util.List;

/**
 * A room channel message as Gson reads it: {"status": ..., "response": {"events": [...]}}, both for a
 * reply to a push and for an event that the server pushes.
 */
public class Payload {
    /**
     * Gson leaves this null when "response" is absent; "status" has no field here and is skipped.
     */
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * Null, not empty, when "events" is absent.
         */
        private List<Event> events;

        public List<Event> getEvents() {
            return events;
        }
    }
}
