package com.tallarix.camera.generic.device.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.camera.generic.utils.GenericSessionIdManager;
import com.tallarix.camera.generic.visca.ViscaTestSupport;
import com.tallarix.example.HostRig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VISCA gateway and the Furio gateway on a Ross PTZ-12G: outside clients are plain sockets
 * speaking the protocols; what they send must reach the stand-in camera.
 */
public class GatewayJobsTest {

	static final int PORT = 52352;
	static HostRig rig;
	static String address;

	@BeforeClass
	public static void start() throws Exception {
		address = HostRig.cameraHost();
		rig = new HostRig();
		rig.startCamera(PORT, "ross12g");
		rig.run("add PTZ-12G " + address + " " + PORT);
		rig.awaitValue(1, "params.setup.configstatus", "5", 20);
		rig.awaitValue(1, "ptzjoystick.pos.focus", "4096", 5);   // read near the end of the init inquiries
	}

	@AfterClass
	public static void stop() throws Exception {
		if (rig != null) rig.close();
	}

	/** Asks the stand-in camera itself (VISCA inquiry over UDP); the reply's data bytes in hex. */
	static String inquire(String hexPayload) throws Exception {
		String reply = ViscaTestSupport.visca(PORT, true, hexPayload);
		return reply.substring(4, reply.length() - 2);
	}

	/** Waits until the camera's answer to the inquiry differs from the given one; returns it. */
	static String awaitCameraChange(String inquiry, String from, long secs) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(secs);
		String now;
		while ((now = inquire(inquiry)).equals(from) && System.nanoTime() < end) Thread.sleep(100);
		return now;
	}

	static byte[] hex(String h) {
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Reads one VISCA reply (up to FF) from the gateway. */
	static String readVisca(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) >= 0) {
			sb.append(String.format("%02X", b));
			if (b == 0xFF) break;
		}
		return sb.toString();
	}

	@Test
	public void viscaGatewayDrivesCamera() throws Exception {
		rig.run("set 1 params.gateway.visca.ipport 18110");
		rig.run("set 1 params.gateway.visca.enable 1");
		rig.awaitValue(1, "params.gateway.visca.status", "1", 3);
		try (Socket s = new Socket("127.0.0.1", 18110)) {
			s.setSoTimeout(3000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			rig.awaitValue(1, "params.gateway.visca.numconnections", "1", 3);
			assertEquals("2", rig.value(1, "params.gateway.visca.status"));
			// Zoom direct to 0x2000 for camera 1: ACK and completion, and the camera zooms.
			String zoom = inquire("81090447FF");
			out.write(hex("8101044702000000FF"));
			assertEquals("9041FF", readVisca(in));
			assertEquals("9051FF", readVisca(in));
			assertEquals("02000000", awaitCameraChange("81090447FF", zoom, 3));
			// Tally on (7E 01 0A) reaches the camera's tally lamp.
			out.write(hex("81017E010A0002FF"));
			assertEquals("9041FF", readVisca(in));
			assertEquals("9051FF", readVisca(in));
			rig.awaitValue(1, "camera.tally.on", "2", 3);
			// Inquiries are answered from the camera's params; one the gateway does not serve is a syntax error.
			out.write(hex("81090400FF"));
			assertEquals("905002FF", readVisca(in));
			out.write(hex("8109044BFF"));
			assertEquals("90500000000BFF", readVisca(in));
			// Another camera address is ignored: the next reply is for the next request.
			out.write(hex("8201044703000000FF"));
			out.write(hex("81090447FF"));
			assertEquals("906002FF", readVisca(in));
			assertEquals("02000000", inquire("81090447FF"));
		}
		rig.awaitValue(1, "params.gateway.visca.numconnections", "0", 3);
		rig.awaitValue(1, "params.gateway.visca.status", "1", 3);
		rig.run("set 1 params.gateway.visca.enable 0");
		rig.awaitValue(1, "params.gateway.visca.status", "5", 3);
	}

	/** The head protocol: one line per command, replies read until the terminating record. */
	static class Head implements AutoCloseable {
		final Socket s;
		final InputStream in;
		final OutputStream out;

		Head(int port) throws Exception {
			s = new Socket("127.0.0.1", port);
			s.setSoTimeout(3000);
			in = s.getInputStream();
			out = s.getOutputStream();
		}

		String line() throws Exception {
			StringBuilder sb = new StringBuilder();
			int b;
			while ((b = in.read()) != '\n') {
				if (b < 0) throw new java.io.EOFException(sb.toString());
				if (b != '\r') sb.append((char) b);
			}
			return sb.toString();
		}

		void send(String cmd) throws Exception {
			out.write((cmd + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}

		/** Sends a command, returns its reply lines up to and including the OK/ERROR line. */
		String cmd(String cmd) throws Exception {
			send(cmd);
			StringBuilder sb = new StringBuilder();
			String l;
			do {
				l = line();
				sb.append(l).append('\n');
			} while (!l.startsWith("OK") && !l.startsWith("ERR"));
			return sb.toString();
		}

		public void close() throws Exception {
			s.close();
		}
	}

	static byte[] udp(int session, int timestamp, int pan, int tilt, int zoom) {
		ByteBuffer b = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, 1397968722).putInt(4, 1).putInt(8, timestamp).putInt(12, session);
		b.putInt(28, pan).putInt(32, tilt).putInt(36, zoom);
		return b.array();
	}

	@Test
	public void furioGatewayServesHeadClient() throws Exception {
		rig.run("set 1 params.gateway.furio.command.channel.port 18111");
		rig.run("set 1 params.gateway.furio.status.channel.port 18112");
		rig.run("set 1 params.gateway.furio.udpdirect.port 18113");
		rig.run("set 1 params.gateway.furio.enable 1");
		rig.awaitValue(1, "params.gateway.furio.command.channel.status", "1", 3);
		try (Head h = new Head(18111); Head st = new Head(18112)) {
			// Login: an unknown user and a wrong password give the name prompt again.
			assertEquals("Name: ", h.line());
			h.send("nobody");
			assertEquals("Name: ", h.line());
			h.send("Client");
			assertEquals("Password: ", h.line());
			PrintStream err = System.err;
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setErr(new PrintStream(log, true));   // the plug-in's log (slf4j-simple), at level Info
			rig.run("set 1 params.log.level 3");
			h.send("client");
			assertEquals("Name: ", h.line());
			rig.run("set 1 params.log.level 2");
			System.setErr(err);
			assertFalse(log.toString(), java.util.regex.Pattern.compile("Id \\d+ client").matcher(log.toString()).find());   // no password in the log
			h.send("console");
			assertEquals("Password: ", h.line());
			h.send("console");
			assertEquals("Welcome", h.line());
			String sess = h.cmd("SESSION");
			int session = Integer.parseInt(sess.substring(3, sess.indexOf(':')));
			assertEquals("OK{" + session + ":SESSION}\n", sess);
			assertTrue(GenericSessionIdManager.getSessionIdManager().getSessionHost(session).getHostName().startsWith("Furio Session on port 18111"));
			assertEquals("INFO{*:VERSION=4.12a.100.2}\nOK{*:VERSION}\n", h.cmd("VERSION"));
			assertEquals("OK{*:PRESETLIST}\n", h.cmd("PRESET LIST"));

			// Categories and presets are the camera's banks and shots.
			assertEquals("OK{2:CATEGORYADD}\n", h.cmd("CATEGORY ADD Studio"));
			rig.awaitValue(1, "bank.list.1.name", "Studio", 2);
			assertEquals("INFO{1:CAPTION=Bank\\.1}\nINFO{2:CAPTION=Studio}\nOK{*:CATEGORYLIST}\n", h.cmd("CATEGORY LIST"));
			// a third bank of 100 would pass the camera's 255 presets
			assertEquals("ERR{*:CATEGORYCLONE=UNEXPECTED}\n", h.cmd("CATEGORY CLONE 1 Copy"));
			String add = h.cmd("PRESET ADD Wide 1");
			assertTrue(add, add.matches("OK\\{\\d+:PRESETADD}\n"));
			String preset = add.substring(3, add.indexOf(':'));
			rig.awaitValue(1, "shot.list.0.name", "Wide", 2);
			rig.awaitValue(1, "shot.list.0.state", "1", 3);   // stored: while it stores, a recall is BUSY
			Thread.sleep(300);
			assertEquals("INFO{" + preset + ":LOCKED=false,CAPTION=Wide,CATEGORY=1,DURATION=5.0,EXTERNALID=0}\nOK{*:PRESETLIST}\n", h.cmd("PRESET LIST"));
			assertEquals("OK{" + preset + ":PRESETCUT}\n", h.cmd("PRESET CUT " + preset));
			assertEquals("ERR{*:COMMAND}\n", h.cmd("BOGUS"));
			assertEquals("OK{*:STOP}\n", h.cmd("STOP"));

			// Axes: the camera's five, with positions read from the camera.
			String axes = h.cmd("AXIS LIST");
			for (String a : new String[] { "pan", "tilt", "zoom", "focus", "iris" }) assertTrue(axes, axes.contains("INFO{" + a + ":ENABLED=ENABLED,"));
			assertTrue(axes.endsWith("OK{*:AXISLIST}\n"));
			assertTrue(h.cmd("AXIS STATUS focus").contains(",MTRPOS=" + rig.value(1, "ptzjoystick.pos.focus") + ","));

			// Direct control: take control, set the zoom input, then drive it by UDP packets.
			assertEquals("OK{*:SLAVINGENABLE}\n", h.cmd("SLAVING ENABLE"));
			assertEquals(Integer.toString(session), rig.value(1, "params.active.session"));
			assertEquals("OK{zoom:SETINPUTANALOGVELOCITY}\n", h.cmd("SET INPUT ANALOGVELOCITY zoom 0 MM -1000 1000"));
			// the packets go where SYSTEM INFO says: the gateway's slaving address (a name of this machine) and port
			String info = h.cmd("SYSTEM INFO");
			java.util.regex.Matcher addr = java.util.regex.Pattern.compile("SLAVINGADDRESS=(\\d+\\.\\d+\\.\\d+\\.\\d+)").matcher(info);
			assertTrue(info, addr.find() && info.contains("SLAVINGPORT=18113"));
			String zoom = inquire("81090447FF");
			try (DatagramSocket u = new DatagramSocket()) {
				for (int t = 1; t <= 10; t++) {
					byte[] pk = udp(session, t * 50, 0, 0, t < 8 ? 1000 : 0);
					u.send(new DatagramPacket(pk, 92, InetAddress.getByName(addr.group(1)), 18113));
					Thread.sleep(50);
				}
			}
			assertTrue(Integer.parseInt(awaitCameraChange("81090447FF", zoom, 2), 16) > Integer.parseInt(zoom, 16));
			assertEquals("2", rig.value(1, "params.gateway.furio.udpdirect.status"));

			// The status channel told of each change.
			java.util.Set<String> events = new java.util.HashSet<>(java.util.List.of("OFFAIR", "CATEGORYADD", "PRESETADD", "PRESETCUT", "SLAVINGENABLE"));
			while (!events.isEmpty()) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("EVT\\{(\\*|" + session + "):(\\w+)}").matcher(st.line());
				if (m.matches()) events.remove(m.group(2));
			}
		}
		rig.awaitValue(1, "params.gateway.furio.command.channel.numconnections", "0", 3);
		rig.run("set 1 params.gateway.furio.enable 0");
		rig.awaitValue(1, "params.gateway.furio.command.channel.status", "5", 3);
	}
}
