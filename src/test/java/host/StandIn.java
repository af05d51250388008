/*
 * Starts the StandIn server as a separate Java process for one test, waits for its ready line, and
 * points this JVM's HTTP traffic and twitter4j at it. proxy() fixes a single port for the whole
 * run and sets the http proxy properties. The constructor calls proxy() before launching the
 * server, so the server and the proxy settings agree on the port, and close() ends the process.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the stand-in server (stubs/server/) for a test and points the app at it, as ./start does. */
public class StandIn implements AutoCloseable {

    /** One port for the whole run: twitter4j keeps the proxy it first saw. */
    private static int port;

    private final Process process;

    /**
     * Points the app's requests at the stand-in's port on this machine, as ./start does. With no
     * stand-in running, they are refused there at once and reach no other machine.
     */
    static void proxy() {
        // The port is chosen only once. Binding to port 0 lets the system pick a free port, which
        // is closed again and then passed to the server process.
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        // These are the standard java.net proxy properties for plain http. They apply to every
        // connection in this JVM that does not choose its own proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public StandIn(String... options) throws Exception {
        proxy();
        // Launches the server's source file with this JVM's java binary, passing the port first
        // and the test's options after it.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StandInServer.java", "--port", String.valueOf(port)));
        command.addAll(Arrays.asList(options));
        // stderr is merged into stdout so that a single reader sees all the output.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        // Startup output is echoed until the ready line. If the process exits first, the loop ends
        // at end of stream and the constructor goes on without a running server.
        for (String line; (line = out.readLine()) != null && !line.startsWith("stand-in server on"); ) {
            System.out.println(line);
        }
        // A daemon thread keeps reading after that, so the child never blocks on a full pipe and
        // the reader does not keep the JVM alive.
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        // These are plain-http twitter4j endpoints, so the proxy properties set above route them
        // to the server.
        String twitter = "http://api.twitter.com";
        System.setProperty("twitter4j.restBaseURL", twitter + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", twitter + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", twitter + "/oauth/authenticate");
    }

    @Override
    public void close() {
        // waitFor follows destroy so the process has ended, and the shared port is free, before
        // the next test starts another server on it. An interrupt is flagged on the thread again
        // rather than dropped.
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
