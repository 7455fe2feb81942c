// Stand-in for the H5 game's server, which can't be had here: on 127.0.0.1 only, it answers the
// activity's game URL request with the URL mapped to its game id, when the request's sign holds.
package h5server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvonex.h5shellsdk.utils.MapUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class H5GameServer {

    private final HttpServer server;
    private final Map<String, String> gameUrls;

    public H5GameServer(int port, Map<String, String> gameUrls) throws IOException {
        this.gameUrls = gameUrls;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new TreeMap<>();
        answer.put("ret", 0);
        JsonObject request = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (request == null || !request.has("sign") || !request.has("game_id")) {
            answer.put("content", "a JSON body with game_id and sign is expected");
        } else {
            // Each value's string form, so that numbers sign as the app wrote them.
            Map<String, Object> fields = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
                fields.put(entry.getKey(), entry.getValue().getAsString());
            }
            Object sign = fields.remove("sign");
            String gameUrl = gameUrls.get(fields.get("game_id"));
            if (!MapUtil.getSign(fields).equals(sign)) {
                answer.put("content", "wrong sign");
            } else if (gameUrl == null) {
                answer.put("content", "unknown game_id " + fields.get("game_id"));
            } else {
                answer.put("ret", 1);
                answer.put("content", Map.of("game_url", gameUrl));
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
