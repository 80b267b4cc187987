// Stand-in for the internet server list that the game's lobby uses (its real service is not
// reachable here): a small HTTP server on loopback. GET /locator answers with its own host:port (the
// game's locator URL setting, valhalla.locator.url, points here), POST /json registers the sender's
// address under the posted name, and GET / lists the registrations with the requester's address.
package listserver;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class ListServer {
    private final HttpServer server;
    private final Map<String, String> servers = new TreeMap<>();

    public ListServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port of this server, as the locator answers it. */
    public String address() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sender = exchange.getRemoteAddress().getAddress().getHostAddress();
        String path = exchange.getRequestURI().getPath();
        String answer;
        if ("POST".equals(exchange.getRequestMethod()) && "/json".equals(path)) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonValue server = new JsonReader().parse(body).get("addserver");
            if (server == null || !server.has("name")) {
                answer = "{\"err\": \"addserver with a name expected\"}";
            } else {
                synchronized (servers) {
                    servers.put(sender, server.getString("name"));
                }
                answer = "{\"ok\": true}";
            }
        } else if ("/locator".equals(path)) {
            answer = address();
        } else {
            StringBuilder json = new StringBuilder("{\"yourip\": ").append(JsonWriter.OutputType.json.quoteValue(sender))
                    .append(", \"servers\": {");
            synchronized (servers) {
                String separator = "";
                for (Map.Entry<String, String> entry : servers.entrySet()) {
                    json.append(separator).append(JsonWriter.OutputType.json.quoteValue(entry.getKey())).append(": ")
                            .append(JsonWriter.OutputType.json.quoteValue(entry.getValue()));
                    separator = ", ";
                }
            }
            answer = json.append("}}").toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ListServer server = new ListServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("list server at " + server.address() + "; start the game with -Dvalhalla.locator.url=http://"
                + server.address() + "/locator");
    }
}
