/*
 * Adapts the Ross PTZ 12G adapter for the Lumens VCA71 as one shared, lazily created instance. It
 * inherits all behaviour and replaces only the configuration and camera query lists and the shot
 * type. The query lists cover mounting, noise reduction, tally, video format and audio settings.
 * Both static accessors return the same instance.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.model.Shot;

/**
 * VISCA protocol adapter implementation for the Lumens VCA71 PTZ camera.
 * Note in the current implementation of the setter methods, the adapter will assume
 * the specified setting is valid and will attempt to send it to the camera. It is
 * the caller's responsibility to assure specified settings are within the valid
 * range. This adapter is only concerned with delivering messages to the device.
 * Validation is handled at a different level.
 */
public class LumensVCA71ProtocolAdapter extends RossPTZ12GProtocolAdapter {

    /**
     * Held separately from any parent singleton, so this adapter never shares an instance with its
     * parent class.
     */
    private static LumensVCA71ProtocolAdapter single = null;

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one adapter.
     */
    public static synchronized LumensVCA71ProtocolAdapter getInstance() {
        if (LumensVCA71ProtocolAdapter.single == null) {
            single = new LumensVCA71ProtocolAdapter();
        }
        return LumensVCA71ProtocolAdapter.single;
    }

    /**
     * The constructor is private, so instances come only from getInstance; all map setup
     * happens in the inherited constructors.
     */
    private LumensVCA71ProtocolAdapter() {
    }

    /**
     * Configuration queries, including audio, noise reduction and mount or invert settings.
     */
    private final GenericCameraCommand[] ConfigQueryCommands = {
            new GenericCameraCommand("camera.power.on"),
            new GenericCameraCommand("camera.version"),
            new GenericCameraCommand("camera.firmware"),
            new GenericCameraCommand("onscreen.menu.on"),
            new GenericCameraCommand("camera.mountmode"),
            new GenericCameraCommand("camera.invert.vert"),
            new GenericCameraCommand("camera.invert.horz"),
            new GenericCameraCommand("camera.ir.receive.ena"),
            new GenericCameraCommand("camera.flicker"),
            new GenericCameraCommand("ptzjoystick.focus.smart_af"),
            new GenericCameraCommand("camera.noisereduction.2d"),
            new GenericCameraCommand("camera.noisereduction.3d"),
            new GenericCameraCommand("video.format"),
            new GenericCameraCommand("camera.tally.on"),
            new GenericCameraCommand("camera.tally"),
            new GenericCameraCommand("audio.enable"),
            new GenericCameraCommand("audio.input.type"),
            new GenericCameraCommand("audio.volume"),
            new GenericCameraCommand("audio.delay.enable"),
            new GenericCameraCommand("audio.delay.time"),
            new GenericCameraCommand("audio.encode")
    };

    /**
     * Camera-state queries. This list has neither digital zoom nor ND filter, so those are never
     * polled for this model.
     */
    private final GenericCameraCommand[] CameraQueryCommands = {
            new GenericCameraCommand("paintbox.whitebalance.mode"),
            new GenericCameraCommand("paintbox.autoexposure.mode"),
            new GenericCameraCommand("paintbox.backlight.on"),
            new GenericCameraCommand("ptzjoystick.focus.auto_on"),
            new GenericCameraCommand("paintbox.whitebalance.gain.b"),
            new GenericCameraCommand("paintbox.whitebalance.gain.r"),
            new GenericCameraCommand("paintbox.shutter.preset"),
            new GenericCameraCommand("paintbox.mastergain"),
            new GenericCameraCommand("paintbox.iris.control"),
            new GenericCameraCommand("ptzjoystick.pos.zoom"),
            new GenericCameraCommand("ptzjoystick.pos.pantilt"),
            new GenericCameraCommand("ptzjoystick.pos.focus")
    };

    @Override
    protected GenericCameraCommand[] getConfigQueryCommands() {
        return ConfigQueryCommands;
    }

    @Override
    protected GenericCameraCommand[] getCameraQueryCommands() {
        return CameraQueryCommands;
    }

    /**
     * Returns a Shot object for the given shot id.
     * @param shotId
     */
    @Override
    public Shot getShot(int shotId) {
        // Uses the plain Shot type rather than a model-specific subclass.
        return new Shot(shotId);
    }

    /**
     * Returns the same instance typed as the parent adapter, for callers that expect
     * RossPTZ12GProtocolAdapter.
     */
    public static RossPTZ12GProtocolAdapter getProtocolAdapter() {
        return getInstance();
    }
}
