package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.canon.protocol.CanonN700ProtocolAdapter;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.visca.device.CanonPTZCameraDevice;
import com.tallarix.camera.generic.visca.protocol.CanonPTZProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;

/**
 * A generic camera device for the Ross Camera Hub for the Canon N700 camera,
 * built on the Canon PTZ camera device.
 */
public class CanonN700CameraDevice extends CanonPTZCameraDevice {

    public CanonN700CameraDevice(int slotNum, GenericCameraFrame cameraFrame, ConnectionSettings deviceSettings) {
        // The template stream is looked up relative to this class's package, so the file must sit
        // under templates/ next to it in the same package path.
        super (slotNum,
               cameraFrame,
               deviceSettings,
               CanonN700CameraDevice.class.getResourceAsStream("templates/CanonN700.ogjson"));
    }

    @Override
    public CanonN700ProtocolAdapter getProtocolAdapter() {
        return CanonN700ProtocolAdapter.getInstance();
    }

    /**
     * We'll override onAutoExposureModeChanged from CanonPTZCameraDevice
     * so that paintbox.backlight.on is only accessible in manual exposure mode
     */
    @Override
    protected void onAutoExposureModeChanged (byte aeModeVal) {
        // The base handling runs first; the backlight access set below is then applied on top of
        // whatever it leaves.
        super.onAutoExposureModeChanged(aeModeVal);

        CanonPTZProtocolAdapter protocolAdapter = getProtocolAdapter();

        // Access is 1 only when aeModeVal reads as manual exposure, so backlight can be changed only
        // in manual mode.
        setParamAccess("paintbox.backlight.on", protocolAdapter.isAutoexposureManual(aeModeVal) ? 1 : 0);
    }
}
