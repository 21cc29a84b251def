/*
 * Stand-in servers (stubs/server): the replacement for every server that the app talks to, as one program
 * on this machine. Each server is an okhttp MockWebServer Dispatcher that answers from the data files under
 * stubs/server/data; several dispatchers may share a port, each returning null for a request that is not its own.
 * StubServers.start() is called by the start (AppStart) and by the tests; main() runs them alone.
 */
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServers {

    private static final Map<Integer, List<Dispatcher>> DISPATCHERS = new LinkedHashMap<>();
    private static final List<MockWebServer> SERVERS = new ArrayList<>();

    private StubServers() {
    }

    /** Starts every server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (!SERVERS.isEmpty()) {
            return;
        }
        // one line a server: serve(port, dispatcher)
        serve(8081, new VodApi());
        for (Map.Entry<Integer, List<Dispatcher>> entry : DISPATCHERS.entrySet()) {
            MockWebServer server = new MockWebServer();
            final List<Dispatcher> dispatchers = entry.getValue();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    for (Dispatcher dispatcher : dispatchers) {
                        MockResponse response = dispatcher.dispatch(request);
                        if (response != null) {
                            return response;
                        }
                    }
                    return new MockResponse().setResponseCode(404);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), entry.getKey());
            SERVERS.add(server);
        }
    }

    private static void serve(int port, Dispatcher dispatcher) {
        DISPATCHERS.computeIfAbsent(port, p -> new ArrayList<>()).add(dispatcher);
    }

    /** The text of a data file under stubs/server/data (the folder can be moved with -Dstubs.data=…). */
    public static String data(String name) {
        Path path = Paths.get(System.getProperty("stubs.data", "stubs/server/data"), name);
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("no stub data " + path, e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers listening on 127.0.0.1, ports " + DISPATCHERS.keySet());
        Thread.currentThread().join();
    }
}
