package com.tallarix.camera.generic.canon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallarix.example.HostRig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The CR-X300's HTTP side logs in to the HTTP stand-in with Digest credentials from the secure
 * store (cmds.updateAuth) and reports its HTTP status; its VISCA side stops at the licence check
 * like the other licensed models, and that check holds back the wiper and washer over HTTP too.
 */
public class CanonX300HttpTest {

	/** The HTTP stand-in's log (camera-netns.sh writes /tmp/<namespace>-http.log). */
	private static final Path HTTP_LOG = Paths.get("/tmp", HostRig.NAMESPACE + "-http.log");

	private static String httpLog() throws Exception {
		return new String(Files.readAllBytes(HTTP_LOG), StandardCharsets.UTF_8);
	}

	@Test
	public void httpStatusLoginAndLicenceCheck() throws Exception {
		HostRig.cameraHost();
		try (HostRig rig = new HostRig()) {
			rig.startCamera(52450, "canon");
			rig.run("add CR-X300 " + HostRig.CAMERA_ADDRESS + " 52450");
			rig.awaitValue(1, "params.setup.configstatus", "10", 10);

			rig.run("set 1 params.http.ipport 8080");   // read-only while HTTP is enabled
			assertEquals("80", rig.value(1, "params.http.ipport"));
			rig.run("set 1 params.http.enable 0");
			rig.run("set 1 params.http.ipport 8080");
			assertEquals("8080", rig.value(1, "params.http.ipport"));

			rig.run("cmd 1 cmds.updateAuth username=admin password=\\s");
			rig.await("^1 response cmds.updateAuth false ", 3);   // a blank password is refused
			rig.run("cmd 1 cmds.updateAuth username=admin password=wrong");
			rig.await("^1 response cmds.updateAuth true", 3);
			rig.run("set 1 params.http.enable 1");
			long end = System.currentTimeMillis() + 5000;   // 401: the authentication-failed bit (8)
			while ((Integer.parseInt(rig.value(1, "params.http.comms.status")) & 8) == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
			assertEquals(8, Integer.parseInt(rig.value(1, "params.http.comms.status")) & 8);
			rig.run("cmd 1 cmds.updateAuth username=admin password=secret");
			rig.await("^1 response cmds.updateAuth true", 3);
			assertEquals("admin", rig.value(1, "params.http.username"));
			rig.awaitValue(1, "params.http.comms.status", "0", 10);
			rig.awaitValue(1, "params.http.connection.status", "1", 5);
			rig.clearOutput();
			rig.run("cmd 1 cmds.updateAuth username=op password=1234");   // digits only: still a text password
			rig.await("^1 response cmds.updateAuth true", 3);
			assertEquals("op", rig.value(1, "params.http.username"));

			// the licence check holds the wiper and washer back: they never reach the camera
			rig.run("set 1 camera.wiper 1");
			rig.run("set 1 camera.washer 1");
			Thread.sleep(1000);
			assertFalse(httpLog().contains("control.cgi?f.wiper=on"));
			assertFalse(httpLog().contains("control.cgi?f.washer=on"));
			assertEquals("0", rig.value(1, "camera.wiper"));

			// a command the X300 leaves to its parent is answered once
			rig.run("cmd 1 cmds.import.camera.data cameradata={}");
			rig.await("^1 response cmds.import.camera.data ", 3);
			Thread.sleep(300);
			assertEquals(1, rig.count("^1 response cmds.import.camera.data "));
		}
	}
}
