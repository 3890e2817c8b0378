// Stand-in for the inspiration feed's server (instagram.com), which can't be had here. It serves,
// on 127.0.0.1 only, the images of a folder it is given as one user's posts, in the media JSON that
// PostParser and Info read: GET /<user>/media[?max_id=<id>] gives a page of posts (newest first,
// the ones after max_id), GET /images/<file> an image, GET /<user> a plain page of the images.
// Start: java com.privodex.stubserver.FeedServer <folder> [port] [pageSize], then run the app
// with -Dinspiration.server=http://127.0.0.1:<port>.
package com.privodex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedServer implements HttpHandler {

    private final File folder;
    private final int pageSize;

    private FeedServer(File folder, int pageSize) {
        this.folder = folder;
        this.pageSize = pageSize;
    }

    /** Starts serving the folder on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(File folder, int port, int pageSize) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new FeedServer(folder, pageSize));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? Integer.parseInt(args[2]) : 20);
        System.out.println("inspiration.server=http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The folder's images in name order; a post's id is its place in this list. */
    private List<String> images() {
        String[] names = folder.list();
        List<String> list = new ArrayList<String>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String> images = images();
        String[] parts = path.substring(1).split("/");
        if (parts.length == 2 && parts[0].equals("images") && images.contains(parts[1])) {
            String type = Files.probeContentType(new File(folder, parts[1]).toPath());
            send(exchange, type != null ? type : "application/octet-stream", Files.readAllBytes(new File(folder, parts[1]).toPath()));
        } else if (parts.length == 2 && parts[1].equals("media")) {
            String query = exchange.getRequestURI().getQuery();
            int from = 0;
            if (query != null && query.startsWith("max_id=")) {
                from = Integer.parseInt(query.substring("max_id=".length())) + 1;
            }
            int to = Math.min(images.size(), from + pageSize);
            StringBuilder json = new StringBuilder("{\"more_available\":" + (to < images.size()) + ",\"items\":[");
            for (int i = from; i < to; i++) {
                // Every size links the same file, and this server ignores the size query, whereas
                // the real feed serves smaller images for the thumbnail and low resolution.
                String url = base + "/images/" + URLEncoder.encode(images.get(i), "UTF-8").replace("+", "%20");
                json.append(i > from ? "," : "").append("{\"type\":\"image\",\"id\":\"").append(i)
                        .append("\",\"link\":\"").append(url)
                        .append("\",\"caption\":{\"from\":{\"username\":\"").append(quote(parts[0]))
                        .append("\"}},\"images\":{\"low_resolution\":{\"url\":\"").append(url).append("?size=low")
                        .append("\"},\"standard_resolution\":{\"url\":\"").append(url)
                        .append("\"},\"thumbnail\":{\"url\":\"").append(url).append("?size=thumbnail\"}}}");
            }
            send(exchange, "application/json", json.append("]}").toString().getBytes("UTF-8"));
        } else if (parts.length == 1 && !parts[0].isEmpty()) {
            StringBuilder html = new StringBuilder("<html><body><h1>" + parts[0].replace("<", "&lt;") + "</h1>");
            for (String name : images) {
                html.append("<img src=\"/images/").append(URLEncoder.encode(name, "UTF-8").replace("+", "%20")).append("\">");
            }
            send(exchange, "text/html", html.append("</body></html>").toString().getBytes("UTF-8"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
