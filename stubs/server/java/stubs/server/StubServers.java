/*
 * Stand-in servers (stubs/server): the replacement for every server that the app talks to, as one program
 * on this machine. Each server is an okhttp MockWebServer Dispatcher that answers from the data files under
 * stubs/server/data; several dispatchers may share a port, each returning null for a request that is not its own.
 * Port 443 speaks TLS (HTTP/1.1 only: its dispatchers route by the Host header) with a certificate made at start for
 * every name in stubs/hosts, which this JVM is then told to trust (javax.net.ssl.trustStore). StubServers.start() is called by the start (AppStart) and by the tests;
 * main() runs them alone.
 */
package stubs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HeldCertificate;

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
        serve(8082, new AvcDispatcher());
        serve(443, new HorizonDispatcher());
        serve(8083, new FightsChannelDispatcher());
        serve(7089, new CrossAuthDispatcher());
        serve(7777, new PushAuthDispatcher());
        serve(80, new PushAuthDispatcher());
        serve(8081, new VodApi());
        serve(9876, new GloboIdDispatcher());
        serve(443, new PlayerApi());
        serve(8085, new EditorialDispatcher());
        serve(8086, new SimulcastDispatcher());
        serve(80, new CombateHostsDispatcher());
        serve(443, new CombateHostsDispatcher());
        serve(7089, new SessionApiDispatcher());
        serve(443, new SessionApiDispatcher());
        for (Map.Entry<Integer, List<Dispatcher>> entry : DISPATCHERS.entrySet()) {
            MockWebServer server = new MockWebServer();
            if (entry.getKey() == 443) {
                server.useHttps(trustedCertificate().getSocketFactory(), false);
                server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1)); // h2 sends no Host to route by
            }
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
            try {
                server.start(InetAddress.getByName("127.0.0.1"), entry.getKey());
            } catch (BindException e) {
                throw new IOException("port " + entry.getKey() + " is taken: another run of the stub servers is on"
                        + " this machine (run the tests in a network namespace of their own: unshare -n)", e);
            }
            SERVERS.add(server);
        }
    }

    /** A certificate for the names in stubs/hosts, written to a trust store that this JVM uses from now on. */
    private static SSLContext trustedCertificate() throws IOException {
        HeldCertificate.Builder builder = new HeldCertificate.Builder().rsa2048();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
            String[] names = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < names.length; i++) {
                builder.addSubjectAlternativeName(names[i]);
            }
        }
        HeldCertificate certificate = builder.build();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("stubs", certificate.certificate());
            File file = File.createTempFile("stubs-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "stubs".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stubs");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            store.setKeyEntry("key", certificate.keyPair().getPrivate(), new char[0],
                    new Certificate[] {certificate.certificate()});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            context.createSSLEngine(); // sets the TLS classes up now, with the providers of this moment
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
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
