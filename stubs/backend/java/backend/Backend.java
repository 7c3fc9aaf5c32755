// Stand-in for the app's own server (MyConfiguration.DOMAIN/DOMAINS) and for the Directions service
// RoutingAPI calls. Answers from the seed files in stubs/backend/data and in-memory state;
// HTTP on the given port, HTTPS (stubs/backend/localhost.p12) on the next one.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend implements HttpHandler {
    private static final String DIR = "stubs/backend/";
    private static final String API = "/dssapi/mobile/";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final int port;
    private final HttpServer http;
    private final HttpsServer https;
    private final JSONObject motorway;
    private final JSONArray cameras, incidents, vms, stats, tolls, restAreas, banners, noti;
    private final double[][] line;
    private final double[] along;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final List<JSONObject> socialLogins = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> logs = new ConcurrentHashMap<>();
    private final List<JSONObject> chat = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Backend listening on http://localhost:" + port + "/ and https://localhost:" + (port + 1) + "/");
    }

    private Backend(int port) throws Exception {
        this.port = port;
        System.setProperty("java.awt.headless", "true");
        cameras = load("cameras");
        incidents = load("incidents");
        vms = load("vms");
        stats = load("stats");
        tolls = load("tolls");
        restAreas = load("restareas");
        banners = load("banners");
        noti = load("noti");
        JSONArray seed = load("users");
        for (int i = 0; i < seed.length(); i++) {
            users.put(seed.getJSONObject(i).getString("username"), seed.getJSONObject(i));
        }
        seed = load("chat");
        for (int i = 0; i < seed.length(); i++) {
            chat.add(seed.getJSONObject(i).put("chat_id", chat.size() + 1));
        }
        motorway = new JSONObject(read("data/motorway.json"));
        JSONArray points = motorway.getJSONArray("line");
        line = new double[points.length()][];
        along = new double[points.length()];
        for (int i = 0; i < line.length; i++) {
            line[i] = new double[]{points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1)};
            along[i] = i == 0 ? 0 : along[i - 1] + km(line[i - 1], line[i]);
        }

        char[] password = "dssstub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(DIR + "localhost.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress(port), 0);
        https = HttpsServer.create(new InetSocketAddress(port + 1), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this);
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** Stored users by username: seed, signed up and social log-ins. */
    public Map<String, JSONObject> users() {
        return users;
    }

    /** Push token per user name, as TOKENAPI registered it. */
    public Map<String, String> pushTokens() {
        return pushTokens;
    }

    /** Social log-in forms received (username, fullname, email, channel, platform). */
    public List<JSONObject> socialLogins() {
        return socialLogins;
    }

    /** Usage logs by insert_id: the LogAPI form plus "completed". */
    public Map<String, JSONObject> logs() {
        return logs;
    }

    /** Chat messages of all rooms (chat_id, roomid, name, message, type, strdate). */
    public List<JSONObject> chatMessages() {
        return chat;
    }

    /** Paths asked for, in order of arrival. */
    public List<String> requests() {
        return requests;
    }

    /** Bodies that a test sets by path, answered in place of the real answer (an error reply, say). */
    public Map<String, String> replies() {
        return replies;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        Object out;
        try {
            Map<String, String> in = params(ex);
            out = replies.containsKey(path) ? replies.get(path) : answer(path, in);
        } catch (Exception e) {
            e.printStackTrace();
            out = e;
        }
        String base = "http://" + String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                + ":" + port + API;
        byte[] body = out instanceof byte[] ? (byte[]) out : String.valueOf(out).replace("{base}", base).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? (path.contains("/video/") ? "video/mp4" : "image/png")
                : out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : out instanceof Exception ? 500 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private synchronized Object answer(String path, Map<String, String> in) throws Exception {
        // Only origin and destination are read here, and both must be "lat,lng" pairs: an address
        // or place ID makes point() throw, so the request gets a 500. The Directions service would
        // geocode such a value instead. Every other parameter, such as the key, mode, waypoints or
        // alternatives, is ignored.
        if (path.equals("/maps/api/directions/json")) {
            return route(point(in.get("origin")), point(in.get("destination")));
        }
        if (!path.startsWith(API)) {
            return null;
        }
        String[] p = path.substring(API.length()).split("/");
        String user = in.getOrDefault("username", "");
        switch (p[0]) {
            case "":
                return "<html><body>DSS stand-in backend</body></html>";
            case "registertoken":
                pushTokens.put(in.get("name"), in.get("deviceToken"));
                return status("Success");
            case "banner":
                return data(banners);
            case "cctv":
                return new JSONObject().put("data", new JSONObject().put("cctv", cameras)
                        .put("incident", incidents(users.containsKey(user))).put("vms", vms())
                        .put("stat", stats).put("toll", tolls));
            case "stat":
                return new JSONObject().put("data", new JSONObject().put("stat", stat(in.get("statid"))));
            case "chat":
                return chat(in.get("roomid"), Integer.parseInt(in.get("chatid")));
            case "chatsend":
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                chat.add(new JSONObject().put("chat_id", chat.size() + 1).put("roomid", in.get("roomid"))
                        .put("name", user).put("message", in.get("message")).put("type", in.get("type")).put("strdate", now));
                return new JSONObject().put("msgtime2", now);
            case "log":
                String id = String.valueOf(logs.size() + 1);
                logs.put(id, new JSONObject(in).put("insert_id", id).put("completed", false));
                return new JSONObject().put("insert_id", id);
            case "completelog":
                JSONObject log = logs.get(in.getOrDefault("logid", ""));
                if (log == null) {
                    return status("Failed");
                }
                log.put("completed", true);
                return status("Success");
            case "login":
                JSONObject u = users.get(user);
                if (u == null || !in.getOrDefault("password", "").equals(u.optString("password", null))) {
                    return status("Failed").put("message", "Wrong username or password");
                }
                u = new JSONObject(u.toString());
                u.remove("password");
                return status("Success").put("data", u);
            case "loginsocial":
                socialLogins.add(new JSONObject(in));
                users.putIfAbsent(user, new JSONObject().put("username", user).put("name", in.get("fullname"))
                        .put("email", in.get("email")).put("channel", in.get("channel")));
                return status("Success");
            case "register":
                if (users.containsKey(user)) {
                    return status("Failed").put("message", "Failed,the username alredy exits");
                }
                users.put(user, new JSONObject(in).put("type", 1).put("image", "").put("special", 0)
                        .put("cctv_group", 1).put("dataentry_group", 20));
                return status("Success");
            case "noti":
                return data(noti);
            case "search":
                JSONArray found = new JSONArray();
                String keyword = in.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                match(found, cameras, "cctv", "event_id", "title", keyword);
                match(found, tolls, "toll", "toll_id", "toll_name", keyword);
                match(found, restAreas, "restarea", "restarea_id", "restarea_name", keyword);
                return data(found);
            case "toll":
                return data(tolls);
            case "restarea":
                return data(restAreas);
            case "incident":
            case "incidentweb":
                return data(incidents(false));
            case "incidentlist":
                return data(incidents(true));
            case "incidenthistory":
                return page("Incident history", incidents(true), true);
            case "news":
                return page("News", noti, false);
            case "image":
            case "tollimage":
            case "geticon":
            case "getimage":
                return png(path.substring(API.length() + p[0].length() + 1).replaceFirst("\\.png$", ""));
            case "video":
                return p[p.length - 1].getBytes(UTF_8);
            default:
                return null;
        }
    }

    /** Form fields of a multipart, url-encoded or JSON body, and the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> in = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), in);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (type.startsWith("multipart/")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(part);
                if (start > 0 && m.find()) {
                    in.put(m.group(1), part.substring(start + 4, part.length() - 2));
                }
            }
        } else if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in.put(key, json.optString(key));
            }
        } else {
            decode(body, in);
        }
        return in;
    }

    private static void decode(String text, Map<String, String> in) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private JSONArray incidents(boolean all) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < incidents.length(); i++) {
            if (all || incidents.getJSONObject(i).optBoolean("public")) {
                out.put(incidents.getJSONObject(i));
            }
        }
        return out;
    }

    /** Message signs with the travel time along the motorway to each linked toll plaza. */
    private JSONArray vms() throws JSONException {
        JSONArray out = new JSONArray(vms.toString());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int i = 0; i < out.length(); i++) {
            JSONObject sign = out.getJSONObject(i).put("update_time", now);
            int from = nearest(new double[]{sign.getDouble("latitude"), sign.getDouble("longitude")});
            for (int k = 1; k <= 3; k++) {
                JSONObject toll = find(tolls, "toll_name", sign.optString("blip_link_" + k));
                sign.put("time_seconds_" + k, toll == null ? "" : String.valueOf(seconds(Math.abs(along[from]
                        - along[nearest(new double[]{toll.getDouble("toll_lat"), toll.getDouble("toll_long")})]))));
            }
        }
        return out;
    }

    /**
     * One station's day of 5-minute hourly volumes: running total of vehicles, a one-hour mean as
     * the forecast (12 slots beyond the day), and the current speed from the volume (BPR function).
     */
    private JSONArray stat(String id) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject station = find(stats, "stat_id", id);
        if (station == null) {
            return out;
        }
        station = new JSONObject(station.toString());
        JSONArray hr = station.has("hr_volume") ? station.getJSONArray("hr_volume") : new JSONArray();
        int n = hr.length();
        JSONArray sum = new JSONArray();
        JSONArray predict = new JSONArray();
        long total = 0;
        for (int i = 0; i < n; i++) {
            sum.put(total += Math.round(hr.getInt(i) / 12.0));
        }
        for (int i = 0; n > 1 && i < n + 12; i++) {
            int hour = 0;
            for (int k = 1; k <= 12; k++) {
                hour += hr.getInt(Math.floorMod(i - k, n - 1));
            }
            predict.put(hour / 12);
        }
        Calendar now = Calendar.getInstance();
        int slot = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 5;
        now.set(Calendar.MINUTE, slot % 12 * 5);
        String speed = n == 0 ? "N/A" : String.valueOf(Math.round(station.getDouble("free_speed")
                / (1 + 0.15 * Math.pow(hr.getDouble(slot) / station.getDouble("capacity"), 4))));
        return out.put(station.put("event_id", id).put("hr_volume", hr).put("sum_volume", sum).put("predict_hr", predict)
                .put("predict_daily", String.valueOf(total)).put("traveltime_speed", speed)
                .put("traveltime_date", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(now.getTime())));
    }

    private JSONObject chat(String room, int after) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject message : chat) {
            if (message.getString("roomid").equals(room) && message.getInt("chat_id") > after) {
                rows.put(message);
            }
        }
        return data(rows);
    }

    /** Directions-shaped route along the motorway line between the points nearest to both ends. */
    private JSONObject route(double[] from, double[] to) throws JSONException {
        // The path runs along the seeded motorway line, from the vertex nearest one end to the
        // vertex nearest the other, with straight segments out to the given points; no road
        // network is searched. The answer holds one route with one leg and no steps, bounds or
        // warnings, unlike the Directions service, which returns these. The status is "OK" even
        // when both ends snap to the same vertex, in which case the route is a single straight
        // segment.
        int a = nearest(from);
        int b = nearest(to);
        int step = a <= b ? 1 : -1;
        List<double[]> points = new ArrayList<>();
        points.add(from);
        for (int i = a; a != b && i != b + step; i += step) {
            points.add(line[i]);
        }
        points.add(to);
        // A point about every 100 m between the line's vertices, as in a road polyline.
        List<double[]> road = new ArrayList<>();
        road.add(from);
        for (int i = 1; i < points.size(); i++) {
            double[] p = points.get(i - 1);
            double[] q = points.get(i);
            int parts = (int) Math.ceil(km(p, q) / 0.1);
            for (int k = 1; k <= parts; k++) {
                road.add(new double[]{p[0] + (q[0] - p[0]) * k / parts, p[1] + (q[1] - p[1]) * k / parts});
            }
        }
        double km = 0;
        long lastLat = 0;
        long lastLng = 0;
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < road.size(); i++) {
            km += i == 0 ? 0 : km(road.get(i - 1), road.get(i));
            long lat = Math.round(road.get(i)[0] * 1e5);
            long lng = Math.round(road.get(i)[1] * 1e5);
            encode(encoded, lat - lastLat);
            encode(encoded, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        // The duration is the distance at the seed file's one speed_kmh, with no traffic or
        // road-type speeds. Its text is always whole minutes, so 5700 s gives "95 mins", where the
        // Directions service writes a trip of that length in hours and minutes.
        long seconds = seconds(km);
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", Math.round(km * 1000)).put("text", String.format(Locale.ROOT, "%.1f km", km)))
                .put("duration", new JSONObject().put("value", seconds).put("text", seconds / 60 + " mins"))
                .put("start_address", place(from)).put("end_address", place(to));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject()
                .put("summary", motorway.getString("name")).put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", encoded.toString()))));
    }

    /** Google's encoded polyline algorithm for one signed value. */
    private static void encode(StringBuilder out, long value) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private String place(double[] p) throws JSONException {
        // The start and end addresses are the coordinates to five decimals plus the name of the
        // nearest toll plaza or rest area. The Directions service returns a reverse-geocoded
        // street address instead.
        String name = "";
        double best = Double.MAX_VALUE;
        for (JSONArray list : new JSONArray[]{tolls, restAreas}) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                double d = km(p, new double[]{o.optDouble("toll_lat", o.optDouble("latitude")), o.optDouble("toll_long", o.optDouble("longitude"))});
                if (d < best) {
                    best = d;
                    name = o.optString("toll_name", o.optString("restarea_name"));
                }
            }
        }
        return String.format(Locale.ROOT, "%.5f,%.5f near %s", p[0], p[1], name);
    }

    private int nearest(double[] p) {
        int best = 0;
        for (int i = 1; i < line.length; i++) {
            if (km(p, line[i]) < km(p, line[best])) {
                best = i;
            }
        }
        return best;
    }

    private long seconds(double km) throws JSONException {
        return Math.round(km / motorway.getDouble("speed_kmh") * 3600);
    }

    private static double km(double[] a, double[] b) {
        double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static void match(JSONArray out, JSONArray list, String module, String idKey, String nameKey, String keyword)
            throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString(nameKey).toLowerCase(Locale.ROOT).contains(keyword)) {
                out.put(new JSONObject().put("search_id", String.valueOf(out.length() + 1)).put("result_module", module)
                        .put("result_id", o.getString(idKey)).put("result_detail", o.getString(nameKey)));
            }
        }
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private String page(String title, JSONArray items, boolean withChat) throws JSONException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><ul>");
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            html.append("<li>").append(o.optString("incident_date")).append(' ').append(o.optString("incident_time"))
                    .append(" <b>").append(o.optString("title")).append("</b> ").append(o.optString("description"));
            if (withChat) {
                html.append(" (").append(chat(o.getString("event_id"), 0).getJSONArray("data").length()).append(" messages)");
            }
            html.append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static byte[] png(String text) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.getHSBColor((text.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRoundRect(4, 4, 152, 82, 20, 20);
        g.setColor(Color.BLACK);
        g.drawString(text, 10, 50);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject data(JSONArray rows) throws JSONException {
        return new JSONObject().put("data", rows);
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONArray load(String name) throws IOException, JSONException {
        return new JSONArray(read("data/" + name + ".json"));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DIR + file)), UTF_8);
    }
}
