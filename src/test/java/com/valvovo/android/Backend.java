package com.valvovo.android;

import java.io.IOException;
import java.net.URI;

import server.StubServer;

/**
 * The stand-in backend for the tests: one seeded server.StubServer per class loader (Robolectric
 * runs each sandbox in its own), started on 127.0.0.1 at the port of valvovo.server, which the
 * build sets for the test JVM so that network/Urls points at it whenever it loads.
 */
public class Backend {

    private static StubServer sServer;

    public static synchronized StubServer server() {
        if (sServer == null) {
            String url = System.getProperty("valvovo.server");
            try {
                sServer = StubServer.start(url == null ? 0 : URI.create(url).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sServer.seed();
            System.setProperty("valvovo.server", sServer.getUrl());
        }
        return sServer;
    }
}
