// Stand-in for the app's backend: an in-process HTTP server (com.sun.net.httpserver + fastjson) that keeps
// its data in memory, loaded from stubs/server/seed.json, and serves every endpoint the app calls.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final int PORT = 18765;
    public static final String SEED = "stubs/server/seed.json";
    static final int PAGE_SIZE = 10;

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    /** Files served under "/": uploaded images, the update package, generated pictures. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private JSONObject state;
    private int uploads;
    final String base;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: its params (query, form or multipart) and the logged-in courier (null if none). */
    static class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        JSONObject courier;

        Req(String path) {
            this.path = path;
        }

        String param(String name) {
            List<String> v = params.get(name);
            if (v == null) v = params.get(name + "[]");
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = new ArrayList<>();
            if (params.containsKey(name)) v.addAll(params.get(name));
            if (params.containsKey(name + "[]")) v.addAll(params.get(name + "[]"));
            return v;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(param("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        String cid() {
            return courier.getString("courier_id");
        }
    }

    private StandInServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        reset();
        AccountApi.register(this);
        OrderApi.register(this);
        MineApi.register(this);
        ModesApi.register(this);
        ScreensApi.register(this);
    }

    /** Starts the server once per JVM on the port and returns the running one. */
    public static synchronized StandInServer start(int port) {
        if (running != null) return running;
        try {
            StandInServer s = new StandInServer(port);
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s.http::start, "stand-in-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = s;
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server can't start on port " + port, e);
        }
    }

    public static synchronized StandInServer start() {
        return start(PORT);
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (running == this) running = null;
        }
    }

    /** Reloads the seed: everything kept in memory starts over. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long now = System.currentTimeMillis();
            text = text.replace("{today}", day.format(new Date(now)))
                    .replace("{yesterday}", day.format(new Date(now - 86400000L)));
            state = JSON.parseObject(text, Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + SEED, e);
        }
        JSONObject defaults = state.getJSONObject("courier_defaults");
        for (Object c : state.getJSONArray("couriers")) {
            JSONObject copy = JSON.parseObject(defaults.toJSONString());
            copy.putAll((JSONObject) c);
            ((JSONObject) c).putAll(copy);
        }
        for (Object o : state.getJSONArray("orders")) {
            JSONObject copy = JSON.parseObject(OrderApi.DEFAULTS, Feature.OrderedField);
            copy.putAll((JSONObject) o);
            ((JSONObject) o).putAll(copy);
        }
        for (String k : new String[]{"tokens", "captchas", "sms"}) {
            if (!state.containsKey(k)) state.put(k, new JSONObject(true));
        }
        files.clear();
        uploads = 0;
        files.put("download/distributor.apk", "stand-in update package".getBytes(StandardCharsets.UTF_8));
    }

    // ---- state access for tests ----

    /** The whole in-memory state (live object: tests may read or change it). */
    public synchronized JSONObject state() {
        return state;
    }

    /** The captcha code of the last image issued. */
    public synchronized String lastCaptchaCode() {
        JSONObject c = state.getJSONObject("captchas");
        String last = null;
        for (String k : c.keySet()) last = c.getString(k);
        return last;
    }

    public synchronized String smsCode(String tel) {
        return state.getJSONObject("sms").getString(tel);
    }

    public synchronized JSONObject courierByTel(String tel) {
        return find("couriers", o -> tel.equals(o.getString("tel")));
    }

    public synchronized JSONObject order(String orderId) {
        return find("orders", o -> orderId.equals(o.getString("order_id")));
    }

    /** A list of the state by name: couriers, orders, center_orders, voice_notices, state_applies, ad_counts ... */
    public synchronized JSONArray list(String name) {
        return arr(name);
    }

    /** Logs the courier in without the login screen: a new token, as LOGIN issues it (null if unknown). */
    public synchronized String login(String tel) {
        JSONObject c = courierByTel(tel);
        return c == null ? null : newToken(c.getString("courier_id"));
    }

    /** The app's User object of a courier, as LOGIN and GET_INFO send it. */
    public synchronized JSONObject user(String tel) {
        JSONObject c = courierByTel(tel);
        return c == null ? null : AccountApi.user(this, c);
    }

    public byte[] file(String path) {
        return files.get(path.replaceAll("^/+", ""));
    }

    // ---- helpers for the handlers ----

    void on(String path, boolean auth, Handler h) {
        routes.put(path, new Route(auth, h));
    }

    JSONArray arr(String name) {
        JSONArray a = state.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            state.put(name, a);
        }
        return a;
    }

    JSONObject obj(String name) {
        JSONObject o = state.getJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            state.put(name, o);
        }
        return o;
    }

    JSONObject find(String list, Predicate<JSONObject> p) {
        for (Object o : arr(list)) {
            if (p.test((JSONObject) o)) return (JSONObject) o;
        }
        return null;
    }

    List<JSONObject> filter(String list, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : arr(list)) {
            if (p.test((JSONObject) o)) out.add((JSONObject) o);
        }
        return out;
    }

    JSONObject byId(String list, String key, String id) {
        return find(list, o -> id != null && id.equals(o.getString(key)));
    }

    String nextId(String list, String key) {
        int max = 0;
        for (Object o : arr(list)) {
            try {
                max = Math.max(max, Integer.parseInt(((JSONObject) o).getString(key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    String newToken(String courierId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        obj("tokens").put(token, courierId);
        return token;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("message", "操作成功");
        o.put("data", data);
        return o;
    }

    static JSONObject ok() {
        return ok(new JSONObject());
    }

    static JSONObject fail(int code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("data", new JSONObject());
        return o;
    }

    static JSONObject fail(String message) {
        return fail(400, message);
    }

    static JSONObject of(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long time(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Distance in metres between two "lng,lat" tags; -1 when either can't be read. */
    static double distance(String a, String b) {
        try {
            String[] x = a.split(","), y = b.split(",");
            double lng1 = Math.toRadians(Double.parseDouble(x[0].trim())), lat1 = Math.toRadians(Double.parseDouble(x[1].trim()));
            double lng2 = Math.toRadians(Double.parseDouble(y[0].trim())), lat2 = Math.toRadians(Double.parseDouble(y[1].trim()));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (Exception e) {
            return -1;
        }
    }

    /** A distance in km with one decimal, "-1" when unknown. */
    static String km(String a, String b) {
        double d = distance(a, b);
        return d < 0 ? "-1" : String.format("%.1f", d / 1000);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static double num(Object v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores a "data:image/...;base64," image and returns its path under pic_base_url. */
    String storeImage(String dataUri) {
        int comma = dataUri.indexOf(',');
        if (!dataUri.startsWith("data:image") || comma < 0) return null;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(dataUri.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        String ext = dataUri.startsWith("data:image/png") ? "png" : "jpg";
        String path = "upload/" + (++uploads) + "." + ext;
        files.put(path, bytes);
        return path;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString().replaceAll("^[a-z]+://[^/]+", "");
            String path = ("/" + raw.replaceAll("[?#].*", "")).replaceAll("/{2,}", "/");
            Route route = routes.get(path);
            if (route == null && path.startsWith("/Api/")) {
                send(ex, 404, "application/json;charset=utf-8", JSON.toJSONString(fail(404, "接口不存在")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (route == null) {
                serveFile(ex, path);
                return;
            }
            Req r = new Req(path);
            parseQuery(ex.getRequestURI().getRawQuery(), r);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (type.startsWith("application/json")) {
                JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (json != null) json.forEach((k, v) -> add(r, k, String.valueOf(v)));
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r);
            }
            Object reply;
            synchronized (this) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) {
                    String id = obj("tokens").getString(auth.substring(7).trim());
                    r.courier = id == null ? null : byId("couriers", "courier_id", id);
                }
                if (route.auth && r.courier == null) {
                    reply = fail(401, "登录失效，请重新登录");
                } else {
                    reply = route.handler.handle(r);
                }
            }
            send(ex, 200, "application/json;charset=utf-8",
                    JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8",
                    JSON.toJSONString(fail(500, "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.replaceAll("^/+", "");
        if (name.equals("web") || name.startsWith("web/")) {
            send(ex, 200, "text/html;charset=utf-8", Pictures.webPage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = files.get(name);
        if (bytes == null && name.startsWith("paycode/")) {
            synchronized (this) {
                JSONObject o = order(name.replaceAll("^paycode/|\\.png$", ""));
                if (o != null) bytes = Pictures.qr(base + "/pay?order_id=" + o.getString("order_id") + "&fee=" + o.getString("need_pay_price"));
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void add(Req r, String k, String v) {
        r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private static void parseQuery(String q, Req r) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(r, URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become params; a file part's value is its bytes as a data URI. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                add(r, m.group(1), "data:image/jpg;base64," + Base64.getEncoder().encodeToString(bytes));
            } else {
                add(r, m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
