package com.tallarix.camera.generic.furio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallarix.camera.generic.furio.RoboticHeadJobsTest.HeadSession;
import com.tallarix.example.HostRig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The VISCA gateway on a robotic head driven by an outside VISCA-over-TCP controller, and
 * painting a camera linked to the head, from the example host against the stand-ins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoboticHeadGatewayPaintTest {

	private static final int GATEWAY_PORT = 18310;
	private static final int CAMERA_PORT = 52500;
	private static final byte[] ACK = { (byte) 0x90, 0x41, (byte) 0xFF };
	private static final byte[] DONE = { (byte) 0x90, 0x51, (byte) 0xFF };
	private static final byte[] SYNTAX_ERROR = { (byte) 0x90, 0x60, 0x02, (byte) 0xFF };
	private static final byte[] NOT_EXECUTABLE = { (byte) 0x90, 0x61, 0x41, (byte) 0xFF };

	private static HostRig rig;
	private static HeadSession head;

	@BeforeClass
	public static void start() throws Exception {
		int[] ports = HostRig.startHead();
		rig = new HostRig();
		rig.run("add Furio 127.0.0.1 " + ports[0] + " " + ports[1]);
		rig.awaitValue(1, "params.setup.configstatus", "8", 10);
		head = new HeadSession(ports[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (head != null) head.close();
		if (rig != null) rig.close();
	}

	@Test
	public void test1ViscaController() throws Exception {
		rig.run("set 1 params.gateway.visca.ipport " + GATEWAY_PORT);
		rig.run("set 1 params.gateway.visca.enable 1");
		rig.awaitValue(1, "params.gateway.visca.status", "1", 3);
		try (Socket s = new Socket("127.0.0.1", GATEWAY_PORT)) {
			s.setSoTimeout(3000);
			rig.awaitValue(1, "params.gateway.visca.numconnections", "1", 3);
			assertArrayEquals(new byte[] { (byte) 0x90, 0x50, 0x02, (byte) 0xFF }, send(s, 0x81, 0x09, 0x04, 0x00, 0xFF));
			// take control (06 C0 on), then pan right at speed 0x18 for a while, then stop
			assertDone(s, 0x81, 0x01, 0x06, 0xC0, 0x02, 0xFF);
			rig.awaitValue(1, "ptzjoystick.enable", "1", 3);
			Thread.sleep(500); // the head's axes are set up for direct control after control is taken
			float pan = head.axisPos("PAN");
			assertDone(s, 0x81, 0x01, 0x06, 0x01, 0x18, 0x00, 0x02, 0x03, 0xFF);
			Thread.sleep(500);
			assertDone(s, 0x81, 0x01, 0x06, 0x01, 0x00, 0x00, 0x03, 0x03, 0xFF);
			Thread.sleep(200);
			float moved = head.axisPos("PAN");
			assertTrue(moved > pan + 3);
			// store as preset 5, move away, recall preset 5 (cut)
			assertDone(s, 0x81, 0x01, 0x04, 0x3F, 0x01, 0x05, 0xFF);
			head.await("PRESET LIST", "EXTERNALID=5", 3);
			assertDone(s, 0x81, 0x01, 0x06, 0x01, 0x18, 0x00, 0x01, 0x03, 0xFF);
			Thread.sleep(300);
			assertDone(s, 0x81, 0x01, 0x06, 0x01, 0x00, 0x00, 0x03, 0x03, 0xFF);
			assertDone(s, 0x81, 0x01, 0x04, 0x3F, 0x02, 0x05, 0xFF);
			head.awaitPos("PAN", moved, 3);
		}
	}

	/** The gateway's error replies: a preset that is not there, a move without control. */
	@Test
	public void test2ViscaErrors() throws Exception {
		try (Socket s = new Socket("127.0.0.1", GATEWAY_PORT)) {
			s.setSoTimeout(3000);
			assertArrayEquals(SYNTAX_ERROR, send(s, 0x81, 0x01, 0x04, 0x3F, 0x02, 0x09, 0xFF));
			assertDone(s, 0x81, 0x01, 0x06, 0xC0, 0x03, 0xFF);
			rig.awaitValue(1, "ptzjoystick.enable", "0", 3);
			assertArrayEquals(NOT_EXECUTABLE, send(s, 0x81, 0x01, 0x06, 0x01, 0x18, 0x00, 0x02, 0x03, 0xFF));
		}
	}

	/**
	 * The paint link finds the camera by its primary id in the other frame. A camera of this
	 * plug-in has no paint model the head supports, so the link reports it as not supported; a
	 * camera of a supported model is linked.
	 */
	@Test
	public void test3PaintLink() throws Exception {
		String address = rig.startCamera(CAMERA_PORT, "ross12g");
		rig.run("add PTZ-12G " + address + " " + CAMERA_PORT);
		rig.awaitValue(2, "65281", "PTZ-12G 2", 3);
		String id = rig.device(2).getPrimaryIdentifier();
		rig.clearOutput();
		rig.run("set 1 params.paintconfig.enable 1");
		rig.awaitValue(1, "params.paintconfig.status", "1", 3);
		assertEquals(1, rig.count("^1 params.paintconfig.enable = 1$"));
		rig.run("set 1 params.paintconfig.primaryid nosuch<br>camera");
		rig.awaitValue(1, "params.paintconfig.status", "2", 3);
		rig.run("set 1 params.paintconfig.primaryid " + id);
		rig.awaitValue(1, "params.paintconfig.status", "5", 3);
		assertEquals("2", rig.value(1, "params.paintconfig.camera.slot"));
		assertEquals("PTZ Cameras", rig.value(1, "params.paintconfig.camera.frame"));
		assertEquals("PTZ-12G 2", rig.value(1, "params.paintconfig.camera.name"));
		// a studio camera of a model the link supports (from another plug-in): its paint params are
		// mirrored on the head, and changes go both ways
		String studio = rig.run("studio DK-H200 Studio1").await("^added DK-H200 in slot 3 ", 3).split(" ")[5];
		rig.run("set 1 params.paintconfig.primaryid " + studio);
		rig.awaitValue(1, "params.paintconfig.status", "4", 3);
		assertEquals("Studio1", rig.value(1, "params.paintconfig.camera.name"));
		assertEquals("DK-H200", rig.value(1, "params.paintconfig.camera.model"));
		assertEquals("eo://0x06", rig.value(1, "params.paintconfig.extobj"));
		assertEquals("0", rig.value(1, "paintbox.mastergain"));
		rig.run("set 1 paintbox.mastergain 12");
		rig.awaitValue(3, "paintbox.mastergain", "12", 3);
		rig.run("set 3 paintbox.mastergain 6");
		rig.awaitValue(1, "paintbox.mastergain", "6", 3);
		rig.run("set 1 params.paintconfig.enable 0");
		rig.awaitValue(1, "params.paintconfig.status", "0", 3);
		assertNull(rig.device(1).locateParam("paintbox.mastergain"));
	}

	static byte[] send(Socket s, int... bytes) throws Exception {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		s.getOutputStream().write(b);
		return reply(s.getInputStream());
	}

	/** Sends a VISCA command and expects ACK then completion. */
	static void assertDone(Socket s, int... bytes) throws Exception {
		assertArrayEquals(ACK, send(s, bytes));
		assertArrayEquals(DONE, reply(s.getInputStream()));
	}

	static byte[] reply(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			out.write(c);
			if (c == 0xFF) break;
		}
		return out.toByteArray();
	}
}
