/*
 * Stand-in server, not part of the app: a small HTTP server on 127.0.0.1 (JDK only) in place of the
 * servers the app talks to. Each endpoint checks what it receives, logs it to stdout, keeps it in
 * memory for tests and answers computed from the request.
 *
 * Endpoints:
 *   POST /helper/request  the accident helper's requests (a.a.a.BaseActivity.sendRequest(String)), form-encoded.
 *   GET  /api/v1/json/    the warner's config (ConfigRequestTask): stubs/data/json_config.json with
 *                         [lang] filled in from the request; key, ave, ses and lang are required.
 *   GET  /report/         a camera report (_doReport, report later): lat, lon, direction, type of stubs/data/report_types.txt, imei, ver.
 *   GET  /confirm/        a mobile camera's answer (_doConfirm, report later): status 0-3, id > 0, imei. Both: 200, else 400.
 *   POST /fcd/            the warner's floating car data (FCDGarvidexPostRequest), gzipped JSON.
 *   GET  /db/static/      the static camera database (DBDownloadService): stubs/data/static_cams.sqlite, built from static_cams.csv by static_cams.sql.
 *   GET  /db/mobile/      the mobile cameras (DBDownloadService) of stubs/data/mobile_cams.csv within MOBILE_RADIUS_KM of lat/lon, as JSON;
 *                         with lat and lon empty (the app's request before its first fix) every camera; lat/lon
 *                         missing or not numbers, or no imei or ver, is 400.
 *   GET  /stats/          the users counter (StatsHolder.retrieveStats): {"total", "around"} from the user
 *                         positions in stubs/data/users.csv, around = within 25 km of the request's lat/lon.
 *   GET  /news/ /map/ /pages/<name>.html /store/...  the pages the WebViews open: stubs/data/pages/
 *                         news.html, map.html, <name>.html, store.html, with [lang] (query lang or hl)
 *                         and [id] filled in; an unknown page is 404.
 *
 * Start: java stubs/server/StubServer.java [port] [--fail-next]   (default 8089; --fail-next or the field failNext:
 * the next report or confirm is answered 503, so the app queues it in blitzerreport for ReportLaterService)
 * More endpoints: add a handler method and one server.createContext line in the constructor.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class StubServer {
  /** Types of the helper's requests and the fields each must carry besides the common ones. */
  private static final Map<String, List<String>> HELPER_TYPES = Map.of(
      "112", List.of(), "panne", List.of("automobileClubName"), "kontakt", List.of("personalContactTelephoneNumber"),
      "notrufzentrale", List.of(), "rueckruf", List.of("telephoneNumber", "callbackDate", "callbackTime"));

  /** The helper's requests received so far, oldest first, as field maps. */
  public final LinkedBlockingQueue<Map<String, String>> helperRequests = new LinkedBlockingQueue<>();

  /** The config requests received so far, oldest first, as query maps. */
  public final LinkedBlockingQueue<Map<String, String>> configRequests = new LinkedBlockingQueue<>();

  /** The reports and confirmations received so far (also those answered 503), oldest first, as query maps. */
  public final LinkedBlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();
  public final LinkedBlockingQueue<Map<String, String>> confirms = new LinkedBlockingQueue<>();

  /** When set, the next report or confirm request is answered 503 (and the flag cleared). */
  public final AtomicBoolean failNext = new AtomicBoolean();
  /** The FCD posts received so far, oldest first, as their unzipped JSON. */
  public final LinkedBlockingQueue<String> fcdPosts = new LinkedBlockingQueue<>();
  /** The paths of the static database requests and the query maps of the mobile ones received so far. */
  public final LinkedBlockingQueue<String> staticDbRequests = new LinkedBlockingQueue<>();
  public final LinkedBlockingQueue<Map<String, String>> mobileDbRequests = new LinkedBlockingQueue<>();

  /** Mobile cameras within this distance (km) of the requested position are sent. */
  static final double MOBILE_RADIUS_KM = 10;
  /** The stats requests received so far, oldest first, as query maps. */
  public final LinkedBlockingQueue<Map<String, String>> statsRequests = new LinkedBlockingQueue<>();

  /** The paths of the pages served so far, oldest first. */
  public final LinkedBlockingQueue<String> pageRequests = new LinkedBlockingQueue<>();

  private final HttpServer server;

  public StubServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/helper/request", this::helperRequest);
    server.createContext("/api/v1/json/", this::config);
    server.createContext("/report/", this::report);
    server.createContext("/confirm/", this::confirm);
    server.createContext("/fcd/", this::fcd);
    server.createContext("/db/static/", this::staticDb);
    server.createContext("/db/mobile/", this::mobileDb);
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
    if (missing(exchange, query, "key", "ave", "ses", "lang")) {
      return;
    }
    String json = new String(Files.readAllBytes(Paths.get("stubs/data/json_config.json")), StandardCharsets.UTF_8);
    answer(exchange, 200, json.replace("[lang]", query.get("lang")));
  }

  private void report(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    System.out.println("stub server: report " + query);
    reports.add(query);
    if (failNext.getAndSet(false)) {
      answer(exchange, 503, "failing this request as set");
      return;
    }
    List<String> types = Files.readAllLines(Paths.get("stubs/data/report_types.txt")).stream()
        .filter(line -> !line.isBlank() && !line.startsWith("#")).map(String::trim).toList();
    try {
      double lat = Double.parseDouble(query.get("lat"));
      double lon = Double.parseDouble(query.get("lon"));
      int direction = Integer.parseInt(query.get("direction"));
      if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || direction < 0 || direction > 360
          || !types.contains(query.get("type")) || query.getOrDefault("imei", "").isEmpty()
          || query.getOrDefault("ver", "").isEmpty()) {
        answer(exchange, 400, "invalid report " + query);
        return;
      }
      answer(exchange, 200, "received report of type " + query.get("type") + " at " + lat + "," + lon);
    } catch (NumberFormatException | NullPointerException e) {
      answer(exchange, 400, "invalid report " + query);
    }
  }

  private void confirm(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    System.out.println("stub server: confirm " + query);
    confirms.add(query);
    if (failNext.getAndSet(false)) {
      answer(exchange, 503, "failing this request as set");
      return;
    }
    boolean valid = query.getOrDefault("status", "").matches("[0-3]") && query.getOrDefault("id", "").matches("[1-9][0-9]*")
        && !query.getOrDefault("imei", "").isEmpty();
    if (valid) {
      answer(exchange, 200, "received status " + query.get("status") + " for camera " + query.get("id"));
    } else {
      answer(exchange, 400, "invalid confirmation " + query);
    }
  }

  /**
   * An FCD post: {"fcdstatus":{key, ave, ses, cc, intervalFCD}, "fcd":[points with time, lat and lon],
   * "REPORT":...}, gzipped. Answers {"status":200,"points":n}, or the error status and what is wrong.
   */
  private void fcd(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod()) || !"gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
      answer(exchange, 400, "{\"status\":400,\"error\":\"gzipped POST only\"}");
      return;
    }
    String json;
    try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
      json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    System.out.println("stub server: fcd post " + json);
    fcdPosts.add(json);
    Matcher status = Pattern.compile("\"fcdstatus\":\\{([^}]*)}").matcher(json);
    Matcher points = Pattern.compile("\"fcd\":\\[(.*?)]").matcher(json);
    String error = !status.find() ? "fcdstatus" : !points.find() ? "fcd" : !json.matches(".*\"REPORT\":\"[^\"]+\".*") ? "REPORT" : null;
    for (String name : List.of("key", "ave", "ses", "cc", "intervalFCD")) {
      if (error == null && !Pattern.compile("\"" + name + "\":\"[^\"]+\"").matcher(status.group(1)).find()) {
        error = name;
      }
    }
    if (error != null) {
      answer(exchange, 400, "{\"status\":400,\"error\":\"missing " + error + "\"}");
      return;
    }
    int count = points.group(1).split("\"time\":\\d+", -1).length - 1;
    int located = Math.min(points.group(1).split("\"lat\":-?\\d", -1).length, points.group(1).split("\"lon\":-?\\d", -1).length) - 1;
    if (count == 0 || located != count) {
      answer(exchange, 400, "{\"status\":400,\"error\":\"" + count + " points, " + located + " with a position\"}");
      return;
    }
    answer(exchange, 200, "{\"status\":200,\"points\":" + count + "}");
  }

  private void staticDb(HttpExchange exchange) throws IOException {
    System.out.println("stub server: static db request " + exchange.getRequestURI());
    staticDbRequests.add(exchange.getRequestURI().getPath());
    byte[] db = Files.readAllBytes(Paths.get("stubs/data/static_cams.sqlite"));
    System.out.println("stub server: -> 200 " + db.length + " bytes");
    exchange.getResponseHeaders().set("Content-Type", "application/x-sqlite3");
    exchange.sendResponseHeaders(200, db.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(db);
    }
  }

  /** Columns of mobile_cams.csv: id,lat,lon,type,street,heading,hdgtype,count (ids <= -1). */
  private void mobileDb(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    System.out.println("stub server: mobile db request " + query);
    mobileDbRequests.add(query);
    if (!query.containsKey("lat") || !query.containsKey("lon")) {
      answer(exchange, 400, "missing lat/lon");
      return;
    }
    if (missing(exchange, query, "imei", "ver")) {
      return;
    }
    // The app's request before the first fix has lat and lon empty: then every camera is sent.
    boolean noFix = query.get("lat").isEmpty() && query.get("lon").isEmpty();
    double lat, lon;
    try {
      lat = noFix ? 0 : Double.parseDouble(query.get("lat"));
      lon = noFix ? 0 : Double.parseDouble(query.get("lon"));
    } catch (NumberFormatException e) {
      answer(exchange, 400, "lat/lon not numbers");
      return;
    }
    List<String> rows = Files.readAllLines(Paths.get("stubs/data/mobile_cams.csv"), StandardCharsets.UTF_8);
    StringBuilder cams = new StringBuilder();
    for (String row : rows.subList(1, rows.size())) {
      String[] c = row.split(",");
      if (!noFix && km(lat, lon, Double.parseDouble(c[1]), Double.parseDouble(c[2])) > MOBILE_RADIUS_KM) continue;
      cams.append(cams.length() == 0 ? "" : ",").append(String.format("{\"id\":%s,\"lat\":%s,\"lon\":%s,\"type\":%s,\"street\":\"%s\",\"heading\":%s,\"hdgtype\":%s,\"count\":%s}",
          c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7]));
    }
    answer(exchange, 200, "{\"cams\":[" + cams + "],\"totalOfMobCams\":" + (rows.size() - 1) + ",\"totalOfDangerZones\":0}");
  }

  private void stats(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    System.out.println("stub server: stats request " + query);
    statsRequests.add(query);
    double lat, lon;
    try {
      lat = Double.parseDouble(query.get("lat"));
      lon = Double.parseDouble(query.get("lon"));
    } catch (RuntimeException e) {
      answer(exchange, 400, "missing lat/lon");
      return;
    }
    int total = 0, around = 0;
    for (String line : Files.readAllLines(Paths.get("stubs/data/users.csv"))) {
      String[] f = line.split(",");
      if (f.length < 2 || line.startsWith("#")) continue;
      total++;
      if (km(lat, lon, Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())) <= 25) around++;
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

  /** Answers 400 naming the first of the parameters that is missing or empty; true when one is. */
  private static boolean missing(HttpExchange exchange, Map<String, String> query, String... names) throws IOException {
    for (String name : names) {
      if (query.getOrDefault(name, "").isEmpty()) {
        answer(exchange, 400, "missing " + name);
        return true;
      }
    }
    return false;
  }

  /** Great-circle distance in km between two positions in degrees. */
  static double km(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 2 * 6371.0 * Math.asin(Math.sqrt(h));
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
    List<String> options = List.of(args);
    int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 8089;
    StubServer stub = new StubServer(port);
    stub.failNext.set(options.contains("--fail-next"));
    stub.start();
    System.out.println("stub server: listening on http://127.0.0.1:" + port);
  }
}
