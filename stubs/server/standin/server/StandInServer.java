/*
 * Stand-in for the app's backend, the POI server (LibreGeoSocial) and the push/ad server: one small
 * HTTP server that answers every request the app sends, on 127.0.0.1:80 (poi-server.example,
 * media.example) and 127.0.0.1:443 (https: backend.example, www.apps.example, key server.p12).
 * It works from the JSON files in stubs/data (accounts, POIs with their WiFi codes, texts, ads) and
 * the media files in stubs/data/media, and keeps what the app changes (accounts, lives, users,
 * reports) in memory. The host names are pointed at it by stubs/hosts.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {

    private static final String DATA_DIR = "stubs/data";
    private static final String KEY_STORE = "stubs/server/server.p12";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();
    private static final int START_LIVES = 3;
    private static final double POI_RADIUS_KM = 2.0;
    /** The state lives in the system properties, in JDK types only, so that copies of this class
     * loaded by other class loaders of the same JVM (test sandboxes) share one running server. */
    private static final String STATE_KEY = "standin.server.state";

    private StandInServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Stand-in server on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls reuse the running one. */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(STATE_KEY) != null) {
                return;
            }
            Map<String, Object> state = new LinkedHashMap<String, Object>();
            load(state);
            try {
                StandInServer handler = new StandInServer();
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer server : Arrays.asList(http, https)) {
                    server.createContext("/", handler);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stand-in server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.getProperties().put(STATE_KEY, state);
        }
    }

    /** Reloads the data files, dropping what earlier requests changed and the reports. */
    public static void reset() {
        Map<String, Object> state = state();
        synchronized (state) {
            load(state);
        }
    }

    /** What synchronise answers in response.app: actif "OK" or "KO", and the message. */
    public static void setOperationActive(boolean active, String message) {
        Map<String, Object> state = state();
        synchronized (state) {
            Map<String, Object> app = map(map(state.get("texts")).get("app"));
            app.put("actif", active ? "OK" : "KO");
            app.put("message", message);
        }
    }

    /** The lives of the account, or null when there is no such account. */
    public static Integer getLives(String facebookId) {
        Map<String, Object> state = state();
        synchronized (state) {
            Map<String, Object> account = map(map(state.get("accounts")).get(facebookId));
            return account == null ? null : lives(account);
        }
    }

    public static void setLives(String facebookId, int lives) {
        Map<String, Object> state = state();
        synchronized (state) {
            map(map(state.get("accounts")).get(facebookId)).put("lives", (long) lives);
        }
    }

    /** The next requests, as many as given, fail with status 503 (server busy). */
    public static void failNext(int requests) {
        Map<String, Object> state = state();
        synchronized (state) {
            state.put("failures", requests);
        }
    }

    /** The "path?query" of each request of a kind: saveToken, addDevice, pushAction, pubClic, backPub. */
    public static List<String> reports(String kind) {
        Map<String, Object> state = state();
        synchronized (state) {
            List<String> list = list(map(state.get("reports")).get(kind));
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // The target as sent: "//json.php/..." would otherwise be read as a host name.
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            String query = mark < 0 ? null : target.substring(mark + 1);
            String path = decode(target.substring(0, mark < 0 ? target.length() : mark).replace("+", "%2B"),
                    StandardCharsets.UTF_8).replaceAll("/+", "/");
            String name = path.substring(path.lastIndexOf('/') + 1);
            File media = new File(DATA_DIR + "/media", name);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if (!name.isEmpty() && !name.startsWith(".") && media.isFile()) {
                send(exchange, 200, contentType(name), Files.readAllBytes(media.toPath()));
                return;
            }
            String raw = query == null ? body : body.isEmpty() ? query : query + "&" + body;
            Map<String, String> params = params(raw, charset(exchange.getRequestHeaders().getFirst("Content-Type")));
            Map<String, Object> state = state();
            // The backend answers over https only.
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            boolean refused = host.startsWith("backend.example") && !(exchange instanceof HttpsExchange);
            Object answer = null;
            int failures;
            synchronized (state) {
                failures = (Integer) state.get("failures");
                state.put("failures", Math.max(0, failures - 1));
                if (failures == 0 && !refused) {
                    answer = answer(state, path.endsWith("/") ? path.substring(0, path.length() - 1) : path, params,
                            path + "?" + raw);
                }
            }
            if (failures > 0) {
                send(exchange, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
            } else if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Object answer(Map<String, Object> state, String path, Map<String, String> p, String record) {
        Map<String, Object> accounts = map(state.get("accounts"));
        Map<String, Object> texts = map(state.get("texts"));
        Map<String, Object> messages = map(texts.get("messages"));
        Map<String, Object> account = map(accounts.get(p.get("facebook_id")));
        if (path.endsWith("/register/signin")) {
            return account == null ? reply(false, messages.get("unknown_account"), obj())
                    : reply(true, "", obj("fullname", account.get("fullname"), "lives", lives(account)));
        } else if (path.endsWith("/register/signup")) {
            String id = p.get("facebook_id"), email = p.get("email");
            if (id == null || id.isEmpty() || email == null || email.isEmpty()) {
                return reply(false, messages.get("signup_incomplete"), obj());
            }
            if (account == null) {
                account = obj("facebook_id", id, "lives", (long) START_LIVES);
                accounts.put(id, account);
            }
            account.put("fullname", p.get("fullname"));
            account.put("email", email);
            account.put("sexe", p.get("sexe"));
            return reply(true, "", obj("lives", lives(account)));
        } else if (path.endsWith("/register/saveToken")) {
            report(state, "saveToken", record);
            if (account != null) {
                account.put("device_token", p.get("device_token"));
            }
            return reply(true, "", obj());
        } else if (path.endsWith("/page/synchonise")) {
            Map<String, Object> response = obj("about", texts.get("about"), "wifi_page", texts.get("wifi_page"),
                    "share_title", texts.get("share_title"), "share_description", texts.get("share_description"));
            if (account != null) {
                response.put("lives", lives(account));
            }
            response.put("app", texts.get("app"));
            return reply(true, "", response);
        } else if (path.endsWith("/share/shareOnFacebook")) {
            if (account == null) {
                return reply(false, messages.get("unknown_account"), obj());
            }
            account.put("lives", (long) lives(account) + 1);
            return reply(true, "", obj("message", texts.get("share_message"), "lives", lives(account)));
        } else if (path.endsWith("/POI/verify")) {
            if (account == null) {
                return reply(false, messages.get("unknown_account"), obj());
            }
            int lives = lives(account);
            Map<String, Object> poi = poi(state, p.get("poi_id"));
            if (lives <= 0) {
                return reply(false, messages.get("no_lives"), obj("lives", 0));
            } else if (poi == null) {
                return reply(false, messages.get("unknown_poi"), obj("lives", lives));
            } else if (poi.get("code") == null) {
                return reply(true, "", obj("lives", lives));
            }
            account.put("lives", (long) lives - 1);
            return reply(true, "", obj("value", poi.get("code"), "lives", lives - 1));
        } else if (path.endsWith("/POI/verifyDevice")) {
            Map<String, Object> poi = poi(state, p.get("poi_id"));
            if (poi == null) {
                return reply(false, messages.get("unknown_poi"), obj());
            }
            return reply(true, "", poi.get("code") == null ? obj() : obj("value", poi.get("code")));
        } else if (path.endsWith("/POI/list")) {
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(p.get("latitude"));
                longitude = Double.parseDouble(p.get("longitude"));
            } catch (RuntimeException e) {
                return obj("code", 400, "description", messages.get("bad_position"));
            }
            List<Object> results = new ArrayList<Object>();
            for (Object o : list(state.get("pois"))) {
                Map<String, Object> poi = map(o);
                double lat = ((Number) poi.get("latitude")).doubleValue(), lng = ((Number) poi.get("longitude")).doubleValue();
                if (distanceKm(latitude, longitude, lat, lng) <= POI_RADIUS_KM) {
                    results.add(obj("id", poi.get("id"), "name", poi.get("name"), "description", poi.get("description"),
                            "icone", poi.get("icone"), "latitude", lat, "longitude", lng));
                }
            }
            return obj("code", 200, "description", "ok", "results", results);
        } else if (path.endsWith("user/create")) {
            Map<String, Object> users = map(state.get("users"));
            String username = p.get("username");
            if (username == null || username.isEmpty()) {
                return obj("code", 400, "description", messages.get("username_required"));
            } else if (users.containsKey(username)) {
                return obj("code", 409, "description", messages.get("username_taken"));
            }
            int id = users.size() + 1;
            users.put(username, obj("id", id, "email", p.get("email"), "latitude", p.get("latitude"),
                    "longitude", p.get("longitude")));
            return obj("code", 200, "description", "user created", "id", id);
        } else if (path.endsWith("user/position")) {
            return obj("code", 401, "description", messages.get("not_logged_in"));
        } else if (path.endsWith("/service.php/api/getPubs")) {
            Map<String, Object> ads = map(state.get("ads"));
            List<String> asked = new ArrayList<String>();
            for (String zone : p.getOrDefault("zones", "").split(",")) {
                if (!zone.trim().isEmpty()) {
                    asked.add(zone.trim());
                }
            }
            List<Object> zones = new ArrayList<Object>();
            for (Object zone : list(ads.get("Zones"))) {
                if (asked.isEmpty() || asked.contains(map(zone).get("idZone"))) {
                    zones.add(zone);
                }
            }
            return reply(true, "", obj("Zones", zones, "Videos", ads.get("Videos"), "Interstitielle",
                    ads.get("Interstitielle")));
        }
        for (String kind : new String[] { "addDevice", "pushAction", "pubClic", "backPub" }) {
            if (path.endsWith("/service.php/api/" + kind)) {
                report(state, kind, record);
                return reply(true, "", obj());
            }
        }
        return null;
    }

    private static void load(Map<String, Object> state) {
        Map<String, Object> accounts = new LinkedHashMap<String, Object>();
        for (Object account : list(read("accounts.json"))) {
            accounts.put((String) map(account).get("facebook_id"), account);
        }
        state.put("accounts", accounts);
        state.put("pois", read("pois.json"));
        state.put("texts", read("texts.json"));
        state.put("ads", read("ads.json"));
        state.put("users", new LinkedHashMap<String, Object>());
        state.put("reports", new LinkedHashMap<String, Object>());
        state.put("failures", 0);
    }

    private static Object read(String file) {
        try {
            return Json.parse(new String(Files.readAllBytes(new File(DATA_DIR, file).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, Object> state() {
        Map<String, Object> state = map(System.getProperties().get(STATE_KEY));
        if (state == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return state;
    }

    private static void report(Map<String, Object> state, String kind, String record) {
        Map<String, Object> reports = map(state.get("reports"));
        if (!reports.containsKey(kind)) {
            reports.put(kind, new ArrayList<String>());
        }
        List<Object> list = list(reports.get(kind));
        list.add(record);
    }

    private static Map<String, Object> poi(Map<String, Object> state, String id) {
        for (Object poi : list(state.get("pois"))) {
            if (String.valueOf(map(poi).get("id")).equals(id)) {
                return map(poi);
            }
        }
        return null;
    }

    private static int lives(Map<String, Object> account) {
        return ((Number) account.get("lives")).intValue();
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> reply(boolean ok, Object messages, Map<String, Object> response) {
        return obj("header", obj("status", ok ? "OK" : "KO", "messages", messages), "response", response);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object o) {
        return (List<T>) o;
    }

    private static Map<String, String> params(String raw, Charset charset) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                        eq < 0 ? "" : decode(pair.substring(eq + 1), charset));
            }
        }
        return params;
    }

    private static String decode(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static Charset charset(String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        try {
            return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(at + 8).split(";")[0].trim());
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String contentType(String name) {
        String guess = name.endsWith(".mp4") ? "video/mp4" : java.net.URLConnection.guessContentTypeFromName(name);
        return guess == null ? "application/octet-stream" : guess;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays ArrayLists, whole numbers Longs. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) {
                throw json.error();
            }
            return value;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.append(sep);
                    write(out, String.valueOf(e.getKey()));
                    out.append(':');
                    write(out, e.getValue());
                    sep = ",";
                }
                out.append(sep.equals("{") ? "{}" : "}");
            } else if (value instanceof List) {
                String sep = "[";
                for (Object o : (List<?>) value) {
                    out.append(sep);
                    write(out, o);
                    sep = ",";
                }
                out.append(sep.equals("[") ? "[]" : "]");
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error();
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                return check(s.charAt(i - 1) == '}', map);
            } else if (c == '[') {
                i++;
                List<Object> list = new ArrayList<Object>();
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                return check(s.charAt(i - 1) == ']', list);
            } else if (c == '"') {
                return string();
            }
            for (Object word : new Object[] { true, false, null }) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            try {
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int at = "bfnrt".indexOf(c);
                    if (at >= 0) {
                        c = "\b\f\n\r\t".charAt(at);
                    } else if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void expect(char c) {
            check(i < s.length() && s.charAt(i++) == c, null);
        }

        private <T> T check(boolean ok, T value) {
            if (!ok) {
                throw error();
            }
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }
}
