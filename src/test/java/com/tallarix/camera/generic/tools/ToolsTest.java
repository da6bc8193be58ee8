/*
 * Runs OIDUpdate's main in a child JVM whose working directory is a temporary folder. The test
 * answers its confirmation prompt and checks that only the files matched under its root folder
 * have their OID strings rewritten. A second test adds a camera through HostRig and checks the CSV
 * and text dumps that DeviceUtils writes for it. read and write are UTF-8 helpers shared by both
 * tests.
 */
package com.tallarix.camera.generic.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.example.HostRig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** tools/OIDUpdate from its main (a child JVM in a temp working directory) and tools/DeviceUtils on a live camera. */
public class ToolsTest {

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// The parent folders are created so that nested names such as "t/B.ogjson" and ".h/F.java"
		// can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void oidUpdateAsksThenRenamesUnderItsRootFolder() throws Exception {
		File work = Files.createTempDirectory("oidupdate").toFile();
		// The root named in the code is, on this machine, one folder name relative to the working directory.
		File root = new File(work, "C:\\DATA\\ScratchWspace");
		// The same text holds quoted names and an unquoted ptz.zoom in an expression. The expected
		// output leaves the unquoted one unchanged in a .java file.
		String src = "a(\"ptz.zoom.digital.limit\"); b(\"ptz.zoom\"); c(\"camera.format.video.res\"); d(\"paint.gain.inc\"); e = ptz.zoom + 1;\n";
		File java = write(root, "A.java", src);
		File og = write(root, "t/B.ogjson", "{\"ptz.zoom.digital.limit\": 1, \"paint.shutter\": 2}");
		File grid = write(root, "t/C.grid", "<w oid='ptz.focus'/><w v=\"_d_ptz.zoom\"/>x;ptz.tilt.position,");
		File widget = write(root, "t/D.widgetdescriptor", "\"ptz.zoom.digital.limit\"");
		// The .txt file, the file under the dot folder and OIDUpdate.java carry the same text, and
		// all three must come out unchanged.
		File other = write(root, "E.txt", src);
		File hidden = write(root, ".h/F.java", src);
		File own = write(root, "OIDUpdate.java", src);

		// The child gets this JVM's class path so that it can load OIDUpdate, and stderr is merged
		// so that one read captures all output.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), OIDUpdate.class.getName())
				.directory(work).redirectErrorStream(true).start();
		// The first answer "ok" is refused, which is why the prompt appears twice in the expected
		// output; only "OK" proceeds. Closing stdin keeps the child from waiting for more input.
		p.getOutputStream().write("ok\nOK\n".getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(out, out.startsWith("--Warning... this overwrites files!\nType OK to continue> Type OK to continue> REPLACING: "));
		// Every name has its pair: the table was even and each pair ran once.
		assertEquals(70, out.split("REPLACING: ", -1).length - 1);
		assertTrue(out.contains("REPLACING: ptz.zoom.digital.limit with ptzjoystick.dzoom.limit\n"));

		assertEquals("a(\"ptzjoystick.dzoom.limit\"); b(\"ptzjoystick.pos.zoom\"); c(\"video.res\"); d(\"paintbox.mastergain.inc\"); e = ptz.zoom + 1;\n", read(java));
		assertEquals("{\"ptzjoystick.dzoom.limit\": 1, \"paintbox.shutter.preset\": 2}", read(og));
		// In the .grid file, names inside attributes, after a "_d_" prefix and after ';' are all
		// rewritten.
		assertEquals("<w oid='ptzjoystick.pos.focus'/><w v=\"_d_ptzjoystick.pos.zoom\"/>x;ptzjoystick.pos.tilt,", read(grid));
		assertEquals("\"ptzjoystick.dzoom.limit\"", read(widget));
		// The saved path is printed relative to the working directory: the substring drops the
		// temp folder path and its separator.
		assertTrue(out.contains("SAVING CHANGES TO " + widget.getPath().substring(work.getPath().length() + 1)));
		for (File untouched : new File[] { other, hidden, own }) assertEquals(src, read(untouched));
	}

	@Test
	public void deviceUtilsDumpsALiveCamera() throws Exception {
		String address = HostRig.cameraHost();
		try (HostRig rig = new HostRig()) {
			rig.startCamera(52353, "ross12g");
			rig.run("add PTZ-12G " + address + " 52353");
			// Up to 20 s for the camera to reach configstatus 5.
			rig.awaitValue(1, "params.setup.configstatus", "5", 20);
			// A stored shot gives shot.list entry 0 a name to look for in the dump.
			rig.run("cmd 1 cmds.store name=Wide");
			rig.awaitValue(1, "shot.list.0.name", "Wide", 3);

			File csv = File.createTempFile("params", ".csv");
			DeviceUtils.dumpDeviceParams(rig.device(1), csv.getPath());
			List<String> rows = Files.readAllLines(csv.toPath());
			int n = rig.device(1).getParams().size();
			assertEquals("Found " + n + " params", rows.get(0));
			assertEquals("OID,Name,Type,Access,WidgetHint,ConstraintType", rows.get(1));
			assertEquals("Wrote " + n + " params", rows.get(rows.size() - 1));
			// The layout is a "Found n" line, a header line, one row per param and a "Wrote n"
			// line, so n params give n + 3 rows.
			assertEquals(n + 3, rows.size());
			assertTrue(rows.contains("params.setup.configstatus,params.setup.configstatus,INT32_PARAM,0,0,CHOICE,"));
			assertTrue(rows.contains("params.setup.model,params.setup.model,STRING,0,0,NULL,"));
			assertTrue(rows.contains("shot.list,shot.list,STRUCT_ARRAY,1,0,PARAM_MAP,"));

			File details = File.createTempFile("param", ".txt");
			DeviceUtils.dumpParamDetails(rig.device(1).locateParam("params.setup.model"), details.getPath());
			assertEquals("params.setup.model: PTZ-12G\n", read(details));
			DeviceUtils.dumpParamDetails(rig.device(1).locateParam("shot.list"), details.getPath());
			String d = read(details);
			// A struct array is dumped entry by entry, 100 entries numbered 0 to 99, with each
			// field under its full OID.
			assertTrue(d, d.startsWith("shot.list: Array with 100 entries.\nEntry 0\n"));
			assertTrue(d, d.contains("shot.list.0.name: Wide\n"));
			assertTrue(d, d.contains("Entry 99\n"));
		}
	}
}
