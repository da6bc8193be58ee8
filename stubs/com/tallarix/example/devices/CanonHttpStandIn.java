/*
 * Stand-in for the HTTP interface of the camera the plug-in's canon package drives when
 * params.http.enable is 1: serves /-wvhttp-01-/info.cgi (plain and type=stream) and
 * /-wvhttp-01-/control.cgi behind Digest authentication (realm "Operator", MD5, qop=auth),
 * keeping the camera items (name, status, wiper, washer ...) and reporting them from that state.
 *
 * Plain JDK (com.sun.net.httpserver), no dependencies:
 *
 *   java -cp target/classes com.tallarix.example.devices.CanonHttpStandIn \
 *        <bind-address> <port> <username> <password> [--name NAME] [--wipe-ms N] [--quiet]
 *
 *   curl --digest -u <username>:<password> 'http://<addr>:<port>/-wvhttp-01-/info.cgi?item=c,f'
 */
package com.tallarix.example.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CanonHttpStandIn {

    private static final String REALM = "Operator";
    private static final String BASE = "/-wvhttp-01-/";
    private static final long NONCE_LIFETIME_MILLIS = 5 * 60 * 1000;
    private static final long STREAM_KEEPALIVE_MILLIS = 10_000;

    private final String username;
    private final String password;
    private final int wipeMillis;
    private final boolean quiet;
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "canon-timer");
        t.setDaemon(true);
        return t;
    });

    // ---- state (guarded by this) ----
    /** Camera items in report order, e.g. "f.wiper" -> "off". */
    private final Map<String, String> items = new LinkedHashMap<>();
    /** Change counter of each item, for streaming only what changed. */
    private final Map<String, Long> itemVersion = new HashMap<>();
    private long version;
    /** Issued nonces: creation time, and the highest nonce count seen with them. */
    private final Map<String, long[]> nonces = new HashMap<>();

    public CanonHttpStandIn(String username, String password, String cameraName, int wipeMillis, boolean quiet) {
        this.username = username;
        this.password = password;
        this.wipeMillis = wipeMillis;
        this.quiet = quiet;
        set("s.protocol", "1.0");
        set("s.firmware", "1.0.0");
        set("s.hardware.id", "CRX");
        set("c.1.type", "Ct_BROADCAST");
        set("c.1.status", "Cs_NORMAL_OPERATION");
        set("c.1.name.utf8", cameraName);
        set("f.wiper", "off");
        set("f.wiper.list", "off,on");
        set("f.washer", "off");
        set("f.washer.list", "off,on");
    }

    private synchronized void set(String name, String value) {
        if (value.equals(items.get(name))) {
            return;
        }
        items.put(name, value);
        itemVersion.put(name, ++version);
        notifyAll();
    }

    /** Items matching the requested names: a name matches itself and everything below it. */
    private synchronized List<String> select(List<String> wanted, long sinceVersion) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : items.entrySet()) {
            String name = e.getKey();
            if (itemVersion.get(name) <= sinceVersion) {
                continue;
            }
            for (String w : wanted) {
                if (name.equals(w) || name.startsWith(w + ".")) {
                    out.add(name + ":=" + e.getValue());
                    break;
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ digest authentication

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses the name=value / name="value" list after "Digest ". */
    static Map<String, String> parseDigest(String header) {
        Map<String, String> out = new HashMap<>();
        String s = header.substring("Digest".length()).trim();
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && (s.charAt(i) == ',' || s.charAt(i) == ' ')) {
                i++;
            }
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = s.substring(i, eq).trim().toLowerCase();
            i = eq + 1;
            String value;
            if (i < s.length() && s.charAt(i) == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    sb.append(s.charAt(i++));
                }
                i++;
                value = sb.toString();
            } else {
                int end = s.indexOf(',', i);
                if (end < 0) {
                    end = s.length();
                }
                value = s.substring(i, end).trim();
                i = end;
            }
            out.put(name, value);
        }
        return out;
    }

    private synchronized String newNonce() {
        long now = System.currentTimeMillis();
        for (Iterator<long[]> it = nonces.values().iterator(); it.hasNext(); ) {
            if (now - it.next()[0] > NONCE_LIFETIME_MILLIS) {
                it.remove();
            }
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        nonces.put(sb.toString(), new long[] {now, 0});
        return sb.toString();
    }

    /** Returns null when authorised, else the reason (and whether the nonce was only stale). */
    private synchronized String checkAuth(HttpExchange ex, boolean[] stale) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) {
            return "no digest credentials";
        }
        Map<String, String> p = parseDigest(header);
        String uri = ex.getRequestURI().toString();
        if (!username.equals(p.get("username"))) {
            return "unknown user";
        }
        if (!REALM.equals(p.get("realm"))) {
            return "wrong realm";
        }
        if (p.get("uri") == null || !p.get("uri").equals(uri)) {
            return "uri mismatch";
        }
        String algorithm = p.getOrDefault("algorithm", "MD5");
        if (!algorithm.equalsIgnoreCase("MD5")) {
            return "unsupported algorithm";
        }
        String nonce = p.getOrDefault("nonce", "");
        String ha1 = md5(username + ":" + REALM + ":" + password);
        String ha2 = md5(ex.getRequestMethod() + ":" + uri);
        String qop = p.get("qop");
        String expected;
        long nc = 0;
        if (qop == null) {
            expected = md5(ha1 + ":" + nonce + ":" + ha2);
        } else if (qop.equals("auth")) {
            String ncStr = p.getOrDefault("nc", "");
            try {
                // The nonce count is parsed as a hexadecimal number of any length, but RFC 7616
                // defines it as exactly eight hex digits; this stub does not check the length.
                nc = Long.parseLong(ncStr, 16);
            } catch (NumberFormatException e) {
                return "bad nonce count";
            }
            // A request with qop=auth but no cnonce is still checked, with the cnonce left out of
            // the hash input, whereas RFC 7616 requires the client to send a cnonce whenever it
            // sends qop; this stub does not enforce that.
            expected = md5(ha1 + ":" + nonce + ":" + ncStr + ":" + p.getOrDefault("cnonce", "") + ":auth:" + ha2);
        } else {
            return "unsupported qop";
        }
        if (!expected.equals(p.get("response"))) {
            return "wrong response";
        }
        long[] issued = nonces.get(nonce);
        if (issued == null || System.currentTimeMillis() - issued[0] > NONCE_LIFETIME_MILLIS) {
            stale[0] = true;
            return "stale nonce";
        }
        if (qop != null) {
            if (nc <= issued[1]) {
                return "nonce count replayed";
            }
            issued[1] = nc;
        }
        return null;
    }

    private boolean authorise(HttpExchange ex) throws IOException {
        boolean[] stale = {false};
        String reason = checkAuth(ex, stale);
        if (reason == null) {
            return true;
        }
        log("401 " + ex.getRequestURI() + " (" + reason + ")");
        ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\""
            + newNonce() + "\", algorithm=MD5" + (stale[0] ? ", stale=true" : ""));
        byte[] body = "401 Unauthorized\n".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain");
        ex.sendResponseHeaders(401, body.length);
        ex.getResponseBody().write(body);
        ex.close();
        return false;
    }

    // ------------------------------------------------------------------ handlers

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null || q.isEmpty()) {
            return out;
        }
        for (String part : q.split("&")) {
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            out.put(k, v);
        }
        return out;
    }

    private static void reply(HttpExchange ex, int code, List<String> lines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l).append("\r\n");
        }
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private void info(HttpExchange ex) throws IOException {
        if (!authorise(ex)) {
            return;
        }
        Map<String, String> q = query(ex);
        List<String> wanted = new ArrayList<>();
        String item = q.getOrDefault("item", "s,c,m,f");
        for (String w : item.split(",")) {
            if (!w.isEmpty()) {
                wanted.add(w);
            }
        }
        log("200 " + ex.getRequestURI());
        if (!"stream".equals(q.get("type"))) {
            reply(ex, 200, select(wanted, 0));
            return;
        }
        // Stream: all requested items now, then each change, until the client goes or timeout.
        long timeoutMillis = q.containsKey("timeout") ? Long.parseLong(q.get("timeout")) * 1000 : 0;
        long end = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : Long.MAX_VALUE;
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long seen = 0;
        try {
            while (System.currentTimeMillis() < end) {
                List<String> lines;
                long lastWrite = System.currentTimeMillis();
                synchronized (this) {
                    lines = select(wanted, seen);
                    seen = version;
                    if (lines.isEmpty()) {
                        try {
                            wait(Math.min(STREAM_KEEPALIVE_MILLIS, Math.max(1, end - System.currentTimeMillis())));
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        lines = select(wanted, seen);
                        seen = version;
                    }
                }
                if (lines.isEmpty() && System.currentTimeMillis() - lastWrite < STREAM_KEEPALIVE_MILLIS) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (String l : lines) {
                    sb.append(l).append("\r\n");
                }
                if (lines.isEmpty()) {
                    sb.append("\r\n"); // keep-alive, also finds clients that went away
                }
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            log("stream to " + ex.getRemoteAddress() + " ended: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void control(HttpExchange ex) throws IOException {
        if (!authorise(ex)) {
            return;
        }
        Map<String, String> q = query(ex);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            String name = e.getKey();
            String value = e.getValue();
            switch (name) {
                case "f.wiper":
                case "f.washer":
                    if (!value.equals("on") && !value.equals("off")) {
                        log("400 " + ex.getRequestURI());
                        reply(ex, 400, List.of("bad value " + name + "=" + value));
                        return;
                    }
                    set(name, value);
                    if (name.equals("f.washer") && value.equals("on")) {
                        set("f.wiper", "on"); // washing runs the wiper too
                    }
                    if (value.equals("on")) {
                        timer.schedule(() -> {
                            set(name, "off");
                            if (name.equals("f.washer")) {
                                set("f.wiper", "off");
                            }
                        }, wipeMillis, TimeUnit.MILLISECONDS);
                    }
                    break;
                case "c.1.name.utf8":
                    set(name, value);
                    break;
                default:
                    log("400 " + ex.getRequestURI());
                    reply(ex, 400, List.of("unknown item " + name));
                    return;
            }
            lines.add(name + ":=" + value);
        }
        log("200 " + ex.getRequestURI());
        reply(ex, 200, lines);
    }

    private void log(String s) {
        if (!quiet) {
            System.out.println(s);
        }
    }

    public void run(InetAddress bind, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(bind, port), 16);
        server.createContext(BASE + "info.cgi", ex -> {
            try {
                info(ex);
            } catch (RuntimeException e) {
                reply(ex, 400, List.of(String.valueOf(e.getMessage())));
            }
        });
        server.createContext(BASE + "control.cgi", this::control);
        server.createContext("/", ex -> reply(ex, 404, List.of("not found")));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Canon HTTP stand-in listening on " + bind.getHostAddress() + ":" + port
            + " (realm " + REALM + ", user " + username + ")");
    }

    public static void main(String[] args) throws Exception {
        List<String> pos = new ArrayList<>();
        String name = "Camera 1";
        int wipeMs = 3000;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--name": name = args[++i]; break;
                case "--wipe-ms": wipeMs = Integer.parseInt(args[++i]); break;
                case "--quiet": quiet = true; break;
                default: pos.add(args[i]);
            }
        }
        if (pos.size() < 4) {
            System.err.println("usage: CanonHttpStandIn <bind-address> <port> <username> <password>"
                + " [--name NAME] [--wipe-ms N] [--quiet]");
            System.exit(2);
        }
        new CanonHttpStandIn(pos.get(2), pos.get(3), name, wipeMs, quiet)
            .run(InetAddress.getByName(pos.get(0)), Integer.parseInt(pos.get(1)));
    }
}
