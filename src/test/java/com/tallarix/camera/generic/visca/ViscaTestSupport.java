package com.tallarix.camera.generic.visca;

import com.tallarix.example.HostRig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** Test helpers: asks a stand-in camera directly (its own state). */
public final class ViscaTestSupport {

	private ViscaTestSupport() {
	}

	/** Sends one VISCA packet (01 00 command or 01 10 inquiry) to the camera and returns the first reply payload in hex. */
	public static String visca(int port, boolean inquiry, String payload) throws Exception {
		byte[] p = new byte[payload.length() / 2];
		for (int i = 0; i < p.length; i++) p[i] = (byte) Integer.parseInt(payload.substring(2 * i, 2 * i + 2), 16);
		byte[] out = new byte[8 + p.length];
		out[0] = 1;
		out[1] = (byte) (inquiry ? 0x10 : 0x00);
		out[3] = (byte) p.length;
		System.arraycopy(p, 0, out, 8, p.length);
		try (DatagramSocket s = new DatagramSocket()) {
			s.setSoTimeout(2000);
			s.send(new DatagramPacket(out, out.length, InetAddress.getByName(HostRig.CAMERA_ADDRESS), port));
			DatagramPacket r = new DatagramPacket(new byte[64], 64);
			s.receive(r);
			StringBuilder sb = new StringBuilder();
			for (int i = 8; i < r.getLength(); i++) sb.append(String.format("%02X", r.getData()[i] & 0xFF));
			return sb.toString();
		}
	}

	/** Inquiry 81 09 <key> FF, answered from the stand-in's state. */
	public static String inquire(int port, String key) throws Exception {
		return visca(port, true, "8109" + key + "FF");
	}

	/** Waits until the stand-in answers the inquiry with the expected payload. */
	public static void awaitCamera(int port, String key, String expected, long seconds) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		String got = null;
		while (System.nanoTime() < end) {
			got = inquire(port, key);
			if (expected.equals(got)) return;
			Thread.sleep(100);
		}
		org.junit.Assert.assertEquals("camera inquiry " + key, expected, got);
	}
}
