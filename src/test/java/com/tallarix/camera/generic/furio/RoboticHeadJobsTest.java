/*
 * Drives a robotic head device, added to slot 1 of one HostRig, against a RoboticHeadStandIn on
 * three free ports, and watches the head through a second command-channel session that can also
 * act as another controller at the head. The rig, the session, the RoboticHeadStandIn and the pan
 * position saved by test06 are static and shared, so the tests must run in name order. Presets
 * stored in test06 are recalled in test07 and edited in test08, and the category "Outside" added
 * in test11 is bank 3 in test13. The helpers cmd and set wrap typed host commands.
 * HeadSession.send, await and awaitPos poll the head's line protocol until a record shows up or an
 * axis settles.
 */
package com.tallarix.camera.generic.furio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.example.HostRig;
import com.tallarix.example.devices.RoboticHeadStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The robotic head's commands, params and events, run from the example host against the robotic head stand-in:
 * one host and one head for the class, the tests in name order since they build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoboticHeadJobsTest {

	/**
	 * One host for the whole class; the head is always device 1 because it is the only device
	 * added.
	 */
	private static HostRig rig;
	/**
	 * ports[0] is the head's command channel, which both the plug-in and HeadSession use. ports[2]
	 * is the value test01 expects in camera.udp.port.
	 */
	private static int[] ports;
	/**
	 * Opened in start only after the device reaches configstatus 8, so the plug-in's own session
	 * is already up.
	 */
	private static HeadSession head;
	/**
	 * Kept so that test11 can raise and clear an emergency stop and push an error report from the
	 * head's side.
	 */
	private static RoboticHeadStandIn standIn;
	/**
	 * Pan position at which test06 stored preset "Left" (external id 5). test07 recalls that
	 * preset and compares the head against this value, so test07 depends on test06 having run
	 * first.
	 */
	private static float leftPan;

	@BeforeClass
	public static void start() throws Exception {
		ports = new int[] { HostRig.freePort(), HostRig.freePort(), HostRig.freePort() };
		standIn = new RoboticHeadStandIn(ports[0], ports[1], ports[2], "1");
		standIn.start();
		rig = new HostRig();
		rig.run("add Furio 127.0.0.1 " + ports[0] + " " + ports[1]);
		// Waits up to 10 s for configstatus 8. test02 waits for the same value after each
		// reconnect and refresh.
		rig.awaitValue(1, "params.setup.configstatus", "8", 10);
		head = new HeadSession(ports[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (head != null) head.close();
		if (rig != null) rig.close();
	}

	/** Runs a typed line and returns the response line of the command. */
	static String cmd(String line) throws Exception {
		// The output is cleared first so that an earlier "1 response" line cannot satisfy the
		// await. The whole line is returned, for example "1 response cmds.cut true OK", which
		// callers check with endsWith or compare exactly.
		rig.clearOutput();
		rig.run(line);
		return rig.await("^1 response ", 5);
	}

	/**
	 * Reads the value straight back without waiting. Tests that need the head to act follow the
	 * call with awaitValue or head.await.
	 */
	static String set(String oid, Object value) throws Exception {
		rig.run("set 1 " + oid + " " + value);
		return rig.value(1, oid);
	}

	@Test
	public void test01ReadyAfterAdd() throws Exception {
		// Values the device reported while it was being added in start; no test has changed
		// anything yet.
		assertEquals("1.0", rig.value(1, "camera.version"));
		assertEquals("1", rig.value(1, "camera.cameraid"));
		assertEquals(Integer.toString(ports[2]), rig.value(1, "camera.udp.port"));
		assertEquals("Default", rig.value(1, "bank.list.0.name"));
	}

	@Test
	public void test02ConnectDisconnectRefresh() throws Exception {
		set("camera.disconnect", 1);
		// Disconnect is confirmed by configstatus 12, and reconnect by configstatus 8 again.
		rig.awaitValue(1, "params.setup.configstatus", "12", 5);
		set("camera.connect", 1);
		rig.awaitValue(1, "params.setup.configstatus", "8", 8);
		String session = rig.value(1, "camera.udp.session");
		set("camera.refresh", 1);
		// Refresh must first show a configstatus other than 8 (the regex [^8]). Without this step
		// the following awaitValue could pass at once on the old 8, before the refresh has begun.
		rig.await("configstatus = [^8]", 5);
		rig.awaitValue(1, "params.setup.configstatus", "8", 8);
		// A new camera.udp.session value shows that the refresh really opened a new session.
		assertNotEquals(session, rig.value(1, "camera.udp.session"));
	}

	@Test
	public void test03TakeReleaseControl() throws Exception {
		set("ptzjoystick.enable", 1);
		rig.awaitValue(1, "ptzjoystick.enable", "1", 3);
		// While the plug-in holds control, the same request from the second session is answered
		// with =INUSE.
		assertTrue(head.send("SLAVING ENABLE REQUEST").contains("=INUSE"));
		set("ptzjoystick.enable", 0);
		rig.awaitValue(1, "ptzjoystick.enable", "0", 3);
		// After the plug-in releases control, the second session's request succeeds. SLAVING
		// DISABLE then hands control back so that test04 can take it.
		assertTrue(head.send("SLAVING ENABLE REQUEST").startsWith("OK"));
		head.send("SLAVING DISABLE");
		Thread.sleep(300); // lets the plug-in see these events before it takes control again
	}

	@Test
	public void test04AxisMoves() throws Exception {
		set("ptzjoystick.enable", 1);
		rig.awaitValue(1, "ptzjoystick.enable", "1", 3);
		// axisPos reads MTRPOS from AXIS STATUS. Pan velocity 100 for 600 ms must move the pan by
		// more than 5.
		float pan = head.axisPos("PAN");
		set("ptzjoystick.vel.pan", 100);
		Thread.sleep(600);
		set("ptzjoystick.vel.pan", 0);
		assertTrue(head.axisPos("PAN") > pan + 5);
		float zoom = head.axisPos("ZOOM");
		set("ptzjoystick.vel.zoom.tele.fixed", 1);
		Thread.sleep(600);
		set("ptzjoystick.vel.zoom.tele.fixed", 0);
		// Only the direction is checked for zoom: tele must raise the position.
		assertTrue(head.axisPos("ZOOM") > zoom);
		float iris = head.axisPos("IRIS");
		set("paintbox.vel.iris.control", 50);
		Thread.sleep(600);
		set("paintbox.vel.iris.control", 0);
		// For iris only a change is asserted: the test fails if the new position is within 0.5 of
		// the old one, whichever way it moved.
		assertNotEquals(iris, head.axisPos("IRIS"), 0.5f);
	}

	@Test
	public void test05AxisConfig() throws Exception {
		set("axis.config.tilt.ratio", 70);
		// Axis config reaches the head asynchronously, so AXIS STATUS is polled until the record
		// shows the new value.
		head.await("AXIS STATUS TILT", "RATIO=70", 4);
		set("axis.config.tilt.damping", 5);
		head.await("AXIS STATUS TILT", "ACCELDAMPING=5", 4);
		set("axis.config.focus.invert", 1);
		head.await("AXIS STATUS FOCUS", "INVERT=YES", 4);
		set("axis.config.focus.enable", 0);
		head.await("AXIS STATUS FOCUS", "ENABLE=DISABLED", 4);
		set("axis.config.focus.enable", 1);
		head.await("AXIS STATUS FOCUS", "ENABLE=ENABLED", 4);
	}

	@Test
	public void test06StorePreset() throws Exception {
		// "Wide" becomes preset 1 at the head (PRESET INFO 1) and preset.item.1 in the params.
		assertTrue(cmd("cmd 1 cmds.store name=Wide bankid=1").endsWith("true OK"));
		assertTrue(head.send("PRESET INFO 1").contains("CAPTION=Wide"));
		assertEquals("Wide", rig.value(1, "preset.item.1.name"));
		set("ptzjoystick.vel.pan", -100);
		Thread.sleep(600);
		set("ptzjoystick.vel.pan", 0);
		// The 200 ms pause lets the pan stop before its position is saved, so that leftPan matches
		// what the preset stores.
		Thread.sleep(200);
		leftPan = head.axisPos("PAN");
		// The second preset, "Left", is stored with external id 5 and duration 3. It appears as
		// preset.item.2, and test07, test10 and test13 rely on it.
		assertTrue(cmd("cmd 1 cmds.store name=Left bankid=1 externalid=5 duration=3").endsWith("true OK"));
		assertEquals("5", rig.value(1, "preset.item.2.externalid"));
	}

	@Test
	public void test07Recall() throws Exception {
		float left = leftPan;
		// The cut to "Wide" ends at shot.progress.state 5 with the pan more than 1 away from
		// leftPan, so the later recall of "Left" has to move the head.
		assertTrue(cmd("cmd 1 cmds.cut presetid=1").endsWith("true OK"));
		rig.awaitValue(1, "shot.progress.state", "5", 3);
		assertNotEquals(left, head.axisPos("PAN"), 1f);
		// runExtId honours the stored duration of 3: the state passes through 3 before reaching 5,
		// and the pan then returns to leftPan within 0.01.
		assertTrue(cmd("cmd 1 cmds.runExtId externalid=5").endsWith("true OK"));
		rig.awaitValue(1, "shot.progress.state", "3", 3);
		rig.awaitValue(1, "shot.progress.state", "5", 5);
		head.awaitPos("PAN", left, 2);
		assertTrue(cmd("cmd 1 cmds.cutExtId externalid=5").endsWith("true OK"));
		// A 3 s run is halted while the state is still 3, which leads to state 7.
		assertTrue(cmd("cmd 1 cmds.run presetid=1 duration=3").endsWith("true OK"));
		rig.awaitValue(1, "shot.progress.state", "3", 3);
		assertTrue(cmd("cmd 1 cmds.halt").endsWith("true OK"));
		rig.awaitValue(1, "shot.progress.state", "7", 3);
		// A cue issued at the head, not by the plug-in, is reflected as state 1 with
		// shot.progress.id 2.
		head.send("PRESET CUE 2");
		rig.awaitValue(1, "shot.progress.state", "1", 3);
		assertEquals("2", rig.value(1, "shot.progress.id"));
	}

	@Test
	public void test08EditDeleteClone() throws Exception {
		assertTrue(cmd("cmd 1 cmds.edit presetid=1 name=Wider duration=4").endsWith("true OK"));
		// The edit changes both fields in one record, which the head lists as CAPTION then
		// DURATION.
		assertTrue(head.send("PRESET INFO 1").contains("CAPTION=Wider,DURATION=4"));
		assertTrue(cmd("cmd 1 cmds.update presetid=1 updatePos=1").endsWith("true OK"));
		assertTrue(cmd("cmd 1 cmds.clone presetid=1 name=Copy tgtDisplayId=7").endsWith("true OK"));
		// The clone's info is polled because the head may not list preset 3 by the time the
		// command answers. It is then deleted, and the head answers PRESETNOTFOUND.
		head.await("PRESET INFO 3", "CAPTION=Copy", 3);
		assertTrue(cmd("cmd 1 cmds.delete presetid=3").endsWith("true OK"));
		assertTrue(head.send("PRESET INFO 3").contains("PRESETNOTFOUND"));
	}

	@Test
	public void test09Categories() throws Exception {
		assertTrue(cmd("cmd 1 cmds.add.bank name=Studio").endsWith("true OK"));
		// The new bank is category 2 at the head, while in the params it is bank.list.1; the
		// rename below uses that index.
		assertTrue(head.send("CATEGORY INFO 2").contains("CAPTION=Studio"));
		set("bank.list.1.name", "Stage");
		head.await("CATEGORY INFO 2", "CAPTION=Stage", 3);
		assertTrue(cmd("cmd 1 cmds.erase.bank bankid=2 eraseall=2").endsWith("true OK"));
		assertTrue(head.send("CATEGORY INFO 2").contains("CATEGORYNOTFOUND"));
		assertTrue(cmd("cmd 1 cmds.rebuild.banks rows=5 sortby=1").endsWith("true OK"));
		assertEquals("5", rig.value(1, "bank.rows"));
	}

	@Test
	public void test10BankConfig() throws Exception {
		set("shot.display.offset", 10);
		// With offset 10, preset 2's external id 5 is reported as 15.
		rig.awaitValue(1, "preset.item.2.externalid", "15", 3);
		set("bank.sortby", 2);
		set("bank.sortdir", 1);
		assertEquals("1", rig.value(1, "bank.sortdir"));
		set("shot.externalid.uniqueness", 1);
		// With uniqueness 1, getAccess() on the gateway's active category param returns 1. Both
		// settings go back to 0 afterwards, because test13 starts by expecting uniqueness 0.
		assertEquals(1, rig.device(1).locateParam("params.gateway.visca.active.category").getAccess());
		set("shot.externalid.uniqueness", 0);
		set("shot.display.offset", 0);
	}

	@Test
	public void test11ChangesAtHead() throws Exception {
		head.send("PRESET ADD Remote 1");
		// Presets 1 and 2 exist and the clone 3 was deleted, so the preset added at the head shows
		// up as preset.item.4.
		rig.awaitValue(1, "preset.item.4.name", "Remote", 3);
		head.send("PRESET SET CAPTION 4 Far");
		rig.awaitValue(1, "preset.item.4.name", "Far", 3);
		head.send("PRESET DELETE 4");
		head.send("CATEGORY ADD Outside");
		// "Outside" becomes category 3, the bankid that test13 stores into.
		rig.await("bank.list = .*Outside", 3);
		// the category's own preset list leaves the presets already known in place
		assertTrue(cmd("cmd 1 cmds.cut presetid=1").endsWith("true OK"));
		head.send("PRESET SET CAPTION 1 Widest");
		rig.awaitValue(1, "preset.item.1.name", "Widest", 3);
		// An axis changed at the head is read back and set again to the plug-in's configured value.
		assertTrue(head.send("SET RATIO PAN 80").startsWith("OK"));
		// Only tilt was changed in this class (test05), so the pan ratio the plug-in restores is
		// 50.
		head.await("AXIS STATUS PAN", "RATIO=50", 4);
		standIn.setEmergencyStop(true);
		// An emergency stop at the head is shown as configstatus 9. Clearing it brings the device
		// back to 8, allowing up to 8 s.
		rig.awaitValue(1, "params.setup.configstatus", "9", 3);
		standIn.setEmergencyStop(false);
		rig.awaitValue(1, "params.setup.configstatus", "8", 8);
		standIn.reportError("ERR100", "Motor fault");
		// The head's code and text are joined as "ERROR: <code> - <text>".
		rig.awaitValue(1, "camera.error", "ERROR: ERR100 - Motor fault", 3);
	}

	/** The errors the plug-in checks for itself, and those it maps from the head's ERR codes. */
	@Test
	public void test12PresetCommandErrors() throws Exception {
		assertEquals("1 response cmds.cut false Preset not found.", cmd("cmd 1 cmds.cut presetid=99"));
		assertEquals("1 response cmds.runExtId false Preset not found.", cmd("cmd 1 cmds.runExtId externalid=77"));
		// an argument the command's definition requires is missing
		assertEquals("1 response cmds.cut false One or more of requested parameters are invalid", cmd("cmd 1 cmds.cut"));
		assertEquals("1 response cmds.store false One or more of requested parameters are invalid", cmd("cmd 1 cmds.store bankid=1"));
		assertEquals("1 response cmds.erase.bank false One or more of requested parameters are invalid", cmd("cmd 1 cmds.erase.bank"));
		assertEquals("1 response cmds.store false Invalid category", cmd("cmd 1 cmds.store name=X bankid=99"));
		assertEquals("1 response cmds.clone false Preset not found.", cmd("cmd 1 cmds.clone presetid=99"));
		// Unlike cut and clone, a delete of an unknown preset gives the generic invalid-parameters
		// message rather than "Preset not found.".
		assertEquals("1 response cmds.delete false One or more of requested parameters are invalid",
				cmd("cmd 1 cmds.delete presetid=99"));
		assertEquals("1 response cmds.erase.bank false Bank does not exist", cmd("cmd 1 cmds.erase.bank bankid=99"));
	}

	/** External ids unique across the head refuse a duplicate in another category; unique by category they allow it. */
	@Test
	public void test13ExternalIdUniqueness() throws Exception {
		// With uniqueness 0, external id 5, held by "Left" in "Default", refuses a store into bank
		// 3 ("Outside").
		assertEquals("1 response cmds.store false External ID in use by preset 'Left' in category 'Default'",
				cmd("cmd 1 cmds.store name=Dup bankid=3 externalid=5"));
		set("shot.externalid.uniqueness", 1);
		// With uniqueness 1 the same store succeeds in "Outside". A second store with id 5 in the
		// same category is then refused, and the refusal names "Dup".
		assertTrue(cmd("cmd 1 cmds.store name=Dup bankid=3 externalid=5").endsWith("true OK"));
		assertEquals("1 response cmds.store false External ID in use by preset 'Dup' in category 'Outside'",
				cmd("cmd 1 cmds.store name=Dup2 bankid=3 externalid=5"));
		set("shot.externalid.uniqueness", 0);
	}

	/** Control taken at the head: the plug-in loses it, and its joystick moves are refused until it takes it back. */
	@Test
	public void test14NotMaster() throws Exception {
		set("ptzjoystick.enable", 1);
		rig.awaitValue(1, "ptzjoystick.enable", "1", 3);
		// Unlike SLAVING ENABLE REQUEST, this takes control at the head, and the plug-in reports
		// ptzjoystick.enable 0.
		head.send("SLAVING ENABLE");
		rig.awaitValue(1, "ptzjoystick.enable", "0", 3);
		float pan = head.axisPos("PAN");
		set("ptzjoystick.vel.pan", 100);
		// The refused velocity is written back to 0 within 2 s, and 300 ms later the pan has not
		// moved by 0.01.
		rig.awaitValue(1, "ptzjoystick.vel.pan", "0", 2);
		Thread.sleep(300);
		assertEquals(pan, head.axisPos("PAN"), 0.01f);
		set("ptzjoystick.enable", 1);
		rig.awaitValue(1, "ptzjoystick.enable", "1", 3);
		// Once the plug-in takes control back, the head session is told INUSE again.
		assertTrue(head.send("SLAVING ENABLE REQUEST").contains("=INUSE"));
	}

	/** A second session on the head's command channel, as another controller at the head. */
	static class HeadSession implements AutoCloseable {
		private final Socket socket;
		private final BufferedReader in;
		private final OutputStream out;

		HeadSession(int port) throws Exception {
			socket = new Socket("127.0.0.1", port);
			// A reply that never comes fails with a socket timeout after 3 s instead of blocking
			// the test.
			socket.setSoTimeout(3000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = socket.getOutputStream();
			// Two "Other" lines are written before any command. The NOP round trip then makes the
			// constructor fail here if the session does not answer.
			out.write("Other\r\nOther\r\n".getBytes(StandardCharsets.UTF_8));
			send("NOP");
		}

		/** Sends a command and returns its records up to the closing OK or ERR. */
		synchronized String send(String command) throws Exception {
			out.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line).append('\n');
				if (line.startsWith("OK{") || line.startsWith("ERR{")) break;
			}
			return sb.toString();
		}

		float axisPos(String axis) throws Exception {
			String s = send("AXIS STATUS " + axis);
			// (?s) lets .* span lines. Because the leading .* is greedy, the last MTRPOS in the
			// reply is taken; for example "…MTRPOS=-12.5,…" gives -12.5. A reply with no MTRPOS
			// stays unchanged, and parseFloat then throws.
			return Float.parseFloat(s.replaceAll("(?s).*MTRPOS=([-0-9.]+).*", "$1"));
		}

		void awaitPos(String axis, float expected, long seconds) throws Exception {
			long end = System.currentTimeMillis() + seconds * 1000;
			while (Math.abs(axisPos(axis) - expected) > 0.01f && System.currentTimeMillis() < end) Thread.sleep(100);
			assertEquals(expected, axisPos(axis), 0.01f);
		}

		/** Repeats the command until its answer contains the text. */
		String await(String command, String text, long seconds) throws Exception {
			long end = System.currentTimeMillis() + seconds * 1000;
			String s;
			// The do-while sends at least once even when seconds is 0. After the deadline, the
			// last reply goes into the AssertionError.
			do {
				s = send(command);
				if (s.contains(text)) return s;
				Thread.sleep(100);
			} while (System.currentTimeMillis() < end);
			throw new AssertionError(command + " gave " + s + " without " + text);
		}

		@Override
		public void close() throws Exception {
			// Closing the socket also ends the reader and the stream taken from it.
			socket.close();
		}
	}
}
