// Stand-in for the ads server that the app calls under .../index.php/adsremover/, which can't be
// reached from here: a small HTTP server on localhost. It serves the promoted apps of
// stubs/server/apps.json as the app's AdsData JSON, the icons under stubs/server/icons, and
// answers add_app_data, keeping the fields it received.
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdsServer {

    public static final String PATH = "/index.php/adsremover/";
    private static final Path DATA = Paths.get("stubs", "server");

    private final HttpServer server;
    private final List<Map<String, String>> received = new ArrayList<>();

    public AdsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH + "get_app_list", exchange ->
                reply(exchange, "application/json", new String(Files.readAllBytes(DATA.resolve("apps.json")),
                        StandardCharsets.UTF_8).replace("{server}", base()).getBytes(StandardCharsets.UTF_8)));
        server.createContext(PATH + "add_app_data", exchange -> {
            Map<String, String> fields = new LinkedHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            synchronized (received) {
                received.add(fields);
            }
            reply(exchange, "application/json", "{\"status_code\":\"1\",\"msg\":\"Ads removed\"}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            Path icon = DATA.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                reply(exchange, "image/png", Files.readAllBytes(icon));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The address to set as the app's Constant.ADS_SERVER_URL.
     */
    public String url() {
        return base() + PATH;
    }

    /**
     * The fields of each add_app_data request, in the order they came.
     */
    public List<Map<String, String>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
