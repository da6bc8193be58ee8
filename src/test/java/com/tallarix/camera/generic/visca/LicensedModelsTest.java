package com.tallarix.camera.generic.visca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.example.HostRig;

import org.junit.Test;

/**
 * For every model: each loads its template and connects to a stand-in camera answering with
 * the model's own ids; the Ross models reach Ready, the licensed ones stop in UnLicensed (10)
 * with their comms status set, and send the camera nothing more.
 */
public class LicensedModelsTest {

	private static final String[][] MODELS = {
			{ "BRC-H900", "h900" }, { "BRC-X1000", "x1000" }, { "ILME-FR7", "fr7" }, { "BRC-AM7", "am7" },
			{ "CR-N300", "canon" }, { "CR-N500", "canon" }, { "CR-N700", "canon" }, { "CR-X300", "canon" },
			{ "VC-A71P", "lumens" }, { "VC-A71PN", "lumens" }, { "PivotCam-SE", "pivot" },
			{ "PTZ-12G+", "ross12gplus" }, { "PTZ-NDI", "rossndi" } };

	@Test
	public void everyModelConnectsAndOnlyRossPassesTheLicence() throws Exception {
		HostRig.cameraHost();
		try (HostRig rig = new HostRig()) {
			for (int i = 0; i < MODELS.length; i++) rig.startCamera(52430 + i, MODELS[i][1]);
			for (int i = 0; i < MODELS.length; i++) rig.run("add " + MODELS[i][0] + " " + HostRig.CAMERA_ADDRESS + " " + (52430 + i));
			for (int i = 0; i < MODELS.length; i++) {
				int slot = i + 1;
				boolean ross = MODELS[i][0].startsWith("PTZ");
				assertEquals(MODELS[i][0], MODELS[i][0], rig.value(slot, "params.setup.model"));
				rig.awaitValue(slot, "params.setup.configstatus", ross ? "5" : "10", 10);
				if (!ross) rig.awaitValue(slot, "params.comms.status", "1", 10);
				assertTrue(MODELS[i][0], ross == "NONE".equals(rig.value(slot, "params.license.featureid")));
			}
			// a licensed camera stays still: nothing is sent to it
			rig.run("set 1 ptzjoystick.pos.zoom 1000");
			Thread.sleep(500);
			assertEquals("905000000000FF", ViscaTestSupport.inquire(52430, "0447"));
			assertEquals("4.13a.100.2", rig.value(12, "camera.version"));
		}
	}
}
