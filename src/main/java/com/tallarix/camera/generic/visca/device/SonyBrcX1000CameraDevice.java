/*
 * Sony BRC-X1000 variant of the all-in-one VISCA device, supplying its protocol adapter, tally
 * manager, JSON template, IP command sender timings and the external grid objects it shows.
 * Parameter changes flow through paramChanged: detail and knee switches are handled here by
 * enabling or disabling dependent parameters, and everything else goes to the base class. Noise
 * reduction requests are merged into one combined command, and video mode changes also toggle
 * teleconvert availability. The device model is reported as unlocked.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.SonyBrcX1000TallyManager;
import com.tallarix.camera.generic.visca.protocol.SonyBrcX1000ProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

/**
 * This class contains all methods specific to Sony BRC-X1000.
*/
public class SonyBrcX1000CameraDevice extends AllInOneDevice {

	private IGenericCameraLogger log = getLogger();

	/**
	 * Timing values handed to IPViscaCommandSender in the order gap, ack timeout, completion
	 * timeout and inquiry timeout; the completion wait is much longer than the others.
	 */
	private static final int COMMAND_SENDER_GAP_MILLIS = 40;
	private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 50;
	private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 20000;
	private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 50;
	private static final boolean DEVICE_MODEL_LOCKED = false;
	
	public SonyBrcX1000CameraDevice(final int slotNum, final GenericCameraFrame frame, final ConnectionSettings settings) {
		super(slotNum, frame, settings);
	}
	
	@Override
	public SonyBrcX1000ProtocolAdapter getProtocolAdapter() {
		return SonyBrcX1000ProtocolAdapter.getProtocolAdapter();
	}
	
	@Override
	public boolean isDeviceModelLocked() {
		return DEVICE_MODEL_LOCKED;
	}
	
	@Override
	public TallyManager createTallyManager(final GenericModel model) {
		return new SonyBrcX1000TallyManager((AllInOneCameraModel)model);
	}
	
	@Override
	protected InputStream getDeviceResourceStream() {
		return GenericCameraDevice.class.getResourceAsStream("templates/SonyX1000.ogjson");
	}

	/**
	 * The sender reads the current connection settings at creation time, so later changes to the
	 * settings only take effect in a newly created sender.
	 */
	@Override
	public IPViscaCommandSender createCommandSender(final AllInOneCameraModel cameraModel) throws UnknownHostException {
		ConnectionSettings cameraSettings = getConnectionSettings();
		return new IPViscaCommandSender(cameraModel, cameraSettings, 
				COMMAND_SENDER_GAP_MILLIS, 
				COMMAND_SENDER_ACK_TIMEOUT_MILLIS, 
				COMMAND_SENDER_DONE_TIMEOUT_MILLIS, 
				COMMAND_SENDER_INQ_TIMEOUT_MILLIS,
				0);
	}
	
	/**
	 * Three of these entries, the detail-auto and the two knee switches, are handled by
	 * paramChanged in this class; the rest fall through to the base class.
	 */
	@Override
	protected String[] getParamListenerList() {
		return new String[] {
				"paintbox.whitebalance.mode",
				"paintbox.autoexposure.mode",
				"ptzjoystick.focus.auto_on",
				"camera.flicker.on",
				"params.gateway.visca.enable",
				"params.gateway.visca.block.auto",
				"video.format",
				"params.gateway.furio.enable",
				"params.gateway.furio.pollOnStatus",
				"params.gateway.furio.invertIris",
				"tally.enable",
				"tally.to.camera",
				"paintbox.detail.auto.on",
				"paintbox.knee.on",
				"paintbox.knee.auto.on"
		};
	}

	@Override
	protected GenericCameraCommand handleNoiseReductionRequest(Param<?> param, Number reqValue)
			throws ParameterEncodingException {
		// The requested value is stored first so that the reads below see the new 2D or 3D level
		// rather than the old one.
		param.setValue(this, reqValue, 0, Param.UpdateType.SetResponse);
		// combine 2d and 3d
		Integer noise2dVal = getIntValueFromParam("camera.noisereduction.2d", 0, false);
		Integer noise3dVal = getIntValueFromParam("camera.noisereduction.3d", 0, false);
		if (noise2dVal != null && noise3dVal != null) {
			// The 3D level fills the low nibble and the 2D level the high nibble, each masked to
			// four bits; for example 2D=2 and 3D=5 give 0x25 (37).
			int noiseCombo = ((noise3dVal & 0x0000000F) | ((noise2dVal << 4) & 0x000000F0));
			return new GenericCameraCommand("camera.noisereduction.combined", noiseCombo, true);
		}
		// If either level cannot be read, no command is sent.
		return null;
	}

	@Override
	protected void paramChanged(Param<?> param) {
		String oidstr = param.getOid().toString();
		// Both knee switches share one handler because either can change which knee controls are
		// editable.
		switch (oidstr) {
		case "paintbox.detail.auto.on":
			onDetailAutoChanged();
			break;
		case "paintbox.knee.on":
			onKneeStateChanged();
			break;
		case "paintbox.knee.auto.on":
			onKneeStateChanged();
			break;
		default:
			super.paramChanged(param);
			break;
		}
	}
	
	/**
	 * Detail auto reading 0 sets access 0 on the five manual detail parameters; any other value
	 * sets access 1.
	 */
	private void onDetailAutoChanged() {
		int detail = getIntValueFromParam("paintbox.detail.auto.on", 0, false);
		int access = (detail == 0) ? 0 : 1;
		setParamAccess("paintbox.detail.level", access);
		setParamAccess("paintbox.detail.crisp", access);
		setParamAccess("paintbox.detail.hvratio", access);
		setParamAccess("paintbox.detail.bw.balance", access);
		setParamAccess("paintbox.detail.limit", access);
	}
	
	/**
	 * Knee value 3 sets access 0 on the auto switch and on both manual controls. For any other
	 * knee value the auto switch gets access 1, and the manual point and slope get access 0 when
	 * the auto switch reads 0 and access 1 otherwise.
	 */
	private void onKneeStateChanged() {
		int autoAccess;
		int controlAccess;
		int knee = getIntValueFromParam("paintbox.knee.on", 0, false);
		if (knee == 3) {
			autoAccess = 0;
			controlAccess = 0;
		} else {
			autoAccess = 1;
			boolean isAutoOn = getIntValueFromParam("paintbox.knee.auto.on", 0, false) == 0;
			controlAccess = isAutoOn ? 0 : 1;
		}
		setParamAccess("paintbox.knee.auto.on", autoAccess);
		setParamAccess("paintbox.knee.total.point", controlAccess);
		setParamAccess("paintbox.knee.slope.total", controlAccess);
	}

	@Override
	protected void onVideoModeChanged(int modeIdx) throws ParameterEncodingException, NullPointerException {
		// The base class handles the mode change first; after that, teleconvert is enabled only
		// for modes that the video format manager accepts for it.
		super.onVideoModeChanged(modeIdx);
		Param<?> teleconvertParam = getParam(OIDUtils.getFrom("ptzjoystick.teleconvert.on"));
		// Models without a teleconvert parameter skip this step.
		if (teleconvertParam != null) {
			VideoFormatManager vmgr = getProtocolAdapter().getVideoFormatManager();
			if (vmgr.isValidTeleconvertMode(modeIdx)) {
				log.info("New video mode " + vmgr.getModeString(modeIdx) + " supports teleconvert.");
				teleconvertParam.setAccess(1);
			} else {
				log.info("New video mode " + vmgr.getModeString(modeIdx) + " does not support teleconvert.");
				teleconvertParam.setAccess(0);
			}
		}
	}

	@Override
	public ExternalObject getExternalObject(final int oid, final boolean storeInCache, final boolean forceRefresh) throws ExternalObjectException {
		try {
			// Only these two object ids are served from the bundled grid templates: the wrapper
			// with its status shown and the config grid with it hidden.
			switch (oid) {
			case 0x00000003: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/SonyBrcWrapper.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			}
			case 0x000001F7: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/SonyBrc-X1000-Config.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				return eo;
			}
			}
		} catch (IOException e) {
			log.exception(e, "loading external object " + Integer.toHexString(oid));
		}

		return super.getExternalObject(oid, storeInCache, forceRefresh);
	}

}
