/*
 * Stand-in for a VISCA-over-IP PTZ camera (any of the models the plug-in's visca package drives
 * over UDP): keeps the camera's state (power, pan/tilt, zoom, focus, presets and
 * every value a set command writes) and answers each inquiry from that state.
 *
 * The plug-in binds its own UDP socket on the same port on all local addresses, so this program
 * runs in its own network namespace (see camera-netns.sh). Plain JDK, no dependencies:
 *
 *   java -cp target/classes com.tallarix.example.devices.ViscaCameraStandIn \
 *        <bind-address> [port=52381] [model=x1000 | VVVV/MMMM] [--power on|standby]
 *        [--power-on-ms N] [--pt PAN/TILT nibbles] [--quiet]
 *
 * Models (named after the plug-in's device classes; version ids as in shared/devices.md):
 * h900, x1000, fr7, am7, ross12g, rossndi, ross12gplus, lumens, canon, pivot, or VVVV/MMMM ids.
 */
package com.tallarix.example.devices;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ViscaCameraStandIn {

    // Reply status bytes
    private static final byte[] ACK = {(byte) 0x90, 0x41, (byte) 0xFF};
    private static final byte[] DONE = {(byte) 0x90, 0x51, (byte) 0xFF};
    private static final byte[] ERR_SYNTAX = {(byte) 0x90, 0x60, 0x02, (byte) 0xFF};
    private static final byte[] ERR_NOT_EXECUTABLE = {(byte) 0x90, 0x61, 0x41, (byte) 0xFF};

    private static final int ZOOM_MAX = 0x4000;
    private static final int FOCUS_MIN = 0x1000;
    private static final int FOCUS_MAX = 0xF000;

    /** One camera model: identity reply and the pan/tilt nibble widths its plug-in adapter uses. */
    static final class Model {
        final String name;
        final int vendor;
        final int model;
        final int panNibbles;
        final int tiltNibbles;
        final boolean pivot;
        final boolean rossFamily;

        Model(String name, int vendor, int model, int panNibbles, int tiltNibbles, boolean pivot, boolean rossFamily) {
            this.name = name;
            this.vendor = vendor;
            this.model = model;
            this.panNibbles = panNibbles;
            this.tiltNibbles = tiltNibbles;
            this.pivot = pivot;
            this.rossFamily = rossFamily;
        }
    }

    static Model modelFor(String arg) {
        switch (arg.toLowerCase(Locale.ROOT)) {
            case "h900": return new Model("h900", 0x0001, 0x050B, 5, 4, false, false);
            case "x1000": return new Model("x1000", 0x0001, 0x0519, 5, 4, false, false);
            case "fr7": return new Model("fr7", 0x0001, 0x051E, 5, 5, false, false);
            case "am7": return new Model("am7", 0x0001, 0x051F, 5, 5, false, false);
            case "ross12g": return new Model("ross12g", 0x0004, 0x012A, 4, 4, false, true);
            case "rossndi": return new Model("rossndi", 0x0004, 0x012B, 4, 4, false, true);
            case "ross12gplus": return new Model("ross12gplus", 0x0004, 0x013A, 4, 4, false, true);
            case "lumens": return new Model("lumens", 0x0001, 0x0513, 4, 4, false, true);
            case "canon": return new Model("canon", 0x0000, 0x0000, 5, 4, false, false);
            case "pivot": return new Model("pivot", 0x0002, 0x0000, 4, 4, true, false);
            default:
                String[] ids = arg.split("/");
                if (ids.length != 2) {
                    throw new IllegalArgumentException("Unknown model " + arg);
                }
                return new Model(arg, Integer.parseInt(ids[0], 16), Integer.parseInt(ids[1], 16), 5, 4, false, false);
        }
    }

    private final Model model;
    private final boolean quiet;
    private final int powerOnMillis;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "visca-timer");
        t.setDaemon(true);
        return t;
    });
    private DatagramSocket socket;

    // ---- camera state (guarded by this) ----
    private boolean powerOn;
    private boolean powering;
    private long pan;
    private long tilt;
    private int zoom;
    private int focus = FOCUS_MIN;
    private int activePreset;
    // drive velocities in units per second and the time positions were last brought up to date
    private double panVel;
    private double tiltVel;
    private double zoomVel;
    private double focusVel;
    private double panAcc;
    private double tiltAcc;
    private double zoomAcc;
    private double focusAcc;
    private long lastUpdateNanos = System.nanoTime();
    /** Values written by set commands, keyed by the inquiry's category bytes, e.g. "044B". */
    private Map<String, byte[]> values = new HashMap<>();
    /** Initial values, and the reply length the plug-in's response processor expects. */
    private final Map<String, byte[]> defaults;
    private final Map<Integer, Preset> presets = new HashMap<>();

    /** What a preset memory holds: positions plus a copy of the stored set values. */
    private static final class Preset {
        long pan;
        long tilt;
        int zoom;
        int focus;
        Map<String, byte[]> values;
    }

    public ViscaCameraStandIn(Model model, boolean powerOn, int powerOnMillis, boolean quiet) {
        this.model = model;
        this.powerOn = powerOn;
        this.powerOnMillis = powerOnMillis;
        this.quiet = quiet;
        this.defaults = buildDefaults(model);
    }

    // ------------------------------------------------------------------ defaults

    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    /** A value as n nibbles, most significant first (0p 0q ...). */
    static byte[] nibbles(long value, int n) {
        byte[] out = new byte[n];
        for (int i = n - 1; i >= 0; i--) {
            out[i] = (byte) (value & 0x0F);
            value >>= 4;
        }
        return out;
    }

    /** The 00 00 0p 0q layout of the direct exposure and colour gain values. */
    private static byte[] pq(int value) {
        return b(0, 0, (value >> 4) & 0x0F, value & 0x0F);
    }

    /**
     * Initial value of each inquiry the plug-in sends, as many data bytes as its response
     * processor for that inquiry expects (see the *MessageResponseProcessor classes).
     */
    private static Map<String, byte[]> buildDefaults(Model m) {
        Map<String, byte[]> d = new HashMap<>();
        // common (ViscaInquiryGenerator / ViscaMessageResponseProcessor)
        d.put("0606", b(0x03));                  // menu off
        d.put("0608", b(0x02));                  // IR receive on
        d.put("0623", m.rossFamily ? nibbles(8, 2) : b(0x00)); // video format
        d.put("7E0106", b(0x03));                // pan reverse
        d.put("7E0109", b(0x03));                // tilt reverse
        d.put("0432", b(0x03));                  // flicker
        if (m.rossFamily) {
            d.put("7E010A00", b(0x03));          // tally on
            d.put("7E010A01", b(0x00));          // tally colour
        } else {
            d.put("7E010A", b(0x03));            // tally
        }
        d.put("0439", b(0x00));                  // AE mode full auto
        d.put("0433", b(0x03));                  // backlight off
        d.put("044B", pq(0x0A));                 // iris
        d.put("044A", pq(0x07));                 // shutter
        d.put("044C", pq(0x01));                 // gain
        d.put("0443", pq(0x80));                 // R gain
        d.put("0444", pq(0x80));                 // B gain
        d.put("0442", pq(0x05));                 // detail level
        d.put("044D", pq(0x07));                 // bright
        d.put("044E", pq(0x07));                 // AE level
        d.put("0435", b(0x00));                  // WB auto
        d.put("0438", b(0x02));                  // auto focus on
        d.put("0466", b(0x03));                  // vertical flip
        d.put("7E016D", b(0x03));                // knee
        d.put("7E0154", b(0x02));                // knee auto
        d.put("7E016F", pq(0x05));               // knee slope
        d.put("7E016E", pq(0x05));               // knee point
        d.put("7E0170", pq(0x05));               // knee saturation
        // H900
        d.put("7E0174", b(0x00));                // flicker frequency
        d.put("7E0168", b(0x03));
        d.put("7E0169", pq(0x04));
        d.put("7E016B", pq(0x04));
        d.put("7E014D", b(0, 0, 0, 0));
        d.put("7E016C", pq(0x04));
        d.put("7E0160", b(0x02));                // detail on
        for (int c = 0x61; c <= 0x67; c++) {
            d.put(String.format("7E01%02X", c), pq(0x04));
        }
        d.put("045B", b(0x00));                  // gamma mode
        d.put("7E0171", pq(0x07));
        d.put("7E0172", pq(0x07));
        d.put("047D", b(0x03));                  // colour bars off
        d.put("7E012E", b(0, 0, 0, 0));
        d.put("7E013D", b(0x00));
        d.put("0449", b(0, 0, 0, 4));
        d.put("044F", pq(0x00));
        // X1000 / Canon
        d.put("0553", nibbles(0x11, 2));         // noise reduction combined
        d.put("0453", b(0x00));
        d.put("7E0153", b(0x00));                // ND filter / ND preset
        d.put("0406", b(0x03));                  // digital zoom
        d.put("7E0436", b(0x03));                // teleconvert
        d.put("7E0445", nibbles(0, 2));          // gamma black level
        for (int c : new int[] {1, 3, 4, 5, 6}) {
            d.put(String.format("0542%02X", c), b(0x00));
        }
        // FR7 / AM7
        d.put("0644", b(0x00));
        d.put("0645", b(0x00));
        d.put("0534", b(0x02));
        d.put("0535", b(0x00));
        d.put("7E0175", b(0x02));
        d.put("043A", b(0x03));
        d.put("7E044602", nibbles(0x80, 4));
        d.put("7E045602", nibbles(0x80, 4));
        d.put("054301", nibbles(0x20, 4));
        d.put("7E0442", nibbles(0, 4));
        d.put("7E0452", b(0x00));
        d.put("7E0454", b(0x03));
        d.put("7E0453", b(0x03));
        d.put("7E041A", b(0x03));
        d.put("0548", nibbles(0, 4));
        d.put("7E0443", nibbles(0, 4));
        d.put("7E0444", nibbles(0, 4));
        // Ross / Lumens
        d.put("0461", b(0x03));                  // horizontal flip
        d.put("0467", b(0x00));                  // mount mode
        d.put("061F01", b(0x00));                // speed by zoom
        d.put("043C", b(0x00));                  // flicker
        d.put("0454", b(0x00));
        d.put("7E0101", b(0x00));                // smart AF
        d.put("0426", b(0x00));                  // digital zoom limit
        for (int c : new int[] {0x68, 0x6B, 0x6E, 0x6F, 0x6D}) {
            d.put(String.format("04%02X", c), b(0x00)); // audio
        }
        d.put("046A", nibbles(0, 3));            // audio delay time
        d.put("7ECF", "1.00.000".getBytes(StandardCharsets.US_ASCII)); // firmware (ASCII 8)
        d.put("043805", b(0x00));                // preset motion sync
        d.put("047532", b(0x05));                // preset speed
        // Pivot
        d.put("06A4", b(0x00));
        d.put("06A0", b(0x00));
        d.put("04A5", b(0x00));
        d.put("0436", b(0x00));
        d.put("0446", nibbles(0, 4));
        for (int s : new int[] {0xC2, 0xC3}) {
            String k = String.format("04%02X", s);
            d.put(k + "06", b(0x02));
            d.put(k + "00", nibbles((s == 0xC2 ? (1920L << 16) | 1080 : (640L << 16) | 360), 8));
            d.put(k + "01", nibbles(s == 0xC2 ? 8000 : 1000, 8));
            d.put(k + "02", b(0x00));
            d.put(k + "03", b(30));
            d.put(k + "04", b(30));
            d.put(k + "05", b(0x00));
        }
        return d;
    }

    // ------------------------------------------------------------------ helpers

    static String hex(byte[] data, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    static String hex(byte[] data) {
        return hex(data, 0, data.length);
    }

    /** Reads n nibbles (0p 0q ...) as an unsigned value. */
    static long readNibbles(byte[] data, int from, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 4) | (data[from + i] & 0x0F);
        }
        return v;
    }

    static long signExtend(long value, int nibbleCount) {
        int bits = nibbleCount * 4;
        long sign = 1L << (bits - 1);
        value &= (1L << bits) - 1;
        return (value & sign) != 0 ? value - (1L << bits) : value;
    }

    /**
     * Fits a stored value to the reply length: equal as is; twice as long and all nibbles, joined
     * pairwise (0p 0q -> pq); longer, its last bytes; shorter, zero-padded in front.
     */
    static byte[] fit(byte[] v, int len) {
        if (v.length == len) {
            return v;
        }
        if (v.length == 2 * len) {
            boolean allNibbles = true;
            for (byte x : v) {
                allNibbles &= (x & 0xF0) == 0;
            }
            if (allNibbles) {
                byte[] out = new byte[len];
                for (int i = 0; i < len; i++) {
                    out[i] = (byte) ((v[2 * i] << 4) | v[2 * i + 1]);
                }
                return out;
            }
        }
        byte[] out = new byte[len];
        if (v.length > len) {
            System.arraycopy(v, v.length - len, out, 0, len);
        } else {
            System.arraycopy(v, 0, out, len - v.length, v.length);
        }
        return out;
    }

    private static long clamp(long v, long lo, long hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private long panLimit() {
        return (1L << (model.panNibbles * 4 - 1)) - 1;
    }

    private long tiltLimit() {
        return (1L << (model.tiltNibbles * 4 - 1)) - 1;
    }

    /** Brings the driven axes up to date. */
    private void advance() {
        long now = System.nanoTime();
        double dt = (now - lastUpdateNanos) / 1e9;
        lastUpdateNanos = now;
        panAcc += panVel * dt;
        tiltAcc += tiltVel * dt;
        zoomAcc += zoomVel * dt;
        focusAcc += focusVel * dt;
        long dp = (long) panAcc;
        long dtl = (long) tiltAcc;
        long dz = (long) zoomAcc;
        long df = (long) focusAcc;
        panAcc -= dp;
        tiltAcc -= dtl;
        zoomAcc -= dz;
        focusAcc -= df;
        pan = clamp(pan + dp, -panLimit(), panLimit());
        tilt = clamp(tilt + dtl, -tiltLimit(), tiltLimit());
        if (dz != 0) {
            zoom = (int) clamp(zoom + dz, 0, ZOOM_MAX);
        }
        if (df != 0) {
            focus = (int) clamp(focus + df, FOCUS_MIN, FOCUS_MAX);
        }
    }

    private void store(String key, byte[] value) {
        values.put(key, value);
    }

    private byte[] storedOrDefault(String key, int len) {
        byte[] v = values.get(key);
        if (v == null) {
            v = defaults.get(key);
        }
        return v == null ? null : fit(v, len);
    }

    // ------------------------------------------------------------------ commands

    /**
     * Handles a command payload (8x 01 ... FF); returns the reply payloads to send, or null when
     * the completion is sent later.
     */
    synchronized byte[][] handleCommand(byte[] p) {
        if (p.length < 4 || (p[0] & 0xF0) != 0x80 || p[1] != 0x01 || p[p.length - 1] != (byte) 0xFF) {
            return new byte[][] {ERR_SYNTAX};
        }
        byte[] body = Arrays.copyOfRange(p, 2, p.length - 1);
        advance();

        // Power (04 00 02 on, 03 standby)
        if (body.length == 3 && body[0] == 0x04 && body[1] == 0x00) {
            if (body[2] == 0x02) {
                if (!powerOn && powerOnMillis > 0) {
                    powering = true;
                    return null;
                }
                powerOn = true;
            } else if (body[2] == 0x03) {
                powerOn = false;
                panVel = tiltVel = zoomVel = focusVel = 0;
            } else {
                return new byte[][] {ERR_SYNTAX};
            }
            return new byte[][] {ACK, DONE};
        }
        if (!powerOn) {
            return new byte[][] {ERR_NOT_EXECUTABLE};
        }
        if (body.length < 2) {
            return new byte[][] {ERR_SYNTAX};
        }
        int cat = body[0] & 0xFF;
        int cmd = body[1] & 0xFF;

        if (cat == 0x04) {
            switch (cmd) {
                case 0x47: // zoom direct 0p 0q 0r 0s
                    if (body.length < 6) {
                        return new byte[][] {ERR_SYNTAX};
                    }
                    zoom = (int) readNibbles(body, 2, 4);
                    zoomVel = 0;
                    return new byte[][] {ACK, DONE};
                case 0x48: // focus direct
                    if (body.length < 6) {
                        return new byte[][] {ERR_SYNTAX};
                    }
                    focus = (int) readNibbles(body, 2, 4);
                    focusVel = 0;
                    return new byte[][] {ACK, DONE};
                case 0x07: // zoom drive: 00 stop, 02 tele, 03 wide, 2p tele p, 3p wide p
                    if (body.length >= 3) {
                        zoomVel = driveSpeed(body[2], ZOOM_MAX / 8.0);
                    }
                    break;
                case 0x08: // focus drive: 02/2p far (down), 03/3p near (up)
                    if (body.length >= 3) {
                        focusVel = driveSpeed(body[2], (FOCUS_MAX - FOCUS_MIN) / 8.0);
                    }
                    break;
                case 0x3F: // preset memory: 0x reset/set/recall pp (1x = upper bank, +128)
                    if (body.length < 4) {
                        return new byte[][] {ERR_SYNTAX};
                    }
                    return presetCommand(body[2] & 0xFF, body[3] & 0xFF);
                case 0x0A: case 0x0B: case 0x0C: case 0x03: case 0x02: case 0x0D: case 0x0E:
                    // reset / up / down of a direct value (04 0B 02 -> iris inquired as 04 4B)
                    if (body.length == 3) {
                        stepValue(String.format("04%02X", cmd | 0x40), body[2]);
                        return new byte[][] {ACK, DONE};
                    }
                    break;
                default:
                    break;
            }
        } else if (cat == 0x06) {
            switch (cmd) {
                case 0x01: // pan/tilt drive VV WW PP TT (navigates the menu instead while it is shown)
                    if (body.length == 6 && !menuShown()) {
                        int vv = body[2] & 0xFF;
                        int ww = body[3] & 0xFF;
                        panVel = direction(body[4]) * vv * panLimit() / 400.0;
                        tiltVel = -direction(body[5]) * ww * tiltLimit() / 400.0;
                        return new byte[][] {ACK, DONE};
                    }
                    break; // menu navigation and others share the prefix
                case 0x02: // absolute VV WW pan tilt
                case 0x03: // relative
                    int n = model.panNibbles;
                    int m = model.tiltNibbles;
                    if (body.length != 4 + n + m) {
                        return new byte[][] {ERR_SYNTAX};
                    }
                    long newPan = signExtend(readNibbles(body, 4, n), n);
                    long newTilt = signExtend(readNibbles(body, 4 + n, m), m);
                    if (cmd == 0x03) {
                        newPan += pan;
                        newTilt += tilt;
                    }
                    pan = clamp(newPan, -panLimit(), panLimit());
                    tilt = clamp(newTilt, -tiltLimit(), tiltLimit());
                    panVel = tiltVel = 0;
                    return new byte[][] {ACK, DONE};
                case 0x04: // home
                case 0x05: // reset
                    pan = tilt = 0;
                    panVel = tiltVel = 0;
                    return new byte[][] {ACK, DONE};
                default:
                    break;
            }
        }

        // Generic: remember the bytes after the category prefix, so the inquiry with that prefix
        // reads them back. When the prefix of a known inquiry matches, the longest such prefix
        // takes the value (04 38 05 01 sets 04 38 05, not 04 38); else every prefix keeps it.
        int known = 0;
        for (int k = 2; k <= Math.min(5, body.length - 1); k++) {
            if (defaults.containsKey(hex(body, 0, k))) {
                known = k;
            }
        }
        for (int k = 2; k <= Math.min(5, body.length - 1); k++) {
            if (known == 0 || k == known) {
                store(hex(body, 0, k), Arrays.copyOfRange(body, k, body.length));
            }
        }
        // Set commands read back through another inquiry
        String key2 = hex(body, 0, 2);
        if (key2.equals("0635") && body.length > 2) {
            store("0623", Arrays.copyOfRange(body, 2, body.length)); // video format
        } else if (body.length > 3 && hex(body, 0, 3).equals("7E011E")) {
            store("0623", Arrays.copyOfRange(body, 3, body.length)); // video format
        } else if (key2.equals("0620") && body.length == 3) {
            store("047532", new byte[] {body[2]});                   // preset speed
        }
        return new byte[][] {ACK, DONE};
    }

    /** Units per second for a zoom/focus drive byte, positive towards 02/2p. */
    private static double driveSpeed(byte arg, double unitPerStep) {
        int a = arg & 0xFF;
        if (a == 0x00) {
            return 0;
        }
        int dir;
        int speed;
        if (a == 0x02 || a == 0x03) {
            dir = a == 0x02 ? 1 : -1;
            speed = 3;
        } else if ((a & 0xF0) == 0x20 || (a & 0xF0) == 0x30) {
            dir = (a & 0xF0) == 0x20 ? 1 : -1;
            speed = a & 0x0F;
        } else {
            return 0;
        }
        return dir * (speed + 1) * unitPerStep / 4.0;
    }

    private boolean menuShown() {
        byte[] menu = storedOrDefault("0606", 1);
        return menu != null && menu[0] == 0x02;
    }

    /** 01 left/up -> -1, 02 right/down -> +1, 03 stop -> 0. */
    private static int direction(byte d) {
        return d == 0x01 ? -1 : d == 0x02 ? 1 : 0;
    }

    private void stepValue(String key, byte op) {
        byte[] cur = storedOrDefault(key, 4);
        if (cur == null) {
            cur = pq(0);
        }
        int v = (int) readNibbles(cur, 0, 4);
        if (op == 0x00) {
            byte[] d = defaults.get(key);
            v = d == null ? 0 : (int) readNibbles(fit(d, 4), 0, 4);
        } else if (op == 0x02) {
            v = Math.min(model.rossFamily && key.equals("044B") ? 0x0F : 0xFF, v + 1); // Ross iris tops at 0F (closed)
        } else if (op == 0x03) {
            v = Math.max(0, v - 1);
        }
        store(key, pq(v));
    }

    private byte[][] presetCommand(int op, int number) {
        int preset = number + ((op & 0x10) != 0 ? 128 : 0);
        switch (op & 0x0F) {
            case 0x00:
                presets.remove(preset);
                break;
            case 0x01: {
                Preset ps = new Preset();
                ps.pan = pan;
                ps.tilt = tilt;
                ps.zoom = zoom;
                ps.focus = focus;
                ps.values = new HashMap<>(values);
                presets.put(preset, ps);
                activePreset = number;
                break;
            }
            case 0x02: {
                Preset ps = presets.get(preset);
                if (ps != null) {
                    pan = ps.pan;
                    tilt = ps.tilt;
                    zoom = ps.zoom;
                    focus = ps.focus;
                    panVel = tiltVel = zoomVel = focusVel = 0;
                    byte[] menu = values.get("0606");
                    values = new HashMap<>(ps.values);
                    if (menu != null) {
                        values.put("0606", menu); // the menu display is not part of a preset
                    }
                }
                activePreset = number;
                break;
            }
            default:
                return new byte[][] {ERR_SYNTAX};
        }
        return new byte[][] {ACK, DONE};
    }

    // ------------------------------------------------------------------ inquiries

    synchronized byte[] handleInquiry(byte[] p) {
        if (p.length < 4 || (p[0] & 0xF0) != 0x80 || p[1] != 0x09 || p[p.length - 1] != (byte) 0xFF) {
            return ERR_SYNTAX;
        }
        advance();
        String key = hex(p, 2, p.length - 1);
        byte[] data;
        switch (key) {
            case "0002": // version
                if (model.pivot) {
                    data = new byte[] {0x00, 0x02, 0x02, 0x2A, 0x01, 0x2D, 0x02, 0x0C, 0x05, 0x4B};
                } else {
                    data = new byte[] {(byte) (model.vendor >> 8), (byte) model.vendor,
                        (byte) (model.model >> 8), (byte) model.model, 0x01, 0x00, 0x02};
                }
                break;
            case "0400":
                data = new byte[] {(byte) (powerOn ? 0x02 : 0x03)};
                break;
            case "0447":
                data = nibbles(zoom, 4);
                break;
            case "0448":
                data = nibbles(focus, 4);
                break;
            case "043F":
                data = new byte[] {(byte) activePreset};
                break;
            case "0612": {
                byte[] a = nibbles(pan, model.panNibbles);
                byte[] t = nibbles(tilt, model.tiltNibbles);
                data = new byte[a.length + t.length];
                System.arraycopy(a, 0, data, 0, a.length);
                System.arraycopy(t, 0, data, a.length, t.length);
                break;
            }
            default: {
                byte[] d = defaults.get(key);
                if (d != null) {
                    data = storedOrDefault(key, d.length);
                } else {
                    data = values.get(key);
                }
                if (data == null) {
                    return ERR_SYNTAX;
                }
            }
        }
        byte[] reply = new byte[data.length + 3];
        reply[0] = (byte) 0x90;
        reply[1] = 0x50;
        System.arraycopy(data, 0, reply, 2, data.length);
        reply[reply.length - 1] = (byte) 0xFF;
        return reply;
    }

    // ------------------------------------------------------------------ network

    private void send(SocketAddress to, int type, int subtype, byte[] seq, byte[] payload) {
        byte[] out = new byte[8 + payload.length];
        out[0] = (byte) type;
        out[1] = (byte) subtype;
        out[2] = (byte) (payload.length >> 8);
        out[3] = (byte) payload.length;
        System.arraycopy(seq, 0, out, 4, 4);
        System.arraycopy(payload, 0, out, 8, payload.length);
        try {
            socket.send(new DatagramPacket(out, out.length, to));
            log("TX " + to + " " + hex(out));
        } catch (Exception e) {
            System.err.println("send failed: " + e);
        }
    }

    private void log(String s) {
        if (!quiet) {
            System.out.println(s);
        }
    }

    void handlePacket(byte[] in, SocketAddress from) {
        log("RX " + from + " " + hex(in));
        if (in.length < 9) {
            return;
        }
        int type = in[0] & 0xFF;
        int subtype = in[1] & 0xFF;
        int len = ((in[2] & 0xFF) << 8) | (in[3] & 0xFF);
        byte[] seq = Arrays.copyOfRange(in, 4, 8);
        byte[] payload = Arrays.copyOfRange(in, 8, Math.min(in.length, 8 + len));

        if ((type == 0x02 && subtype == 0x00) || (type == 0x00 && subtype == 0x02)) {
            // control: 01 resets the sequence number and is acknowledged with 02 01 ... 01
            if (payload.length >= 1 && payload[0] == 0x01) {
                send(from, 0x02, 0x01, seq, new byte[] {0x01});
            }
            return;
        }
        if (type != 0x01) {
            return;
        }
        if (subtype == 0x00) {
            byte[][] replies = handleCommand(payload);
            if (replies == null) {
                // power on that takes a while: ACK now, completion when the camera is up
                send(from, 0x01, 0x11, seq, ACK);
                timer.schedule(() -> {
                    synchronized (this) {
                        powerOn = true;
                        powering = false;
                    }
                    send(from, 0x01, 0x11, seq, DONE);
                }, powerOnMillis, TimeUnit.MILLISECONDS);
                return;
            }
            for (byte[] r : replies) {
                send(from, 0x01, 0x11, seq, r);
            }
        } else if (subtype == 0x10) {
            send(from, 0x01, 0x11, seq, handleInquiry(payload));
        } else {
            send(from, 0x01, 0x11, seq, ERR_SYNTAX);
        }
    }

    public void run(InetAddress bind, int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(bind, port));
        System.out.println("VISCA stand-in (" + model.name + ", vendor " + String.format("%04X", model.vendor)
            + " model " + String.format("%04X", model.model) + ", power " + (powerOn ? "on" : "standby")
            + ") listening on " + bind.getHostAddress() + ":" + port);
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket pk = new DatagramPacket(buf, buf.length);
            socket.receive(pk);
            handlePacket(Arrays.copyOf(pk.getData(), pk.getLength()), pk.getSocketAddress());
        }
    }

    public static void main(String[] args) throws Exception {
        String bind = null;
        int port = 52381;
        String modelName = "x1000";
        boolean power = true;
        int powerOnMs = 0;
        boolean quiet = false;
        String pt = null;
        int pos = 0;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--power")) {
                power = !args[++i].equalsIgnoreCase("standby");
            } else if (a.equals("--power-on-ms")) {
                powerOnMs = Integer.parseInt(args[++i]);
            } else if (a.equals("--pt")) {
                pt = args[++i];
            } else if (a.equals("--quiet")) {
                quiet = true;
            } else if (pos == 0) {
                bind = a;
                pos++;
            } else if (pos == 1) {
                port = Integer.parseInt(a);
                pos++;
            } else {
                modelName = a;
                pos++;
            }
        }
        if (bind == null) {
            System.err.println("usage: ViscaCameraStandIn <bind-address> [port] [model|VVVV/MMMM]"
                + " [--power on|standby] [--power-on-ms N] [--pt PAN/TILT] [--quiet]");
            System.exit(2);
        }
        Model m = modelFor(modelName);
        if (pt != null) {
            String[] s = pt.split("/");
            m = new Model(m.name, m.vendor, m.model, Integer.parseInt(s[0]), Integer.parseInt(s[1]), m.pivot, m.rossFamily);
        }
        new ViscaCameraStandIn(m, power, powerOnMs, quiet).run(InetAddress.getByName(bind), port);
    }
}
