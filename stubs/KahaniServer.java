// Stand-in for the app's story server, which can't be had here: it answers the app's requests
// only, from the stories in a file, keeping likes and favourites per device while it runs.
// Run: java stubs/KahaniServer.java stubs/stories.tsv (one story a line: title, short
// description, description, separated by tabs). It listens on 127.0.0.1 port 8080.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KahaniServer {

    static final int PAGE_SIZE = 10;
    /** Each story's title, short description and description; its content_id is its line number. */
    static final List<String[]> stories = new ArrayList<>();
    /** The content_ids that each device likes, and that each device keeps as favourites. */
    static final Map<String, Set<Integer>> liked = new HashMap<>();
    static final Map<String, Set<Integer>> favourites = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            stories.add(line.split("\t", 3));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/content/", KahaniServer::handle);
        server.start();
        System.out.println("Serving " + stories.size() + " stories on http://127.0.0.1:8080/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String device = params.getOrDefault("device_id", "");
        String action = exchange.getRequestURI().getPath().substring("/content/".length());
        String answer;
        if (action.matches("(un)?(like|favourite)")) {
            answer = "{\"message\":" + quote(change(action, device, params.get("content_id"))) + "}";
        } else {
            List<Integer> ids = new ArrayList<>();
            for (int id = 1; id <= stories.size(); id++) {
                ids.add(id);
            }
            switch (action) {
                case "get_all":
                    break;
                case "get_latest":
                    ids.sort(Comparator.reverseOrder());
                    break;
                case "get_likes":
                    ids.sort(Comparator.comparing(id -> -likes(id)));
                    break;
                case "get_favourite":
                    ids.retainAll(of(favourites, device));
                    break;
                case "search":
                    String q = params.getOrDefault("q", "").toLowerCase();
                    ids.removeIf(id -> !(stories.get(id - 1)[0] + "\n" + stories.get(id - 1)[2]).toLowerCase().contains(q));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            answer = page(ids, device, params);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Changes the device's like or favourite of one story, and says what was done. */
    static String change(String action, String device, String contentId) {
        int id;
        try {
            id = Integer.parseInt(contentId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id < 1 || id > stories.size()) {
            return "No story has content_id " + contentId;
        }
        Set<Integer> ids = of(action.endsWith("like") ? liked : favourites, device);
        if (action.startsWith("un")) {
            ids.remove(id);
        } else {
            ids.add(id);
        }
        return "You " + action + "d \"" + stories.get(id - 1)[0] + "\"";
    }

    /** The page that page_no asks for, with the number of pages, at least 1. */
    static String page(List<Integer> ids, String device, Map<String, String> params) {
        int pageNo = Integer.parseInt(params.getOrDefault("page_no", "1"));
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = Math.max(0, (pageNo - 1) * PAGE_SIZE); i < Math.min(ids.size(), pageNo * PAGE_SIZE); i++) {
            int id = ids.get(i);
            String[] story = stories.get(id - 1);
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"content_id\":").append(quote("" + id))
                    .append(",\"title\":").append(quote(story[0]))
                    .append(",\"s_description\":").append(quote(story[1]))
                    .append(",\"description\":").append(quote(story[2]))
                    .append(",\"likes\":").append(quote("" + likes(id)))
                    .append(",\"is_liked\":").append(quote(of(liked, device).contains(id) ? "1" : "0"))
                    .append(",\"is_favorite\":").append(quote(of(favourites, device).contains(id) ? "1" : "0"))
                    .append("}");
        }
        int totalPage = Math.max(1, (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return json.append("],\"total_page\":").append(totalPage).append("}").toString();
    }

    static long likes(int id) {
        return liked.values().stream().filter(ids -> ids.contains(id)).count();
    }

    static Set<Integer> of(Map<String, Set<Integer>> byDevice, String device) {
        return byDevice.computeIfAbsent(device, d -> new HashSet<>());
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return json.append('"').toString();
    }
}
