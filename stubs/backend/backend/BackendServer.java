/*
 * Backend stand-in: a small in-memory replacement for the app's own REST server (AppBuildConfig.BASE_URL),
 * which can't be had. It listens on 127.0.0.1 (ephemeral port), is seeded from data.json beside it, and
 * answers the paths of api/UserService.kt and api/CommonsService.kt in the envelope {code, msg, data}
 * (10000 success, 40002 no data, 40001 refused, 30005 token refused). The token travels in the header
 * "token". SMS codes go to an outbox; uploads and seeded media are served back under files/ and media/.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class BackendServer {
    public static final int OK = 10000, REFUSED = 40001, NO_DATA = 40002, TOKEN_REFUSED = 30005;
    /** Request header in which the app's MyInterceptor sends the stored token. */
    public static final String TOKEN_HEADER = "token";
    static final ObjectMapper M = new ObjectMapper();

    /** One text message the stand-in "sent". kind: register, password, phone, bind. */
    public static final class Sms {
        public final String phone, kind, code, text;
        Sms(String phone, String kind, String code, String text) { this.phone = phone; this.kind = kind; this.code = code; this.text = text; }
        @Override public String toString() { return phone + " [" + kind + "] " + text; }
    }

    interface Handler { Object on(Req r) throws Exception; }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Req {
        final Map<String, String> q = new HashMap<>();
        JsonNode body = M.createObjectNode();
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        ObjectNode user;
        String token;

        String s(String k) {
            String v = q.get(k);
            if (v != null) return v;
            JsonNode n = body.get(k);
            return n == null || n.isNull() ? null : n.isValueNode() ? n.asText() : n.toString();
        }
        String s(String k, String def) { String v = s(k); return v == null ? def : v; }
        long l(String k) { return l(k, 0); }
        long l(String k, long def) {
            String v = s(k);
            try { return v == null || v.isEmpty() || v.equals("null") ? def : (long) Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
        }
        int i(String k, int def) { return (int) l(k, def); }
        ObjectNode me() { if (user == null) throw new Fail(TOKEN_REFUSED, "认证失败，请重新登录"); return user; }
    }

    private static BackendServer running;
    final ObjectNode db;
    final Map<String, ObjectNode> sessions = new HashMap<>();
    final List<Sms> outbox = new CopyOnWriteArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Handler> routes = new HashMap<>();
    final Set<String> open = new HashSet<>();
    final Random random = new Random();
    private HttpServer http;
    private String base;
    long nextId = 100000;

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            db = (ObjectNode) M.readTree(in);
        }
        for (JsonNode n : db.path("seedResults")) seedDates((ObjectNode) n);
        for (JsonNode n : db.path("testResults")) seedDates((ObjectNode) n);
        for (JsonNode n : db.path("messages")) seedDates((ObjectNode) n);
        Accounts.routes(this);
        Children.routes(this);
        Training.routes(this);
        for (JsonNode r : db.withArray("seedResults")) Training.store(this, (ObjectNode) r);
        db.remove("seedResults");
    }

    /** Starts the stand-in (once) and returns its base URL, "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        try {
            if (running == null) {
                BackendServer s = new BackendServer();
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.http.createContext("/", s::exchange);
                s.http.start();
                s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
                running = s;
            }
            return running.base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (running != null) { running.http.stop(0); running = null; }
    }

    /** The running stand-in (start() first). */
    public static synchronized BackendServer get() { return running; }

    public String baseUrl() { return base; }

    /** Every SMS sent so far, oldest first. */
    public List<Sms> outbox() { return Collections.unmodifiableList(outbox); }

    /** The last code texted to a phone number, or null. */
    public String lastCode(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).phone.equals(phone)) return outbox.get(i).code;
        return null;
    }

    /** Opens a session for a stored account, as a password login would, and returns its token. */
    public synchronized String login(String phone) {
        ObjectNode acc = find("accounts", a -> phone.equals(a.path("phoneNum").asText()));
        return acc == null ? null : session(acc);
    }

    /** The stored state (read-only use by tests: accounts, children, exerciseResults, testResults, ...). */
    public synchronized JsonNode state() { return db.deepCopy(); }

    // ---- HTTP ----

    void on(String path, Handler h) { routes.put(path, h); }

    void open(String path, Handler h) { routes.put(path, h); open.add(path); }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            boolean head = ex.getRequestMethod().equals("HEAD");
            if ((head || ex.getRequestMethod().equals("GET")) && (path.startsWith("media/") || path.startsWith("files/"))) {
                byte[] b = path.startsWith("media/") ? media(path.substring(6)) : files.get(path.substring(6));
                if (head) {
                    // A downloader (okdownload) asks the length first: the headers alone.
                    ex.getResponseHeaders().set("Content-Type", type(path));
                    if (b != null) ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
                    ex.sendResponseHeaders(b == null ? 404 : 200, -1);
                    ex.close();
                    return;
                }
                send(ex, b == null ? 404 : 200, type(path), b == null ? new byte[0] : b);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) { send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8)); return; }
            Req r = read(ex);
            ObjectNode env = M.createObjectNode();
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
                r.token = token;
                r.user = token == null || token.isEmpty() ? null : sessions.get(token);
                JsonNode data;
                try {
                    if (r.user == null && !open.contains(path)) throw new Fail(TOKEN_REFUSED, "认证失败，请重新登录");
                    Object o = h.on(r);
                    data = o == null ? null : absolute(o instanceof JsonNode ? ((JsonNode) o).deepCopy() : M.valueToTree(o));
                    if (data != null && data.isArray() && data.size() == 0) throw new Fail(NO_DATA, "暂无数据");
                    env.put("code", OK).put("msg", "成功").set("data", data);
                } catch (Fail f) {
                    env.put("code", f.code).put("msg", f.getMessage()).putNull("data");
                }
            }
            send(ex, 200, "application/json;charset=UTF-8", M.writeValueAsBytes(env));
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode env = M.createObjectNode().put("code", 20001).put("msg", "服务器异常");
            send(ex, 200, "application/json;charset=UTF-8", M.writeValueAsBytes(env));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int e = p.indexOf('=');
            if (e > 0) r.q.put(dec(p.substring(0, e)), dec(p.substring(e + 1)));
        }
        byte[] b = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            String body = new String(b, StandardCharsets.ISO_8859_1), boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                if (name.equals(head)) r.q.put(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                else r.parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        } else if (b.length > 0) {
            r.body = M.readTree(b);
        }
        return r;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static byte[] readAll(InputStream in) throws IOException { return in.readAllBytes(); }

    /** Paths of stored files and media (files/..., media/...) go out as full URLs. */
    private JsonNode absolute(JsonNode n) {
        if (n.isTextual() && (n.asText().startsWith("media/") || n.asText().startsWith("files/"))) return M.getNodeFactory().textNode(base + n.asText());
        if (n.isObject()) n.fields().forEachRemaining(e -> ((ObjectNode) n).set(e.getKey(), absolute(e.getValue())));
        if (n.isArray()) for (int i = 0; i < n.size(); i++) ((ArrayNode) n).set(i, absolute(n.get(i)));
        return n;
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "html": return "text/html;charset=UTF-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** Seeded media are small generated files: a solid image in a colour taken from the name, or a few bytes. */
    private byte[] media(String name) throws IOException {
        if (!db.path("media").toString().contains("\"" + name + "\"")) return null;
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("png") || ext.equals("jpg") || ext.equals("gif")) {
            BufferedImage img = new BufferedImage(32, 32, ext.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext, out);
            return out.toByteArray();
        }
        if (ext.equals("html")) return ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[1024];
        byte[] head = (ext.equals("mp4") ? "\0\0\0\u0018ftypmp42" : ext.equals("mp3") ? "ID3\3\0\0\0\0\0\0" : "PK\3\4").getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    // ---- state helpers ----

    ArrayNode list(String name) { return db.withArray(name); }

    ObjectNode find(String list, Predicate<ObjectNode> p) {
        for (JsonNode n : list(list)) if (p.test((ObjectNode) n)) return (ObjectNode) n;
        return null;
    }

    List<ObjectNode> all(String list, Predicate<ObjectNode> p) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : list(list)) if (p.test((ObjectNode) n)) out.add((ObjectNode) n);
        return out;
    }

    ObjectNode byId(String list, String idField, long id) { return find(list, n -> n.path(idField).asLong() == id); }

    ObjectNode need(ObjectNode n, String what) {
        if (n == null) throw new Fail(NO_DATA, what + "不存在");
        return n;
    }

    long id() { return ++nextId; }

    String session(ObjectNode acc) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, acc);
        acc.put("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        return token;
    }

    void sms(String phone, String kind, String text) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.add(new Sms(phone, kind, code, text.replace("{code}", code)));
    }

    /** The code must be the last one of this kind texted to the phone; use spends it. */
    void checkSms(String phone, String kind, String code, boolean use) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sms s = outbox.get(i);
            if (s.phone.equals(phone) && s.kind.equals(kind)) {
                if (s.code.equals(code)) {
                    if (use) outbox.set(i, new Sms(s.phone, "used", s.code, s.text));
                    return;
                }
                break;
            }
        }
        throw new Fail(REFUSED, "验证码错误");
    }

    static ObjectNode obj() { return M.createObjectNode(); }

    static ArrayNode arr() { return M.createArrayNode(); }

    static ArrayNode page(List<? extends JsonNode> all, int pageNo, int pageSize) {
        ArrayNode out = arr();
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * Math.max(pageSize, 1));
        for (int i = from; i < Math.min(all.size(), from + Math.max(pageSize, 1)); i++) out.add(all.get(i));
        return out;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String day(long millis) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)); }

    static long parse(String time) {
        if (time == null || time.isEmpty()) return 0;
        try {
            return new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(time).getTime();
        } catch (Exception e) {
            try { return Long.parseLong(time); } catch (NumberFormatException n) { return 0; }
        }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** Seed rows carry "daysAgo" (and an optional "at" time of day) instead of fixed dates. */
    private static void seedDates(ObjectNode n) {
        if (!n.has("daysAgo")) return;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n.path("daysAgo").asInt());
        String at = n.path("at").asText("18:00:00");
        n.put("createTime", day(c.getTimeInMillis()) + " " + at);
        n.remove("daysAgo");
        n.remove("at");
    }
}
