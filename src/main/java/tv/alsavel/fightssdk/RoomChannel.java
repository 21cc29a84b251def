package tv.alsavel.fightssdk;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.phoenixframework.channels.Channel;
import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IErrorCallback;
import org.phoenixframework.channels.IMessageCallback;
import org.phoenixframework.channels.ISocketCloseCallback;
import org.phoenixframework.channels.ISocketOpenCallback;
import org.phoenixframework.channels.Socket;

import tv.alsavel.fightssdk.callbacks.LiveEventsMessageCallback;
import tv.alsavel.fightssdk.callbacks.NextEventsMessageCallback;
import tv.alsavel.fightssdk.callbacks.PreviousEventsMessageCallback;
import tv.alsavel.fightssdk.models.Credential;
import tv.alsavel.fightssdk.utilities.CurrentData;

/**
 * Class to manage a Room connection.
 *
 * <p>Developers should create a implementation of {@link tv.alsavel.fightssdk.IRoomCallback} to
 * receive all messages from room channel connection.
 *
 * <p>Example:
 * <blockquote>
 *     <pre>
 *         RoomChannel.getInstance().addRoomCallback(IRoomCallback());
 *         RoomChannel.getInstance().connect(getApplicationContext());
 *     </pre>
 * </blockquote>
 * <p>
 * On application close:
 * <pre>
 *     {@code
 *         RoomChannel.getInstance().disconnect();
 *     }
 * </pre>
 * <p>
 * <p/>
 * For activities the developer can extends {@link tv.alsavel.fightssdk.RoomChannelActivity} and
 * implements {@link tv.alsavel.fightssdk.IRoomCallback}.
 */
public class RoomChannel {
    private int heartbeatIntervalInMs = 5000;
    private final List<IRoomCallback> roomCallbackList;
    private Socket socket;
    private static String TAG = "RoomChannel";
    private static RoomChannel INSTANCE;

    public RoomChannel() {
        roomCallbackList = new ArrayList<>();
    }

    /**
     * Returns the singleton instance for RoomChannel.
     *
     * @return instance of {@link tv.alsavel.fightssdk.RoomChannel}
     */
    public static RoomChannel getInstance() {
        // This check is not synchronized, so getInstance is meant to be called from a single
        // thread, such as the main thread.
        if (INSTANCE == null) {
            INSTANCE = new RoomChannel();
            // Every new instance registers CurrentData first, so it sees each message before any
            // callback that is added later.
            INSTANCE.addRoomCallback(CurrentData.getInstance());
        }
        return INSTANCE;
    }

    /**
     * Set heartbeat interval for socket connection.
     *
     * @param heartbeatIntervalInMs - interval in MS.
     * @return {@link tv.alsavel.fightssdk.RoomChannel}
     */
    public RoomChannel setHeartbeatIntervalInMS(int heartbeatIntervalInMs) {
        this.heartbeatIntervalInMs = heartbeatIntervalInMs;
        return this;
    }

    /**
     * Add IRoomCallback to notify all events for socket.
     *
     * @param callback - implementation of IRoomCallback
     * @return - RoomChannel
     */
    public RoomChannel addRoomCallback(IRoomCallback callback) {
        if (!roomCallbackList.contains(callback)) {
            roomCallbackList.add(callback);
        }
        return this;
    }

    // Avoid to set multiple times the establish connection property.
    private boolean establishingConnection = false;

    /**
     * Verify current status of socket connection
     *
     * @return boolean - current status of socket connection
     */
    public Boolean isConnected() {
        // Gives false both before the first connect and after disconnect, because disconnect sets
        // the socket to null.
        return socket != null && socket.isConnected();
    }

    /**
     * Returns IRoomCallback list
     *
     * @return - List<IRoomCallback> registered in RoomChannel
     */
    public List<IRoomCallback> getRoomCallbackList() {
        return roomCallbackList;
    }

    /**
     * @param ctx - Application context to find host address for connection.
     */
    public void connect(final Context ctx) {
        if (!isConnected() && !establishingConnection) {
            establishingConnection = true;
            try {
                String host = ctx.getResources().getString(R.string.channel_host);
                Log.d(TAG, "Connecting to socket " + host);
                // A new socket is built on every successful call, so a changed heartbeat interval
                // applies only from the next connect.
                final Socket ownSocket = new org.phoenixframework.channels.Socket(host, heartbeatIntervalInMs);
                socket = ownSocket;
                socket.onOpen(new ISocketOpenCallback() {
                    @Override
                    public void onOpen() {
                        establishingConnection = false;
                        // A reopened socket may still hold channels from an earlier open, so they
                        // are dropped before the lobby channel is made again.
                        socket.removeAllChannels();
                        final Channel channel = socket.chan("room:lobby", new Credential(ctx).getJsonNode());
                        try {
                            // Handlers are bound before join so that no pushed message arrives
                            // while its event name has no handler.
                            for (Map.Entry<String, IMessageCallback> entry : callbackMap.entrySet()) {
                                channel.on(entry.getKey(), entry.getValue());
                            }
                            channel.join()
                                    .receive("ok", new IMessageCallback() {
                                        @Override
                                        public void onMessage(Envelope envelope) {
                                            // After a successful join, each event name is pushed
                                            // once to ask for the current data, and the reply goes
                                            // to the same handler that live messages use.
                                            for (Map.Entry<String, IMessageCallback> entry : callbackMap.entrySet()) {
                                                try {
                                                    // The socket may have closed between the join reply
                                                    // and this push, so the push is skipped when it has.
                                                    if (isConnected()) {
                                                        channel.push(entry.getKey()).receive("ok", entry.getValue());
                                                    }
                                                } catch (Exception ex) {
                                                    // A failing push is only logged, so the remaining
                                                    // event names are still requested.
                                                    Log.e(TAG, ex.getMessage());
                                                }
                                            }
                                        }
                                    });
                        } catch (IOException ex) {
                            Log.e(TAG, ex.getMessage());
                        }
                    }
                }).onClose(new ISocketCloseCallback() {
                    @Override
                    public void onClose() {
                        // disconnect sets the field to null straight away, so a close that comes
                        // after it finds nothing to clean up here.
                        if (RoomChannel.this.socket == ownSocket) {
                            ownSocket.removeAllChannels();
                        }
                    }
                }).onError(new IErrorCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.e(TAG, errorMessage);
                        // A socket that failed to open lets a later connect try again.
                        establishingConnection = false;
                    }
                }).connect();
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
                establishingConnection = false;
            }
        }
    }

    // Avoid to set multiple times the close connection property.
    private boolean closingConnection = false;

    /**
     * Disconnect socket connection.
     */
    public void disconnect() {
        if (!closingConnection && socket != null && socket.isConnected()) {
            closingConnection = true;
            new DisconnectTask().execute(socket);
            // The field is cleared before the task runs, so a connect made right after this builds
            // a new socket and does not reuse the closing one.
            socket = null;
        }
    }

    // Callback map to multiple channels events
    private final Map<String, IMessageCallback> callbackMap = new ArrayMap<String, IMessageCallback>() {{
        put("room:live_events", new LiveEventsMessageCallback());
        put("room:next_events", new NextEventsMessageCallback());
        put("room:previous_events", new PreviousEventsMessageCallback());
    }};

    // Closes the socket off the main thread
    private class DisconnectTask extends AsyncTask<Socket, Void, Void> {
        @Override
        protected Void doInBackground(Socket... arg) {
            Socket socket = arg[0];
            try {
                socket.removeAllChannels();
                socket.disconnect();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            } finally {
                // Cleared on the background thread even when the close fails, so a later
                // disconnect is not blocked.
                closingConnection = false;
            }
            return null;
        }
    }
}
