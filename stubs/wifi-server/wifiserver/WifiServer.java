/*
 * Replacement for the Wi-Fi server that the app reports passwords to (UrlShare: GET
 * /index.php?cmd=1 with sid, name, pass, lat, lon, addr and city). It keeps each shared place in
 * memory, keyed by sid, with the time it was stored, and answers {"code":0}; a request it can't
 * store gets a non-zero code. The app reaches it through the http.proxyHost and http.proxyPort
 * settings, so the request line carries the full URL.
 *
 * Start: java stubs/wifi-server/wifiserver/WifiServer.java [port]   (port 8080 when not given)
 */
package wifiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiServer {
    private final HttpServer server;
    private final Map<String, Map<String, String>> places = new ConcurrentHashMap<>();

    /** Listens on the loopback address; port 0 takes a free one. */
    public WifiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The stored place for a sid, with its update_time, or null. */
    public Map<String, String> getPlace(String sid) {
        return places.get(sid);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = ("{\"code\":" + store(parse(exchange.getRequestURI().getRawQuery())) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    /** 0 when stored; 1 for an unknown command, 2 for a missing field, 3 for a bad coordinate. */
    private int store(Map<String, String> query) {
        if (!"1".equals(query.get("cmd"))) {
            return 1;
        }
        for (String key : new String[]{"sid", "name", "pass"}) {
            if (query.get(key) == null || query.get(key).isEmpty()) {
                return 2;
            }
        }
        try {
            Double.parseDouble(query.get("lat"));
            Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            return 3;
        }
        query.put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        places.put(query.get("sid"), query);
        return 0;
    }

    public static void main(String[] args) throws IOException {
        WifiServer server = new WifiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wi-Fi server replacement on 127.0.0.1:" + server.getPort());
    }
}
