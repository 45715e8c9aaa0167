/*
 * Starts the stub server as a child `java -jar` process once per JVM and lets tests talk to it
 * over plain HTTP on 127.0.0.1. `start` picks two free ports, launches the jar, and waits until
 * the HTTP port accepts a connection. `hosts`, `reset`, `dump`, `table` and `call` all read `port`
 * or `wsPort`, so they need `start` to have run first, or they use port 0. `reset` and `dump` go
 * through `call` to the server's `_admin` paths, and `table` parses the dump with fastjson. A
 * shutdown hook destroys the process when the JVM exits.
 */
package com.ixnelin.moment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs stubs/server (built by the reactor before the app) once per test JVM, on free ports of 127.0.0.1. */
public final class StubServer {
    /**
     * Doubles as the started flag: once it is set, `start` returns at once and later tests share
     * the same server.
     */
    private static Process process;
    /**
     * Both ports stay 0 until `start` assigns them.
     */
    static int port;
    static int wsPort;

    private StubServer() {
    }

    public static synchronized void start() {
        if (process != null) return;
        try {
            // `freePort` binds port 0, reads the port the OS assigned, and closes the socket
            // before returning it.
            port = freePort();
            wsPort = freePort();
            File dir = new File("../stubs/server");
            // Runs the jar from `../stubs/server` with its stderr merged into stdout, written to a
            // log under `target` whose name carries the HTTP port.
            process = new ProcessBuilder("java", "-jar", "target/moment-server.jar",
                    "--port", String.valueOf(port), "--ws-port", String.valueOf(wsPort), "--seed", "seed.json")
                    .directory(dir).redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-server-" + port + ".log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls up to 100 times, 100 ms apart (about 10 s), and returns on the first TCP
            // connect that succeeds.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("stubs/server did not start");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host_cached preference that App.onCreate applies to UrlConfig. */
    static String hosts() {
        String ws = "ws://127.0.0.1:" + wsPort;
        return "{\"aa\":\"http://127.0.0.1:" + port + "/\",\"aw\":\"" + ws + "/im\",\"android_room_ws\":\""
                + ws + "/room\",\"bws\":\"" + ws + "/ball\"}";
    }

    /** Empties the store and loads the seed again, so each test starts from the same data. */
    public static void reset() {
        try {
            String seed = new String(Files.readAllBytes(new File("../stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
            // Dropping the seed's first character removes its opening brace, so a seed of
            // {"users":[...]} is sent as {"reset":true,"users":[...]}; the seed file must begin
            // with a JSON object.
            call("POST", "_admin/load", "{\"reset\":true," + seed.trim().substring(1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The whole store as JSON (GET /_admin/dump), to check what the app sent. */
    public static String dump() {
        return call("GET", "_admin/dump", null);
    }

    /** One table of the store (empty when the store has none of that name). */
    public static JSONArray table(String name) {
        // `getJSONArray` gives null for an absent key, which becomes an empty array so callers can
        // stream the result.
        JSONArray t = JSON.parseObject(dump()).getJSONArray(name);
        return t == null ? new JSONArray() : t;
    }

    public static String call(String method, String path, String body) {
        try {
            // The path is appended after a slash, so callers pass it without a leading one, as in
            // `_admin/dump`.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
            c.setRequestMethod(method);
            // A null body sends no request body at all, as `dump`'s GET does.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // On an error status `getInputStream` throws `IOException`, which surfaces as
            // `IllegalStateException` and fails the calling test.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until `read` returns -1 at the end of the reply.
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                return bytes.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Port 0 asks the OS for any free port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
