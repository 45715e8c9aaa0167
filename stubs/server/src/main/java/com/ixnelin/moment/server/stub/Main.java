package com.ixnelin.moment.server.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the app's own servers: starts the HTTP API (default 127.0.0.1:8990) and the
 * socket hub (default 127.0.0.1:8991: /im chat, /room live-room chat, /ball score data).
 * Usage: java -jar moment-server.jar [--port 8990] [--ws-port 8991] [--seed FILE]
 */
public class Main {
    public static void main(String[] args) throws Exception {
        int port = 8990, wsPort = 8991;
        String seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--ws-port": wsPort = Integer.parseInt(args[i + 1]); break;
                case "--seed": seed = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Store store = new Store();
        if (seed != null) store.load(Files.readString(Path.of(seed), StandardCharsets.UTF_8));
        Hub hub = new Hub(wsPort, store);
        hub.start();
        Http http = new Http(port, store, hub);
        Accounts.register(http);
        Contacts.register(http);
        Groups.register(http);
        Chat.register(http);
        Sports.register(http);
        News.register(http);
        Me.register(http);
        http.start();
        System.out.println("moment-server: http 127.0.0.1:" + port + ", sockets 127.0.0.1:" + wsPort);
    }
}
