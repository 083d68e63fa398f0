/*
 * Stand-in for the registration server, which is the game maker's and is not part of this
 * project. It answers every registration as unpaid and hands out no key. The answer is plain
 * text, one field a line, built from the request: playerName, playerCode, description, labelOne,
 * valueOne, labelTwo, valueTwo, labelThree, valueThree, message, prefix, suffix, contact.
 *
 * Run: java stubs/RegistrationServer.java [port [contact]]
 * port defaults to 8765, where the MIDlet's Registration-URL points. Without a contact the game
 * asks for the key by SMS; with one, a web address, it sends the player to that page.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RegistrationServer {
    private static final AtomicInteger registrations = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String contact = args.length > 1 ? args[1] : "";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/register", exchange -> answer(exchange, contact));
        server.start();
        System.out.println("Registration stand-in listening on port " + port);
    }

    private static void answer(HttpExchange exchange, String contact) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String midlet = query.getOrDefault("midlet", "");
        String version = query.getOrDefault("version", "");
        int number = registrations.incrementAndGet();
        String code = Integer.toHexString((midlet + version + number).hashCode() & 0xfffffff).toUpperCase();
        String[] fields = {
            "Guest" + number, code,
            midlet + " " + version + " is not paid for.",
            "Game", midlet, "Version", version, "Status", "unpaid",
            contact.isEmpty() ? "REG " + code : contact + "?code=" + code,
            "SCORE " + code, "END", contact
        };
        byte[] body = (String.join("\n", fields) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
