package com.tallarix.camera.generic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.camera.generic.utils.GenericSessionIdManager;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.camera.generic.visca.ViscaTestSupport;
import com.tallarix.example.HostRig;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Host-facing behaviour from the start (the example host) with a Ross PTZ-12G stand-in on the
 * camera test host; one host and camera for the class, the store job (last) restarts the host.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostJobsTest {

	static final int PORT = 52351;
	static final String CAM = "PTZ-12G_1";
	/**
	 * Shared by every test; test99 replaces it with a new rig on the same store.
	 */
	static HostRig rig;
	static File store;
	static String address;
	/**
	 * A StringBuffer, since any logging thread appends to it while the test thread reads and
	 * searches it.
	 */
	static final StringBuffer log = new StringBuffer();
	/**
	 * Captured when the class loads, before start() swaps System.err, so it is the original stream
	 * that stop() puts back.
	 */
	static PrintStream realErr = System.err;

	@BeforeClass
	public static void start() throws Exception {
		address = HostRig.cameraHost();
		// The plug-in's log (slf4j-simple on System.err) is kept so that the errors the code gives can be checked.
		System.setErr(new PrintStream(new OutputStream() {
			// Each byte is kept as one char, so only ASCII text reads back exactly; every byte is
			// also passed on so the log still shows on the console.
			public void write(int b) { log.append((char) b); realErr.write(b); }
			// Each chunk is decoded as UTF-8 on its own, then forwarded unchanged.
			public void write(byte[] b, int o, int n) { log.append(new String(b, o, n, StandardCharsets.UTF_8)); realErr.write(b, o, n); }
		}, true));
		// The host keeps its per-camera data in this directory; test99 reopens it to check what
		// survived.
		store = Files.createTempDirectory("hostjobs").toFile();
		rig = new HostRig(store);
		rig.startCamera(PORT, "ross12g");
		rig.run("add PTZ-12G " + address + " " + PORT);
		rig.awaitValue(1, "params.setup.configstatus", "5", 20);
		rig.awaitValue(1, "ptzjoystick.pos.focus", "4096", 5);   // read near the end of the init inquiries
	}

	@AfterClass
	public static void stop() throws Exception {
		// Null when start() failed before the rig was made, so close is skipped.
		if (rig != null) rig.close();
		System.setErr(realErr);
	}

	/** Waits for a log line matching the regex, written after the mark. */
	static String awaitLog(int mark, String regex, long secs) throws InterruptedException {
		// Callers take mark = log.length() before acting, so only text written after the action
		// can match.
		Pattern p = Pattern.compile(regex);
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(secs);
		// A do-while, so the log is searched at least once even with secs 0; it is then polled
		// every 50 ms until the deadline.
		do {
			java.util.regex.Matcher m = p.matcher(log.substring(mark));
			if (m.find()) return m.group();
			Thread.sleep(50);
		} while (System.nanoTime() < end);
		// Failing as an AssertionError makes a missing log line a test failure, not an error.
		throw new AssertionError("No log matching " + regex);
	}

	/** Asks the stand-in camera itself (VISCA inquiry over UDP) and returns the reply's data bytes in hex. */
	static String inquire(String hexPayload) throws Exception {
		String reply = ViscaTestSupport.visca(PORT, true, hexPayload);
		// Drops the first two bytes and the closing FF: a reply "905002FF" gives "02", and "9050"
		// + "00000000" + "FF" gives "00000000".
		return reply.substring(4, reply.length() - 2);
	}

	static GenericCameraDevice cam(int slot) {
		// Throws ClassCastException if the slot holds a robot head rather than a camera.
		return (GenericCameraDevice) rig.device(slot);
	}

	static GenericCameraFrame ptzFrame() {
		return (GenericCameraFrame) rig.device(0).getFrame();
	}

	static ConnectionSettings settings(String... kv) {
		// Keys and values alternate; an odd trailing element is dropped by the integer division.
		// For example, settings("address", a, "port", "52390") gives {{address, a}, {port,
		// 52390}}.
		String[][] pairs = new String[kv.length / 2][];
		for (int i = 0; i < pairs.length; i++) pairs[i] = new String[] { kv[2 * i], kv[2 * i + 1] };
		return new ConnectionSettings(pairs);
	}

	@Test
	public void test01StartListsTypesValidatesCreatesAndConnects() throws Exception {
		rig.host.listCameraTypes();
		String[][] types = { { "PTZ-12G", "Ross PTZ-12G" }, { "PTZ-12G+", "Ross PTZ-12G+" }, { "PTZ-NDI", "Ross PTZ-NDI" },
				{ "VC-A71P", "Lumens VC-A71P" }, { "VC-A71PN", "Lumens VC-A71PN" }, { "BRC-H900", "Sony BRC-H900" },
				{ "BRC-X1000", "Sony BRC-X1000" }, { "ILME-FR7", "Sony ILME-FR7" }, { "BRC-AM7", "Sony BRC-AM7" },
				{ "CR-X300", "Canon CR-X300" }, { "CR-N700", "Canon CR-N700" }, { "CR-N300", "Canon CR-N300" },
				{ "CR-N500", "Canon CR-N500" }, { "PivotCam-SE", "PivotCam-SE" } };
		// Each type line below must carry the default port 52381.
		rig.await("^Frame PTZ Cameras:$", 1);
		for (String[] t : types) rig.await("^  " + Pattern.quote(t[0] + " (" + t[1] + ") [port=52381]") + "$", 1);
		rig.await("^Frame Ross Robotics:$", 1);
		rig.await("^  Furio \\(Furio Robotic Head\\) \\[port=10240\\] \\[CONNECTION_SETTINGS_STATUS_PORT=10242\\]$", 1);
		// 14 matches the rows of the table above.
		assertEquals(14, CameraType.getSupportedCameraTypes(CameraEquipmentType.PTZ_CAMERA_EQUIPMENT_TYPE).size());

		// Validation: a duplicate address:port, a bad port, a missing address or port are rejected.
		rig.run("add PTZ-12G " + address + " " + PORT);
		// The same address and port as the camera added in start() is a duplicate.
		rig.await("^rejected PTZ-12G " + Pattern.quote(address + ":" + PORT) + "$", 1);
		rig.run("add PTZ-12G " + address + " 0x50");
		rig.await("^rejected PTZ-12G " + Pattern.quote(address) + ":0x50$", 1);
		GenericCameraFrame f = ptzFrame();
		assertFalse(f.validateNewDevice(settings("port", "52390")));
		assertFalse(f.validateNewDevice(settings("address", address)));
		// The leading-zero spelling of the port already in use is refused as well.
		assertFalse(f.validateNewDevice(settings("address", address, "port", "0" + PORT)));
		// Nothing uses port 52390, so this full set passes.
		assertTrue(f.validateNewDevice(settings("address", address, "port", "52390")));
		rig.run("add NoSuchModel " + address + " 52390");
		rig.await("^rejected unknown model NoSuchModel$", 1);

		// Created by model key, connected: the camera answers, and its settings show on the params.
		assertEquals("RossPTZ12GCameraDevice", cam(1).getClass().getSimpleName());
		// These setup params come from the add command's model, address and port.
		assertEquals("PTZ-12G", rig.value(1, "params.setup.model"));
		assertEquals(address, rig.value(1, "params.setup.ipaddress"));
		assertEquals(Integer.toString(PORT), rig.value(1, "params.setup.ipport"));
		rig.awaitValue(1, "camera.version", "4.12a.100.2", 5);
	}

	@Test
	public void test02RolesMadeValidatedAndCleaned() throws Exception {
		// A new camera's default role is PTZ followed by its slot.
		assertEquals("PTZ1", rig.value(1, "params.setup.role"));
		rig.run("set 1 params.setup.role my cam#1");
		// The space and # are stripped from the requested role, leaving mycam1.
		rig.awaitValue(1, "params.setup.role", "mycam1", 2);

		// The next camera gets PTZ<slot>; a role it would take that is in use gets "_new".
		rig.run("set 1 params.setup.role PTZ2");
		rig.awaitValue(1, "params.setup.role", "PTZ2", 2);
		rig.run("add PTZ-12G " + address + " 52370");
		// Slot 2 would take PTZ2, but slot 1 now holds it, so _new is appended.
		rig.awaitValue(2, "params.setup.role", "PTZ2_new", 3);
		// In the robot frame the role is ROBOT<slot>.
		rig.run("add Furio 127.0.0.1 " + HostRig.freePort() + " " + HostRig.freePort());
		// The Furio gets slot 3 here but sits in the robot frame, so its role prefix is ROBOT.
		rig.awaitValue(3, "params.setup.role", "ROBOT3", 3);

		// A duplicate and an empty role are refused with the code's errors; the role stays.
		int mark = log.length();
		// The spaces are stripped to PTZ2, which clashes with slot 1.
		rig.run("set 2 params.setup.role P T Z 2");
		awaitLog(mark, "Validation failed: Requested role PTZ2 for device in slot 2 is invalid - device in slot 1 already has this name\\.", 2);
		awaitLog(mark, "Request to update camera role to PTZ2 rejected\\.", 1);
		assertEquals("PTZ2_new", rig.value(2, "params.setup.role"));
		// Calls the device directly instead of through the rig; "#!" strips to nothing, so it is
		// refused as empty.
		cam(2).requestParamChange(cam(2).locateParam("params.setup.role"), 0, "#!");
		awaitLog(mark, "Invalid camera role - empty or null", 1);
		assertEquals("PTZ2_new", rig.value(2, "params.setup.role"));
		GenericCameraSlot0Device slot0 = ptzFrame().getSlot0Device();
		// Called directly, validation sees the raw text; "Cam 1" keeps its space and is refused.
		assertFalse(slot0.validateCameraRole(cam(2), "Cam 1"));
		awaitLog(mark, "Invalid camera role - Cam 1 - only alphanumeric characters and _ allowed\\.", 1);
		// A closed camera's role is free again.
		rig.run("remove 2");
		// Removing slot 2 frees its role, so slot 1 could take it.
		assertTrue(slot0.isRoleUnique(cam(1), "PTZ2_new"));
		rig.run("remove 3");
		// test99 expects this role to persist.
		rig.run("set 1 params.setup.role Studio_A");
		rig.awaitValue(1, "params.setup.role", "Studio_A", 2);
	}

	@Test
	public void test03ParamChangesRejectedOrDispatched() throws Exception {
		GenericCameraDevice c = cam(1);
		Param<?> port = c.locateParam("params.setup.ipport");
		int mark = log.length();
		// A null value is refused before any other check.
		c.requestParamChange(c.locateParam("params.log.level"), 0, null);
		awaitLog(mark, "Request to change parameter \\S+ to null rejected - null value", 1);
		rig.run("set 1 params.setup.ipport 1234");
		awaitLog(mark, "to 1234 rejected - parameter is read-only", 1);
		assertEquals(Integer.toString(PORT), port.getValueAsString());
		rig.run("set 1 tally.id 70000");
		awaitLog(mark, "to 70000 rejected - invalid value", 1);
		// 70000 is outside the accepted range, so tally.id keeps its default of 1.
		assertEquals("1", rig.value(1, "tally.id"));

		// A closed (not initialised) camera refuses every change.
		rig.run("add PTZ-12G " + address + " 52371");
		rig.awaitValue(2, "params.setup.role", "PTZ2", 3);
		GenericCameraDevice closed = cam(2);
		// The Param is looked up while the device is open; the change is requested after the
		// remove.
		Param<?> tallyId = closed.locateParam("tally.id");
		rig.run("remove 2");
		closed.requestParamChange(tallyId, 0, 5);
		awaitLog(mark, "to 5 rejected - camera not initialized", 1);

		// The rest are dispatched: a common one (pre-processing) and a camera one (to the camera).
		rig.run("set 1 tally.id 7");
		rig.awaitValue(1, "tally.id", "7", 2);
		rig.run("set 1 ptzjoystick.pos.zoom 2000");
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
		while (inquire("81090447FF").equals("00000000") && System.nanoTime() < end) Thread.sleep(100);
		assertFalse(inquire("81090447FF").equals("00000000"));
		// configstatus is read-only, so this set is refused like ipport.
		rig.run("set 1 params.setup.configstatus 3");
		awaitLog(mark, "rejected - parameter is read-only", 1);
	}

	@Test
	public void test04ExportAndImport() throws Exception {
		// Stores the current shot as Wide in shot.list.0; later tests and test99 rely on it.
		rig.run("cmd 1 cmds.store name=Wide");
		rig.await("^1 response cmds.store true", 3);
		rig.awaitValue(1, "shot.list.0.name", "Wide", 2);
		rig.run("eo 1 225");
		rig.await("^1 eo 225 file \\d+ bytes$", 2);
		assertEquals("1", rig.value(1, "params.file.done"));
		// External object 225 holds the exported camera data as JSON.
		String json = new String(cam(1).getExternalObject(225).getBytes(), StandardCharsets.UTF_8);
		@SuppressWarnings("unchecked")
		Map<String, Object> m = new com.google.gson.Gson().fromJson(json, Map.class);
		// Gson's default map keeps key order, so this also checks the export's section order.
		assertEquals("[camera, config, banks, shots]", m.keySet().toString());
		assertEquals("PTZ-12G", ((Map<?, ?>) m.get("camera")).get("model"));
		assertEquals("Wide", ((Map<?, ?>) ((Map<?, ?>) m.get("shots")).get("0")).get("name"));

		// Import through params.settings_restore brings the exported shot back after a rename.
		rig.run("cmd 1 cmds.store name=Tele");
		rig.awaitValue(1, "shot.list.1.name", "Tele", 3);
		// Reparsing and printing drops the whitespace between tokens; spaces left inside strings
		// are sent as \s below.
		String compact = com.google.gson.JsonParser.parseString(json).toString();
		rig.run("set 1 params.settings_restore " + compact);
		// The restore replaces the shot list with the exported one, so slot 1's name empties.
		rig.awaitValue(1, "shot.list.1.name", "", 3);
		assertEquals("Wide", rig.value(1, "shot.list.0.name"));

		// cmds.import.camera.data answers with the code's messages.
		rig.run("cmd 1 cmds.import.camera.data cameradata=" + compact.replace(" ", "\\s"));
		rig.await("^1 response cmds.import.camera.data true Camera Data Successfully Imported$", 3);
		// Only the model name is changed, so the refusal comes from the model check alone.
		rig.run("cmd 1 cmds.import.camera.data cameradata=" + compact.replace(" ", "\\s").replace("\"PTZ-12G\"", "\"BRC-H900\""));
		rig.await("^1 response cmds.import.camera.data false Request to load BRC-H900 camera data into a PTZ-12G camera is rejected\\.$", 3);
		rig.run("cmd 1 cmds.import.camera.data cameradata={\"config\":{}}");
		rig.await("^1 response cmds.import.camera.data false Failed to import settings\\.  No camera data in file\\.$", 3);
		rig.run("cmd 1 cmds.import.camera.data cameradata={\"camera\":{\"model\":\"PTZ-12G\"}}");
		rig.await("^1 response cmds.import.camera.data false Unable to read config data from file$", 3);
		rig.run("cmd 1 cmds.import.camera.data cameradata=[1]");
		rig.await("^1 response cmds.import.camera.data false Unable to import settings\\.  Invalid data format\\.$", 3);
		rig.run("cmd 1 cmds.import.camera.data cameradata={x}");
		rig.await("^1 response cmds.import.camera.data false Failed to import settings\\.  Errors when reading file$", 3);
		// None of the failed imports touched the shots.
		assertEquals("Wide", rig.value(1, "shot.list.0.name"));
		assertFalse(log.toString().contains("Unable to access data to validate command"));   // the template defines the commands
	}

	@Test
	public void test05ExternalObjectsLoadTheirResources() throws Exception {
		// Each of these ids must serve a non-empty resource of one of the four kinds.
		int[] camIds = { 2, 3, 4, 160, 225, 0xf3, 0xf4, 256, 501, 502, 503, 504 };
		for (int id : camIds) {
			rig.run("eo 1 " + id);
			rig.await("^1 eo " + id + " (xml|file|image-data|constraint) [1-9]\\d* bytes$", 1);
		}
		// 0x200 to 0x211 is 18 ids, all image data.
		for (int id = 0x200; id <= 0x211; id++) {
			rig.run("eo 1 " + id);
			rig.await("^1 eo " + id + " image-data [1-9]\\d* bytes$", 1);
		}
		for (int id : new int[] { 1, 2, 245 }) {
			rig.run("eo 0 " + id);
			rig.await("^0 eo " + id + " (xml|image-data) [1-9]\\d* bytes$", 1);
		}
		// An unknown id answers none, not an error.
		rig.run("eo 1 999");
		rig.await("^1 eo 999 none$", 1);
		rig.run("eo 0 3");
		rig.await("^0 eo 3 none$", 1);
		// The robot frame's slot 0 and a robotic head serve theirs too.
		Device robot0 = null;
		// If no device has this primary id, robot0 stays null and the next line fails with a
		// NullPointerException.
		for (Device d : DeviceFinderFrames.frames()) if (d.getPrimaryIdentifier().equals("com.tallarix.robot.generic<br>0")) robot0 = d;
		assertNotNull(robot0.getExternalObject(2));
		rig.run("add Furio 127.0.0.1 " + HostRig.freePort() + " " + HostRig.freePort());
		// Slot 2 is expected here, as only camera 1 remains from the earlier tests.
		int slot = 2;
		for (int id : new int[] { 3, 160, 503 }) assertTrue(rig.device(slot).getExternalObject(id).getSize() > 0);
		rig.run("remove " + slot);
	}

	@Test
	public void test06SessionIds() throws Exception {
		GenericSessionIdManager mgr = GenericSessionIdManager.getSessionIdManager();
		int id = cam(1).getSessionId().intValue();
		// Session ids handed out are positive.
		assertTrue(id > 0);
		assertSame(cam(1), mgr.getSessionHost(id));
		// Moving the camera takes PTZ control for the camera's session.
		rig.run("set 1 ptzjoystick.pos.zoom 1000");
		rig.awaitValue(1, "params.active.session", Integer.toString(id), 3);
		assertTrue(cam(1).isActiveSession(cam(1).getSessionId()));
		// A session id that is not the camera's own is not the active one.
		assertFalse(cam(1).isActiveSession(mgr.getSessionId(id + 1000)));
		// A new camera gets its own id; closing it releases the id.
		rig.run("add PTZ-12G " + address + " 52372");
		rig.awaitValue(2, "params.setup.role", "PTZ2", 3);
		// Waits up to 60 × 50 ms = 3 s for the new camera's session id to become valid.
		for (int i = 0; i < 60 && mgr.isInvalidSessionId(cam(2).getSessionId()); i++) Thread.sleep(50);
		int id2 = cam(2).getSessionId().intValue();
		assertTrue(id2 != id);
		assertSame(cam(2), mgr.getSessionHost(id2));
		int mark = log.length();
		// cam(1) is not the host that owns id2, so the release is refused and id2 stays
		// registered.
		mgr.releaseSessionId(cam(2).getSessionId(), cam(1));
		awaitLog(mark, "Request from host \\S+ to release session Id " + id2 + " rejected: Session registered to host ", 1);
		rig.run("remove 2");
		assertNull(mgr.getSessionHost(id2));
		// After the remove, a fresh GenericSessionId for id2 is reported invalid.
		assertTrue(mgr.isInvalidSessionId(mgr.getSessionId(id2)));
	}

	@Test
	public void test07LogLevel() throws Exception {
		int mark = log.length();
		rig.run("set 1 params.log.level 1");
		rig.awaitValue(1, "params.log.level", "1", 2);
		// Level 1 is WARN.
		awaitLog(mark, "PTZ-12G 1: Log Level Changed to WARN", 1);
		assertEquals(1, ((com.tallarix.camera.generic.utils.GenericCameraLogger) cam(1).getLogger()).getLogLevel());
		rig.run("eo 1 225");
		rig.await("^1 eo 225 file", 2);
		// At WARN, the export's completion message is not logged.
		assertFalse(log.substring(mark).contains("Export of camera data complete."));
		rig.run("set 1 params.log.level 9");
		// 9 is outside the level range, so it is refused.
		awaitLog(mark, "to 9 rejected - invalid value", 1);
		rig.run("set 1 params.log.level 2");
		rig.awaitValue(1, "params.log.level", "2", 2);
		mark = log.length();
		rig.run("eo 1 225");
		// At level 2 the completion message appears again.
		awaitLog(mark, "PTZ-12G 1 U: Export of camera data complete\\.", 2);
		// test99 expects level 3 to persist.
		rig.run("set 1 params.log.level 3");
		rig.awaitValue(1, "params.log.level", "3", 2);
	}

	@Test
	public void test08Tally() throws Exception {
		// test99 expects tally.id 9 to persist.
		rig.run("set 1 tally.id 9");
		rig.awaitValue(1, "tally.id", "9", 2);
		// tally.to.camera is read-only until tally is enabled.
		rig.run("set 1 tally.to.camera 1");
		// Waits up to 1 s for the value to stay 0 while tally is disabled.
		rig.awaitValue(1, "tally.to.camera", "0", 1);
		rig.run("set 1 tally.enable 1");
		rig.awaitValue(1, "tally.enable", "1", 2);
		rig.run("tally 9 red");
		// For this tally id, red gives state 0 and green gives state 1.
		rig.awaitValue(1, "tally.state", "0", 2);
		assertEquals("1", rig.value(1, "tally.redtally.on"));
		assertEquals("0", rig.value(1, "tally.greentally.on"));
		rig.run("tally 8 green");
		Thread.sleep(200);
		// Tally 8 is not this camera's id, so the state stays red.
		assertEquals("0", rig.value(1, "tally.state"));
		// The lamp's answer before tally.to.camera is set, used as the baseline to wait on.
		String lampOff = inquire("81097E010A00FF");
		// With tally.to.camera the camera's lamp follows.
		rig.run("set 1 tally.to.camera 1");
		rig.awaitValue(1, "tally.to.camera", "1", 2);
		rig.run("tally 9 green");
		rig.awaitValue(1, "tally.state", "1", 2);
		assertEquals("1", rig.value(1, "tally.greentally.on"));
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
		while (inquire("81097E010A00FF").equals(lampOff) && System.nanoTime() < end) Thread.sleep(100);
		// Green tally makes the lamp inquiry answer 02.
		assertEquals("02", inquire("81097E010A00FF"));
		rig.run("tally 9 off");
		// Off gives state 2.
		rig.awaitValue(1, "tally.state", "2", 2);
		rig.run("set 1 tally.enable 0");
		rig.awaitValue(1, "tally.enable", "0", 2);
		rig.run("tally 9 red");
		Thread.sleep(200);
		// With tally disabled, a red for its id is ignored.
		assertEquals("2", rig.value(1, "tally.state"));
	}

	@Test
	public void test09DeviceFinderAcrossFrames() throws Exception {
		GenericCameraDevice c = cam(1);
		// The camera's finder reaches the robot frame's slot 0, a device in another frame.
		Device robot0 = c.findDeviceWithPrimaryId(new DeviceFinder.DeviceFinderRequest("com.tallarix.robot.generic<br>0", null));
		assertNotNull(robot0);
		assertSame(robot0.getFrame(), DeviceFinderFrames.robotFrame());
		// No device is in robot slot 7, so the lookup returns null.
		assertNull(c.findDeviceWithPrimaryId(new DeviceFinder.DeviceFinderRequest("com.tallarix.robot.generic<br>7", null)));
		// A request with a listener is answered when the device comes.
		AtomicReference<Device> found = new AtomicReference<>();
		// Not present yet, so null now; the listener is expected to get the device once it is
		// added.
		assertNull(c.findDeviceWithPrimaryId(new DeviceFinder.DeviceFinderRequest("com.tallarix.robot.generic<br>2", found::set)));
		int[] head = HostRig.startHead();
		rig.run("add Furio 127.0.0.1 " + head[0] + " " + head[1]);
		// Checked straight after the add with no wait.
		assertSame(rig.device(2), found.get());
		// So is a later request on the same frame, after the first one was answered.
		AtomicReference<Device> found3 = new AtomicReference<>();
		assertNull(c.findDeviceWithPrimaryId(new DeviceFinder.DeviceFinderRequest("com.tallarix.robot.generic<br>3", found3::set)));
		int[] head3 = HostRig.startHead();
		rig.run("add Furio 127.0.0.1 " + head3[0] + " " + head3[1]);
		assertSame(rig.device(3), found3.get());
		// Frees slot 3 again; slot 2's head stays for the paint check below.
		rig.run("remove 3");
		// The paint link of a head finds the camera in the other frame through the finder.
		rig.awaitValue(2, "params.setup.configstatus", "8", 10);
		rig.run("set 2 params.paintconfig.enable 1");
		rig.run("set 2 params.paintconfig.primaryid " + c.getPrimaryIdentifier());
		rig.awaitValue(2, "params.paintconfig.camera.name", "PTZ-12G 1", 3);
		assertEquals("1", rig.value(2, "params.paintconfig.camera.slot"));
		// found, but not a paint camera model
		assertEquals("5", rig.value(2, "params.paintconfig.status"));
		rig.run("remove 2");
	}

	@Test
	public void test99StoreBringsDataBackAfterRestart() throws Exception {
		rig.run("set 1 shot.defaultname Take");
		rig.awaitValue(1, "shot.defaultname", "Take", 2);
		String head = "127.0.0.1 " + HostRig.freePort() + " " + HostRig.freePort();
		rig.run("add Furio " + head);
		rig.awaitValue(2, "params.setup.role", "ROBOT2", 3);
		// Closing the rig ends the host; the new rig reopens the same store, so it should bring
		// back the saved values.
		rig.close();
		rig = new HostRig(store);
		rig.startCamera(PORT, "ross12g");
		rig.run("add PTZ-12G " + address + " " + PORT);
		rig.awaitValue(1, "params.setup.configstatus", "5", 20);
		assertEquals("Studio_A", rig.value(1, "params.setup.role"));
		assertEquals("Wide", rig.value(1, "shot.list.0.name"));
		assertEquals("3", rig.value(1, "params.log.level"));
		assertEquals("9", rig.value(1, "tally.id"));
		assertEquals("Take", rig.value(1, "shot.defaultname"));
		// The default bank name is stored and restored too.
		assertEquals("Bank 1", rig.value(1, "bank.list.0.name"));
		assertTrue(new File(store, "PTZ-12G_" + address + "_" + PORT + ".json").isFile());
		// a stored role that another camera has taken meanwhile is replaced by a new one
		rig.run("add Furio 127.0.0.1 " + HostRig.freePort() + " " + HostRig.freePort());
		rig.awaitValue(2, "params.setup.role", "ROBOT2", 3);
		rig.run("add Furio " + head);
		// The stored head's role ROBOT2 is now taken, so it gets ROBOT3 for its slot instead.
		rig.awaitValue(3, "params.setup.role", "ROBOT3", 3);
	}

	/** The frames the host made, as the frame connection manager knows them. */
	static class DeviceFinderFrames {
		static java.util.List<Device> frames() {
			// Flattens the devices of every frame the manager holds into one list.
			java.util.List<Device> all = new java.util.ArrayList<>();
			for (com.tallarix.gear.device.GearFrame f : com.tallarix.gear.dashlight.DashboardSettings.getFrameConnectionManager().getFrames())
				for (Device d : f.getDevices()) all.add(d);
			return all;
		}

		/**
		 * Returns the frame whose primary id is the robot plug-in's, or null if there is none.
		 */
		static com.tallarix.gear.device.GearFrame robotFrame() {
			for (com.tallarix.gear.device.GearFrame f : com.tallarix.gear.dashlight.DashboardSettings.getFrameConnectionManager().getFrames())
				if ("com.tallarix.robot.generic".equals(f.getPrimaryIdentifier())) return f;
			return null;
		}
	}
}
