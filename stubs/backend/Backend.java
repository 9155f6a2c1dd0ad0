/*
 * Stand-in for the app's backend and the payment page it hands out, which can't be had here.
 * Run: java stubs/backend/Backend.java 8089 (the port of the server_url setting).
 * Answers GenerateCustomer, addMoneyUserWalletMobileMoneyUgandaFlutterWave and getDetail from the form
 * it is posted and what it keeps per member. The payment page is a billing stand-in: it answers unpaid
 * and sends the browser to the app's failure URL.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    private static final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/pay")) {
            exchange.getResponseHeaders().add("Location", "/failure?status=unpaid&message=Payment%20not%20received");
            answer(exchange, 302, "");
        } else if (exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 200, request(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay"));
        } else {
            answer(exchange, 200, path);
        }
    }

    private static String request(Map<String, String> params, String pageUrl) {
        String type = String.valueOf(params.remove("type"));
        String memberId = params.getOrDefault("iMemberId", params.getOrDefault("iUserId", ""));
        if (memberId.isEmpty()) {
            return refuse("Member id is missing.");
        }
        if (type.equals("addMoneyUserWalletMobileMoneyUgandaFlutterWave") && !positive(params.get("fAmount"))) {
            return refuse("Amount must be a positive number.");
        }
        Map<String, String> member = members.computeIfAbsent(memberId, id -> new TreeMap<>());
        member.putAll(params);
        switch (type) {
            case "getDetail":
                StringJoiner profile = new StringJoiner(",", "{", "}");
                member.forEach((key, value) -> profile.add(quote(key) + ":" + quote(value)));
                return "{\"Action\":\"1\",\"message\":" + profile + "}";
            case "GenerateCustomer":
            case "addMoneyUserWalletMobileMoneyUgandaFlutterWave":
                return "{\"Action\":\"1\",\"message\":" + quote(pageUrl + "?member=" + memberId) + "}";
            default:
                return refuse("Unknown request.");
        }
    }

    private static boolean positive(String amount) {
        try {
            return Double.parseDouble(amount) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String refuse(String message) {
        return "{\"Action\":\"0\",\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
