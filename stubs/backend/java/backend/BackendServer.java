/*
 * Stand-in for the app's own backend (https://<host>/taxi_api/*.php), which can't be had here: a small
 * HTTPS server on 127.0.0.1 (JDK's com.sun.net.httpserver) that keeps its data in memory and answers each
 * endpoint that the app calls with the fields that the app reads, computed from what earlier requests stored.
 * It can be seeded from a JSON data file: {"drivers": [{"id", "phone", "password", "f_name", "l_name", "role",
 * "driving_role", "city", "google_id", "access_settings", "capabilities", "access_pause_until", ...}]}.
 * A driver gets no paid or activated state unless the data file gives it one.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendServer {
    private static final String STORE_PASSWORD = "backend";
    private static final long SESSION_SECONDS = 30L * 24 * 3600;

    /** One request as the handlers see it: the fields of a JSON or form body merged with the query. */
    public static final class Call {
        public final String method;
        public final JsonObject params;
        public final String bearer;
        public final com.sun.net.httpserver.Headers headers;
        /** The file parts of a multipart body, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Call(String method, JsonObject params, String bearer, com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.params = params;
            this.bearer = bearer;
            this.headers = headers;
        }

        public String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The field as a number; NaN when it is missing or not one. */
        public double num(String name) {
            try {
                return Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    /** A reply: HTTP status, JSON body (an object or an array; none with 304) and extra headers; or other content (bytes). */
    public static final class Reply {
        final int status;
        final JsonElement body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** A body of other content than JSON (an image), with its Content-Type header. */
        byte[] bytes;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, Long> sessionExpiry = new ConcurrentHashMap<>();
    /** The data file the run gave: drivers and the lists the groups read (signals, cameras, stands, forecasts...). */
    final JsonObject seedData = new JsonObject();
    /** When this server started; data with times relative to the run counts from here. */
    final long startedAt = System.currentTimeMillis();
    private final Map<String, Function<Call, Reply>> endpoints = new LinkedHashMap<>();
    private final java.util.List<Function<String, File>> files = new java.util.ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private SSLContext sslContext;
    private File storeFile;

    public BackendServer() {
        Accounts.register(this);
        AccountModule.register(this);
        Settings.register(this);
        Weather.register(this);
        Routes.register(this);
        Signals.register(this);
        Panic.register(this);
        Alerts.register(this);
        MapData.register(this);
        Flights.register(this);
        Ads.register(this);
        Messages.register(this);
        Stands.register(this);
    }

    /** Adds the handler of one endpoint, by its file name ("login_driver.php"). */
    public void on(String endpoint, Function<Call, Reply> handler) {
        endpoints.put(endpoint, handler);
    }

    /** Adds a source of plain files (an APK...): by the address's last name, the file, or null. */
    public void onFile(Function<String, File> source) {
        files.add(source);
    }

    public BackendServer seed(File data) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
        JsonArray list = root.has("drivers") ? root.getAsJsonArray("drivers") : new JsonArray();
        root.entrySet().forEach(e -> seedData.add(e.getKey(), e.getValue()));
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            String password = d.has("password") ? d.remove("password").getAsString() : "";
            String id = d.has("id") ? d.get("id").getAsString() : String.valueOf(drivers.size() + 1);
            d.addProperty("id", id);
            if (d.has("phone")) d.addProperty("phone", storedPhone(d.get("phone").getAsString()));
            drivers.put(id, d);
            passwords.put(id, password);
        }
        return this;
    }

    /** Starts on 127.0.0.1 at a free port; its certificate is made for this run by keytool. */
    public BackendServer start(File workDir) throws Exception {
        sslContext = makeContext(workDir);
        // Idle connections stay open longer than the app's OkHttp pool keeps them (5 min): the app turns
        // OkHttp's retry off, so a pooled connection that the server had closed would fail a request.
        System.setProperty("sun.net.httpserver.idleInterval", "600");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String origin() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes this JVM's HTTPS clients trust the server's certificate, as a device would after installing it. */
    public void trustInThisProcess() {
        SSLContext.setDefault(sslContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        // OkHttp under Robolectric takes Conscrypt's trust manager, which copies the JDK's default trust store.
        System.setProperty("javax.net.ssl.trustStore", storeFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
    }

    private SSLContext makeContext(File workDir) throws Exception {
        workDir.mkdirs();
        File store = storeFile = new File(workDir, "backend.p12");
        if (!store.exists()) {
            Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Function<Call, Reply> handler = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
            File file = null;
            for (int i = 0; handler == null && file == null && i < files.size(); i++) {
                file = files.get(i).apply(path.substring(path.lastIndexOf('/') + 1));
            }
            if (file != null) {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, file.length());
                try (OutputStream o = ex.getResponseBody()) {
                    Files.copy(file.toPath(), o);
                }
                return;
            }
            if (handler == null) {
                reply = error(404, "not_found", "Няма такъв адрес: " + path);
            } else {
                reply = handler.apply(parse(ex));
            }
        } catch (RuntimeException e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        reply.headers.forEach(ex.getResponseHeaders()::set);
        if (reply.status == 304) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        if (Boolean.getBoolean("backend.log")) System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status + " " + (reply.bytes != null ? reply.headers.get("Content-Type") : reply.body));
        if (reply.bytes == null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Call parse(HttpExchange ex) throws IOException {
        JsonObject params = new JsonObject();
        addForm(params, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        String text = body.toString(StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Call call = new Call(ex.getRequestMethod(), params, bearer, ex.getRequestHeaders());
        if (type.startsWith("multipart/form-data")) {
            // Parts: text fields go to params, parts with a file name to files. Latin-1 keeps the bytes as they are.
            String raw = body.toString(StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) {
                    call.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.addProperty(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return call;
        }
        if (text.startsWith("{") && (type.contains("json") || !type.contains("form"))) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        } else {
            addForm(params, text);
        }
        return call;
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) params.addProperty(k, v);
        }
    }

    // Helpers shared by the endpoint groups.

    /** A field of o as text; "" when o, the field or its value is missing. */
    public static String text(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** A body holding only its status. */
    public static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** The data file's list of that name (made empty when it has none); callers lock seedData to change it. */
    JsonArray list(String name) {
        synchronized (seedData) {
            if (!seedData.has(name)) seedData.add(name, new JsonArray());
            return seedData.getAsJsonArray(name);
        }
    }

    /** Great-circle distance in metres (haversine, Earth radius 6371 km). */
    public static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static Reply ok(JsonObject body) {
        if (!body.has("status")) body.addProperty("status", "success");
        return new Reply(200, body);
    }

    /** A reply of other content than JSON, such as an image. */
    public static Reply bytes(String contentType, byte[] data) {
        Reply reply = new Reply(200, null);
        reply.bytes = data;
        reply.headers.put("Content-Type", contentType);
        return reply;
    }

    public static Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("code", code);
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    /** The driver of a valid session, or null. */
    public JsonObject driverOf(Call call) {
        String id = call.bearer.isEmpty() ? null : sessions.get(call.bearer);
        Long until = id == null ? null : sessionExpiry.get(call.bearer);
        if (until == null || until < System.currentTimeMillis() / 1000L) return null;
        return drivers.get(id);
    }

    /** 401 session_required without a token, session_expired with one that is no longer valid. */
    public static Reply sessionError(Call call) {
        return call.bearer.isEmpty()
                ? error(401, "session_required", "Нужен е вход.")
                : error(401, "session_expired", "Сесията е изтекла. Влез отново.");
    }

    /** Opens a session for the driver and puts token, token_expires_at and driver into the reply. */
    public JsonObject newSession(JsonObject driver) {
        byte[] b = new byte[32];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder("tp1_");
        for (byte x : b) token.append(String.format("%02x", x));
        long until = System.currentTimeMillis() / 1000L + SESSION_SECONDS;
        sessions.put(token.toString(), driver.get("id").getAsString());
        sessionExpiry.put(token.toString(), until);
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("token", token.toString());
        body.addProperty("token_expires_at", java.time.Instant.ofEpochSecond(until).toString());
        body.add("driver", publicDriver(driver));
        return body;
    }

    /** The driver record as the app reads it (driver_prefs), with the server's clock for the pause. */
    public static JsonObject publicDriver(JsonObject driver) {
        JsonObject d = driver.deepCopy();
        if (d.has("google_id")) d.addProperty("google_linked", true);
        d.remove("google_id");
        d.addProperty("access_server_now", System.currentTimeMillis() / 1000L);
        return d;
    }

    /** Phone numbers match on their last nine digits, so 0888..., 359888... and +359 888... are one number. */
    public JsonObject driverByPhone(String phone) {
        String key = lastNine(phone);
        for (JsonObject d : drivers.values()) {
            if (!key.isEmpty() && d.has("phone") && key.equals(lastNine(d.get("phone").getAsString()))) return d;
        }
        return null;
    }

    /** A phone as the server keeps it: the international form that the account module compares (0888123456 is 359888123456). */
    static String storedPhone(String phone) {
        return phone.matches("0[1-9][0-9]{8}") ? "359" + phone.substring(1) : phone;
    }

    /** A phone's last nine digits. */
    static String lastNine(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    public boolean passwordMatches(JsonObject driver, String password) {
        return password.equals(passwords.get(driver.get("id").getAsString()));
    }
}
