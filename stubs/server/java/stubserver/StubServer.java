// Stand-in for the app's own server: a small working replacement on the JDK's HTTP server, started in-process
// on a free port of 127.0.0.1 (or alone through main). Every answer is computed from the request and the store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.upload.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** The setting that UrlConstant builds every endpoint from. */
    public static final String BASE_PROPERTY = "jcys.base";
    public static final Gson GSON = new Gson();
    private static StubServer instance;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private String base;

    public interface Handler {
        /** Returns the object to send as JSON, or a {@link Raw} for other bodies. */
        Object handle(Req req) throws Exception;
    }

    /** Starts the one server of this JVM (once) and points the app at it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                s.listen(0);
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(BASE_PROPERTY, instance.base);
        System.setProperty(UploadManager.BASE_PROPERTY, instance.base);
        return instance;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub-server] listening on " + s.base);
    }

    private StubServer() {
        AccountApi.register(this);
        ProfileApi.register(this);
        FamilyApi.register(this);
        ToolsApi.register(this);
        BookApi.register(this);
        ScreenApi.register(this);
        CareApi.register(this);
        VideoApi.register(this);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { // a paced file holds its thread for seconds
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String baseUrl() {
        return base;
    }

    /** Serves path by handler; returns the handler it served by before, or null. */
    public Handler route(String path, Handler handler) {
        return routes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();
        long pace = 0;
        try {
            Req req = new Req(ex, store);
            Handler h = routes.get(req.path);
            Object out;
            if (h == null) {
                status = 404;
                out = fail(404, "no such endpoint: " + req.path);
            } else {
                out = h.handle(req);
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                status = raw.status;
                type = raw.type;
                headers.putAll(raw.headers);
                body = raw.body;
                pace = raw.pace;
            } else {
                body = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (pace <= 0) {
                os.write(body);
            } else {
                int step = (int) Math.max(1, pace / 20); // a chunk each 50 ms
                for (int at = 0; at < body.length; at += step) {
                    os.write(body, at, Math.min(step, body.length - at));
                    os.flush();
                    Thread.sleep(50);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- answers ----

    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 200);
        o.addProperty("message", "success");
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }

    public static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        return o;
    }

    /** One page of a list (page from 1), with meta.pagination as the beans read it. */
    public static JsonObject page(List<?> all, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        List<?> part = from >= all.size() ? all.subList(0, 0) : all.subList(from, Math.min(all.size(), from + perPage));
        JsonObject o = ok(part);
        JsonObject p = new JsonObject();
        p.addProperty("total", all.size());
        p.addProperty("count", part.size());
        p.addProperty("per_page", perPage);
        p.addProperty("current_page", page);
        p.addProperty("total_pages", Math.max(1, (all.size() + perPage - 1) / perPage));
        JsonObject meta = new JsonObject();
        meta.add("pagination", p);
        o.add("meta", meta);
        return o;
    }

    /** A body that is not JSON (a file, a page). */
    public static class Raw {
        public int status = 200;
        public String type;
        public byte[] body;
        /** Bytes a second to send the body at, in small flushed chunks; 0: all at once. */
        public long pace;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: path below the base, method, query and form fields, headers, and the caller's account. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final HttpExchange exchange;
        private final Store store;

        Req(HttpExchange ex, Store store) throws IOException {
            this.exchange = ex;
            this.store = store;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            parse(ex.getRequestURI().getRawQuery(), query);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            }
        }

        /** A field from the form, else from the query; null when absent. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String param(String name, String def) {
            String v = param(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (Exception e) {
                return def;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The account of the token sent (query or form), or null. */
        public Store.User user() {
            return store.byToken(param("token"));
        }

        private static void parse(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
