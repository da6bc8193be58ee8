/*
 * Stand-in for the robotic head device (a pan/tilt head with lens axes) that the plug-in's
 * RoboticDevice drives, speaking the line protocol of the plug-in's client code:
 * - a TCP command channel: login lines (name, password, then NOP), then one command per line,
 *   each answered with any INFO{ctx:K=V,...} records and exactly one OK{ctx:ACTION} or
 *   ERR{ctx:ACTION=CODE};
 * - a TCP status channel carrying events EVT{originSession:TYPE} [INFO{...}] OK{objectId:TYPE},
 *   with a NOP event every 2 s;
 * - a UDP receiver for the 92-byte little-endian direct-control (joystick) packets.
 * It keeps real state and answers from it: five axes (PAN, TILT, ZOOM, FOCUS, IRIS) with
 * position, enable/homing/invert, ratio/damping/dynamic ratio, limits and joystick range;
 * categories; presets holding the axis positions stored at ADD / SET POSITION time plus
 * duration, external id, caption, per-axis acceleration/deceleration; the last recalled preset;
 * the slaving (joystick) session. Joystick velocities move the axes over time (clamped to
 * range and limits); PRESET CUT jumps to a preset, PRESET GOTO / CUE move there over a duration
 * with progress events. Changes made at the head itself: setEmergencyStop (ESTOPACTIVE /
 * ESTOPCLEAR events; motion refused while active) and reportError (an ERROR event with CODE and
 * DESCRIPTION). Binds 127.0.0.1 only. Plain JDK, no dependencies.
 *
 * Run (after the build):
 *   java -cp target/classes com.tallarix.example.devices.RoboticHeadStandIn \
 *        <commandPort> <statusPort> <udpPort> [cameraId]
 * e.g. java -cp target/classes com.tallarix.example.devices.RoboticHeadStandIn 10240 10242 10244
 * (camera id defaults to 1). Stop it with Ctrl-C / kill.
 */
package com.tallarix.example.devices;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RoboticHeadStandIn {

    private static final String HOST = "127.0.0.1";
    private static final long TICK_MILLIS = 20;
    private static final long NOP_EVENT_NANOS = TimeUnit.SECONDS.toNanos(2);
    private static final long PROGRESS_NANOS = TimeUnit.MILLISECONDS.toNanos(500);
    /** Joystick velocities fall back to zero when no packet came for this long. */
    private static final long JOYSTICK_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(500);
    private static final long HOMING_NANOS = TimeUnit.SECONDS.toNanos(1);
    private static final float DEFAULT_DURATION = 2.5f;
    private static final double MIN_DURATION = 0.1;
    private static final double MIN_CUE_DURATION = 0.5;
    private static final int UDP_PACKET_LENGTH = 92;
    private static final int UDP_MAGIC = 0x53534F52;
    private static final int UDP_VERSION = 1;
    private static final int UDP_SESSION_OFFSET = 12;
    private static final int UDP_VEL_OFFSET = 28; // pan, tilt, zoom, focus, iris, time: int32 each

    /** Every command name the plug-in's protocol knows; the longest match wins, as in its parser. */
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList(
            "CAMERAID", "HALT", "LASTRECALLEDSTATUS", "NOP", "PREPAREDSTATUS", "QUIT", "SESSION",
            "SESSION NAME", "SESSION INFO", "SYSTEM INFO", "VERSION", "AXIS INFO", "AXIS LIST",
            "AXIS SET DYNAMICRATIO", "AXIS STATUS", "CLEARFAULTS", "DISABLE", "ENABLE", "HOME", "INVERT",
            "SET DAMPING", "SET HIGHLIMIT", "SET LOWLIMIT", "SET INPUT ANALOGVELOCITY", "SET RATIO",
            "SLAVING ENABLE", "SLAVING DISABLE", "SLAVING SET INPUTS", "CATEGORY ADD", "CATEGORY CLONE",
            "CATEGORY DELETE", "CATEGORY INFO", "CATEGORY LIST", "CATEGORY LOCK", "CATEGORY SET CAPTION",
            "CATEGORY UNLOCK", "PRESET ADD", "PRESET CLEAR EXTERNALID", "PRESET CLONE", "PRESET COPY",
            "PRESET CUE", "PRESET CUT", "PRESET DELETE", "PRESET GOTO", "PRESET INFO", "PRESET LIST",
            "PRESET LOCK", "PRESET SET ACCELERATION", "PRESET SET CAPTION", "PRESET SET CATEGORY",
            "PRESET SET DECELERATION", "PRESET SET DURATION", "PRESET SET EXTERNALID",
            "PRESET SET POSITION", "PRESET UNLOCK", "PRESET USAGE"));

    // ---------------------------------------------------------------- state (guarded by lock)

    private final Object lock = new Object();
    private final int cmdPort;
    private final int statusPort;
    private final int udpPort;
    private final String cameraId;

    private final Axis[] axes = {
            new Axis("PAN", true, -170, 170, 40, 0),
            new Axis("TILT", true, -90, 90, 40, 0),
            new Axis("ZOOM", false, 0, 65535, 30000, 0),
            new Axis("FOCUS", false, 0, 65535, 30000, 32768),
            new Axis("IRIS", false, 0, 65535, 30000, 32768) };
    private final TreeMap<Integer, Category> categories = new TreeMap<>();
    private final TreeMap<Integer, Preset> presets = new TreeMap<>();
    private int nextCategoryId = 1;
    private int nextPresetId = 1;
    private Integer lastRecalled;
    private boolean movedSinceRecall;
    private Recall recall;
    private boolean estop;
    private Integer slavingSession;
    private final Map<Integer, String> sessionNames = new TreeMap<>();
    private final AtomicInteger nextSession = new AtomicInteger(100);
    private long lastTickNanos = System.nanoTime();
    private long lastNopNanos;
    private long lastJoystickNanos;
    private long lastIgnoredUdpSession = Long.MIN_VALUE;

    private final List<StatusClient> statusClients = new CopyOnWriteArrayList<>();

    public RoboticHeadStandIn(int cmdPort, int statusPort, int udpPort, String cameraId) {
        this.cmdPort = cmdPort;
        this.statusPort = statusPort;
        this.udpPort = udpPort;
        this.cameraId = cameraId;
        categories.put(nextCategoryId, new Category(nextCategoryId, "Default"));
        nextCategoryId++;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: RoboticHeadStandIn <commandPort> <statusPort> <udpPort> [cameraId]");
            System.exit(2);
        }
        String camId = args.length > 3 ? args[3] : "1";
        new RoboticHeadStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), camId).start();
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        ServerSocket cmdServer = new ServerSocket();
        cmdServer.setReuseAddress(true);
        cmdServer.bind(new InetSocketAddress(host, cmdPort));
        ServerSocket statusServer = new ServerSocket();
        statusServer.setReuseAddress(true);
        statusServer.bind(new InetSocketAddress(host, statusPort));
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, udpPort));

        startThread("command-accept", () -> acceptLoop(cmdServer, true));
        startThread("status-accept", () -> acceptLoop(statusServer, false));
        startThread("udp", () -> udpLoop(udp));
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "motion");
            t.setDaemon(false);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tickSafely, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
        log("robotic head stand-in: commands " + HOST + ":" + cmdPort + ", status " + HOST + ":" + statusPort
                + ", UDP " + HOST + ":" + udpPort + ", camera id " + cameraId);
    }

    // ---------------------------------------------------------------- changes at the head itself

    /** The head's emergency stop pressed or released: motion stops and stays refused while active. */
    public void setEmergencyStop(boolean active) {
        synchronized (lock) {
            List<String> events = new ArrayList<>();
            if (active && !estop) {
                stopRecall(null, events);
                zeroJoystick();
            }
            estop = active;
            events.add(event(null, active ? "ESTOPACTIVE" : "ESTOPCLEAR", null, null));
            broadcast(events);
        }
    }

    /** A fault the head reports on the status channel: EVT{*:ERROR} INFO{*:CODE=..,DESCRIPTION=..}. */
    public void reportError(String code, String description) {
        synchronized (lock) {
            broadcast(List.of(event(null, "ERROR", null, null, "CODE", code, "DESCRIPTION", escape(description))));
        }
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop(ServerSocket server, boolean command) {
        while (true) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                if (command) {
                    CommandClient c = new CommandClient(s, nextSession.getAndIncrement());
                    startThread("command-" + c.sessionId, c::run);
                } else {
                    StatusClient sc = new StatusClient(s);
                    statusClients.add(sc);
                    log("status channel connected from " + s.getRemoteSocketAddress());
                    sc.send(event(null, "NOP", null, null));
                    startThread("status-reader", sc::drain);
                }
            } catch (IOException e) {
                log("accept failed: " + e.getMessage());
            }
        }
    }

    /** A status channel client: only written to; its input is read and dropped to notice closing. */
    private final class StatusClient {
        private final Socket socket;
        private final OutputStream out;

        StatusClient(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(String text) {
            try {
                synchronized (out) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void drain() {
            try (InputStream in = socket.getInputStream()) {
                byte[] buf = new byte[256];
                while (in.read(buf) >= 0) {
                    // nothing is expected from the controller on this channel
                }
            } catch (IOException e) {
                // closing
            }
            close();
        }

        void close() {
            if (statusClients.remove(this)) {
                log("status channel closed " + socket.getRemoteSocketAddress());
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void broadcast(List<String> events) {
        for (String e : events) {
            for (StatusClient sc : statusClients) {
                sc.send(e);
            }
        }
    }

    /** One command channel connection = one session with its own numeric id. */
    private final class CommandClient {
        final Socket socket;
        final int sessionId;
        OutputStream out;
        int loginStage; // 0 expects the name, 1 the password, 2 logged in
        boolean quit;

        CommandClient(Socket socket, int sessionId) {
            this.socket = socket;
            this.sessionId = sessionId;
        }

        String sid() {
            return Integer.toString(sessionId);
        }

        void run() {
            log("command channel connected from " + socket.getRemoteSocketAddress() + ", session " + sessionId);
            synchronized (lock) {
                sessionNames.put(sessionId, "");
            }
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                out = socket.getOutputStream();
                write("Name:\r\n");
                String line;
                while (!quit && (line = readLine(in)) != null) {
                    onLine(line.trim());
                }
            } catch (IOException e) {
                // connection dropped
            } finally {
                closeSession();
            }
        }

        private void onLine(String line) throws IOException {
            if (line.isEmpty()) {
                return;
            }
            if (loginStage < 2) {
                // The name and password are not checked; a NOP ends the login in any case.
                if (line.equalsIgnoreCase("NOP")) {
                    loginStage = 2;
                } else {
                    write(loginStage == 0 ? "Password:\r\n" : "Welcome\r\n");
                    loginStage++;
                    return;
                }
            }
            synchronized (lock) {
                Answer a = new Answer();
                String name = handle(this, line, a);
                write(a.text.toString());
                if (!"NOP".equals(name) && !"AXIS STATUS".equals(name)) {
                    String[] lines = a.text.toString().split("\r\n");
                    log("[" + sessionId + "] " + line + " -> " + lines[lines.length - 1]
                            + (lines.length > 1 ? " (+" + (lines.length - 1) + " INFO)" : ""));
                }
                broadcast(a.events);
            }
        }

        private void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private void closeSession() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            synchronized (lock) {
                sessionNames.remove(sessionId);
                if (slavingSession != null && slavingSession == sessionId) {
                    slavingSession = null;
                    zeroJoystick();
                    broadcast(List.of(event(null, "SLAVINGENABLE", null, null)));
                }
            }
            log("command channel closed, session " + sessionId);
        }
    }

    /** Reads one line ended by CR or LF; empty lines are skipped; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b == '\r' || b == '\n') {
                if (buf.size() > 0) {
                    return new String(buf.toByteArray(), StandardCharsets.UTF_8);
                }
            } else {
                buf.write(b);
            }
        }
    }

    // ---------------------------------------------------------------- records

    /** The INFO lines and the closing OK/ERR of one command, and the events it causes. */
    private static final class Answer {
        final StringBuilder text = new StringBuilder();
        final List<String> events = new ArrayList<>();
    }

    /** A failed command: ERR{ctx:ACTION=code}. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String ctx;
        final String code;

        Fail(String ctx, String code) {
            super(code, null, false, false);
            this.ctx = ctx;
            this.code = code;
        }
    }

    private static String record(String type, String ctx, String body) {
        return type + "{" + (ctx == null ? "*" : ctx) + ":" + body + "}\r\n";
    }

    /** Key/value pairs; a null value writes the bare key. Values must already be escaped. */
    private static String info(String ctx, String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(kv[i]);
            if (kv[i + 1] != null) {
                sb.append('=').append(kv[i + 1]);
            }
        }
        return record("INFO", ctx, sb.toString());
    }

    /** EVT{evtCtx:TYPE}, an optional INFO{infoCtx:...}, OK{okCtx:TYPE}. */
    private static String event(String evtCtx, String type, String okCtx, String infoCtx, String... kv) {
        StringBuilder sb = new StringBuilder(record("EVT", evtCtx, type));
        if (kv.length > 0) {
            sb.append(info(infoCtx, kv));
        }
        sb.append(record("OK", okCtx, type));
        return sb.toString();
    }

    private static String escape(String s) {
        s = s.replace("\\", "\\@");
        s = s.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
        s = s.replace(" ", "\\.").replace(",", "\\k").replace("{", "\\o").replace("}", "\\c");
        s = s.replace("=", "\\e").replace(":", "\\d").replace(";", "\\s");
        return s.replace("\\@", "\\\\");
    }

    private static String unescape(String s) {
        s = s.replace("\\\\", "\\@");
        s = s.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
        s = s.replace("\\.", " ").replace("\\k", ",").replace("\\o", "{").replace("\\c", "}");
        s = s.replace("\\e", "=").replace("\\d", ":").replace("\\s", ";");
        return s.replace("\\@", "\\");
    }

    /** Locale-independent number text with at most three decimals. */
    private static String fmt(double v) {
        return BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String bool(boolean b) {
        return b ? "TRUE" : "FALSE";
    }

    // ---------------------------------------------------------------- model

    private static final class Axis {
        final String name;
        final boolean angle;
        final double min;
        final double max;
        final double baseSpeed; // units per second at full joystick and ratio 50
        boolean enabled = true;
        boolean inverted;
        String homing = "HOMED";
        long homingDoneNanos;
        int ratio = 50;
        int damping = 1;
        int dynamicRatio = 50;
        Double highLim;
        Double lowLim;
        double pos;
        int joyVel;
        int inMin = -100;
        int inMax = 100;
        String inModel = "";

        Axis(String name, boolean angle, double min, double max, double baseSpeed, double pos) {
            this.name = name;
            this.angle = angle;
            this.min = min;
            this.max = max;
            this.baseSpeed = baseSpeed;
            this.pos = pos;
        }

        double clamp(double v) {
            double lo = lowLim == null ? min : Math.max(min, lowLim);
            double hi = highLim == null ? max : Math.min(max, highLim);
            return Math.max(lo, Math.min(hi, v));
        }

        String posText() {
            return angle ? fmt(pos) : Long.toString(Math.round(pos));
        }

        String limText(Double lim) {
            if (lim == null) {
                return "NONE";
            }
            return angle ? fmt(lim) : Long.toString(Math.round(lim));
        }

        /** Joystick value as a fraction of the configured input range, -1..1. */
        double joyFraction() {
            if (joyVel > 0) {
                return Math.min(1.0, joyVel / (double) Math.max(1, inMax));
            } else if (joyVel < 0) {
                return -Math.min(1.0, -joyVel / (double) Math.max(1, -inMin));
            }
            return 0;
        }
    }

    private static final class Category {
        final int id;
        String caption;

        Category(int id, String caption) {
            this.id = id;
            this.caption = caption;
        }
    }

    private static final class Preset {
        final int id;
        int catId;
        String caption;
        int externalId = -1;
        float duration = DEFAULT_DURATION;
        final double[] pos = new double[5];
        final int[] accel = {50, 50, 50, 50, 50};
        final int[] decel = {50, 50, 50, 50, 50};

        Preset(int id, int catId, String caption) {
            this.id = id;
            this.catId = catId;
            this.caption = caption;
        }
    }

    /** A GOTO or CUE in progress (a CUT completes at once). */
    private static final class Recall {
        final int presetId;
        final String type;
        final String session;
        final double[] from;
        final double[] to;
        final double duration;
        final long startNanos;
        long lastProgressNanos;

        Recall(int presetId, String type, String session, double[] from, double[] to, double duration) {
            this.presetId = presetId;
            this.type = type;
            this.session = session;
            this.from = from;
            this.to = to;
            this.duration = duration;
            this.startNanos = System.nanoTime();
            this.lastProgressNanos = startNanos;
        }
    }

    // ---------------------------------------------------------------- command handling

    /** Handles one command line under the lock; returns the matched command name (or null). */
    private String handle(CommandClient c, String line, Answer a) {
        String[] words = line.split("\\s+");
        String name = null;
        int used = 0;
        for (int n = Math.min(4, words.length); n >= 1 && name == null; n--) {
            String candidate = String.join(" ", Arrays.copyOf(words, n)).toUpperCase(Locale.ROOT);
            if (KNOWN.contains(candidate)) {
                name = candidate;
                used = n;
            }
        }
        if (name == null) {
            a.text.append(record("ERR", null, "COMMAND"));
            return null;
        }
        String[] args = Arrays.copyOfRange(words, used, words.length);
        String action = name.replace(" ", "");
        try {
            a.text.append(execute(c, name, args, a));
        } catch (Fail f) {
            a.text.append(record("ERR", f.ctx, action + "=" + f.code));
        }
        return name;
    }

    /** Runs a command; returns its OK record (INFO records are appended to a.text first). */
    private String execute(CommandClient c, String name, String[] args, Answer a) throws Fail {
        String sid = c.sid();
        String action = name.replace(" ", "");
        switch (name) {
            case "NOP":
            case "CLEARFAULTS":
                return record("OK", args.length > 0 ? args[0].toUpperCase(Locale.ROOT) : null, action);
            case "QUIT":
                c.quit = true;
                return record("OK", null, action);
            case "VERSION":
                a.text.append(info(null, "VERSION", "1.0"));
                return record("OK", null, action);
            case "CAMERAID":
                return record("OK", cameraId, action);
            case "SYSTEM INFO":
                a.text.append(info(null, "PROTOCOLVERSION", "1.6", "DEVICE", "PTZ",
                        "STATUSPORT", Integer.toString(statusPort), "SLAVINGADDRESS", HOST,
                        "SLAVINGPORT", Integer.toString(udpPort), "SLAVINGREQUEST", "TRUE",
                        "DYNAMICRUNTIME", "FALSE", "NOPRESETACCELDECEL", "FALSE",
                        "SUPPORTSLASTRECALLEDSTATUS", "TRUE"));
                return record("OK", null, action);
            case "SESSION":
                return record("OK", sid, action);
            case "SESSION NAME":
                if (args.length == 0) {
                    throw new Fail(sid, "NONAMEARG");
                }
                sessionNames.put(c.sessionId, unescape(args[0]));
                return record("OK", sid, action);
            case "LASTRECALLEDSTATUS":
                if (lastRecalled == null) {
                    a.text.append(info(null, "NOTHINGRECALLED", null));
                } else {
                    a.text.append(info(null, "LASTPRESETRECALLED", Integer.toString(lastRecalled),
                            "MOVEDSINCERECALL", bool(movedSinceRecall)));
                }
                return record("OK", null, action);
            case "HALT":
                stopRecall(sid, a.events);
                zeroJoystick();
                return record("OK", null, action);
            case "AXIS LIST":
                for (Axis x : axes) {
                    a.text.append(info(x.name, "ENABLED", x.enabled ? "ENABLED" : "DISABLED",
                            "HOMING", x.homing, "INVERTED", bool(x.inverted)));
                }
                return record("OK", null, action);
            case "AXIS STATUS":
            case "AXIS INFO": {
                Axis x = axisArg(args, 0);
                a.text.append(axisStatus(x));
                return record("OK", x.name, action);
            }
            case "SET RATIO":
            case "SET DAMPING":
            case "AXIS SET DYNAMICRATIO":
                return setAxisValue(sid, name, args, a);
            case "INVERT":
            case "ENABLE":
            case "DISABLE":
            case "SET HIGHLIMIT":
            case "SET LOWLIMIT":
                return axisCommand(sid, name, args, a);
            case "HOME": {
                int idx = args.length > 0 && args[0].equalsIgnoreCase("FORCE") ? 1 : 0;
                Axis x = axisArg(args, idx);
                x.homing = "HOMING";
                x.homingDoneNanos = System.nanoTime() + HOMING_NANOS;
                a.events.add(event(sid, "AXISMODIFIED", x.name, null));
                return record("OK", x.name, action);
            }
            case "SET INPUT ANALOGVELOCITY":
                return setInputVelocity(args);
            case "SLAVING ENABLE": {
                boolean request = args.length > 0 && args[0].equalsIgnoreCase("REQUEST");
                if (request && slavingSession != null && slavingSession != c.sessionId) {
                    throw new Fail(null, "INUSE");
                }
                if (slavingSession == null || slavingSession != c.sessionId) {
                    slavingSession = c.sessionId;
                    zeroJoystick();
                    String nm = sessionNames.getOrDefault(c.sessionId, "");
                    a.events.add(event(sid, "SLAVINGENABLE", null, sid, "NAME",
                            nm.isEmpty() ? "NONAME" : escape(nm)));
                }
                return record("OK", null, action);
            }
            case "SLAVING DISABLE": {
                int target = c.sessionId;
                if (args.length > 0) {
                    try {
                        target = Integer.parseInt(args[0]);
                    } catch (NumberFormatException e) {
                        throw new Fail(null, "BADVALUEARG");
                    }
                }
                if (slavingSession != null && slavingSession == target) {
                    slavingSession = null;
                    zeroJoystick();
                    a.events.add(event(null, "SLAVINGENABLE", null, null));
                }
                return record("OK", null, action);
            }
            case "CATEGORY LIST":
                for (Category cat : categories.values()) {
                    a.text.append(info(Integer.toString(cat.id), "CAPTION", escape(cat.caption)));
                }
                return record("OK", null, action);
            case "CATEGORY ADD": {
                if (args.length == 0) {
                    throw new Fail(null, "NOCAPTIONARG");
                }
                Category cat = new Category(nextCategoryId++, unescape(args[0]));
                categories.put(cat.id, cat);
                String id = Integer.toString(cat.id);
                a.events.add(event(sid, "CATEGORYADD", id, null));
                return record("OK", id, action);
            }
            case "CATEGORY INFO": {
                Category cat = categoryArg(args, 0);
                String id = Integer.toString(cat.id);
                a.text.append(info(id, "CAPTION", escape(cat.caption)));
                return record("OK", id, action);
            }
            case "CATEGORY SET CAPTION": {
                Category cat = categoryArg(args, 0);
                String id = Integer.toString(cat.id);
                if (args.length < 2) {
                    throw new Fail(id, "NOCAPTIONARG");
                }
                cat.caption = unescape(args[1]);
                a.events.add(event(sid, "CATEGORYSETCAPTION", id, id, "CAPTION", escape(cat.caption)));
                return record("OK", id, action);
            }
            case "CATEGORY DELETE": {
                Category cat = categoryArg(args, 0);
                String id = Integer.toString(cat.id);
                boolean force = args.length > 1 && args[1].equalsIgnoreCase("FORCE");
                List<Preset> inside = new ArrayList<>();
                for (Preset p : presets.values()) {
                    if (p.catId == cat.id) {
                        inside.add(p);
                    }
                }
                if (!inside.isEmpty() && !force) {
                    throw new Fail(id, "NOTEMPTY");
                }
                for (Preset p : inside) {
                    deletePreset(p, sid, a.events);
                }
                categories.remove(cat.id);
                a.events.add(event(sid, "CATEGORYDELETE", id, null));
                return record("OK", id, action);
            }
            case "PRESET LIST": {
                Integer catId = null;
                if (args.length > 0) {
                    catId = categoryArg(args, 0).id;
                }
                for (Preset p : presets.values()) {
                    if (catId == null || p.catId == catId) {
                        a.text.append(presetInfo(p));
                    }
                }
                return record("OK", catId == null ? null : catId.toString(), action);
            }
            case "PRESET INFO": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                a.text.append(presetInfo(p));
                for (int i = 0; i < axes.length; i++) {
                    a.text.append(info(id, "AXIS", axes[i].name, "MOTORPOSITION", Long.toString(Math.round(p.pos[i])),
                            "ACCELERATION", Integer.toString(p.accel[i]), "DECELERATION", Integer.toString(p.decel[i])));
                }
                return record("OK", id, action);
            }
            case "PRESET ADD": {
                if (args.length == 0) {
                    throw new Fail(null, "NOCAPTIONARG");
                }
                int catId;
                if (args.length > 1) {
                    catId = parseId(args[1], null, "BADCATEGORYARG");
                    if (!categories.containsKey(catId)) {
                        throw new Fail(null, "CATEGORYNOTFOUND");
                    }
                } else if (!categories.isEmpty()) {
                    catId = categories.firstKey();
                } else {
                    throw new Fail(null, "CATEGORYNOTFOUND");
                }
                Preset p = new Preset(nextPresetId++, catId, unescape(args[0]));
                storePosition(p);
                presets.put(p.id, p);
                String id = Integer.toString(p.id);
                a.events.add(event(sid, "PRESETADD", id, null));
                return record("OK", id, action);
            }
            case "PRESET CLONE": {
                Preset src = presetArg(args, 0);
                int catId = src.catId;
                if (args.length > 1) {
                    catId = parseId(args[1], Integer.toString(src.id), "BADCATEGORYARG");
                    if (!categories.containsKey(catId)) {
                        throw new Fail(Integer.toString(src.id), "CATEGORYNOTFOUND");
                    }
                }
                Preset p = new Preset(nextPresetId++, catId, src.caption);
                p.duration = src.duration;
                System.arraycopy(src.pos, 0, p.pos, 0, p.pos.length);
                System.arraycopy(src.accel, 0, p.accel, 0, p.accel.length);
                System.arraycopy(src.decel, 0, p.decel, 0, p.decel.length);
                presets.put(p.id, p);
                String id = Integer.toString(p.id);
                a.events.add(event(sid, "PRESETCLONE", id, null));
                return record("OK", id, action);
            }
            case "PRESET DELETE": {
                Preset p = presetArg(args, 0);
                deletePreset(p, sid, a.events);
                return record("OK", Integer.toString(p.id), action);
            }
            case "PRESET SET CAPTION": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                if (args.length < 2) {
                    throw new Fail(id, "NOCAPTIONARG");
                }
                p.caption = unescape(args[1]);
                a.events.add(event(sid, "PRESETSETCAPTION", id, id, "CAPTION", escape(p.caption)));
                return record("OK", id, action);
            }
            case "PRESET SET CATEGORY": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                if (args.length < 2) {
                    throw new Fail(id, "NOCATEGORYARG");
                }
                int catId = parseId(args[1], id, "BADCATEGORYARG");
                if (!categories.containsKey(catId)) {
                    throw new Fail(id, "CATEGORYNOTFOUND");
                }
                p.catId = catId;
                a.events.add(event(sid, "PRESETSETCATEGORY", id, id, "NEWCATEGORY", Integer.toString(catId)));
                return record("OK", id, action);
            }
            case "PRESET SET DURATION": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                if (args.length < 2) {
                    throw new Fail(id, "NOVALUEARG");
                }
                double d = parseFiniteDecimal(args[1]);
                if (Double.isNaN(d) || d <= 0) {
                    throw new Fail(id, "BADDURATIONARG");
                }
                p.duration = (float) d;
                a.events.add(event(sid, "PRESETSETDURATION", id, id, "DURATION", fmt(p.duration)));
                return record("OK", id, action);
            }
            case "PRESET SET EXTERNALID": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                if (args.length < 2) {
                    throw new Fail(id, "NOVALUEARG");
                }
                p.externalId = parseId(args[1], id, "BADVALUEARG");
                a.events.add(event(sid, "PRESETSETEXTERNALID", id, id, "EXTERNALID", Integer.toString(p.externalId)));
                return record("OK", id, action);
            }
            case "PRESET CLEAR EXTERNALID": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                p.externalId = -1;
                a.events.add(event(sid, "PRESETCLEAREXTERNALID", id, null));
                return record("OK", id, action);
            }
            case "PRESET SET POSITION": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                storePosition(p);
                a.events.add(event(sid, "PRESETSETPOSITION", id, null));
                return record("OK", id, action);
            }
            case "PRESET SET ACCELERATION":
            case "PRESET SET DECELERATION": {
                Preset p = presetArg(args, 0);
                String id = Integer.toString(p.id);
                if (args.length < 2) {
                    throw new Fail(id, "NOAXISARG");
                }
                int ax = axisIndex(args[1]);
                if (ax < 0) {
                    throw new Fail(id, "AXISNOTFOUND");
                }
                if (args.length < 3) {
                    throw new Fail(id, "NOVALUEARG");
                }
                int v = parseIntOr(args[2], -1);
                if (v < 1 || v > 100) {
                    throw new Fail(id, "BADVALUEARG");
                }
                boolean acc = name.endsWith("ACCELERATION");
                (acc ? p.accel : p.decel)[ax] = v;
                a.events.add(event(sid, acc ? "PRESETSETACCELERATION" : "PRESETSETDECELERATION", id, id,
                        "AXIS", axes[ax].name, acc ? "ACCELERATION" : "DECELERATION", Integer.toString(v)));
                return record("OK", id, action);
            }
            case "PRESET CUT":
            case "PRESET GOTO":
            case "PRESET CUE":
                return recallCommand(sid, name.substring("PRESET ".length()), args, a);
            default:
                // Known to the protocol but not offered by this head.
                throw new Fail(null, "NOFEATURE");
        }
    }

    private String axisStatus(Axis x) {
        return info(x.name, "ENABLE", x.enabled ? "ENABLED" : "DISABLED", "HOMING", x.homing,
                "INVERT", x.inverted ? "YES" : "NO", "RATIO", Integer.toString(x.ratio),
                "ACCELDAMPING", Integer.toString(x.damping), "DECELDAMPING", Integer.toString(x.damping),
                "DYNAMICRATIO", Integer.toString(x.dynamicRatio), "HIGHLIM", x.limText(x.highLim),
                "LOWLIM", x.limText(x.lowLim), "MTRPOS", x.posText());
    }

    private String setAxisValue(String sid, String name, String[] args, Answer a) throws Fail {
        Axis x = axisArg(args, 0);
        String what = name.equals("SET RATIO") ? "RATIO" : name.equals("SET DAMPING") ? "DAMPING" : "DYNAMICRATIO";
        if (args.length < 2) {
            throw new Fail(x.name, "NO" + what + "ARG");
        }
        int v = parseIntOr(args[1], -1);
        int low = what.equals("DYNAMICRATIO") ? 0 : 1;
        if (v < low || v > 100) {
            throw new Fail(x.name, "BAD" + what + "ARG");
        }
        if (what.equals("RATIO")) {
            x.ratio = v;
        } else if (what.equals("DAMPING")) {
            x.damping = v;
        } else {
            x.dynamicRatio = v;
        }
        a.events.add(event(sid, "AXISMODIFIED", x.name, null));
        return record("OK", x.name, name.replace(" ", ""));
    }

    private String axisCommand(String sid, String name, String[] args, Answer a) throws Fail {
        Axis x = axisArg(args, 0);
        switch (name) {
            case "INVERT":
                x.inverted = !x.inverted;
                break;
            case "ENABLE":
                x.enabled = true;
                break;
            case "DISABLE":
                x.enabled = false;
                x.joyVel = 0;
                break;
            default: {
                // SET HIGHLIMIT / SET LOWLIMIT: the current position, or an explicit value if given.
                double v = x.pos;
                if (args.length > 1) {
                    if (args[1].equalsIgnoreCase("NONE")) {
                        v = Double.NaN;
                    } else {
                        v = parseFiniteDecimal(args[1]);
                        if (Double.isNaN(v)) {
                            throw new Fail(x.name, "BADVALUEARG");
                        }
                    }
                }
                Double lim = Double.isNaN(v) ? null : v;
                if (name.equals("SET HIGHLIMIT")) {
                    x.highLim = lim;
                } else {
                    x.lowLim = lim;
                }
                x.pos = x.clamp(x.pos);
            }
        }
        a.events.add(event(sid, "AXISMODIFIED", x.name, null));
        return record("OK", x.name, name.replace(" ", ""));
    }

    /** SET INPUT ANALOGVELOCITY axis [model] init MM min max */
    private String setInputVelocity(String[] args) throws Fail {
        Axis x = axisArg(args, 0);
        if (args.length < 5) {
            throw new Fail(x.name, "NOVALUEARG");
        }
        int i = 1;
        String model = args.length >= 6 ? args[i++].toUpperCase(Locale.ROOT) : "";
        int init = parseIntOr(args[i++], Integer.MIN_VALUE);
        boolean mm = args[i++].equalsIgnoreCase("MM");
        int min = parseIntOr(args[i++], Integer.MIN_VALUE);
        int max = parseIntOr(args[i], Integer.MIN_VALUE);
        if (!mm || init == Integer.MIN_VALUE || min == Integer.MIN_VALUE || max == Integer.MIN_VALUE
                || min > init || init > max) {
            throw new Fail(x.name, "BADVALUEARG");
        }
        x.inModel = model;
        x.inMin = min;
        x.inMax = max;
        x.joyVel = 0;
        return record("OK", x.name, "SETINPUTANALOGVELOCITY");
    }

    private String recallCommand(String sid, String type, String[] args, Answer a) throws Fail {
        Preset p = presetArg(args, 0);
        String id = Integer.toString(p.id);
        if (estop) {
            throw new Fail(id, "ESTOPACTIVE");
        }
        String action = "PRESET" + type;
        double minDuration = minDuration(p);
        double duration;
        if (type.equals("GOTO") && args.length > 1) {
            duration = parseFiniteDecimal(args[1]);
            if (Double.isNaN(duration) || duration <= 0) {
                throw new Fail(id, "BADDURATIONARG");
            }
            if (duration < minDuration) {
                a.text.append(info(id, "MINIMUMDURATION", fmt(minDuration)));
                throw new Fail(id, "BADDURATIONARG");
            }
        } else if (type.equals("GOTO")) {
            duration = Math.max(p.duration, minDuration);
        } else if (type.equals("CUE")) {
            duration = Math.max(minDuration, MIN_CUE_DURATION);
        } else {
            duration = 0;
        }
        stopRecall(sid, a.events);
        zeroJoystick();
        lastRecalled = p.id;
        movedSinceRecall = false;
        a.events.add(event(sid, action + "REQUESTED", id, null));
        if (type.equals("CUT")) {
            for (int i = 0; i < axes.length; i++) {
                if (axes[i].enabled) {
                    axes[i].pos = axes[i].clamp(p.pos[i]);
                }
            }
            a.events.add(event(sid, action, id, id, "DURATION", "0"));
            a.events.add(event(sid, action + "FINISHED", id, null));
            return record("OK", id, action);
        }
        double[] from = new double[axes.length];
        for (int i = 0; i < axes.length; i++) {
            from[i] = axes[i].pos;
        }
        recall = new Recall(p.id, type, sid, from, p.pos.clone(), duration);
        a.events.add(event(sid, action, id, id, "DURATION", fmt(duration)));
        a.text.append(info(id, "DURATION", fmt(duration)));
        return record("OK", id, action);
    }

    /** Shortest time in which the enabled axes can reach the preset at full speed. */
    private double minDuration(Preset p) {
        double secs = MIN_DURATION;
        for (int i = 0; i < axes.length; i++) {
            if (axes[i].enabled) {
                double dist = Math.abs(axes[i].clamp(p.pos[i]) - axes[i].pos);
                secs = Math.max(secs, dist / (axes[i].baseSpeed * 2));
            }
        }
        return Math.ceil(secs * 10) / 10;
    }

    private void storePosition(Preset p) {
        for (int i = 0; i < axes.length; i++) {
            p.pos[i] = axes[i].pos;
        }
    }

    private void deletePreset(Preset p, String sid, List<String> events) {
        if (recall != null && recall.presetId == p.id) {
            stopRecall(sid, events);
        }
        presets.remove(p.id);
        if (lastRecalled != null && lastRecalled == p.id) {
            lastRecalled = null;
        }
        events.add(event(sid, "PRESETDELETE", Integer.toString(p.id), null));
    }

    /** Ends a GOTO / CUE in progress where it is, with its stopped / cancelled event. */
    private void stopRecall(String sid, List<String> events) {
        if (recall != null) {
            String type = recall.type.equals("GOTO") ? "PRESETGOTOSTOPPED" : "PRESETCUECANCELLED";
            events.add(event(sid, type, Integer.toString(recall.presetId), null));
            recall = null;
        }
    }

    private void zeroJoystick() {
        for (Axis x : axes) {
            x.joyVel = 0;
        }
    }

    // ---------------------------------------------------------------- argument helpers

    private int axisIndex(String name) {
        for (int i = 0; i < axes.length; i++) {
            if (axes[i].name.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private Axis axisArg(String[] args, int idx) throws Fail {
        if (args.length <= idx) {
            throw new Fail(null, "NOAXISARG");
        }
        int i = axisIndex(args[idx]);
        if (i < 0) {
            throw new Fail(args[idx].toUpperCase(Locale.ROOT), "NOTAXIS");
        }
        return axes[i];
    }

    private Preset presetArg(String[] args, int idx) throws Fail {
        if (args.length <= idx) {
            throw new Fail(null, "NOPRESETIDARG");
        }
        int id = parseId(args[idx], null, "BADPRESETIDARG");
        Preset p = presets.get(id);
        if (p == null) {
            throw new Fail(Integer.toString(id), "PRESETNOTFOUND");
        }
        return p;
    }

    private Category categoryArg(String[] args, int idx) throws Fail {
        if (args.length <= idx) {
            throw new Fail(null, "NOCATEGORYIDARG");
        }
        int id = parseId(args[idx], null, "BADCATEGORYIDARG");
        Category cat = categories.get(id);
        if (cat == null) {
            throw new Fail(Integer.toString(id), "CATEGORYNOTFOUND");
        }
        return cat;
    }

    private static int parseId(String text, String ctx, String code) throws Fail {
        int v = parseIntOr(text, -1);
        if (v < 0) {
            throw new Fail(ctx, code);
        }
        return v;
    }

    private static int parseIntOr(String text, int dflt) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static double parseFiniteDecimal(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return Double.isInfinite(d) ? Double.NaN : d;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String presetInfo(Preset p) {
        String id = Integer.toString(p.id);
        if (p.externalId >= 0) {
            return info(id, "CATEGORY", Integer.toString(p.catId), "CAPTION", escape(p.caption),
                    "EXTERNALID", Integer.toString(p.externalId), "DURATION", fmt(p.duration), "LOCKED", "FALSE");
        }
        return info(id, "CATEGORY", Integer.toString(p.catId), "CAPTION", escape(p.caption),
                "DURATION", fmt(p.duration), "LOCKED", "FALSE");
    }

    // ---------------------------------------------------------------- motion and UDP

    private void tickSafely() {
        try {
            tick();
        } catch (RuntimeException e) {
            log("motion tick failed: " + e);
        }
    }

    private void tick() {
        synchronized (lock) {
            long now = System.nanoTime();
            double dt = (now - lastTickNanos) / 1e9;
            lastTickNanos = now;
            List<String> events = new ArrayList<>();
            String joySession = slavingSession == null ? null : slavingSession.toString();

            if (now - lastJoystickNanos > JOYSTICK_TIMEOUT_NANOS) {
                zeroJoystick();
            }
            boolean joyActive = false;
            for (Axis x : axes) {
                joyActive |= x.enabled && x.joyVel != 0;
            }
            // The joystick overrides a recall in progress.
            if (recall != null && joyActive) {
                stopRecall(joySession, events);
            }

            if (recall != null) {
                Recall r = recall;
                double f = Math.min(1.0, (now - r.startNanos) / 1e9 / r.duration);
                double s = f * f * (3 - 2 * f);
                for (int i = 0; i < axes.length; i++) {
                    if (axes[i].enabled) {
                        axes[i].pos = axes[i].clamp(r.from[i] + (r.to[i] - r.from[i]) * s);
                    }
                }
                String id = Integer.toString(r.presetId);
                if (f >= 1.0) {
                    recall = null;
                    events.add(event(r.session, "PRESET" + r.type + "FINISHED", id, null));
                } else if (now - r.lastProgressNanos >= PROGRESS_NANOS) {
                    r.lastProgressNanos = now;
                    double remaining = r.duration * (1 - f);
                    events.add(event(r.session, "PRESETPROGRESS", id, id,
                            "TOTALDURATION", fmt(r.duration), "REMAININGDURATION", fmt(remaining)));
                }
            } else if (joyActive) {
                boolean moved = false;
                for (Axis x : axes) {
                    if (x.enabled && x.joyVel != 0) {
                        double speed = x.joyFraction() * x.baseSpeed * x.ratio / 50.0 * (x.inverted ? -1 : 1);
                        double before = x.pos;
                        x.pos = x.clamp(x.pos + speed * dt);
                        moved |= x.pos != before;
                    }
                }
                if (moved && lastRecalled != null && !movedSinceRecall) {
                    movedSinceRecall = true;
                    events.add(event(joySession, "PRESETMOVEDAWAY", lastRecalled.toString(), null));
                }
            }

            for (Axis x : axes) {
                if (x.homing.equals("HOMING") && now >= x.homingDoneNanos) {
                    x.homing = "HOMED";
                    x.pos = x.clamp(x.angle ? 0 : x.pos);
                    events.add(event(null, "AXISMODIFIED", x.name, null));
                }
            }

            if (now - lastNopNanos >= NOP_EVENT_NANOS) {
                lastNopNanos = now;
                events.add(event(null, "NOP", null, null));
            }
            broadcast(events);
        }
    }

    private void udpLoop(DatagramSocket udp) {
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                log("UDP receive failed: " + e.getMessage());
                continue;
            }
            if (packet.getLength() < UDP_PACKET_LENGTH) {
                continue;
            }
            ByteBuffer bb = ByteBuffer.wrap(buf, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
            if (bb.getInt(0) != UDP_MAGIC || bb.getInt(4) != UDP_VERSION) {
                continue;
            }
            long session = bb.getInt(UDP_SESSION_OFFSET) & 0xFFFFFFFFL;
            synchronized (lock) {
                // Only the session holding slaving (SLAVING ENABLE) drives the axes.
                if (estop || slavingSession == null || slavingSession.longValue() != session) {
                    if (lastIgnoredUdpSession != session) {
                        lastIgnoredUdpSession = session;
                        log("ignoring direct-control packets from session " + session
                                + " (slaving session " + slavingSession + ")");
                    }
                    continue;
                }
                lastIgnoredUdpSession = Long.MIN_VALUE;
                for (int i = 0; i < axes.length; i++) {
                    axes[i].joyVel = bb.getInt(UDP_VEL_OFFSET + 4 * i);
                }
                lastJoystickNanos = System.nanoTime();
            }
        }
    }

    // ---------------------------------------------------------------- misc

    private static void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.start();
    }

    private static void log(String msg) {
        System.out.println(LocalTime.now().withNano(0) + " " + msg);
        System.out.flush();
    }
}
