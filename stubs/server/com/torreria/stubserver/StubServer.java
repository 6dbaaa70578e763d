/*
 * Stand-in for the SDK's web service: there is no real service behind it. A plain-JDK HTTP server
 * on 127.0.0.1 that computes every answer from a JSON data file (stubs/data/venues.json) and the
 * request. Start: java stubs/server/com/torreria/stubserver/StubServer.java [port=8089] [data-file]
 * In tests: StubServer.start(0, dataFile) ... baseUrl(), received(), failNext(n), stop().
 *
 * Paths are relative to baseUrl() "http://127.0.0.1:PORT/". All bodies are JSON (UTF-8).
 *  GET  venues[?lat=&lng=[&radius=MILES]] -> [venue]; venue = {uuid, store_id, name, venue_type,
 *       address, city, state, zip_code, latitude, longitude, geofence (m), distance}. Without lat/lng:
 *       every venue, distance 0. With lat/lng: distance = haversine METERS (integer) from the point,
 *       only venues within radius MILES (no radius: all), nearest first.
 *  GET  venues/{uuid} -> venue (distance 0) + "zones": [{uuid, name, index, width, height, top_left,
 *       top_right, bottom_right, bottom_left: {lat, lng}}] + "places": [{uuid, title, zone, x, y,
 *       product_ids: [String]}]. Unknown venue -> 404.
 *  GET  venues/{uuid}/pois[?type=Beacon] -> [{type: "Beacon", beacon_key (= minor), major, minor,
 *       uuid, venue, zone, x, y, lat, lng}]; any other type (case-insensitive) -> []. Unknown venue 404.
 *  POST venues/{uuid}/route  {start: W, end: W, waypoints: [W], split_legs_on_transport_type: bool}
 *       W = {type: "product", product_id} | {type: "term", term} (place title, case-insensitive
 *       substring) | {type: "place", place_uuid} | {type: "location", zone, x, y}; first match wins.
 *       -> {legs: [{destination: {location: L, waypoint: W echoed}, directions: [{location: L,
 *       transport_type}]}]}, one leg per consecutive pair of [start, waypoints.., end];
 *       L = {venue, zone, x, y, lat, lng} (lat/lng interpolated from the zone's corners, 7 decimals).
 *       A leg's directions: WALK at its start, then for each zone change (fewest connectors) a WALK
 *       at the connector in the zone left and a direction typed by the connector (ESCALATOR,
 *       ELEVATOR, STAIRS, TRAIN..) at the connector in the zone entered, then WALK at its end.
 *       split_legs_on_transport_type is accepted and does not change the legs.
 *       A W that matches nothing, bad JSON, no connector path -> 400 {error}. Unknown venue -> 404.
 *  POST analytics/v1.5/initialize, POST analytics/v1.5/general -> 204 (the body is recorded).
 *  GET  http://<any host>/maps/api/geocode/json?address=..  (absolute form: the client's
 *       http.proxyHost/http.proxyPort point here) -> {results: [{formatted_address,
 *       geometry: {location: {lat, lng}}}], status: "OK"} for each venue whose address, city,
 *       state, zip_code and name together contain every query word (case-insensitive), else
 *       {results: [], status: "ZERO_RESULTS"}. Words split at spaces/commas after URL-decoding; a raw
 *       (unencoded) space in the address ends the request target, so the rest is not seen.
 *  GET  _stub/received -> [{method, path, body}] of all recorded requests (not itself recorded).
 *  Anything else -> 404 {error}. Every request but _stub/received is recorded, failed ones too;
 *  path is the request target as sent (path+query, or the absolute URI). failNext(n): the next n
 *  recorded requests answer 500 {error}.
 */
package com.torreria.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {
    /** One recorded request: method, request target (path+query or absolute URI), body. */
    public static final class Request {
        private final String method, path, body;
        Request(String method, String path, String body) { this.method = method; this.path = path; this.body = body; }
        public String method() { return method; }
        public String path() { return path; }
        public String body() { return body; }
        @Override public String toString() { return method + " " + path + (body.isEmpty() ? "" : " " + body); }
    }

    private static final List<String> VENUE_FIELDS = List.of("uuid", "store_id", "name", "venue_type",
            "address", "city", "state", "zip_code", "latitude", "longitude", "geofence");
    private static final double METERS_PER_MILE = 1609.344, EARTH_RADIUS_M = 6371008.8;

    private final HttpServer http;
    private final List<Map<String, Object>> venues = new ArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger failures = new AtomicInteger();

    private StubServer(int port, Path dataFile) throws IOException {
        for (Object v : list(map(Json.parse(Files.readString(dataFile))).get("venues"))) venues.add(map(v));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer server = new StubServer(port, dataFile);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/"; }

    public List<Request> received() { return List.copyOf(received); }

    /** The next {@code count} requests answer HTTP 500. */
    public void failNext(int count) { failures.set(count); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/data/venues.json");
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, data);
        System.out.println("Stand-in web service at " + server.baseUrl() + " serving " + data);
    }

    // ---- dispatch ----

    /** An answer other than 200: status and message. */
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (path.equals("/_stub/received")) {
            List<Object> out = new ArrayList<>();
            for (Request r : received) out.add(obj("method", r.method(), "path", r.path(), "body", r.body()));
            reply(ex, 200, out);
            return;
        }
        received.add(new Request(method, uri.toString(), body));
        int status = 200;
        Object answer;
        try {
            if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) throw new Fail(500, "failure requested by failNext");
            answer = answer(method, path, query(uri), body);
            if (answer == null) status = 204;
        } catch (Fail f) {
            status = f.status;
            answer = obj("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = obj("error", "bad request: " + e);
        }
        reply(ex, status, answer);
    }

    private Object answer(String method, String path, Map<String, String> q, String body) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && path.equals("/maps/api/geocode/json")) return geocode(q.getOrDefault("address", ""));
        if (post && (path.equals("/analytics/v1.5/initialize") || path.equals("/analytics/v1.5/general"))) return null;
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (p[0].equals("venues")) {
            if (p.length == 1 && get) return venues(q);
            if (p.length == 2 && get) return detail(venue(p[1]));
            if (p.length == 3 && get && p[2].equals("pois")) return pois(venue(p[1]), q.get("type"));
            if (p.length == 3 && post && p[2].equals("route")) return route(venue(p[1]), body);
        }
        throw new Fail(404, "no such endpoint: " + method + " " + path);
    }

    private static void reply(HttpExchange ex, int status, Object answer) throws IOException {
        if (answer == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() == null) return q;
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    // ---- venues, points of interest ----

    private Map<String, Object> venue(String uuid) {
        String id = URLDecoder.decode(uuid, StandardCharsets.UTF_8);
        for (Map<String, Object> v : venues) if (id.equals(v.get("uuid"))) return v;
        throw new Fail(404, "no venue " + id);
    }

    private static Map<String, Object> summary(Map<String, Object> v, long distance) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : VENUE_FIELDS) m.put(f, v.get(f));
        m.put("distance", distance);
        return m;
    }

    private List<Object> venues(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        if (q.get("lat") == null || q.get("lng") == null) {
            for (Map<String, Object> v : venues) out.add(summary(v, 0));
            return out;
        }
        double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
        double radius = q.get("radius") == null ? Double.MAX_VALUE : Double.parseDouble(q.get("radius")) * METERS_PER_MILE;
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> v : venues) {
            double d = haversine(lat, lng, num(v.get("latitude")), num(v.get("longitude")));
            if (d <= radius) near.add(summary(v, Math.round(d)));
        }
        near.sort(Comparator.comparingLong(m -> (Long) m.get("distance")));
        out.addAll(near);
        return out;
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> detail(Map<String, Object> v) {
        Map<String, Object> m = summary(v, 0);
        m.put("zones", v.get("zones"));
        m.put("places", v.get("places"));
        return m;
    }

    private static List<Object> pois(Map<String, Object> v, String type) {
        List<Object> out = new ArrayList<>();
        if (type != null && !type.equalsIgnoreCase("Beacon")) return out;
        for (Object o : list(v.get("beacons"))) {
            Map<String, Object> b = map(o);
            Map<String, Object> m = obj("type", "Beacon", "beacon_key", b.get("minor"), "major", b.get("major"),
                    "minor", b.get("minor"), "uuid", b.get("uuid"));
            m.putAll(location(v, str(b.get("zone")), num(b.get("x")), num(b.get("y"))));
            out.add(m);
        }
        return out;
    }

    /** {venue, zone, x, y, lat, lng}: lat/lng interpolated between the zone's four corners. */
    private static Map<String, Object> location(Map<String, Object> v, String zoneId, double x, double y) {
        Map<String, Object> z = null;
        for (Object o : list(v.get("zones"))) if (zoneId != null && zoneId.equals(map(o).get("uuid"))) z = map(o);
        if (z == null) throw new Fail(400, "no zone " + zoneId + " in venue " + v.get("uuid"));
        double u = x / num(z.get("width")), w = y / num(z.get("height"));
        double[] ll = new double[2];
        String[] keys = {"lat", "lng"};
        for (int i = 0; i < 2; i++) {
            double tl = num(map(z.get("top_left")).get(keys[i])), tr = num(map(z.get("top_right")).get(keys[i]));
            double bl = num(map(z.get("bottom_left")).get(keys[i])), br = num(map(z.get("bottom_right")).get(keys[i]));
            ll[i] = (1 - w) * ((1 - u) * tl + u * tr) + w * ((1 - u) * bl + u * br);
        }
        return obj("venue", v.get("uuid"), "zone", zoneId, "x", x, "y", y,
                "lat", Math.round(ll[0] * 1e7) / 1e7, "lng", Math.round(ll[1] * 1e7) / 1e7);
    }

    // ---- routes ----

    private static Map<String, Object> route(Map<String, Object> v, String body) {
        Map<String, Object> req;
        try {
            req = map(Json.parse(body));
        } catch (RuntimeException e) {
            throw new Fail(400, "body is not a JSON object: " + e.getMessage());
        }
        List<Object> ws = new ArrayList<>();
        ws.add(req.get("start"));
        ws.addAll(list(req.get("waypoints")));
        ws.add(req.get("end"));
        List<Map<String, Object>> stops = new ArrayList<>();
        for (Object w : ws) stops.add(resolve(v, w));
        List<Object> legs = new ArrayList<>();
        for (int i = 1; i < stops.size(); i++) {
            Map<String, Object> from = stops.get(i - 1), to = stops.get(i);
            List<Object> dirs = new ArrayList<>();
            dirs.add(obj("location", from, "transport_type", "WALK"));
            for (Object[] hop : hops(v, str(from.get("zone")), str(to.get("zone")))) {
                Map<String, Object> a = map(hop[1]), b = map(hop[2]);
                dirs.add(obj("location", location(v, str(a.get("zone")), num(a.get("x")), num(a.get("y"))), "transport_type", "WALK"));
                dirs.add(obj("location", location(v, str(b.get("zone")), num(b.get("x")), num(b.get("y"))), "transport_type", hop[0]));
            }
            dirs.add(obj("location", to, "transport_type", "WALK"));
            legs.add(obj("destination", obj("location", to, "waypoint", ws.get(i)), "directions", dirs));
        }
        return obj("legs", legs);
    }

    /** The waypoint's location: a place found by product, term or uuid, or a given zone point. */
    private static Map<String, Object> resolve(Map<String, Object> v, Object wo) {
        if (!(wo instanceof Map)) throw new Fail(400, "waypoint is not an object: " + Json.write(wo));
        Map<String, Object> w = map(wo);
        String type = str(w.get("type"));
        if ("location".equals(type)) return location(v, str(w.get("zone")), num(w.get("x")), num(w.get("y")));
        for (Object o : list(v.get("places"))) {
            Map<String, Object> p = map(o);
            if ("product".equals(type) && list(p.get("product_ids")).contains(str(w.get("product_id")))
                    || "term".equals(type) && w.get("term") != null
                    && str(p.get("title")).toLowerCase(Locale.ROOT).contains(str(w.get("term")).toLowerCase(Locale.ROOT))
                    || "place".equals(type) && p.get("uuid").equals(w.get("place_uuid"))) return location(v, str(p.get("zone")), num(p.get("x")), num(p.get("y")));
        }
        throw new Fail(400, "waypoint matches nothing in venue " + v.get("uuid") + ": " + Json.write(w));
    }

    /** Connectors from zone {@code from} to zone {@code to}, fewest first (breadth-first): [type, locFrom, locTo]. */
    private static List<Object[]> hops(Map<String, Object> v, String from, String to) {
        Map<String, Object[]> prev = new HashMap<>();
        prev.put(from, null);
        Deque<String> queue = new ArrayDeque<>(List.of(from));
        while (!queue.isEmpty() && !prev.containsKey(to)) {
            String zone = queue.poll();
            for (Object c : list(v.get("connectors"))) {
                List<Object> locs = list(map(c).get("locations"));
                for (Object a : locs) {
                    if (!zone.equals(map(a).get("zone"))) continue;
                    for (Object b : locs) {
                        String next = str(map(b).get("zone"));
                        if (prev.containsKey(next)) continue;
                        prev.put(next, new Object[] {map(c).get("type"), a, b});
                        queue.add(next);
                    }
                }
            }
        }
        if (!prev.containsKey(to)) throw new Fail(400, "no connector path from zone " + from + " to " + to);
        LinkedList<Object[]> hops = new LinkedList<>();
        for (String z = to; !z.equals(from); z = str(map(hops.getFirst()[1]).get("zone"))) hops.addFirst(prev.get(z));
        return hops;
    }

    // ---- geocoder ----

    private Map<String, Object> geocode(String address) {
        List<String> words = new ArrayList<>();
        for (String w : address.toLowerCase(Locale.ROOT).split("[\\s,]+")) if (!w.isEmpty()) words.add(w);
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> v : venues) {
            String all = (v.get("address") + " " + v.get("city") + " " + v.get("state") + " " + v.get("zip_code")
                    + " " + v.get("name")).toLowerCase(Locale.ROOT);
            if (words.isEmpty() || !words.stream().allMatch(all::contains)) continue;
            results.add(obj("formatted_address", v.get("address") + ", " + v.get("city") + ", " + v.get("state") + " " + v.get("zip_code"),
                    "geometry", obj("location", obj("lat", v.get("latitude"), "lng", v.get("longitude")))));
        }
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }

    private static double num(Object o) { return ((Number) o).doubleValue(); }

    private static String str(Object o) { return o == null ? null : o.toString(); }

    /** Minimal JSON: objects → LinkedHashMap, arrays → ArrayList, integers → Long, other numbers → Double. */
    private static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            if (j.ws() != 0) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private char ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        private boolean eat(char c) {
            if (ws() != c) return false;
            i++;
            return true;
        }

        private void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i);
        }

        private Object value() {
            char c = ws();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (Object lit : new Object[] {true, false, null}) {
                if (s.startsWith(String.valueOf(lit), i)) {
                    i += String.valueOf(lit).length();
                    return lit;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected character at " + i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int k = "ntrbf".indexOf(c);
                    if (k >= 0) c = "\n\t\r\b\f".charAt(k);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) v;
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    sep = ",";
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object o : (Collection<?>) v) {
                    b.append(sep);
                    sep = ",";
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
                b.append(((Double) v).longValue());
            } else {
                b.append(v);
            }
        }
    }
}
