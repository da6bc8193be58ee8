/*
 * Runs a PTZ-12G device in slot 1 of a HostRig against a camera started on PORT. Each change is
 * checked both with raw inquiries through ViscaTestSupport and in the device's params. The tests
 * run in name order and share the camera's state, so many of them first drive zoom or pan to a
 * known value with awaitCamera. The store folder of the first rig lets test12 open a new HostRig
 * on it and find a stored shot and test11's model setting again. set, cmd, refresh and store wrap
 * typed commands; cmd strips the response prefix, so results compare as "true OK" or "false
 * <message>".
 */
package com.tallarix.camera.generic.visca;

import static com.tallarix.camera.generic.visca.ViscaTestSupport.awaitCamera;
import static com.tallarix.camera.generic.visca.ViscaTestSupport.inquire;
import static com.tallarix.camera.generic.visca.ViscaTestSupport.visca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.camera.generic.device.model.requests.RunPresetRequest;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.example.HostRig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Camera functions through a Ross PTZ-12G (no licence) against the stand-in VISCA camera: each change
 * is checked at the camera (its inquiry answers) and in the params.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RossCameraJobsTest {

	/**
	 * The same port serves startCamera, the add line and every inquire and visca call.
	 */
	private static final int PORT = 52401;
	private static final String ADD = "add PTZ-12G " + HostRig.CAMERA_ADDRESS + " " + PORT;
	private static HostRig rig;
	/**
	 * Taken from the first rig so that test12 can build a new rig on the same folder.
	 */
	private static File store;

	@BeforeClass
	public static void start() throws Exception {
		HostRig.cameraHost();
		rig = new HostRig();
		store = rig.store;
		rig.startCamera(PORT, "ross12g");
		connect();
	}

	/** Adds the camera and waits until it is Ready with the init inquiries answered. */
	private static void connect() throws Exception {
		rig.run(ADD);
		rig.awaitValue(1, "params.setup.configstatus", "5", 10);
		rig.awaitValue(1, "ptzjoystick.pos.focus", "4096", 5);   // read near the end of the init inquiries
	}

	@AfterClass
	public static void stop() throws Exception {
		if (rig != null) rig.close();
	}

	private static void set(String oid, Object value) throws Exception {
		rig.run("set 1 " + oid + " " + value);
	}

	private static void refresh() throws Exception {
		// Clearing first keeps an earlier progress-100 line from ending this wait before the new
		// refresh has run.
		rig.clearOutput();
		set("camera.refresh", 1);
		rig.await("^1 params.progress.progress = 100", 5);   // the init inquiries are answered
		rig.awaitValue(1, "params.setup.configstatus", "5", 5);
	}

	private static String cmd(String line) throws Exception {
		rig.clearOutput();
		rig.run("cmd 1 " + line);
		// For example, "1 response cmds.store true OK" becomes "true OK".
		return rig.await("^1 response ", 5).replaceFirst("^1 response \\S+ ", "");
	}

	/** Stores a shot and waits until the store has finished. */
	private static void store(int posid, String name) throws Exception {
		assertEquals("true OK", cmd("cmds.store posid=" + posid + " name=" + name));
		// State 1 confirms the store. The short pause lets it finish before the next command.
		rig.awaitValue(1, "shot.list." + posid + ".state", "1", 3);
		Thread.sleep(300);
	}

	private static Map<String, Object> args(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		// Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, and a
		// non-String key throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void test00FreshCameraModesLockTheirParams() throws Exception {
		// white balance auto, exposure full auto, focus auto: as the template starts, so no change runs a handler
		set("paintbox.iris.control", 4);
		set("paintbox.whitebalance.gain.r", 200);
		set("ptzjoystick.pos.focus", 20000);
		// None of the three writes reaches the camera, whose inquiries still give their starting
		// answers, and focus stays 4096.
		Thread.sleep(500);
		assertEquals("90500000000AFF", inquire(PORT, "044B"));
		assertEquals("905000000800FF", inquire(PORT, "0443"));
		assertEquals("905001000000FF", inquire(PORT, "0448"));
		assertEquals("4096", rig.value(1, "ptzjoystick.pos.focus"));
		set("paintbox.autoexposure.mode", 3);
		rig.awaitValue(1, "paintbox.autoexposure.mode", "3", 3);
		set("paintbox.iris.control", 4);
		awaitCamera(PORT, "044B", "905000000003FF", 3);   // iris 4 is camera step 3
	}

	@Test
	public void test01ConnectAnswersInitInquiries() throws Exception {
		assertEquals("1", rig.value(1, "params.comms.status"));
		assertEquals("4.12a.100.2", rig.value(1, "camera.version"));   // 90 50 0004 012A 0100 02
		assertEquals("1.00.000", rig.value(1, "camera.firmware"));
		assertEquals("7", rig.value(1, "paintbox.shutter.preset"));
		assertEquals("NONE", rig.value(1, "params.license.featureid"));
	}

	@Test
	public void test02RefreshAndPower() throws Exception {
		// The zoom is moved behind the device's back. Only the refresh makes ptzjoystick.pos.zoom
		// read 2048.
		visca(PORT, false, "8101044700080000FF");   // zoom moved at the camera
		refresh();
		assertEquals("2048", rig.value(1, "ptzjoystick.pos.zoom"));

		set("camera.power.on", 3);
		// Power value 3 leads to configstatus 4, in which the store below is refused. Value 2
		// brings the device back to 5.
		rig.awaitValue(1, "params.setup.configstatus", "4", 5);
		awaitCamera(PORT, "0400", "905003FF", 3);
		assertEquals("false Camera busy", cmd("cmds.store posid=9"));   // no store while not ready
		set("camera.power.on", 2);
		rig.awaitValue(1, "params.setup.configstatus", "5", 10);
		awaitCamera(PORT, "0400", "905002FF", 3);
	}

	@Test
	public void test03PanTiltZoomFocus() throws Exception {
		set("ptzjoystick.vel.pan", 10);
		Thread.sleep(300);
		assertNotEquals("0", rig.value(1, "params.active.session"));   // PTZ control taken for the session
		set("ptzjoystick.vel.pan", 0);
		// After the short pan the camera no longer reports its all-zero position.
		assertNotEquals("90500000000000000000FF", inquire(PORT, "0612"));
		set("ptzjoystick.pos.pantilt.pan", 300);
		set("ptzjoystick.pos.pantilt.tilt", -100);
		awaitCamera(PORT, "0612", "90500001020C0F0F090CFF", 3);
		set("ptzjoystick.pos.zoom", 1000);
		awaitCamera(PORT, "0447", "905000030E08FF", 3);
		set("ptzjoystick.focus.auto_on", 3);
		rig.awaitValue(1, "ptzjoystick.focus.auto_on", "3", 3);
		set("ptzjoystick.pos.focus", 5000);
		awaitCamera(PORT, "0448", "905001030808FF", 3);
		set("ptzjoystick.vel.pan", 99);   // outside -24..24: refused
		assertEquals("0", rig.value(1, "ptzjoystick.vel.pan"));
		// A refresh reads back the positions just set, which shows the camera holds them.
		refresh();
		assertEquals("300", rig.value(1, "ptzjoystick.pos.pantilt.pan"));
		assertEquals("1000", rig.value(1, "ptzjoystick.pos.zoom"));
		assertEquals("5000", rig.value(1, "ptzjoystick.pos.focus"));
	}

	@Test
	public void test04Paint() throws Exception {
		set("paintbox.autoexposure.mode", 3);
		// Exposure mode 3 is confirmed at the camera before iris, shutter and gain are written.
		awaitCamera(PORT, "0439", "905003FF", 3);
		set("paintbox.iris.control", 6);
		set("paintbox.shutter.preset", 12);
		set("paintbox.mastergain", 4);
		set("paintbox.whitebalance.mode", 5);
		rig.awaitValue(1, "paintbox.whitebalance.mode", "5", 3);
		set("paintbox.whitebalance.gain.r", 100);
		set("paintbox.knee.on", 2);
		// The knee inquiry, the last write, is awaited before the earlier ones are checked at
		// once.
		awaitCamera(PORT, "7E016D", "905002FF", 3);
		assertEquals("905000000005FF", inquire(PORT, "044B"));   // iris 6 is camera step 5
		assertEquals("90500000000CFF", inquire(PORT, "044A"));
		assertEquals("905000000004FF", inquire(PORT, "044C"));
		assertEquals("905005FF", inquire(PORT, "0435"));
		assertEquals("905000000604FF", inquire(PORT, "0443"));
		// refused as the code says: backlight is writable only in full auto; gain above its range
		set("paintbox.backlight.on", 2);
		set("paintbox.mastergain", 99);
		// Backlight keeps the camera's earlier answer, and the refresh below reads it as 3.
		assertEquals("905003FF", inquire(PORT, "0433"));
		refresh();
		assertEquals("6", rig.value(1, "paintbox.iris.control"));
		assertEquals("12", rig.value(1, "paintbox.shutter.preset"));
		assertEquals("4", rig.value(1, "paintbox.mastergain"));
		assertEquals("100", rig.value(1, "paintbox.whitebalance.gain.r"));
		assertEquals("2", rig.value(1, "paintbox.knee.on"));
		assertEquals("3", rig.value(1, "paintbox.backlight.on"));
		set("paintbox.autoexposure.mode", 0);
		// Returning to exposure mode 0 sets iris.auto_on back to 1.
		rig.awaitValue(1, "paintbox.iris.auto_on", "1", 3);
	}

	@Test
	public void test05CameraSettings() throws Exception {
		// Each row holds the OID, the value and the inquiry. The expected reply is built as
		// "90500" + value + "FF"; for example, flicker 1 gives "905001FF".
		String[][] settings = { { "camera.flicker", "1", "043C" }, { "camera.invert.vert", "2", "0466" },
				{ "camera.ir.receive.ena", "3", "0608" }, { "camera.noisereduction.2d", "3", "0453" },
				{ "ptzjoystick.dzoom.limit", "4", "0426" }, { "camera.mountmode", "1", "0467" } };
		for (String[] s : settings) set(s[0], s[1]);
		for (String[] s : settings) awaitCamera(PORT, s[2], "90500" + s[1] + "FF", 3);
		visca(PORT, false, "8101046EC8FF");   // volume 200 set at the camera: a byte of 0x80 or more reads back unsigned
		refresh();
		for (String[] s : settings) assertEquals(s[0], s[1], rig.value(1, s[0]));
		// This is the volume of 200 set at the camera above, read back by the refresh.
		assertEquals("200", rig.value(1, "audio.volume"));
	}

	@Test
	public void test06CameraPresets() throws Exception {
		set("ptzjoystick.pos.zoom", 1500);
		awaitCamera(PORT, "0447", "905000050D0CFF", 3);
		set("camera.preset.set", 5);
		set("ptzjoystick.pos.zoom", 3000);
		awaitCamera(PORT, "0447", "9050000B0B08FF", 3);
		set("camera.preset.cut", 5);
		awaitCamera(PORT, "0447", "905000050D0CFF", 3);
		rig.awaitValue(1, "ptzjoystick.pos.zoom", "1500", 3);
		set("camera.preset.reset", 5);
		set("ptzjoystick.pos.zoom", 3000);
		awaitCamera(PORT, "0447", "9050000B0B08FF", 3);
		set("camera.preset.cut", 5);   // an erased preset moves nothing
		Thread.sleep(500);
		assertEquals("9050000B0B08FF", inquire(PORT, "0447"));
	}

	@Test
	public void test07ShotsAndBanks() throws Exception {
		set("ptzjoystick.pos.zoom", 1000);
		awaitCamera(PORT, "0447", "905000030E08FF", 3);
		store(3, "Wide");
		assertEquals("Wide", rig.value(1, "shot.list.3.name"));
		set("ptzjoystick.pos.zoom", 3000);
		awaitCamera(PORT, "0447", "9050000B0B08FF", 3);
		assertEquals("true OK", cmd("cmds.cut posid=3"));
		awaitCamera(PORT, "0447", "905000030E08FF", 3);
		rig.awaitValue(1, "shot.lastrecalled.name", "Wide", 3);

		set("ptzjoystick.pos.zoom", 3000);
		awaitCamera(PORT, "0447", "9050000B0B08FF", 3);
		AllInOneDevice cam = (AllInOneDevice) rig.device(1);
		// The same recall as cmds.cut, sent straight to the camera model as a RunPresetRequest
		// whose supplier returns 1.
		RunPresetRequest run = new RunPresetRequest(args("posid", 3), () -> 1);
		cam.getCameraModel().executeRequest(run);
		assertTrue(run.getResponse().getMessage(), run.getResponse().isSuccess());
		awaitCamera(PORT, "0447", "905000030E08FF", 3);

		assertEquals("true OK", cmd("cmds.edit posid=3 name=Wider"));
		assertEquals("Wider", rig.value(1, "shot.list.3.name"));
		store(6, "Six");
		assertEquals("true OK", cmd("cmds.delete posid=3"));
		assertEquals("true OK", cmd("cmds.delete posid=6"));
		// A deleted shot goes to state 2 and can be restored to 1. Erasing with eraseall=1 takes
		// it to 0.
		rig.awaitValue(1, "shot.list.3.state", "2", 3);
		rig.awaitValue(1, "shot.list.6.state", "2", 3);
		assertEquals("true OK", cmd("cmds.restore.shots shotlist=3,6"));
		rig.awaitValue(1, "shot.list.3.state", "1", 3);
		rig.awaitValue(1, "shot.list.6.state", "1", 3);
		assertEquals("true OK", cmd("cmds.erase.shots shotlist=3,6 eraseall=1"));
		rig.awaitValue(1, "shot.list.3.state", "0", 3);
		rig.awaitValue(1, "shot.list.6.state", "0", 3);
		// Shot 999 does not exist, so cut refuses it.
		assertEquals("false Preset not found.", cmd("cmds.cut posid=999"));

		assertEquals("true OK", cmd("cmds.add.bank name=Second"));
		// The new bank is bankid 2 in commands and index 1 in bank.list.
		assertEquals("Second", rig.value(1, "bank.list.1.name"));
		assertEquals("false One or more of requested parameters are invalid", cmd("cmds.erase.bank bankid=2 eraseall=7"));
		store(100, "InSecond");
		// Erasing bank 2 clears shot 100, so that shot was stored in the second bank.
		assertEquals("true OK", cmd("cmds.erase.bank bankid=2 eraseall=1"));
		rig.awaitValue(1, "shot.list.100.state", "0", 3);
		assertEquals("true OK", cmd("cmds.erase.bank bankid=2 eraseall=2 force=0"));   // empty now: no force needed
		store(4, "Gone");
		// Erasing the camera clears shot 4 as well.
		assertEquals("true OK", cmd("cmds.erase.camera eraseall=1"));
		rig.awaitValue(1, "shot.list.4.state", "0", 3);

		// bank config: a display offset shifts the shot ids a command names
		store(5, "Five");
		set("shot.display.offset", 10);
		rig.awaitValue(1, "shot.display.offset", "10", 3);
		set("ptzjoystick.pos.zoom", 3000);
		awaitCamera(PORT, "0447", "9050000B0B08FF", 3);
		// With offset 10, shot id 15 names the shot stored as posid 5.
		assertEquals("true OK", cmd("cmds.cut shotid=15"));
		rig.awaitValue(1, "shot.lastrecalled.name", "Five", 3);
		set("shot.display.offset", 0);
	}

	@Test
	public void test08TallyToCameraLamp() throws Exception {
		set("tally.to.camera", 1);   // read-only while tally is off
		assertEquals("0", rig.value(1, "tally.to.camera"));
		set("tally.enable", 1);
		set("tally.to.camera", 1);
		// With tally enabled, the same write is accepted.
		assertEquals("1", rig.value(1, "tally.to.camera"));
		rig.run("tally 1 red");
		// Each tally colour is checked both in tally.state and at the camera's lamp inquiries.
		rig.awaitValue(1, "tally.state", "0", 3);
		awaitCamera(PORT, "7E010A00", "905002FF", 3);
		awaitCamera(PORT, "7E010A01", "905005FF", 3);
		rig.run("tally 1 green");
		awaitCamera(PORT, "7E010A01", "905006FF", 3);
		rig.run("tally 1 off");
		rig.awaitValue(1, "tally.state", "2", 3);
		awaitCamera(PORT, "7E010A00", "905003FF", 3);
		set("tally.enable", 0);
	}

	@Test
	public void test09VideoFormat() throws Exception {
		set("video.res", 2);
		set("video.freq", 2);   // 720p 25 is no mode: video.set is refused
		set("video.set", 1);
		// The refused set leaves video.format at 8.
		assertEquals("8", rig.value(1, "video.format"));
		set("video.freq", 5);
		set("video.set", 1);
		awaitCamera(PORT, "0623", "9050000FFF", 3);   // 720p 50
		// The refresh shows that the camera keeps the new format and that video.res reads back as
		// 2.
		rig.awaitValue(1, "video.format", "15", 3);
		refresh();
		assertEquals("15", rig.value(1, "video.format"));
		assertEquals("2", rig.value(1, "video.res"));
	}

	@Test
	public void test10OnScreenMenu() throws Exception {
		set("onscreen.menu.on", 2);
		// The menu being on is shown as configstatus 6, and turning it off returns the device to
		// 5.
		rig.awaitValue(1, "params.setup.configstatus", "6", 3);
		awaitCamera(PORT, "0606", "905002FF", 3);
		set("onscreen.menu.down", 1);
		awaitCamera(PORT, "0601", "905000180302FF", 3);   // the drive bytes that move the menu down
		set("onscreen.menu.on", 3);
		rig.awaitValue(1, "params.setup.configstatus", "5", 3);
		awaitCamera(PORT, "0606", "905003FF", 3);
	}

	@Test
	public void test11ModelConfiguration() throws Exception {
		set("params.model.presets.numoncamera", 8);
		set("params.model.camera.ackDelayMillis", 0);   // below its range: refused
		// numoncamera 8 is kept, and ackDelayMillis keeps its earlier value of 1000. test12 checks
		// the 8 again after the restart.
		assertEquals("8", rig.value(1, "params.model.presets.numoncamera"));
		assertEquals("1000", rig.value(1, "params.model.camera.ackDelayMillis"));

		set("ptzjoystick.pos.pantilt.pan", 0);
		// The pan is first brought to 0 so that the inverted move starts from a known reply.
		awaitCamera(PORT, "0612", "9050000000000F0F090CFF", 3);
		set("camera.joystick.invert.horizontal", 1);
		set("ptzjoystick.vel.pan", 10);   // inverted: the camera pans left
		Thread.sleep(300);
		set("ptzjoystick.vel.pan", 0);
		// After the inverted move, the camera's pan reply starts with "90500F".
		assertTrue(inquire(PORT, "0612"), inquire(PORT, "0612").startsWith("90500F"));
		set("camera.joystick.invert.horizontal", 0);

		set("ptzjoystick.pos.zoom", 0);
		awaitCamera(PORT, "0447", "905000000000FF", 3);
		set("ptzjoystick.zoom.fixed.speed", 5);
		set("ptzjoystick.vel.zoom.tele.fixed", 2);   // tele at the fixed speed: 81 01 04 07 25 FF
		Thread.sleep(300);
		set("ptzjoystick.vel.zoom.stop", 1);
		// The zoom has left 0, so the fixed-speed tele ran. Writing the velocity does not change
		// the stored speed.
		assertNotEquals("905000000000FF", inquire(PORT, "0447"));
		assertEquals("5", rig.value(1, "ptzjoystick.zoom.fixed.speed"));
	}

	@Test
	public void test12ShotsKeptAcrossRestart() throws Exception {
		Thread.sleep(1000);   // the moves of the test before have settled
		store(7, "Keep");
		// The first rig is closed and a new one is built on the same store folder. The camera is
		// restarted, and the device is added again through connect.
		rig.close();
		rig = null;
		rig = new HostRig(store);
		rig.startCamera(PORT, "ross12g");
		connect();
		// The shot stored before the restart is back with its name and state, and it can be
		// recalled.
		assertEquals("Keep", rig.value(1, "shot.list.7.name"));
		assertEquals("1", rig.value(1, "shot.list.7.state"));
		assertEquals("8", rig.value(1, "params.model.presets.numoncamera"));
		assertEquals("true OK", cmd("cmds.cut posid=7"));
	}
}
