// Stand-in for the game platform's server (not the real server): answers the client's
// register/login/guest/SMS-number requests, keep-alives and page downloads, keeping accounts in memory.
//
// Run from the project root:  java stubs/server/PlatformServer.java [port] [--upgrade N] [--prepay]
//                                  [--index URL] [--ad TEXT]
// Chinese texts are written as unicode escapes so the file compiles the same under any default encoding.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {
    static final String MSG_BAD_LOGIN = "\u5E10\u53F7\u6216\u5BC6\u7801\u9519\u8BEF";                // 帐号或密码错误
    static final String MSG_BAD_FORMAT = "\u5E10\u53F7\u6216\u5BC6\u7801\u683C\u5F0F\u4E0D\u5BF9";   // 帐号或密码格式不对
    static final String MSG_TAKEN = "\u8BE5\u5E10\u53F7\u5DF2\u88AB\u6CE8\u518C";                   // 该帐号已被注册
    static final String MSG_UPGRADE = "\u53D1\u73B0\u65B0\u7248\u672C";                            // 发现新版本
    static final String SMS_NUMBER = "10658000";

    static final Map<String, String> PAGES = Map.of(
            "ksp/down/hall", "hall.lua",
            "down/ksp/help", "help.lua",
            "down/ksp/about", "about.lua",
            "ksp/down/prepay", "prepay.lua");

    /** Options (may be changed while running). */
    public volatile String upgrade = "0";   // value of qk-upgrade sent on login
    public volatile boolean prepay;         // send qk-prepay: 1
    public volatile String index;           // send qk-index when not null
    public volatile String ad;              // ad text in keep-alive answers when not null

    public void setUpgrade(String upgrade) { this.upgrade = upgrade; }
    public void setPrepay(boolean prepay) { this.prepay = prepay; }
    public void setIndex(String index) { this.index = index; }
    public void setAd(String ad) { this.ad = ad; }

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger keepAlives = new AtomicInteger();
    private volatile String lastSessionId;
    private final SecureRandom random = new SecureRandom();
    private final Path pagesDir;
    private HttpServer http;

    private PlatformServer(Path pagesDir) {
        this.pagesDir = pagesDir;
        accounts.put("test01", "1234");
    }

    /** Starts a server on 127.0.0.1:port (port 0 = any free port, see {@link #port()}). */
    public static PlatformServer start(int port, Path pagesDir) throws IOException {
        PlatformServer s = new PlatformServer(pagesDir);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public int keepAlives() { return keepAlives.get(); }
    public String lastSessionId() { return lastSessionId; }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String upgrade = "0", index = null, ad = null;
        boolean prepay = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--upgrade" -> upgrade = args[++i];
                case "--prepay" -> prepay = true;
                case "--index" -> index = args[++i];
                case "--ad" -> ad = args[++i];
                default -> port = Integer.parseInt(args[i]);
            }
        }
        PlatformServer s = start(port, Path.of("stubs/server/pages"));
        s.upgrade = upgrade;
        s.prepay = prepay;
        s.index = index;
        s.ad = ad;
        System.out.println("PlatformServer listening on " + s.baseUrl());
    }

    // ---- request dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        int status;
        try {
            status = switch (path) {
                case "ksp/register", "ksp/login", "ksp/guest", "ksp/sms" -> account(ex, path.substring(4));
                case "ksp/keepalive" -> keepAlive(ex);
                case "ksp/echo" -> echo(ex);
                case "status" -> send(ex, 200, "text/plain; charset=utf-8", ("accounts=" + accounts.size()
                        + "\nkeepalives=" + keepAlives.get() + "\nsession=" + lastSessionId + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                default -> page(ex, PAGES.get(path));
            };
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    // ---- 1. account requests ----

    private int account(HttpExchange ex, String kind) throws IOException {
        String name = ex.getRequestHeaders().getFirst("qk-name");
        String pwd = ex.getRequestHeaders().getFirst("qk-pwd");
        Map<String, String> extra = new LinkedHashMap<>();
        String error = null;
        switch (kind) {
            case "login" -> {
                if (name == null || pwd == null || !pwd.equals(accounts.get(name))) error = MSG_BAD_LOGIN;
            }
            case "register" -> {
                if (name == null || pwd == null
                        || !name.matches("[A-Za-z0-9]{4,16}") || !pwd.matches("[A-Za-z0-9]{4,12}")) {
                    error = MSG_BAD_FORMAT;
                } else if (accounts.putIfAbsent(name, pwd) != null) {
                    error = MSG_TAKEN;
                }
            }
            case "guest" -> {
                String guestPwd = digits(6), guestName;
                do {
                    guestName = "guest" + digits(4);
                } while (accounts.putIfAbsent(guestName, guestPwd) != null);
                extra.put("qk-name", guestName);
                extra.put("qk-pwd", guestPwd);
            }
            default -> { } // sms: always success
        }
        var h = ex.getResponseHeaders();
        if (error != null) {
            h.set("qk-result", "2");
            h.set("qk-error", URLEncoder.encode(error, StandardCharsets.UTF_8));
        } else {
            h.set("qk-result", "1");
            h.set("qk-smsnumber", SMS_NUMBER);
            h.set("qk-platformver", "1.0");
            h.set("qk-tpuaurl", jsEscape(baseUrl() + "tpua"));
            h.set("qk-expiredate", "2099-12-31");
            h.set("qk-sessionid", newSessionId());
            String up = upgrade;
            h.set("qk-upgrade", up);
            if (!"0".equals(up)) {
                h.set("qk-upgradeurl", baseUrl() + "down/lannetra.jad");
                h.set("qk-upgradeinfo", jsEscape(MSG_UPGRADE));
            }
            if (prepay) h.set("qk-prepay", "1");
            if (index != null) h.set("qk-index", index);
            extra.forEach(h::set);
        }
        return send(ex, 200, null, new byte[0]);
    }

    // ---- 2. keep-alive ----

    private int keepAlive(HttpExchange ex) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("qk-sessionid");
        if (sid == null || sid.isEmpty()) sid = newSessionId();
        lastSessionId = sid;
        int count = keepAlives.incrementAndGet();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("qk-sessionid", sid);
        answer.put("qk-count", count);
        String adText = ad;
        if (adText != null) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("text", adText);
            item.put("url", baseUrl() + "ad");
            answer.put("item/advertise", Map.of("1", item));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeMap(new DataOutputStream(bytes), answer);
        return send(ex, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** Property map: int count, then per entry writeUTF(key), tag byte, value (9 string, 5 int, 18 table). */
    @SuppressWarnings("unchecked")
    static void writeMap(DataOutputStream out, Map<String, Object> map) throws IOException {
        out.writeInt(map.size());
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof String s) {
                out.writeByte(9);
                out.writeUTF(s);
            } else if (v instanceof Integer i) {
                out.writeByte(5);
                out.writeInt(i);
            } else {
                out.writeByte(18);
                out.writeShort(1);
                writeMap(out, (Map<String, Object>) v);
            }
        }
        out.flush();
    }

    // ---- 3. pages ----

    private int page(HttpExchange ex, String file) throws IOException {
        Path p = file == null ? null : pagesDir.resolve(file);
        if (p == null || !Files.isRegularFile(p)) {
            return send(ex, 404, "text/plain; charset=utf-8",
                    ("not found: " + ex.getRequestURI().getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // A page reaches this server again through $HOST, its base URL.
        String text = Files.readString(p, StandardCharsets.UTF_8).replace("$HOST", baseUrl());
        return send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- 4. echo ----

    private int echo(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        var h = ex.getResponseHeaders();
        h.set("X-Echo-Method", ex.getRequestMethod());
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (e.getKey().toLowerCase().startsWith("x-")) h.put("X-Echo-" + e.getKey(), e.getValue());
        }
        return send(ex, 200, "text/plain; charset=utf-8",
                ("echo:" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private int send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String newSessionId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** Like JavaScript escape(): keeps A-Z a-z 0-9 @*_+-./, %XX below 256, %uXXXX above. */
    static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(String.format("%%u%04X", (int) c));
            }
        }
        return sb.toString();
    }
}
