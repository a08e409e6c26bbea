/*
 * Stand-in server, not part of the app: a small HTTP server on 127.0.0.1 (JDK only) in place of the
 * servers the app talks to. Each endpoint checks what it receives, logs it to stdout, keeps it in
 * memory for tests and answers computed from the request.
 *
 * Endpoints:
 *   POST /helper/request  the accident helper's requests (a.a.a.a_2.a(String)), form-encoded.
 *   GET  /api/v1/json/    the warner's config (ConfigRequestTask): stubs/data/json_config.json with
 *                         [lang] filled in from the request; key, ave, ses and lang are required.
 *   GET  /stats/          the users counter (StatsHolder.retrieveStats): {"total", "around"} from the user
 *                         positions in stubs/data/users.csv, around = within 25 km of the request's lat/lon.
 *   GET  /news/ /map/ /pages/<name>.html /store/...  the pages the WebViews open: stubs/data/pages/
 *                         news.html, map.html, <name>.html, store.html, with [lang] (query lang or hl)
 *                         and [id] filled in; an unknown page is 404.
 *
 * Start: java stubs/server/StubServer.java [port]   (default 8089)
 * More endpoints: add a handler method and one server.createContext line in the constructor.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class StubServer {
  /** Types of the helper's requests and the fields each must carry besides the common ones. */
  private static final Map<String, List<String>> HELPER_TYPES = Map.of(
      "112", List.of(), "panne", List.of("automobileClubName"), "kontakt", List.of("personalContactTelephoneNumber"),
      "notrufzentrale", List.of(), "rueckruf", List.of("telephoneNumber", "callbackDate", "callbackTime"));

  /** The helper's requests received so far, oldest first, as field maps. */
  public final LinkedBlockingQueue<Map<String, String>> helperRequests = new LinkedBlockingQueue<>();

  /** The config requests received so far, oldest first, as query maps. */
  public final LinkedBlockingQueue<Map<String, String>> configRequests = new LinkedBlockingQueue<>();

  /** The stats requests received so far, oldest first, as query maps. */
  public final LinkedBlockingQueue<Map<String, String>> statsRequests = new LinkedBlockingQueue<>();

  /** The paths of the pages served so far, oldest first. */
  public final LinkedBlockingQueue<String> pageRequests = new LinkedBlockingQueue<>();

  private final HttpServer server;

  public StubServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/helper/request", this::helperRequest);
    server.createContext("/api/v1/json/", this::config);
    server.createContext("/stats/", this::stats);
    for (String page : List.of("/news/", "/map/", "/pages/", "/store/")) server.createContext(page, this::page);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void helperRequest(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      answer(exchange, 405, "POST only");
      return;
    }
    Map<String, String> fields = new LinkedHashMap<>();
    for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    System.out.println("stub server: helper request " + fields);
    helperRequests.add(fields);
    List<String> required = HELPER_TYPES.get(fields.get("type"));
    if (required == null) {
      answer(exchange, 400, "unknown type " + fields.get("type"));
      return;
    }
    for (String name : required) {
      if (fields.getOrDefault(name, "").isEmpty()) {
        answer(exchange, 400, "missing " + name);
        return;
      }
    }
    String who = (fields.getOrDefault("forename", "") + " " + fields.getOrDefault("surname", "")).trim();
    String where = fields.getOrDefault("address", "").isEmpty() ? "unknown position" : fields.get("address");
    answer(exchange, 200, "received " + fields.get("type") + " from " + (who.isEmpty() ? "anonymous" : who) + " at " + where);
  }

  private void config(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    System.out.println("stub server: config request " + query);
    configRequests.add(query);
    for (String name : List.of("key", "ave", "ses", "lang")) {
      if (query.getOrDefault(name, "").isEmpty()) {
        answer(exchange, 400, "missing " + name);
        return;
      }
    }
    String json = new String(Files.readAllBytes(Paths.get("stubs/data/json_config.json")), StandardCharsets.UTF_8);
    answer(exchange, 200, json.replace("[lang]", query.get("lang")));
  }

  private void stats(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    System.out.println("stub server: stats request " + query);
    statsRequests.add(query);
    double lat, lon;
    try {
      lat = Math.toRadians(Double.parseDouble(query.get("lat")));
      lon = Math.toRadians(Double.parseDouble(query.get("lon")));
    } catch (RuntimeException e) {
      answer(exchange, 400, "missing lat/lon");
      return;
    }
    int total = 0, around = 0;
    for (String line : Files.readAllLines(Paths.get("stubs/data/users.csv"))) {
      String[] f = line.split(",");
      if (f.length < 2 || line.startsWith("#")) continue;
      total++;
      double ulat = Math.toRadians(Double.parseDouble(f[0].trim())), ulon = Math.toRadians(Double.parseDouble(f[1].trim()));
      double km = 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(ulat) + Math.cos(lat) * Math.cos(ulat) * Math.cos(ulon - lon)));
      if (km <= 25) around++;
    }
    answer(exchange, 200, "{\"total\": " + total + ", \"around\": " + around + "}");
  }

  private void page(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange);
    System.out.println("stub server: page " + path + " " + query);
    pageRequests.add(path);
    String name = path.startsWith("/pages/") ? path.substring(7) : path.startsWith("/store/") ? "store.html"
        : path.replace("/", "") + ".html";
    java.nio.file.Path file = Paths.get("stubs/data/pages", name);
    if (name.contains("/") || !Files.isRegularFile(file)) {
      answer(exchange, 404, "no page " + path);
      return;
    }
    String lang = query.getOrDefault("lang", query.getOrDefault("hl", "en"));
    String html = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    byte[] bytes = html.replace("[lang]", lang).replace("[id]", query.getOrDefault("id", "")).getBytes(StandardCharsets.UTF_8);
    System.out.println("stub server: -> 200 " + name + " (" + lang + ")");
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> fields = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return fields;
  }

  private static void answer(HttpExchange exchange, int status, String text) throws IOException {
    System.out.println("stub server: -> " + status + " " + text);
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    new StubServer(port).start();
    System.out.println("stub server: listening on http://127.0.0.1:" + port);
  }
}
