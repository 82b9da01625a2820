// Stand-in for the two HTTP services the app calls: the food database (Open Food Facts product
// API v0, GET /api/v0/product/<code>.json, answered from <data>/food/<code>.json) and the app's
// own API (GET /QrApp_android, answered with <data>/app_api.json). JDK HTTP server on loopback.
// Run: java -cp target/classes stubs.server.StubServer <port> <data dir>
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern PRODUCT = Pattern.compile("/api/v0/product/([^/]+)\\.json");

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v0/product/", exchange -> {
            Matcher m = PRODUCT.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                send(exchange, 404, "{\"status\":0,\"status_verbose\":\"no code or invalid code\"}");
                return;
            }
            String code = m.group(1).replace("\\", "\\\\").replace("\"", "\\\"");
            File file = new File(new File(dataDir, "food"), m.group(1) + ".json");
            if (file.isFile()) {
                String product = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                send(exchange, 200, "{\"code\":\"" + code + "\",\"status\":1,\"status_verbose\":\"product found\",\"product\":" + product + "}");
            } else {
                send(exchange, 200, "{\"code\":\"" + code + "\",\"status\":0,\"status_verbose\":\"product not found\"}");
            }
        });
        server.createContext("/QrApp_android", exchange -> {
            File file = new File(dataDir, "app_api.json");
            send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, dataDir);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }
}
