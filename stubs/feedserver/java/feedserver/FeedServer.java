package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the sponsor feed's ad service, which cannot be had here. It listens on this
 * machine's loopback only and answers what the app asks of that service:
 * - /get_ads: the feed request (a POST of get_ads=get_ads), answered with the "MoreApp" JSON kept
 *   in a file (stubs/feedserver/moreapp.json when run), read anew for each request;
 * - /icons/NAME: the icon files the feed names (iconurl is a path appended to the base url);
 * - /redirect?id=ID&url=URL: the redirect link a tap opens, answered with a redirect to URL.
 * Run from the repository root: java stubs/feedserver/java/feedserver/FeedServer.java [port]
 * (port 18089 by default, the one SyncConstants names). Tests call start and stop.
 */
public class FeedServer {
    public static final int DEFAULT_PORT = 18089;
    private static HttpServer sServer;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File("stubs/feedserver");
        start(port, new File(folder, "moreapp.json"), new File(folder, "icons"));
        System.out.println("Feed stand-in on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }

    /**
     * Serves feed at /get_ads and the files of iconFolder at /icons/. A server already started
     * here is stopped first.
     */
    public static synchronized void start(int port, final File feed, final File iconFolder) throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/get_ads", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/json", Files.readAllBytes(feed.toPath()));
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File icon = new File(iconFolder, new File(exchange.getRequestURI().getPath()).getName());
                if (icon.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "no such icon".getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/redirect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                int at = query == null ? -1 : query.indexOf("url=");
                if (at < 0) {
                    send(exchange, 404, "text/plain", "no url".getBytes("UTF-8"));
                } else {
                    exchange.getResponseHeaders().set("Location", query.substring(at + 4));
                    send(exchange, 302, "text/plain", new byte[0]);
                }
            }
        });
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
