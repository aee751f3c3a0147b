package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the garbage classification service that NetWorkManager.initTX names, which can't
 * be reached here: a small HTTP server on 127.0.0.1 that answers GET .../lajifenlei/index?word=..&key=..
 * in the service's format ({code, msg, newslist:[{name, type, aipre, explain, contain, tip}]})
 * from the items and kinds of garbage.tsv, matching the word as a part of an item's name.
 * Run on the JVM (tests, the start command); the app finds it through the setting
 * tools.tianapi.url.
 */
public final class GarbageServer {
    private final HttpServer server;
    private final List<String[]> items = new ArrayList<>();
    private final Map<String, String[]> kinds = new HashMap<>();

    public GarbageServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GarbageServer.class.getResourceAsStream("garbage.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split("\t");
                if (fields[0].equals("kind")) {
                    kinds.put(fields[1], fields);
                } else if (fields[0].equals("item")) {
                    items.add(fields);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] body = new Gson().toJson(answer(exchange.getRequestURI().getPath(), query))
                    .getBytes(StandardCharsets.UTF_8);
            MlServer.send(exchange, 200, "application/json;charset=utf-8", body);
        });
        server.start();
    }

    private Map<String, Object> answer(String path, Map<String, String> query) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String word = query.get("word");
        if (!path.endsWith("/lajifenlei/index")) {
            answer.put("code", 404);
            answer.put("msg", "no such api");
        } else if (query.get("key") == null || query.get("key").isEmpty()) {
            answer.put("code", 230);
            answer.put("msg", "key error");
        } else if (word == null || word.isEmpty()) {
            answer.put("code", 160);
            answer.put("msg", "word is missing");
        } else {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] item : items) {
                if (item[1].contains(word)) {
                    String[] kind = kinds.get(item[2]);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("name", item[1]);
                    row.put("type", Integer.parseInt(item[2]));
                    row.put("aipre", 0);
                    row.put("explain", kind[2]);
                    row.put("contain", kind[3]);
                    row.put("tip", kind[4]);
                    list.add(row);
                }
            }
            answer.put("code", list.isEmpty() ? 250 : 200);
            answer.put("msg", list.isEmpty() ? "no result" : "success");
            answer.put("newslist", list);
        }
        return answer;
    }

    /**
     * The base URL that NetWorkManager.initTX takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/txapi/";
    }

    public void stop() {
        server.stop(0);
    }
}
