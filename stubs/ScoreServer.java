/*
 * Stand-in for the game's online score server, which can't be had here: not the real server.
 * It answers the two pages that HighScores calls, keeping the scores in memory while it runs.
 *
 * Run: java stubs/ScoreServer.java PORT
 * The game reaches it when its JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** The stored scores of each game, best first: name and score */
    static final Map<String, List<Object[]>> games = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/hiscores/upload2.php", exchange -> {
            Map<String, String> query = query(exchange);
            int score = Integer.parseInt(query.get("score"));
            int rank = 1;
            synchronized (games) {
                List<Object[]> scores = games.computeIfAbsent(query.get("game"), game -> new ArrayList<>());
                while (rank <= scores.size() && (Integer) scores.get(rank - 1)[1] > score) {
                    rank++;
                }
                scores.add(rank - 1, new Object[] { query.get("name"), score });
            }
            answer(exchange, Integer.toString(rank));
        });
        server.createContext("/hiscores/download2.php", exchange -> {
            StringBuilder list = new StringBuilder();
            synchronized (games) {
                List<Object[]> scores = games.getOrDefault(query(exchange).get("game"), new ArrayList<>());
                for (Object[] entry : scores.subList(0, Math.min(10, scores.size()))) {
                    list.append(entry[0]).append('\n').append(entry[1]).append('\n');
                }
            }
            answer(exchange, list.toString());
        });
        server.start();
        System.out.println("Score server stand-in on port " + args[0]);
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    /** The game cuts its text out from between these tags */
    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = ("<p align=\"center\">" + text + "</p>").getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
