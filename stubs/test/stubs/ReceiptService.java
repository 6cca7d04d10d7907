/*
 * Stand-in for the receipt service that the app talks to, which can't be had here. It listens on
 * this machine only and plays two parts:
 * - the receipt API: PUT or GET /mapi/receipt_image/<id>.json?trip_id=<trip> answers a JSON
 *   object whose "url" is where that receipt's image is uploaded to (PUT) or downloaded from
 *   (GET); a request with no Cookie header is refused;
 * - the storage those URLs point at, /storage/<trip>/<id>: PUT stores the body, GET returns it,
 *   404 when there is none; 503 to as many requests as outage holds, as when storage is down.
 * Run: java stubs/test/stubs/ReceiptService.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiptService {

    private static final Pattern RECEIPT_IMAGE = Pattern.compile("/mapi/receipt_image/([^/]+)\\.json");
    private static final Pattern TRIP_ID = Pattern.compile("(?:^|&)trip_id=([^&]+)");
    private static final String STORAGE = "/storage/";

    /** The stored images, by "<trip>/<id>". */
    public final Map<String, byte[]> storage = new ConcurrentHashMap<>();
    /** How many more storage requests are answered 503. */
    public final AtomicInteger outage = new AtomicInteger();
    private final HttpServer server;

    /** Starts listening on the port; 0 takes a free one. */
    public ReceiptService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mapi/", this::receiptApi);
        server.createContext(STORAGE, this::storage);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void receiptApi(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Matcher receipt = RECEIPT_IMAGE.matcher(exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getRawQuery();
        Matcher trip = TRIP_ID.matcher(query == null ? "" : query);
        if (!receipt.matches() || !trip.find()) {
            send(exchange, 404, new byte[0]);
        } else if (!method.equals("PUT") && !method.equals("GET")) {
            send(exchange, 405, new byte[0]);
        } else if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
            send(exchange, 401, "[\"Your session has expired, please log back in.\"]".getBytes(StandardCharsets.UTF_8));
        } else {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + STORAGE + trip.group(1) + "/" + receipt.group(1);
            send(exchange, 200, ("{\"url\": \"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void storage(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(STORAGE.length());
        if (outage.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
            send(exchange, 503, new byte[0]);
        } else if (exchange.getRequestMethod().equals("PUT")) {
            storage.put(key, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, new byte[0]);
        } else if (exchange.getRequestMethod().equals("GET")) {
            byte[] image = storage.get(key);
            send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        } else {
            send(exchange, 405, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ReceiptService service = new ReceiptService(Integer.parseInt(args[0]));
        System.out.println("Receipt service on http://127.0.0.1:" + service.port());
    }
}
