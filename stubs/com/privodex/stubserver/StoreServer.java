// Stand-in for the app store's details page (play.google.com), which can't be had here. It serves,
// on 127.0.0.1 only, GET /store/apps/details?id=<package> as a page stating the version it is
// given, in the form CheckUpdate reads (the text after "softwareVersion" up to the next tag).
// Start: java com.privodex.stubserver.StoreServer <version> [port], then run the app with
// -Dstore.server=http://127.0.0.1:<port>.
package com.privodex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StoreServer implements HttpHandler {

    private final String version;

    private StoreServer(String version) {
        this.version = version;
    }

    /** Starts serving a page for the given version on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(String version, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/store/apps/details", new StoreServer(version));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("store.server=http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3).split("&")[0] : "";
        // Any id, even an empty one, gets the same version here, while the real store answers 404
        // for a package it does not list.
        String html = "<html><head><title>" + id.replace("<", "&lt;") + "</title></head><body>"
                + "<div>Current Version</div><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>";
        FeedServer.send(exchange, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }
}
